// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface Recipe<C> {
    ResourceLocation m_6423_();

    RecipeType<?> m_6671_();

    String m_6076_();

    ItemStack m_8043_(RegistryAccess registries);

    List<Ingredient> m_7527_();
}
