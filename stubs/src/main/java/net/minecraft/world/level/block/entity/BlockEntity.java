// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class BlockEntity {
    private final BlockEntityType<?> type;

    /**
     * Drops pos and state, and m_142339_ drops the level; Minecraft's BlockEntity keeps all three.
     */
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
    }

    public void m_142339_(Level level) {}

    public BlockEntityType<?> m_58903_() { return type; }

    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        Set<Direction> sides = type.sides.get(cap);
        return LazyOptional.of(sides != null && sides.contains(side));
    }
}
