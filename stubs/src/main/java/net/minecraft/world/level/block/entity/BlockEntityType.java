// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraft.world.level.block.entity;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraftforge.common.capabilities.Capability;

public class BlockEntityType<T extends BlockEntity> {
    final Map<Capability<?>, Set<Direction>> sides;

    /** The capabilities its block entities expose and on which sides (a null side is "any"). */
    public BlockEntityType(Map<Capability<?>, Set<Direction>> sides) {
        this.sides = sides;
    }
}
