// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraft.world.level;

public abstract class Level {
    protected long gameTime;

    public long m_46467_() { return gameTime; }
}
