// Stand-in for GTCEu (GregTech CEu) so the mod builds and runs here; not the real library.
package com.gregtechceu.gtceu.api.pattern;

import com.lowdragmc.lowdraglib.utils.BlockInfo;

public class MultiblockShapeInfo {
    private final BlockInfo[][][] blocks;

    public MultiblockShapeInfo(BlockInfo[][][] blocks) {
        this.blocks = blocks;
    }

    public BlockInfo[][][] getBlocks() { return blocks; }
}
