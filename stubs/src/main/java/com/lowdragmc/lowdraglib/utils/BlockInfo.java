// Stand-in for LowDragLib so the mod builds and runs here; not the real library.
package com.lowdragmc.lowdraglib.utils;

import net.minecraft.world.level.block.state.BlockState;

public class BlockInfo {
    private final BlockState state;

    public BlockInfo(BlockState state) {
        this.state = state;
    }

    public BlockState getBlockState() { return state; }
}
