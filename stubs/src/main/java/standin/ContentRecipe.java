// Stand-in for the host: a plain dedicated server that loads the mod as Forge 47 does; not the real Minecraft server.
package standin;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

/** A plain recipe: a type, a group, a result and its ingredients. */
record ContentRecipe(ResourceLocation m_6423_, RecipeType<?> m_6671_, String m_6076_, ItemStack result,
                     List<Ingredient> m_7527_) implements Recipe<Object> {
    @Override
    public ItemStack m_8043_(RegistryAccess registries) { return result; }
}
