// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraft.world.entity;

public class EntityType<T> {
    private final MobCategory category;
    private final float width;
    private final float height;
    private final boolean fireImmune;
    private final boolean summonable;

    public EntityType(MobCategory category, float width, float height, boolean fireImmune, boolean summonable) {
        this.category = category;
        this.width = width;
        this.height = height;
        this.fireImmune = fireImmune;
        this.summonable = summonable;
    }

    public MobCategory m_20674_() { return category; }

    public float m_20678_() { return width; }

    public float m_20679_() { return height; }

    public boolean m_20672_() { return fireImmune; }

    public boolean m_20654_() { return summonable; }
}
