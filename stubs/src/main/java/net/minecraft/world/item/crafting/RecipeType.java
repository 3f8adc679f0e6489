// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraft.world.item.crafting;

/** A kind of recipe; its id is its key in the recipe type registry. */
public class RecipeType<T extends Recipe<?>> {
}
