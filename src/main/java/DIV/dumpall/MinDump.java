/*
 * Reads the JSON dump files in the game directory's dumpall folder and assembles one compact JSON
 * object, which it writes to min.json and also in split form under min/. Items, blocks, entities
 * and attributes pass through as their entries arrays, recipe types become a list of ids, four tag
 * files become tag/values pairs, and loot tables shrink to item drops. Recipes from the static and
 * runtime files are flattened by collectContainer, collectContent, normalizeLeaf and
 * normalizeWrapped, which recurse over per-mod shapes and append into one shared output array. A
 * missing or unparsable input file loads as null and yields an empty section.
 */
package DIV.dumpall;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * "Minified" AI view. Keeps item quantities, NBT, fluid amounts, EU, durations, conditions and groups,
 * normalizing every recipe's inputs and outputs into flat leaf lists. Built from
 * {@code recipes.json + recipes_runtime.json}, so reported-only recipes are included as well.
 */
final class MinDump {

    /**
     * No pretty printing and no HTML escaping, so characters such as <, > and = in ids and NBT
     * strings are written literally and the output stays compact.
     */
    private static final Gson MINIFIED = new GsonBuilder().disableHtmlEscaping().create();

    // Top-level recipe keys whose values are collected as inputs / outputs.
    private static final Set<String> INPUT_KEYS = Set.of(
            "inputs", "tickInputs", "ingredients", "ingredient", "key", "input", "input_items", "itemInput",
            "fluidInput", "gasInput", "chemicalInput", "mainInput", "leftInput", "rightInput", "extraInput",
            "reagent", "catalyst", "pedestalItems", "cast", "template", "base", "addition");
    /**
     * Checked only after INPUT_KEYS fails, and only against a recipe's top-level keys.
     */
    private static final Set<String> OUTPUT_KEYS = Set.of(
            "outputs", "tickOutputs", "result", "results", "output", "output_items", "itemOutput",
            "fluidOutput", "gasOutput", "mainOutput", "secondaryOutput", "leftGasOutput", "rightGasOutput");

    /**
     * Tried by normalizeLeaf in this set's iteration order; the first key whose value is a
     * primitive wins, so an object carrying two of these keys yields only one entry.
     */
    private static final Set<String> FLUID_KEYS =
            Set.of("fluid", "gas", "slurry", "pigment", "infuse_type");
    // Keys that mark a dict as a single ingredient leaf (vs a capability/slot map to recurse into).
    private static final Set<String> LEAF_MARKERS = Set.of(
            "item", "block", "tag", "value", "ingredient", "content",
            "fluid", "gas", "slurry", "pigment", "infuse_type", "fluidStack");

    /**
     * Instances hold no state; buildToFile creates a fresh one for each run.
     */
    private MinDump() {}

