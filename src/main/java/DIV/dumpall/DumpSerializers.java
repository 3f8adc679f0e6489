/*
 * Turns registry objects (items, blocks, fluids, entity types, attributes, recipe types, mods,
 * tags, world recipes and raw resource files) into Gson objects, one stateless static method per
 * kind. Every entry starts with an "id" string built through id(), so unregistered objects still
 * serialize. Numbers that may be NaN or infinite pass through addDouble or sanitize, which turn
 * them into strings, since JSON has no literal for them. Methods that read disk data or recipes
 * catch their own failures and record them as fields, so one bad input yields a marked entry
 * instead of stopping the caller.
 */
package DIV.dumpall;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.tags.ITag;

/** One JSON serializer per registry type. */
final class DumpSerializers {

    private DumpSerializers() {}

    /**
     * A null key, meaning the object has no registry entry, becomes "unknown" so the "id" field is
     * always a string.
     */
    private static String id(ResourceLocation rl) {
        return rl == null ? "unknown" : rl.toString();
    }

    static JsonElement item(Item item) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(ForgeRegistries.ITEMS.getKey(item)));
        // The three stack fields are read from a fresh stack built from the item, not from the
        // Item itself.
        ItemStack stack = new ItemStack(item);
        o.addProperty("maxStackSize", stack.m_41741_());
        o.addProperty("maxDamage", stack.m_41776_());
        o.addProperty("stackable", stack.m_41753_());
        return o;
    }

    static JsonElement block(Block block) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(ForgeRegistries.BLOCKS.getKey(block)));
        Item item = block.m_5456_();
        // Passing a null String to addProperty stores JSON null, so a block whose item equals
        // Items.f_41852_ gets "item": null rather than losing the key.
        o.addProperty("item", item == Items.f_41852_ ? null : id(ForgeRegistries.ITEMS.getKey(item)));
        return o;
    }

    static JsonElement fluid(Fluid fluid) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(ForgeRegistries.FLUIDS.getKey(fluid)));

        FluidType type = fluid.getFluidType();
        // FLUID_TYPES is a supplier, so get() must run before the key lookup.
        o.addProperty("fluidType", id(ForgeRegistries.FLUID_TYPES.get().getKey(type)));
        o.addProperty("density", type.getDensity());
        o.addProperty("temperature", type.getTemperature());
        o.addProperty("viscosity", type.getViscosity());
        o.addProperty("luminosity", type.getLightLevel());

        // isSource is a per-state property; probe the fluid's default state.
        o.addProperty("source", fluid.m_7444_(fluid.m_76145_()));

        Item bucket = fluid.m_6859_();
        // Same rule as for blocks: a bucket equal to Items.f_41852_ is written as JSON null.
        o.addProperty("bucket", bucket == Items.f_41852_ ? null : id(ForgeRegistries.ITEMS.getKey(bucket)));
        return o;
    }

    static JsonElement entity(EntityType<?> type) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(ForgeRegistries.ENTITY_TYPES.getKey(type)));
        o.addProperty("category", type.m_20674_().m_21607_());
        o.addProperty("width", type.m_20678_());
        o.addProperty("height", type.m_20679_());
        o.addProperty("fireImmune", type.m_20672_());
        o.addProperty("summonable", type.m_20654_());
        return o;
    }

    static JsonElement attribute(Attribute attr) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(ForgeRegistries.ATTRIBUTES.getKey(attr)));
        // Written through addDouble because an attribute default may be non-finite, and a raw NaN
        // or Infinity could not be written as valid JSON.
        addDouble(o, "default", attr.m_22082_());
        o.addProperty("clientSyncable", attr.m_22086_());
        return o;
    }

    static JsonElement recipeType(RecipeType<?> type) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(ForgeRegistries.RECIPE_TYPES.getKey(type)));
        return o;
    }

    static JsonElement mod(IModInfo info) {
        JsonObject o = new JsonObject();
        o.addProperty("id", info.getModId());
        o.addProperty("version", String.valueOf(info.getVersion()));
        o.addProperty("name", info.getDisplayName());
        String desc = info.getDescription();
        // The description is trimmed, and it is only written when present and not blank, so mods
        // without one simply lack the key.
        if (desc != null && !desc.isBlank()) o.addProperty("description", desc.trim());
        o.addProperty("namespace", info.getNamespace());
        // The license lookup is wrapped to catch any Throwable, so a failure there only omits
        // "license" and the rest of the mod entry survives.
        try {
            String license = info.getOwningFile() == null ? null : info.getOwningFile().getLicense();
            if (license != null && !license.isBlank()) o.addProperty("license", license);
        } catch (Throwable ignored) {}
        JsonArray deps = new JsonArray();
        for (IModInfo.ModVersion dep : info.getDependencies()) {
            JsonObject d = new JsonObject();
            d.addProperty("modId", dep.getModId());
            d.addProperty("versionRange", String.valueOf(dep.getVersionRange()));
            d.addProperty("mandatory", dep.isMandatory());
            d.addProperty("ordering", String.valueOf(dep.getOrdering()));
            d.addProperty("side", String.valueOf(dep.getSide()));
            deps.add(d);
        }
        // "dependencies" is only written when at least one dependency exists.
        if (deps.size() > 0) o.add("dependencies", deps);
        return o;
    }

    static <V> JsonElement tag(ITag<V> tag, IForgeRegistry<V> registry) {
        JsonObject o = new JsonObject();
        o.addProperty("tag", tag.getKey().f_203868_().toString());
        // Members are mapped to registry ids, unregistered ones are dropped, and the ids are
        // sorted so the output does not depend on tag iteration order. "count" is the size of this
        // filtered list, so it can be lower than the tag's member count.
        List<String> ids = tag.stream()
                .map(registry::getKey)
                .filter(Objects::nonNull)
                .map(ResourceLocation::toString)
                .sorted()
                .collect(Collectors.toList());
        JsonArray values = new JsonArray();
        ids.forEach(values::add);
        o.addProperty("count", ids.size());
        o.add("values", values);
        return o;
    }

    /** Identity-preserving passthrough: verbatim on-disk JSON plus ID info. */
    static JsonElement rawJson(ResourceLocation file, Resource resource, String dirPrefix) {
        JsonObject o = new JsonObject();
        o.addProperty("id", resourceId(file, dirPrefix));
        o.addProperty("source", file.toString());
        // The reader is closed by try-with-resources, and the parsed tree goes through sanitize
        // before it is stored.
        try (Reader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
            o.add("json", sanitize(JsonParser.parseReader(reader)));
        } catch (Exception e) {
            // One bad file must not abort the entire dump.
            o.addProperty("_error", true);
            o.addProperty("error", String.valueOf(e));
        }
        return o;
    }

    /**
     * Runtime (world) recipe: provenance {@code "runtime"}. When {@link GtRecipeReflect} can
     * encode the recipe, that blob is embedded; otherwise a best-effort synthesized shape is
     * emitted. Never throws.
     */
    static JsonElement runtimeRecipe(Recipe<?> recipe, RegistryAccess registries) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(recipe.m_6423_()));
        o.addProperty("type", id(ForgeRegistries.RECIPE_TYPES.getKey(recipe.m_6671_())));
        o.addProperty("source", "runtime");

        // Exact re-creation blob via reflection, when the recipe class is supported.
        JsonElement full = GtRecipeReflect.encode(recipe);
        // A non-null reflective encoding wins outright: the entry returns with only id, type,
        // source and json, skipping the synthesized fields.
        if (full != null) { o.add("json", sanitize(full)); return o; }

        // Fallback (unknown recipe class / missing class) — synthesized shape.
        String group = recipe.m_6076_();
        // "group" is only written when it is non-empty.
        if (group != null && !group.isEmpty()) o.addProperty("group", group);
        try {
            // Result and ingredients are each guarded separately, so a failure in one still lets
            // the other be written.
            ItemStack result = recipe.m_8043_(registries);
            // A null or empty result stack leaves "result" out.
            if (result != null && !result.m_41619_()) {
                JsonObject res = new JsonObject();
                res.addProperty("item", id(ForgeRegistries.ITEMS.getKey(result.m_41720_())));
                res.addProperty("count", result.m_41613_());
                o.add("result", res);
            }
        } catch (Exception e) {
            o.addProperty("resultError", String.valueOf(e));
        }
        try {
            JsonArray ingredients = new JsonArray();
            for (Ingredient ingredient : recipe.m_7527_()) {
                JsonArray options = new JsonArray();
                // Each ingredient becomes an inner array of alternative item ids, and ingredient
                // order is kept, so position i matches the recipe's i-th ingredient.
                for (ItemStack stack : ingredient.m_43908_()) {
                    options.add(id(ForgeRegistries.ITEMS.getKey(stack.m_41720_())));
                }
                ingredients.add(options);
            }
            // "ingredients" is left out when the recipe reports none.
            if (ingredients.size() > 0) o.add("ingredients", ingredients);
        } catch (Exception e) {
            o.addProperty("ingredientsError", String.valueOf(e));
        }
        return o;
    }

    /** Map a resource file id (e.g. minecraft:recipes/x.json) back to a registry id. */
    static String resourceId(ResourceLocation file, String dirPrefix) {
        // For minecraft:recipes/stone.json with prefix "recipes", the prefix is stripped to give
        // stone.json, then the extension is dropped, giving minecraft:stone. If the prefix does
        // not match, the folder stays, so the same file with prefix "loot_tables" gives
        // minecraft:recipes/stone.
        String path = file.m_135815_();
        String prefix = dirPrefix + "/";
        if (path.startsWith(prefix)) path = path.substring(prefix.length());
        if (path.endsWith(".json")) path = path.substring(0, path.length() - ".json".length());
        return file.m_135827_() + ":" + path;
    }

    private static void addDouble(JsonObject o, String key, double value) {
        // A finite value stays a JSON number; for example, positive infinity is stored as the
        // string "Infinity".
        if (Double.isFinite(value)) {
            o.addProperty(key, value);
        } else {
            // Serialize non-finite values as a string so the entry isn't dropped.
            o.addProperty(key, Double.toString(value));
        }
    }

    /** Recursively replace non-finite numbers (e.g. Infinity in disk data) with strings. */
    static JsonElement sanitize(JsonElement el) {
        // A null input is returned unchanged, so callers can pass absent members through.
        if (el == null) return null;
        if (el.isJsonObject()) {
            // Values are replaced in place, so the tree passed in is itself modified and returned,
            // not copied.
            for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
                e.setValue(sanitize(e.getValue()));
            }
        } else if (el.isJsonArray()) {
            JsonArray a = el.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, sanitize(a.get(i)));
        } else if (el.isJsonPrimitive()) {
            JsonPrimitive p = el.getAsJsonPrimitive();
            // A number too large for a double, such as 1e400, reads as infinite and is replaced by
            // the string "Infinity". Finite numbers keep their original primitive.
            if (p.isNumber() && !Double.isFinite(p.getAsDouble())) {
                return new JsonPrimitive(Double.toString(p.getAsDouble()));
            }
        }
        return el;
    }
}
