// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraft.world.level.block;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final Item item;
    private final boolean air;
    private final BlockState defaultState = new BlockState(this);

    /** A block, the item that places it (air for none), and whether it is an air block. */
    public Block(Item item, boolean air) {
        this.item = item;
        this.air = air;
    }

    public Item m_5456_() { return item; }

    public BlockState m_49966_() { return defaultState; }

    public boolean isAir() { return air; }
}