    /**
     * Builds the combined object, writes min.json, writes the split copy, and returns a short
     * summary for the caller to report.
     */
    static String buildToFile() throws IOException {
        Path dir = FMLPaths.GAMEDIR.get().resolve("dumpall");
        JsonObject min = new MinDump().build(dir);
        Path out = dir.resolve("min.json");
        // The JSON goes to a temporary file first and is then moved over min.json, so a reader
        // never sees a half-written file when the atomic move succeeds.
        Path tmp = dir.resolve("min.json.tmp");
        Files.writeString(tmp, MINIFIED.toJson(min), StandardCharsets.UTF_8);
        try {
            Files.move(tmp, out, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException | UnsupportedOperationException e) {
            // Fallback for file systems that reject ATOMIC_MOVE; the replacement still happens but
            // is not atomic.
            Files.move(tmp, out, StandardCopyOption.REPLACE_EXISTING);
        }
        // Also write the split form of the same data under min/
        DumpSplit.writeMinSplit(dir.resolve("min"), min, dir);
        // Reports the size of min.json in whole kilobytes by integer division, so 1536 bytes shows
        // as 1 KB.
        return "min.json + min/ split (" + (Files.size(out) / 1024) + " KB combined)";
    }

    /**
     * Properties are added in this order, which is the order they appear in the written JSON.
     */
    private JsonObject build(Path dir) {
        JsonObject root = new JsonObject();
        root.addProperty("format", "dumpall-min/1");
        root.add("schema", schema());
        root.add("items", passthrough(load(dir, "items.json")));
        root.add("blocks", passthrough(load(dir, "blocks.json")));
        root.add("entities", passthrough(load(dir, "entities.json")));
        root.add("attributes", passthrough(load(dir, "attributes.json")));
        root.add("recipe_types", idList(load(dir, "recipe_types.json")));
        root.add("tags", tags(dir));

        // recipes = static + runtime (reported-only), normalized.
        JsonArray recipes = new JsonArray();
        // Runtime recipes are appended after the static ones without merging, so an id present in
        // both files produces two records.
        recipes(load(dir, "recipes.json"), recipes);
        recipes(load(dir, "recipes_runtime.json"), recipes);
        root.add("recipes", recipes);

        root.add("loot", loot(load(dir, "loot_tables.json")));
        return root;
    }

    /**
     * Describes the output shape in plain strings so a reader of min.json can interpret the
     * abbreviated keys.
     */
    private JsonObject schema() {
        JsonObject s = new JsonObject();
        s.addProperty("recipes", "[{id,type,in[],out[],eu?,euOut?,dur?,cond?,group?}]; "
                + "in/out entry = {id|tag|fluid|gas|slurry|pigment|infuse_type : value, count?/amount?, nbt?, chance?}");
        s.addProperty("items", "[{id,maxStackSize,maxDamage,stackable}]");
        s.addProperty("tags", "[{tag, values[]}]");
        s.addProperty("loot", "[{id, drops:[{id,count?,nbt?}]}]");
        s.addProperty("note", "normalized AI view that recovers NBT/counts/EU/conditions across mods; "
                + "full dump = verbatim per-mod, nano.json = ultra-compressed id graph");
        return s;
    }

    // ---------------- recipes ----------------

    private void recipes(JsonObject root, JsonArray out) {
        if (root == null) return;
        for (JsonElement e : entries(root)) {
            JsonObject entry = e.getAsJsonObject();
            String id = str(entry, "id");
            // Entries without a primitive id are skipped entirely.
            if (id == null) continue;
            JsonObject rec = new JsonObject();
            rec.addProperty("id", id);
            // Entries that carry the recipe's JSON object are normalized from it; the others are
            // treated as reported-only.
            if (entry.has("json") && entry.get("json").isJsonObject()) {
                JsonObject j = entry.getAsJsonObject("json");
                // For a conditional wrapper, only the first inner recipe that is an object is
                // used; if none is found, the wrapper itself is normalized.
                if ("forge:conditional".equals(str(j, "type"))) {
                    JsonObject inner = firstInnerRecipe(j);
                    if (inner != null) j = inner;
                }
                normalizeRecipe(j, rec);
            } else {
                // Reported-only (runtime) recipe: collect from the recorded ingredients/result objects.
                rec.addProperty("type", str(entry, "type"));
                JsonArray in = new JsonArray();
                JsonArray o = new JsonArray();
                if (entry.has("ingredients")) collectContainer(entry.get("ingredients"), in);
                if (entry.has("result")) collectContainer(entry.get("result"), o);
                putArray(rec, "in", in);
                putArray(rec, "out", o);
                String group = str(entry, "group");
                // An empty group string is omitted rather than written.
                if (group != null && !group.isEmpty()) rec.addProperty("group", group);
            }
            out.add(rec);
        }
    }

    /**
     * Walks every top-level key, so a recipe with both "input" and "ingredients" gathers both into
     * one in list, in key order.
     */
    private void normalizeRecipe(JsonObject j, JsonObject rec) {
        rec.addProperty("type", str(j, "type"));
        JsonArray in = new JsonArray(), out = new JsonArray();
        for (Map.Entry<String, JsonElement> ent : j.entrySet()) {
            if (INPUT_KEYS.contains(ent.getKey())) collectContainer(ent.getValue(), in);
            else if (OUTPUT_KEYS.contains(ent.getKey())) collectContainer(ent.getValue(), out);
        }
        putArray(rec, "in", in);
        putArray(rec, "out", out);
        // Duration is copied as raw JSON, whatever its type.
        if (j.has("duration")) rec.add("dur", j.get("duration"));
        JsonElement euIn = euOf(j, "tickInputs");
        if (euIn != null) rec.add("eu", euIn);
        JsonElement euOut = euOf(j, "tickOutputs");
        if (euOut != null) rec.add("euOut", euOut);
        // A non-empty recipeConditions array is kept as-is.
        if (j.has("recipeConditions") && j.get("recipeConditions").isJsonArray()
                && j.getAsJsonArray("recipeConditions").size() > 0) {
            rec.add("cond", j.get("recipeConditions"));
        }
        String group = str(j, "group");
        if (group != null && !group.isEmpty()) rec.addProperty("group", group);
    }

    /** Recursively collect leaf ingredient/result nodes from a container of any per-mod shape. */
    private void collectContainer(JsonElement v, JsonArray out) {
        if (v == null) return;
        if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
            String s = v.getAsString();
            if (s.indexOf(':') > 0) out.add(leaf("id", s, null, null)); // namespaced string becomes a bare id
        } else if (v.isJsonArray()) {
            for (JsonElement e : v.getAsJsonArray()) collectContent(e, out);
        } else if (v.isJsonObject()) {
            JsonObject o = v.getAsJsonObject();
            // This check runs before isLeaf, so {"item":[...]} is read as a capability map even
            // though "item" is a leaf marker. The getAsJsonArray below cannot fail because every
            // value was just checked to be an array.
            if (isCapabilityMap(o)) {
                // {"item":[...], "fluid":[...], "eu":[...]} capability-keyed map of lists -> collect leaves, skip eu
                for (Map.Entry<String, JsonElement> cap : o.entrySet()) {
                    // EU lists are skipped here because normalizeRecipe reads them separately
                    // through euOf.
                    if ("eu".equals(cap.getKey())) continue;
                    JsonArray arr = cap.getValue().getAsJsonArray();
                    for (JsonElement c : arr) collectContent(c, out);
                }
            } else if (isLeaf(o)) {
                collectContent(o, out);
            } else {
                // named slot map {"main_input":{...},"gas_input":{...}} -> recurse values
                for (Map.Entry<String, JsonElement> me : o.entrySet()) collectContainer(me.getValue(), out);
            }
        }
    }

