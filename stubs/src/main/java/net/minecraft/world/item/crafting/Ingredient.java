// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class Ingredient {
    private final ItemStack[] items;

    public Ingredient(ItemStack... items) {
        this.items = items;
    }

    public ItemStack[] m_43908_() { return items; }
}
