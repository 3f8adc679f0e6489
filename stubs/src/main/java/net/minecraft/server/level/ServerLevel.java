// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraft.server.level;

import java.util.function.BooleanSupplier;

import net.minecraft.world.level.Level;

import standin.Mixins;

public class ServerLevel extends Level {
    /** One level tick: the mixins' HEAD handlers run first and may cancel it; then time advances. */
    public void m_8793_(BooleanSupplier hasTimeLeft) {
        if (Mixins.head(ServerLevel.class, "m_8793_(Ljava/util/function/BooleanSupplier;)V", hasTimeLeft)) return;
        gameTime++;
    }
}
