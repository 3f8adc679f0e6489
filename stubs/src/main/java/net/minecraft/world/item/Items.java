// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraft.world.item;

import java.util.Set;

public final class Items {
    /** minecraft:air, the empty item. */
    public static final Item f_41852_ = new Item(64, 0, Set.of());

    private Items() {}
}
