/*
 * Skips each server level's tick at its start while the dump manager reports the world frozen,
 * logging only the first skip.
 */
package DIV.dumpall.mixin;

import DIV.dumpall.DumpManager;

import com.mojang.logging.LogUtils;

import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public class ServerLevelMixin {

    private static final Logger DUMPALL_LOGGER = LogUtils.getLogger();
    /**
     * Static, so shared by every level; nothing here clears it, so later freezes log nothing.
     */
    private static boolean dumpall$loggedFreeze = false;

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void dumpall$freezeWhileDumping(BooleanSupplier hasTimeLeft, CallbackInfo ci) {
        if (DumpManager.INSTANCE.isWorldFrozen()) {
            if (!dumpall$loggedFreeze) {
                dumpall$loggedFreeze = true;
                DUMPALL_LOGGER.info("[dumpall] ServerLevel tick skipped (world frozen during dump)");
            }
            // Cancelling at the head stops all of this call's normal tick work from running.
            ci.cancel();
        }
    }
}
