/*
 * Declares two dump settings in a Forge config spec and copies their values into plain static
 * fields whenever a config event reaches the mod bus, so dump code reads simple fields instead of
 * calling the spec.
 */
package DIV.dumpall;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/** Settings for the dump jobs. {@link #entriesPerTick} caps how much work each server tick does. */
@Mod.EventBusSubscriber(modid = "dumpall", bus = Mod.EventBusSubscriber.Bus.MOD)
public class Config {

    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Values outside 1 to 100000 are rejected by the spec; the default is 200.
     */
    private static final ForgeConfigSpec.IntValue ENTRIES_PER_TICK = BUILDER
            .comment("How many entries each dump job serializes per server tick.",
                    "Lower spreads the work across more ticks (lighter on the server); higher finishes sooner.")
            .defineInRange("entriesPerTick", 200, 1, 100_000);

    private static final ForgeConfigSpec.BooleanValue FREEZE_WORLD = BUILDER
            .comment("Freeze the world (time, mobs, blocks, machines) while a paced dump is running,",
                    "so nothing but the dump progresses. Progress still shows in chat.",
                    "Set false to let the world keep running during dumps.")
            .define("freezeWorldWhileDumping", true);

    /**
     * Built after both values are defined, since static fields initialize in order.
     */
    static final ForgeConfigSpec SPEC = BUILDER.build();

    /**
     * These mirror the spec defaults and stay at them until onLoad first runs.
     */
    public static int entriesPerTick = 200;
    public static boolean freezeWorldWhileDumping = true;

    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        // Subscribing to the base event covers both initial load and reload.
        entriesPerTick = ENTRIES_PER_TICK.get();
        freezeWorldWhileDumping = FREEZE_WORLD.get();
    }
}
