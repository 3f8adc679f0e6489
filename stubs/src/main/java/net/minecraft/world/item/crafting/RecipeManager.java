// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class RecipeManager {
    private final Map<ResourceLocation, Recipe<?>> byId = new LinkedHashMap<>();

    /** Adds a recipe; a later one with the same id replaces it. */
    public void add(Recipe<?> recipe) {
        byId.put(recipe.m_6423_(), recipe);
    }

    public Collection<Recipe<?>> m_44051_() { return byId.values(); }
}
