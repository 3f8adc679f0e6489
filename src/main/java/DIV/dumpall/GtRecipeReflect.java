package DIV.dumpall;

import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.Collection;

import net.minecraft.world.item.crafting.Recipe;

import org.slf4j.Logger;

/**
 * Reflection bridge to GregTech's own recipe serializer. We resolve {@code GTRecipeSerializer.CODEC} and {@code GTRecipe} once; if GregTech is
 * absent (or anything is renamed) this degrades to best-effort extraction and never throws.
 */
final class GtRecipeReflect {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static boolean initialized = false;
    private static Class<?> gtRecipeClass;
    private static Codec<?> codec;

    private GtRecipeReflect() {}

    private static synchronized void init() {
        if (initialized) return;
        // The flag is set before the lookup, so a failed lookup is never retried.
        initialized = true;
        try {
            Class<?> serializerClass = Class.forName("com.gregtechceu.gtceu.api.recipe.GTRecipeSerializer");
            // CODEC is a static field, hence the null receiver.
            codec = (Codec<?>) serializerClass.getField("CODEC").get(null);
            gtRecipeClass = Class.forName("com.gregtechceu.gtceu.api.recipe.GTRecipe");
        } catch (Throwable t) {
            codec = null;
            gtRecipeClass = null;
        }
    }

    /** Serialize a GregTech {@code GTRecipe} via the library's own codec, or null if not possible. */
    static JsonElement encode(Object recipe) {
        init();
        // Objects that are not GTRecipe instances return null without touching the codec.
        if (codec == null || gtRecipeClass == null || !gtRecipeClass.isInstance(recipe)) return null;
        try {
            @SuppressWarnings({"unchecked", "rawtypes"})
            DataResult<JsonElement> result = ((Codec) codec).encodeStart(JsonOps.INSTANCE, recipe);
            // An encoding error gives an empty result, which becomes null.
            return result.result().orElse(null);
        } catch (Throwable t) {
            return null;
        }
    }

    /** Log a self-test confirming the codec path works, using one real GTRecipe instance if present. */
    static void probe(Collection<? extends Recipe<?>> recipes) {
        init();
        if (codec == null) {
            LOGGER.info("[dumpall] GTCEu not present; any runtime recipes use best-effort extraction.");
            return;
        }
        // Only the first GTRecipe found is tested, then the method returns.
        for (Recipe<?> r : recipes) {
            if (gtRecipeClass.isInstance(r)) {
                JsonElement json = encode(r);
                LOGGER.info("[dumpall] GT codec self-test: {} -> {}", r.m_6423_(),
                        json != null ? "OK (" + json.toString().length() + " chars)" : "FAILED");
                return;
            }
        }
        LOGGER.info("[dumpall] GT codec available; no GTRecipe instance present to self-test.");
    }
}
