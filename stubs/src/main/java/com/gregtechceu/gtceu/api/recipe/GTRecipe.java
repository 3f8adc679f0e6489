// Stand-in for GTCEu (GregTech CEu) so the mod builds and runs here; not the real library.
package com.gregtechceu.gtceu.api.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

/** A machine recipe: contents per capability ("item", "fluid", "eu"), each a list of {content, chance?}. */
public class GTRecipe implements Recipe<Object> {
    /**
     * Keeps each recipe phase's contents as raw JSON objects in public final fields and passes the
     * type, conditions and duration through unchanged.
     */
    public final ResourceLocation id;
    public final RecipeType<?> recipeType;
    public final JsonObject inputs;
    public final JsonObject outputs;
    public final JsonObject tickInputs;
    public final JsonObject tickOutputs;
    public final JsonArray conditions;
    public final int duration;

    public GTRecipe(ResourceLocation id, RecipeType<?> recipeType, JsonObject inputs, JsonObject outputs,
                    JsonObject tickInputs, JsonObject tickOutputs, JsonArray conditions, int duration) {
        this.id = id;
        this.recipeType = recipeType;
        this.inputs = inputs;
        this.outputs = outputs;
        this.tickInputs = tickInputs;
        this.tickOutputs = tickOutputs;
        this.conditions = conditions;
        this.duration = duration;
    }

    @Override public ResourceLocation m_6423_() { return id; }

    @Override public RecipeType<?> m_6671_() { return recipeType; }

    @Override public String m_6076_() { return ""; }

    @Override public ItemStack m_8043_(RegistryAccess registries) { return new ItemStack(Items.f_41852_); }

    @Override public List<Ingredient> m_7527_() { return List.of(); }
}
