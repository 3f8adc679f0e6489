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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * "Nano" dump — a dictionary-compressed, lossy projection of the existing dumpall
 * JSON files: it re-emits only ids, recipe shape, attributes, tags and loot drops,
 * interning every repeated identifier into the {@code d[]} dictionary behind a
 * {@link #ns namespace index}. It is derived, never authoritative: the full dump
 * stays the source of truth.
 *
 * <p><b>What is dropped</b>: per item {@code maxStackSize/maxDamage/stackable};
 * per recipe {@code eu,duration,conditions,counts,nbt,chance}; per loot
 * {@code pools,conditions,functions}.
 *
 * <p><b>What is kept</b>:
 * <ul>
 *   <li>{@code items/blocks/entities/recipe_types}: {@code idRef[]};</li>
 *   <li>{@code attributes}: {@code [idRef, default]};</li>
 *   <li>{@code tags_*}: {@code [tagRef, memberRefs[]]};</li>
 *   <li>{@code recipes}: grouped {@code {typeRef:[[relId, inRefs, outRefs]]}} —
 *       input/output slots are collected by key-name family (so an unknown type
 *       still reaches a {@code result} Object or a {@code key} map). A
 *       {@code forge:conditional} entry is grouped under its first inner recipe's
 *       type, with the slots of all inner recipes collected;</li>
 *   <li>{@code loot}: {@code [tableRef, droppedRefs[]]} (item and tag refs lifted
 *       out of the table json).</li>
 * </ul>
 *
 * <p>Relative recipe ids assume a type-prefixed id format
 * ({@code <type-ns>:<type-path>/<name>}); a recipe id NOT under its type falls
 * back to full compaction.
 *
 * <p>Shape (single file, sibling of the full dump):
 * <pre>
 * nano.json = {
 *   f:"dumpall-nano/1",
 *   ns: [ namespaceStr ... ],                      // index -> namespace
 *   d:  [ "<nsIdx>:<path>" or "#<nsIdx>:<path>" ], // index -> compact id
 *   schema: { ... },
 *   items: [idRef...], blocks:[...], entities:[...], recipe_types:[...],
 *   attributes: [ [idRef, default] ],
 *   tags: [ [tagRef, memberRefs[]] ],
 *   recipes: { "<typeRef>": [ [idRel, inRefs, outRefs], ... ] },
 *   loot: [ [tableRef, droppedRefs[]] ]
 * }
 * </pre>
 */
final class NanoDump {

    private static final Gson MINIFIED = new GsonBuilder().disableHtmlEscaping().create();

    /** Keys whose string value is taken as a plain id ref while walking a
     *  harvested subtree (a {@code tag} key is taken as a tag ref). */
    private static final Set<String> ID_KEYS = Set.of("item", "block", "fluid", "gas", "slurry", "pigment", "infuse_type");

    /** Harvest INPUTS only by these key names, so a recipe output can never bleed
     *  into its inputs. A bare string value is only taken when it contains a ':'
     *  and no space (see {@link #harvestContainer}). */
    private static final Set<String> INPUT_KEYS = Set.of(
            "inputs", "tickInputs", "ingredients", "ingredient", "key", "input", "input_items",
            "itemInput", "fluidInput", "gasInput", "chemicalInput", "mainInput", "leftInput",
            "rightInput", "extraInput",
            "reagent", "catalyst",
            // pedestal, cast and smithing-style roles:
            "pedestalItems", "cast", "template", "base", "addition");

    /** Harvest OUTPUTS only by these key names (see {@link #INPUT_KEYS}). */
    private static final Set<String> OUTPUT_KEYS = Set.of(
            "outputs", "tickOutputs", "result", "results", "output", "output_items",
            "itemOutput", "fluidOutput", "gasOutput", "mainOutput", "secondaryOutput",
            // secondary gas outputs:
            "leftGasOutput", "rightGasOutput");

    /**
     * Each list is paired with a reverse map. The value stored in the map is always the string's
     * position in the list, and both only ever grow.
     */
    private final List<String> ns = new ArrayList<>();
    private final Map<String, Integer> nsIndex = new LinkedHashMap<>();
    private final List<String> dict = new ArrayList<>();
    private final Map<String, Integer> dictIndex = new LinkedHashMap<>();

    /**
     * Each instance owns one dictionary, so a build is always a fresh instance.
     */
    private NanoDump() {}

    /** Build from the already-written full JSON in {@code dir}, write
     *  {@code nano.json} atomically, then the {@code nano/} split. Returns a one-line summary. */
    static String buildToFile() throws IOException {
        Path dir = FMLPaths.GAMEDIR.get().resolve("dumpall");
        NanoDump b = new NanoDump();
        String json = b.run(dir);
        Path out = dir.resolve("nano.json");
        // Writing to a temporary file first means nano.json is replaced in a single move and is
        // never seen half-written while the atomic move is available.
        Path tmp = dir.resolve("nano.json.tmp");
        Files.writeString(tmp, json, StandardCharsets.UTF_8);
        try {
            Files.move(tmp, out, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException | UnsupportedOperationException e) {
            // This fallback runs when the filesystem cannot move atomically. The replace still
            // happens, but without the atomicity guarantee.
            Files.move(tmp, out, StandardCopyOption.REPLACE_EXISTING);
        }
        // The split is re-read from the full dump, not from nano.json, so it does not depend on
        // the file just written.
        writeNanoSplit(dir.resolve("nano"), dir);
        // Files.size counts the bytes of nano.json alone, and the integer division truncates, so
        // 1500 bytes reports as 1 KB and anything under 1024 bytes reports as 0 KB.
        long bytes = Files.size(out);
        return "nano.json + nano/ split (" + (bytes / 1024) + " KB combined, "
                + b.dict.size() + " ids)";
    }

    // ----------------------------------------------------------------- split tree

    /** Emit the {@code nano/} split: per-namespace item/block/loot/recipe shards,
     *  flat per-command files and {@code _other.json} carries. Each shard is
     *  re-compacted from the full dump against a fresh dictionary and ships its own
     *  {@code ns[]}/{@code d[]}, so a scoped file decompresses with no other file
     *  loaded. {@code index.json} lists the written files. */
    static void writeNanoSplit(Path nanoDir, Path fullDir) throws IOException {
        DumpSplit.clearDir(nanoDir);
        Files.createDirectories(nanoDir);
        JsonObject files = new JsonObject();

        // Flat per-command files.
        for (String c : List.of("entities", "attributes", "recipe_types")) {
            JsonArray arr = entriesOf(fullDir, c + ".json");
            DumpSplit.writeString(nanoDir.resolve(c + ".json"), scoped(c, arr));
            DumpSplit.record(files, c, c + ".json", arr.size());
        }
        // Per-namespace: items/blocks/loot → nano/<cmd>/<ns>.json.
        scopedByNamespace(nanoDir, "items", entriesOf(fullDir, "items.json"), files);
        scopedByNamespace(nanoDir, "blocks", entriesOf(fullDir, "blocks.json"), files);
        scopedByNamespace(nanoDir, "loot", entriesOf(fullDir, "loot_tables.json"), files);
        // Recipes: static+runtime pooled, bucketed by the recipe id's
        // namespace → nano/recipes/<ns>.json.
        JsonArray allRecipes = new JsonArray();
        // Static and runtime recipes are pooled before grouping, so one namespace's recipes from
        // both sources share a shard.
        allRecipes.addAll(entriesOf(fullDir, "recipes.json"));
        allRecipes.addAll(entriesOf(fullDir, "recipes_runtime.json"));
        scopedRecipes(nanoDir, allRecipes, files);
        for (String reg : List.of("item", "block", "fluid", "entity_type")) {
            JsonArray arr = entriesOf(fullDir, "tags_" + reg + ".json");
            // An empty or absent tag registry gets no file and no index record.
            if (arr.size() == 0) continue;
            DumpSplit.writeString(nanoDir.resolve("tags").resolve(reg + ".json"), scoped("tags", arr));
            DumpSplit.record(files, "tags", "tags/" + reg + ".json", arr.size());
        }

        JsonObject index = new JsonObject();
        index.addProperty("f", "dumpall-nano/1");
        index.add("files", files);
        DumpSplit.writeString(nanoDir.resolve("index.json"), MINIFIED.toJson(index));
    }

    /** A single self-decompressing SCOPED file: re-compress ONE command's entries
     *  against a FRESH dictionary, so its {@code d[]} holds only the ids this shard
     *  references. Command-specific top-level arrays:
     *  {@code items/blocks/entities/recipe_types} (id refs), {@code attributes},
     *  {@code tags}, {@code recipes}, {@code loot}. */
    private static String scoped(String command, JsonArray entries) {
        // Each shard uses a fresh instance, so its ref numbers are valid only against its own ns[]
        // and d[] and cannot be compared across shards.
        NanoDump b = new NanoDump();
        JsonObject root = new JsonObject();
        // The entries are wrapped back into an {entries:[...]} root so the same transforms that
        // read the full files can be reused.
        root.add("entries", entries);
        JsonObject body = new JsonObject();
        switch (command) {
            case "items", "blocks", "entities", "recipe_types" ->
                    body.add(command, b.idRefs(root));
            case "attributes" -> body.add("attributes", b.attributes(root));
            case "tags" -> { JsonArray t = new JsonArray(); b.tags(root, t); body.add("tags", t); }
            case "recipes" -> { JsonObject r = new JsonObject(); b.recipes(root, r); body.add("recipes", r); }
            case "loot" -> body.add("loot", b.loot(root));
            // An unrecognised command yields a file holding only f, ns and d.
            default -> { }
        }
        JsonObject out = new JsonObject();
        out.addProperty("f", "dumpall-nano/1");
        out.add("ns", toStringArray(b.ns));
        out.add("d", toStringArray(b.dict));
        // ns and d are added before the body so readers meet the dictionary first. JsonObject
        // keeps insertion order.
        for (Map.Entry<String, JsonElement> e : body.entrySet()) out.add(e.getKey(), e.getValue());
        return MINIFIED.toJson(out);
    }

    // --------------------------------------------------------- per-ns item/block/loot

    private static void scopedByNamespace(Path nanoDir, String command, JsonArray entries, JsonObject files)
            throws IOException {
        Path dir = nanoDir.resolve(command);
        int total = entries.size();
        JsonArray other = new JsonArray();
        for (Map.Entry<String, JsonArray> e : DumpSplit.group(entries, el -> DumpSplit.namespace(DumpSplit.idOf(el))).entrySet()) {
            if (DumpSplit.ownFile(e.getValue().size(), total)) {
                DumpSplit.writeString(dir.resolve(e.getKey() + ".json"), scoped(command, e.getValue()));
                DumpSplit.record(files, command, command + "/" + e.getKey() + ".json", e.getValue().size());
            } else other.addAll(e.getValue());
        }
        // _other.json is written and recorded only when some group was folded into it.
        if (other.size() > 0) {
            DumpSplit.writeString(dir.resolve("_other.json"), scoped(command, other));
            DumpSplit.record(files, command, command + "/_other.json", other.size());
        }
    }

    // ----------------------------------------------- per-ns / per-type recipes

    /** {@code nano/recipes/<ns>.json} by the recipe id's namespace. A namespace with
     *  more than 5000 recipes splits further by recipe type (from {@code json.type}),
     *  each type still a self-decompressing shard; the rest of that namespace goes to
     *  its {@code _other.json}. All dictionary compaction is redone per shard inside
     *  {@link #scoped}. */
    private static void scopedRecipes(Path nanoDir, JsonArray recipes, JsonObject files) throws IOException {
        Path dir = nanoDir.resolve("recipes");
        int total = recipes.size();
        JsonArray other = new JsonArray();
        for (Map.Entry<String, JsonArray> e : DumpSplit.group(recipes, r -> DumpSplit.namespace(DumpSplit.idOf(r))).entrySet()) {
            JsonArray nsRecipes = e.getValue();
            if (!DumpSplit.ownFile(nsRecipes.size(), total)) { other.addAll(nsRecipes); continue; }
            // Only namespaces that already earned their own file are considered for the per-type
            // split above 5000 recipes.
            if (nsRecipes.size() > DumpSplit.OVERSIZED_NAMESPACE) {
                // Huge namespace: split by recipe type (an extra directory level).
                Path nsDir = dir.resolve(e.getKey());
                int nsTotal = nsRecipes.size();
                JsonArray typeOther = new JsonArray();
                // The file bucket comes from sourceType, which does not unwrap forge:conditional,
                // while recipes() groups such an entry under its inner type. The shard name and
                // the typeRef key inside that shard can therefore differ.
                for (Map.Entry<String, JsonArray> t : DumpSplit.group(nsRecipes, r -> DumpSplit.typePath(sourceType(r))).entrySet()) {
                    if (DumpSplit.ownFile(t.getValue().size(), nsTotal)) {
                        DumpSplit.writeString(nsDir.resolve(t.getKey() + ".json"), scoped("recipes", t.getValue()));
                        DumpSplit.record(files, "recipes", "recipes/" + e.getKey() + "/" + t.getKey() + ".json", t.getValue().size());
                    } else typeOther.addAll(t.getValue());
                }
                if (typeOther.size() > 0) {
                    DumpSplit.writeString(nsDir.resolve("_other.json"), scoped("recipes", typeOther));
                    DumpSplit.record(files, "recipes", "recipes/" + e.getKey() + "/_other.json", typeOther.size());
                }
            } else {
                DumpSplit.writeString(dir.resolve(e.getKey() + ".json"), scoped("recipes", nsRecipes));
                DumpSplit.record(files, "recipes", "recipes/" + e.getKey() + ".json", nsRecipes.size());
            }
        }
        if (other.size() > 0) {
            DumpSplit.writeString(dir.resolve("_other.json"), scoped("recipes", other));
            DumpSplit.record(files, "recipes", "recipes/_other.json", other.size());
        }
    }

    /** The full-dump entry list at {@code dir/<file>} ([] when absent). */
    private static JsonArray entriesOf(Path fullDir, String file) {
        // A missing, unparsable or non-object file loads as null, which is treated the same as
        // having no entries.
        JsonObject root = load(fullDir, file);
        return root == null ? new JsonArray() : entries(root);
    }

    /** A recipe's source type ({@code json.type}, else {@code type}, default {@code "unknown"}). */
    private static String sourceType(JsonElement recipe) {
        if (!recipe.isJsonObject()) return "unknown";
        JsonObject o = recipe.getAsJsonObject();
        if (o.has("json") && o.get("json").isJsonObject() && o.getAsJsonObject("json").has("type"))
            return o.getAsJsonObject("json").get("type").getAsString();
        // A type must be a JSON string. An object or array there throws from getAsString.
        return o.has("type") ? o.get("type").getAsString() : "unknown";
    }

    private String run(Path dir) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("f", "dumpall-nano/1");

        // Emission order fixes dictionary order, so item ids take the lowest d[] indices.
        out.add("items", idRefs(load(dir, "items.json")));
        out.add("blocks", idRefs(load(dir, "blocks.json")));
        out.add("entities", idRefs(load(dir, "entities.json")));
        out.add("recipe_types", idRefs(load(dir, "recipe_types.json")));
        out.add("attributes", attributes(load(dir, "attributes.json")));

        JsonArray tags = new JsonArray();
        tags(load(dir, "tags_item.json"), tags);
        tags(load(dir, "tags_block.json"), tags);
        tags(load(dir, "tags_fluid.json"), tags);
        tags(load(dir, "tags_entity_type.json"), tags);
        // All four registries share one array here, so a tag's registry is not recorded in
        // nano.json and shows only through the split's tags/<reg>.json file name.
        out.add("tags", tags);

        JsonObject recipes = new JsonObject();
        recipes(load(dir, "recipes.json"), recipes);
        recipes(load(dir, "recipes_runtime.json"), recipes);
        out.add("recipes", recipes);

        out.add("loot", loot(load(dir, "loot_tables.json")));

        // The dictionary is built while emitting, so ns/d/schema are assembled
        // after the bulk is harvested, then placed first for readers.
        JsonObject schema = new JsonObject();
        schema.addProperty("id", "\"n:path\" where n indexes ns[]; a '#' prefix marks a tag");
        schema.addProperty("ref", "integer index into d[]");
        schema.addProperty("items", "ref[] (also blocks/entities/recipe_types)");
        schema.addProperty("attributes", "[ref, defaultValue]");
        schema.addProperty("tags", "[tagRef, memberRef[]]");
        schema.addProperty("recipes", "{ typeRef : [ [idRel, inRef[], outRef[]] ] }; idRel without ':' is relative to its type (full id = <type-ns>:<type-path>/<idRel>)");
        schema.addProperty("loot", "[lootRef, droppedItemRef[]]");
        schema.addProperty("dropped", "vs full dump: items{maxStackSize,maxDamage,stackable}, recipes{eu,duration,conditions,counts,nbt,chance}, loot{pools,conditions,functions}");

        JsonObject head = new JsonObject();
        // Removing "f" and re-adding it puts it first. head is built only after every section is
        // harvested, so ns[] and d[] are complete.
        head.add("f", out.remove("f"));
        head.add("ns", toStringArray(ns));
        head.add("d", toStringArray(dict));
        head.add("schema", schema);
        for (Map.Entry<String, JsonElement> e : out.entrySet()) head.add(e.getKey(), e.getValue());
        return MINIFIED.toJson(head);
    }

    // ----------------------------------------------------------------- transforms

    private JsonArray idRefs(JsonObject root) {
        JsonArray arr = new JsonArray();
        if (root == null) return arr;
        for (JsonElement e : entries(root)) {
            String id = idOf(e);
            // Entries without an id are dropped, so the array can be shorter than the source list.
            if (id != null) arr.add(ref(id, false));
        }
        return arr;
    }

    private JsonArray attributes(JsonObject root) {
        JsonArray arr = new JsonArray();
        if (root == null) return arr;
        for (JsonElement e : entries(root)) {
            // Entries must be JSON objects. A non-object entry throws here and aborts the whole
            // build, and the same holds in tags, recipes and loot.
            JsonObject o = e.getAsJsonObject();
            String id = o.has("id") ? o.get("id").getAsString() : null;
            if (id == null) continue;
            JsonArray rec = new JsonArray();
            rec.add(ref(id, false));
            // An absent default becomes a JSON null, so every pair keeps exactly two elements.
            rec.add(o.has("default") ? o.get("default") : null);
            arr.add(rec);
        }
        return arr;
    }

    private void tags(JsonObject root, JsonArray into) {
        if (root == null) return;
        for (JsonElement e : entries(root)) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("tag")) continue;
            JsonArray rec = new JsonArray();
            rec.add(ref(o.get("tag").getAsString(), true));
            JsonArray members = new JsonArray();
            if (o.has("values")) for (JsonElement v : o.getAsJsonArray("values")) members.add(ref(v.getAsString(), false));
            rec.add(members);
            into.add(rec);
        }
    }

    private void recipes(JsonObject root, JsonObject into) {
        if (root == null) return;
        for (JsonElement e : entries(root)) {
            JsonObject entry = e.getAsJsonObject();
            String id = entry.has("id") ? entry.get("id").getAsString() : null;
            if (id == null) continue;
            // Insertion-ordered sets drop duplicates, so an item used in several slots is listed
            // once, at its first position.
            Set<Integer> in = new LinkedHashSet<>();
            Set<Integer> out = new LinkedHashSet<>();
            String type;
            if (entry.has("json") && entry.get("json").isJsonObject()) {
                JsonObject j = entry.getAsJsonObject("json");
                type = j.has("type") ? j.get("type").getAsString() : "unknown";
                if ("forge:conditional".equals(type) && j.has("recipes") && j.get("recipes").isJsonArray()) {
                    // The inner recipes hold the real slots: harvest all of them and
                    // key the group under the first inner recipe's type.
                    String innerType = null;
                    for (JsonElement re : j.getAsJsonArray("recipes")) {
                        if (!re.isJsonObject() || !re.getAsJsonObject().has("recipe")
                                || !re.getAsJsonObject().get("recipe").isJsonObject()) continue;
                        JsonObject inner = re.getAsJsonObject().getAsJsonObject("recipe");
                        // This takes the type of the first inner recipe that has one, which need
                        // not be the first element of the array.
                        if (innerType == null && inner.has("type")) innerType = inner.get("type").getAsString();
                        harvestByKeys(inner, INPUT_KEYS, in);
                        harvestByKeys(inner, OUTPUT_KEYS, out);
                    }
                    // If no inner recipe carries a type, the group stays under
                    // "forge:conditional".
                    if (innerType != null) type = innerType;
                } else {
                    // Inputs/outputs by key-name family, so no output bleeds into the inputs.
                    harvestByKeys(j, INPUT_KEYS, in);
                    harvestByKeys(j, OUTPUT_KEYS, out);
                }
            } else {
                type = entry.has("type") ? entry.get("type").getAsString() : "unknown";
                // The ingredients are arrays of plain id strings, which harvestContainer takes as ids.
                if (entry.has("ingredients")) harvestContainer(entry.get("ingredients"), in);
                if (entry.has("result")) harvest(entry.get("result"), out);
            }

            // The type is interned as a plain id. The group key is its decimal index, because JSON
            // object keys must be strings.
            int typeRef = ref(type, false);
            String key = Integer.toString(typeRef);
            // The group is created on first use, so static and runtime recipes of the same type
            // land in one group.
            JsonArray group = into.has(key) ? into.getAsJsonArray(key) : new JsonArray();
            if (!into.has(key)) into.add(key, group);
            JsonArray rec = new JsonArray();
            // This is the bare name only when the id sits under its type, so readers tell a
            // relative name from a full compact id by the ':' it lacks. For example, recipe
            // "create:crushing/ore" of type "create:crushing" gives "ore", while
            // "minecraft:oak_planks" of type "minecraft:crafting_shaped" gives
            // "<nsIdx>:oak_planks".
            rec.add(relativeId(id, type));
            rec.add(toIntArray(in));
            rec.add(toIntArray(out));
            group.add(rec);
        }
    }

    private JsonArray loot(JsonObject root) {
        JsonArray arr = new JsonArray();
        if (root == null) return arr;
        for (JsonElement e : entries(root)) {
            JsonObject entry = e.getAsJsonObject();
            String id = entry.has("id") ? entry.get("id").getAsString() : null;
            if (id == null) continue;
            Set<Integer> drops = new LinkedHashSet<>();
            // The whole table json is walked, so drops from any pool or entry depth end up in one
            // deduplicated list.
            if (entry.has("json")) harvestLoot(entry.get("json"), drops);
            JsonArray rec = new JsonArray();
            rec.add(ref(id, false));
            rec.add(toIntArray(drops));
            arr.add(rec);
        }
        return arr;
    }

    /** Collect the drops of a loot table at any depth: the {@code name} of each entry of type
     *  {@code minecraft:item} as a plain ref, and of type {@code minecraft:tag} as a tag ref. */
    private void harvestLoot(JsonElement el, Set<Integer> into) {
        if (el.isJsonObject()) {
            JsonObject o = el.getAsJsonObject();
            JsonElement type = o.get("type"), name = o.get("name");
            if (type != null && type.isJsonPrimitive() && name != null && name.isJsonPrimitive()) {
                if ("minecraft:item".equals(type.getAsString())) into.add(ref(name.getAsString(), false));
                else if ("minecraft:tag".equals(type.getAsString())) into.add(ref(name.getAsString(), true));
            }
            for (Map.Entry<String, JsonElement> e : o.entrySet()) harvestLoot(e.getValue(), into);
        } else if (el.isJsonArray()) {
            for (JsonElement e : el.getAsJsonArray()) harvestLoot(e, into);
        }
    }

    /** Collect ONLY the named container keys' ids (via {@link #harvestContainer}).
     *  Output/ingredient segregation happens here, by key NAME — not by judging the
     *  container content. */
    private void harvestByKeys(JsonObject json, Set<String> keys, Set<Integer> into) {
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            if (keys.contains(e.getKey())) harvestContainer(e.getValue(), into);
        }
    }

    /** Harvest the ids out of a named input/output container: a bare string is taken
     *  when it contains a ':' (not at the start) and no space, arrays are walked
     *  element by element, and any other value is handed to {@link #harvest}. */
    private void harvestContainer(JsonElement value, Set<Integer> into) {
        if (value == null) return;
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            String s = value.getAsString();
            // "minecraft:stone" is taken. "stone", ":x" and "2 minecraft:stone" are rejected. A
            // bare string is always interned as a plain id, never as a tag.
            if (s.indexOf(':') > 0 && s.indexOf(' ') < 0) into.add(ref(s, false));
        } else if (value.isJsonArray()) {
            for (JsonElement e : value.getAsJsonArray()) harvestContainer(e, into);
        } else {
            // Objects and non-string primitives go to the key-gated walk, where numbers and
            // booleans yield nothing.
            harvest(value, into); // generic object value (a named slot, or a fluid/item/tag sub-object)
        }
    }

    /** Collect the refs of a subtree, gated on KEY name: {@link #ID_KEYS} for plain
     *  refs, {@code tag} for a tag ref; other string values are ignored and every
     *  non-string value is descended into. */
    private void harvest(JsonElement el, Set<Integer> into) {
        if (el == null) return;
        if (el.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    // "tag" is checked before ID_KEYS and ends the step, so that key always yields
                    // a tag ref.
                    if ("tag".equals(e.getKey())) { into.add(ref(v.getAsString(), true)); continue; }
                    if (ID_KEYS.contains(e.getKey())) into.add(ref(v.getAsString(), false));
                } else {
                    // Number and boolean values also reach this call and are ignored there, since
                    // they are neither object nor array.
                    harvest(v, into); // ref containers, or an object whose id is nested under a non-id key
                }
            }
        } else if (el.isJsonArray()) {
            for (JsonElement e : el.getAsJsonArray()) harvest(e, into);
        }
    }

    // -------------------------------------------------------------------- compact

    /** Intern a full id (or {@code #tag}) and return its {@code d[]} index. */
    private int ref(String fullId, boolean tag) {
        // The '#' goes outside the compacted id, so a tag and an item with the same id get two
        // separate d[] entries: "#0:logs" and "0:logs".
        String compact = (tag ? "#" : "") + compact(fullId);
        Integer idx = dictIndex.get(compact);
        if (idx == null) {
            // A new entry's index is the current size, so d[] indices are dense from 0 and never
            // change once handed out. This is what keeps refs emitted earlier valid.
            idx = dict.size();
            dict.add(compact);
            dictIndex.put(compact, idx);
        }
        return idx;
    }

    /** Rewrite a full id as {@code <nsIndex>:<path>} (a bare id is
     *  {@code minecraft:<id>}), interning the namespace into {@code ns[]}. */
    private String compact(String fullId) {
        int colon = fullId.indexOf(':');
        // An id without a colon defaults to the minecraft namespace. For example, with ns[] empty,
        // "create:gear" gives "0:gear", and a later "stone" gives "1:stone".
        String namespace = colon < 0 ? "minecraft" : fullId.substring(0, colon);
        String path = colon < 0 ? fullId : fullId.substring(colon + 1);
        Integer n = nsIndex.get(namespace);
        if (n == null) {
            n = ns.size();
            ns.add(namespace);
            nsIndex.put(namespace, n);
        }
        return n + ":" + path;
    }

    /** A recipe id relative to its type: {@code <type-ns>:<type-path>/<name>} →
     *  {@code <name>}. Falls back to full {@link #compact} when the recipe id is not
     *  under the type path. */
    private String relativeId(String recipeId, String type) {
        int rc = recipeId.indexOf(':');
        int tc = type.indexOf(':');
        // Both colons must come after index 0, so an id or type with an empty namespace or no
        // namespace always takes the full-compact fallback.
        if (rc > 0 && tc > 0 && recipeId.substring(0, rc).equals(type.substring(0, tc))) {
            String rPath = recipeId.substring(rc + 1);
            String tPath = type.substring(tc + 1);
            // The '/' after the type path is required, so "create:crushing_extra/x" is not treated
            // as relative to type "create:crushing".
            if (rPath.startsWith(tPath + "/")) return rPath.substring(tPath.length() + 1);
        }
        // This interns the namespace into ns[] but adds nothing to d[], because recipe ids are
        // stored inline rather than as refs.
        return compact(recipeId); // fallback: full compact
    }

    // -------------------------------------------------------------------- io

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

    private static JsonArray entries(JsonObject root) {
        // A root without "entries" counts as empty. An "entries" value that is not an array
        // throws.
        return root.has("entries") ? root.getAsJsonArray("entries") : new JsonArray();
    }

    private static String idOf(JsonElement entry) {
        if (entry.isJsonObject() && entry.getAsJsonObject().has("id"))
            return entry.getAsJsonObject().get("id").getAsString();
        // A primitive entry is taken as the id itself. Objects without "id", and arrays, yield
        // null and are skipped by callers.
        return entry.isJsonPrimitive() ? entry.getAsString() : null;
    }

    private static JsonArray toIntArray(Set<Integer> ints) {
        JsonArray a = new JsonArray();
        for (int i : ints) a.add(i);
        return a;
    }

    private static JsonArray toStringArray(List<String> strings) {
        JsonArray a = new JsonArray();
        for (String s : strings) a.add(s);
        return a;
    }
}
