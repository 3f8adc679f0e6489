package DIV.dumpall;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

/** Mod entry point: registers the config and hooks the dump queue into the server's events. */
@Mod("dumpall")
public final class DumpAll {

    public DumpAll() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        MinecraftForge.EVENT_BUS.register(DumpManager.INSTANCE);
    }
}
