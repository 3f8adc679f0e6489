// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue;
    private final boolean syncable;

    public Attribute(double defaultValue, boolean syncable) {
        this.defaultValue = defaultValue;
        this.syncable = syncable;
    }

    public double m_22082_() { return defaultValue; }

    public boolean m_22086_() { return syncable; }
}
