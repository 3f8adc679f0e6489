// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraftforge.fluids.FluidType;

public class Fluid {
    private final FluidType type;
    private final boolean source;
    private final Item bucket;
    private final FluidState defaultState = new FluidState(this);

    public Fluid(FluidType type, boolean source, Item bucket) {
        this.type = type;
        this.source = source;
        this.bucket = bucket;
    }

    public FluidType getFluidType() { return type; }

    public FluidState m_76145_() { return defaultState; }

    public boolean m_7444_(FluidState state) { return state.m_76152_() == this && source; }

    public Item m_6859_() { return bucket; }
}