    /** A node, or a {content:[...], chance, maxChance} wrapper containing leaves. Flattens to leaf nodes. */
    private void collectContent(JsonElement e, JsonArray out) {
        if (e == null) return;
        if (e.isJsonObject() && e.getAsJsonObject().has("content")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray tmp = new JsonArray();
            // Content is normalized into a scratch array so the wrapper's chance can be added to
            // every leaf it yields.
            normalizeLeaf(c.get("content"), tmp);
            JsonElement chance = c.get("chance");
            JsonElement maxChance = c.get("maxChance");
            boolean chanced = chance != null && !chance.equals(maxChance);
            for (JsonElement t : tmp) {
                if (chanced && t.isJsonObject()) t.getAsJsonObject().add("chance", chance); // per-output odds, keep it
                out.add(t);
            }
        } else {
            normalizeLeaf(e, out);
        }
    }

    /** Normalize one leaf (string | {value} | {ingredient,count} | {item,count,nbt} | {block} | {tag} | {fluidStack} | {fluid,amount,..}). */
    private void normalizeLeaf(JsonElement e, JsonArray out) {
        if (e == null) return;
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.indexOf(':') > 0) out.add(leaf("id", s, null, null));
            return;
        }
        if (e.isJsonArray()) { for (JsonElement x : e.getAsJsonArray()) normalizeLeaf(x, out); return; }
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        if (o.has("ingredient")) { // wrapper: {ingredient:..., count|amount}
            // The wrapper's count is preferred, with amount as fallback; either way the value is
            // stored under "count".
            normalizeWrapped(o.get("ingredient"), "count", o.has("count") ? o.get("count") : o.get("amount"), out);
            return;
        }
        // GTCEu's fluid ingredient {value:[...], amount}: the amount fills in the same way, under "amount".
        if (o.has("value")) { normalizeWrapped(o.get("value"), "amount", o.get("amount"), out); return; }
        // Only a primitive item is read here; an item given as an object falls through to the
        // later checks.
        if (o.has("item") && o.get("item").isJsonPrimitive()) {
            out.add(leaf("id", o.get("item").getAsString(), o.get("count"), o.get("nbt")));
            return;
        }
        if (o.has("block") && o.get("block").isJsonPrimitive()) {
            out.add(leaf("block", o.get("block").getAsString(), o.get("count"), o.get("nbt")));
            return;
        }
        if (o.has("tag") && o.get("tag").isJsonPrimitive()) {
            // Tag leaves keep their count but never NBT.
            out.add(leaf("tag", o.get("tag").getAsString(), o.get("count"), null));
            return;
        }
        for (String fk : FLUID_KEYS) {
            if (o.has(fk) && o.get(fk).isJsonPrimitive()) {
                JsonObject ent = new JsonObject();
                ent.addProperty(fk, o.get(fk).getAsString());
                if (o.has("amount")) ent.add("amount", o.get("amount"));
                if (o.has("nbt")) ent.add("nbt", o.get("nbt"));
                out.add(ent);
                return;
            }
        }
        // Maps Forge-style capitalized FluidName and Amount fields to the lower-case fluid and
        // amount keys.
        if (o.has("fluidStack") && o.get("fluidStack").isJsonObject()) { // {Amount,FluidName,...}
            JsonObject fs = o.getAsJsonObject("fluidStack");
            JsonObject ent = new JsonObject();
            if (fs.has("FluidName")) ent.addProperty("fluid", fs.get("FluidName").getAsString());
            if (fs.has("Amount")) ent.add("amount", fs.get("Amount"));
            out.add(ent);
        }
    }

    /** Normalize a wrapper's inner leaves, giving each that has no {@code key} the wrapper's value. */
    private void normalizeWrapped(JsonElement inner, String key, JsonElement value, JsonArray out) {
        JsonArray tmp = new JsonArray();
        normalizeLeaf(inner, tmp);
        for (JsonElement t : tmp) {
            if (value != null && t.isJsonObject() && !t.getAsJsonObject().has(key)) {
                t.getAsJsonObject().add(key, value);
            }
            out.add(t);
        }
    }

    /**
     * Returns the content of the first eu entry only; tickInputs {"eu":[{"content":32}]} yields
     * 32, and anything else yields null.
     */
    private JsonElement euOf(JsonObject j, String tickKey) {
        if (!j.has(tickKey) || !j.get(tickKey).isJsonObject()) return null;
        JsonObject tick = j.getAsJsonObject(tickKey);
        if (tick.has("eu") && tick.get("eu").isJsonArray() && tick.getAsJsonArray("eu").size() > 0) {
            JsonElement first = tick.getAsJsonArray("eu").get(0);
            if (first.isJsonObject() && first.getAsJsonObject().has("content")) return first.getAsJsonObject().get("content");
        }
        return null;
    }

    // ---------------- loot ----------------

    private JsonArray loot(JsonObject root) {
        JsonArray arr = new JsonArray();
        if (root == null) return arr;
        for (JsonElement e : entries(root)) {
            JsonObject entry = e.getAsJsonObject();
            String id = str(entry, "id");
            if (id == null) continue;
            JsonObject rec = new JsonObject();
            rec.addProperty("id", id);
            JsonArray drops = new JsonArray();
            if (entry.has("json")) collectLootDrops(entry.get("json"), drops);
            if (drops.size() > 0) rec.add("drops", drops);
            arr.add(rec);
        }
        return arr;
    }

    /**
     * Searches the whole loot JSON tree for objects of type minecraft:item and records the item's
     * name as the drop id.
     */
    private void collectLootDrops(JsonElement el, JsonArray drops) {
        if (el.isJsonObject()) {
            JsonObject o = el.getAsJsonObject();
            if ("minecraft:item".equals(str(o, "type")) && o.has("name")) {
                JsonObject d = new JsonObject();
                d.addProperty("id", o.get("name").getAsString());
                if (o.has("functions") && o.get("functions").isJsonArray()) {
                    for (JsonElement f : o.getAsJsonArray("functions")) {
                        if (!f.isJsonObject()) continue;
                        JsonObject fo = f.getAsJsonObject();
                        String fn = str(fo, "function");
                        // Count and NBT are copied raw, so count may be a number or a range
                        // object; a later function of the same kind replaces an earlier one.
                        if ("minecraft:set_count".equals(fn) && fo.has("count")) d.add("count", fo.get("count"));
                        else if ("minecraft:set_nbt".equals(fn) && fo.has("tag")) d.add("nbt", fo.get("tag"));
                    }
                }
                drops.add(d);
            }
            // Recursion also enters the matched item's own fields, so items nested anywhere in
            // pools, entries or children are found.
            for (Map.Entry<String, JsonElement> e : o.entrySet()) collectLootDrops(e.getValue(), drops);
        } else if (el.isJsonArray()) {
            for (JsonElement e : el.getAsJsonArray()) collectLootDrops(e, drops);
        }
    }

    // ---------------- tags / lists ----------------

    private JsonArray passthrough(JsonObject root) {
        // Returns the loaded entries array as is, with no reshaping.
        return root == null ? new JsonArray() : entries(root);
    }

    /**
     * Accepts entries given either as objects with an id or as bare strings.
     */
    private JsonArray idList(JsonObject root) {
        JsonArray a = new JsonArray();
        if (root == null) return a;
        for (JsonElement e : entries(root)) {
            String id = idOf(e);
            if (id != null) a.add(id);
        }
        return a;
    }

    private JsonArray tags(Path dir) {
        JsonArray arr = new JsonArray();
        // Tag files are read in this fixed order, and a missing file is skipped.
        for (String file : new String[]{"tags_item.json", "tags_block.json", "tags_fluid.json", "tags_entity_type.json"}) {
            JsonObject root = load(dir, file);
            if (root == null) continue;
            for (JsonElement e : entries(root)) {
                JsonObject o = e.getAsJsonObject();
                if (!o.has("tag")) continue;
                JsonObject rec = new JsonObject();
                rec.addProperty("tag", o.get("tag").getAsString());
                // A tag with no values still appears, with an empty list.
                rec.add("values", o.has("values") ? o.get("values") : new JsonArray());
                arr.add(rec);
            }
        }
        return arr;
    }

    // ---------------- helpers ----------------

    private boolean isCapabilityMap(JsonObject o) {
        if (o.size() == 0) return false;
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getValue().isJsonArray()) return false;
        }
        return true;
    }

    private boolean isLeaf(JsonObject o) {
        for (String k : LEAF_MARKERS) if (o.has(k)) return true;
        return false;
    }

    /**
     * Count and NBT are added only when present, as the original JSON values.
     */
    private static JsonObject leaf(String key, String value, JsonElement count, JsonElement nbt) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        if (count != null) o.add("count", count);
        if (nbt != null) o.add("nbt", nbt);
        return o;
    }

    /**
     * Expects a "recipes" array of {"recipe":{...}} objects and returns the first such recipe
     * object, or null.
     */
    private JsonObject firstInnerRecipe(JsonObject j) {
        if (!j.has("recipes") || !j.get("recipes").isJsonArray()) return null;
        for (JsonElement re : j.getAsJsonArray("recipes")) {
            if (re.isJsonObject() && re.getAsJsonObject().has("recipe") && re.getAsJsonObject().get("recipe").isJsonObject()) {
                return re.getAsJsonObject().getAsJsonObject("recipe");
            }
        }
        return null;
    }

    /**
     * Empty arrays are omitted, so in or out is absent when nothing was collected.
     */
    private static void putArray(JsonObject rec, String key, JsonArray arr) {
        if (arr.size() > 0) rec.add(key, arr);
    }

    /**
     * Returns null for a missing or non-primitive value; numbers and booleans come back as their
     * string form.
     */
    private static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    /**
     * Any read or parse failure, or a root that is not an object, yields null so the caller can
     * treat the file as absent.
     */
    private static JsonObject load(Path dir, String name) {
        Path f = dir.resolve(name);
        if (!Files.isRegularFile(f)) return null;
        try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
            JsonElement el = JsonParser.parseReader(r);
            return el.isJsonObject() ? el.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A root without entries yields an empty array, so callers can iterate it without a null
     * check.
     */
    private static JsonArray entries(JsonObject root) {
        return root.has("entries") ? root.getAsJsonArray("entries") : new JsonArray();
    }

    private static String idOf(JsonElement entry) {
        if (entry.isJsonObject() && entry.getAsJsonObject().has("id")) return entry.getAsJsonObject().get("id").getAsString();
        return entry.isJsonPrimitive() ? entry.getAsString() : null;
    }
}
