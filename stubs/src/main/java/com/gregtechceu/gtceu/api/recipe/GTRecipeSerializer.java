// Stand-in for GTCEu (GregTech CEu) so the mod builds and runs here; not the real library.
package com.gregtechceu.gtceu.api.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.registries.ForgeRegistries;

/**
 * Offers only encoding: CODEC writes type, duration, the four content groups and conditions in
 * that order, and errors on an unregistered type, whereas GTCEu's codec also decodes.
 */
public final class GTRecipeSerializer {
    /** Writes a recipe's type, duration, contents and conditions. */
    public static final Codec<GTRecipe> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, GTRecipe r) {
            Map<T, T> map = new LinkedHashMap<>();
            var type = ForgeRegistries.RECIPE_TYPES.getKey(r.recipeType);
            if (type == null) return DataResult.error("unregistered recipe type of " + r.id);
            map.put(ops.createString("type"), ops.createString(type.toString()));
            map.put(ops.createString("duration"), ops.createNumeric(r.duration));
            map.put(ops.createString("inputs"), JsonOps.INSTANCE.convertTo(ops, r.inputs));
            map.put(ops.createString("outputs"), JsonOps.INSTANCE.convertTo(ops, r.outputs));
            map.put(ops.createString("tickInputs"), JsonOps.INSTANCE.convertTo(ops, r.tickInputs));
            map.put(ops.createString("tickOutputs"), JsonOps.INSTANCE.convertTo(ops, r.tickOutputs));
            map.put(ops.createString("recipeConditions"), JsonOps.INSTANCE.convertTo(ops, r.conditions));
            return DataResult.success(ops.createMap(map));
        }
    };

    private GTRecipeSerializer() {}
}
