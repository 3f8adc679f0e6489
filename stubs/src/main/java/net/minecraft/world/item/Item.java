// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraftforge.common.capabilities.Capability;

public class Item {
    final int maxStackSize;
    final int maxDamage;
    final Set<Capability<?>> capabilities;

    /** An item and the capabilities that its stacks expose. */
    public Item(int maxStackSize, int maxDamage, Set<Capability<?>> capabilities) {
        this.maxStackSize = maxStackSize;
        this.maxDamage = maxDamage;
        this.capabilities = capabilities;
    }
}
