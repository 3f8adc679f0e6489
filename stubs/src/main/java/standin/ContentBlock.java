// Stand-in for the host: a plain dedicated server that loads the mod as Forge 47 does; not the real Minecraft server.
package standin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block with a block entity of the given type. */
final class ContentBlock extends Block implements EntityBlock {
    private final BlockEntityType<?> type;

    ContentBlock(Item item, BlockEntityType<?> type) {
        super(item, false);
        this.type = type;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BlockEntity(type, pos, state);
    }
}
