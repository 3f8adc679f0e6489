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
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Grouping + writing helpers that split the in-memory combined min object into a
 * {@code min/} directory.
 *
 * <p>Namespace-first file layout: entries are grouped by namespace and written as one file per
 * namespace; namespaces too small for their own file go to an {@code _other} file; outsized
 * recipe namespaces split further by recipe type. An {@code index.json} lists every written
 * file with its entry count. JSON output is minified.
 */
final class DumpSplit {

    /** Minified gson for split outputs. */
    private static final Gson MINIFIED = new GsonBuilder()
            .disableHtmlEscaping()
            .create();

    /** A recipe namespace larger than this gets split by recipe type. */
    static final int OVERSIZED_NAMESPACE = 5_000;

    private DumpSplit() {}

    // ---- path/key derivation ----

    static String namespace(String id) {
        // A null id or one without a colon falls into "minecraft".
        if (id == null) return "minecraft";
        int colon = id.indexOf(':');
        return colon < 0 ? "minecraft" : id.substring(0, colon);
    }

    /** {@code gtceu:machine_recipe} → {@code machine_recipe}; '/' sub-pathed types flatten to '_'. */
    static String typePath(String type) {
        if (type == null) return "unknown";
        int colon = type.indexOf(':');
        String path = colon < 0 ? type : type.substring(colon + 1);
        // For example, "gtceu:a/b" gives "a_b", and a type with no colon keeps its full text.
        return path.replace('/', '_');
    }

    /** A group earns its own file when it holds at least 1/100 of the section (floor 100). */
    static boolean ownFile(int count, int total) {
        // Integer division: a total of 5000 gives threshold 100, 50000 gives 500. With fewer than
        // 100 entries in total no group can qualify, so everything goes to _other.
        return count >= Math.max(100, total / 100);
    }

    /** The entry's {@code id} string, or null when it has none. */
    static String idOf(JsonElement entry) {
        return entry.isJsonObject() && entry.getAsJsonObject().has("id")
                ? entry.getAsJsonObject().get("id").getAsString() : null;
    }

    static Map<String, JsonArray> group(JsonArray entries, Function<JsonElement, String> keyFn) {
        // TreeMap keeps files and manifest entries in sorted key order; keyFn must not return
        // null, since TreeMap rejects null keys.
        Map<String, JsonArray> groups = new TreeMap<>();
        for (JsonElement e : entries) {
            groups.computeIfAbsent(keyFn.apply(e), k -> new JsonArray()).add(e);
        }
        return groups;
    }

    // ---- low-level IO ----

    /** Minified write — no indentation or extra whitespace. */
    static void writeJson(Path file, JsonElement content) throws IOException {
        // This Gson does not allow NaN or infinities, so non-finite numbers must already be
        // strings, as the serializers' sanitize and addDouble produce.
        writeString(file, MINIFIED.toJson(content));
    }

    static void writeString(Path file, String content) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, content, StandardCharsets.UTF_8);
    }

    /** Delete {@code dir} and everything under it, deepest paths first. */
    static void clearDir(Path dir) {
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            walk.sorted((a, b) -> b.getNameCount() - a.getNameCount())
                    .forEach(p -> { try { Files.deleteIfExists(p); } catch (IOException ignored) {} });
        } catch (IOException ignored) {
        }
    }

    /** Parse a json file as an object; null when missing or malformed. */
    static JsonObject load(Path file) {
        if (!Files.isRegularFile(file)) return null;
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement el = JsonParser.parseReader(r);
            return el.isJsonObject() ? el.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- min/ emitter ----

    /**
     * Rebuild {@code min/} from the in-memory combined object: small sections as single files,
     * per-namespace section files (noise → {@code _other}), tag files from the full dump, and
     * {@code index.json} with the format, the combined object's {@code schema} and the
     * {@code files} manifest.
     */
    static void writeMinSplit(Path minDir, JsonObject combined, Path fullDir) throws IOException {
        // Cleared first so files from an earlier layout, such as a namespace that has since
        // dropped below its threshold, do not linger beside the new index.
        clearDir(minDir);
        Files.createDirectories(minDir);

        JsonObject files = new JsonObject();
        // Small whole sections stay single files.
        for (String section : List.of("entities", "attributes", "recipe_types")) {
            if (combined.has(section)) {
                writeJson(minDir.resolve(section + ".json"), combined.get(section));
                record(files, section, section + ".json", size(combined.get(section)));
            }
        }
        // Namespace-first sharding: items/blocks/loot → <section>/<ns>.json.
        for (String section : List.of("items", "blocks", "loot")) {
            if (combined.has(section)) {
                splitByNamespace(minDir, section, combined.getAsJsonArray(section), files);
            }
        }
        if (combined.has("recipes")) {
            splitRecipes(minDir, combined.getAsJsonArray("recipes"), files);
        }
        splitTags(minDir, fullDir, files);

        JsonObject index = new JsonObject();
        index.addProperty("format", "dumpall-min/1");
        if (combined.has("schema")) {
            index.add("schema", combined.get("schema"));
        }
        index.add("files", files);
        // Written after all data files, so an exception earlier leaves no index at all.
        writeJson(minDir.resolve("index.json"), index);
    }

    private static void splitByNamespace(Path minDir, String section, JsonArray entries, JsonObject files)
            throws IOException {
        Path dir = minDir.resolve(section);
        int total = entries.size();
        // The threshold is relative to the whole section, not to any one namespace.
        Map<String, JsonArray> byNs = group(entries, e -> namespace(idOf(e)));
        JsonArray other = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byNs.entrySet()) {
            if (ownFile(e.getValue().size(), total)) {
                writeJson(dir.resolve(e.getKey() + ".json"), e.getValue());
                record(files, section, section + "/" + e.getKey() + ".json", e.getValue().size());
            } else {
                other.addAll(e.getValue());
            }
        }
        if (other.size() > 0) {
            writeJson(dir.resolve("_other.json"), other);
            record(files, section, section + "/_other.json", other.size());
        }
    }

    private static void splitRecipes(Path minDir, JsonArray recipes, JsonObject files) throws IOException {
        Path dir = minDir.resolve("recipes");
        int total = recipes.size();
        Map<String, JsonArray> byNs = group(recipes, e -> namespace(idOf(e)));
        JsonArray other = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byNs.entrySet()) {
            JsonArray nsRecipes = e.getValue();
            if (!ownFile(nsRecipes.size(), total)) { other.addAll(nsRecipes); continue; }
            // Up to 5000 recipes stay in one file; at 5001 the namespace becomes a directory of
            // per-type files.
            if (nsRecipes.size() <= OVERSIZED_NAMESPACE) {
                writeJson(dir.resolve(e.getKey() + ".json"), nsRecipes);
                record(files, "recipes", "recipes/" + e.getKey() + ".json", nsRecipes.size());
                continue;
            }
            // Outsized namespace: split by recipe type.
            // Sub-files are <type-path>.json; leftover noise → _other.json.
            Path nsDir = dir.resolve(e.getKey());
            int nsTotal = nsRecipes.size();
            Map<String, JsonArray> byType = group(nsRecipes, r -> typePath(typeOf(r)));
            JsonArray typeOther = new JsonArray();
            for (Map.Entry<String, JsonArray> t : byType.entrySet()) {
                // Threshold relative to this namespace: 12000 recipes gives max(100, 120) = 120
                // per type file.
                if (ownFile(t.getValue().size(), nsTotal)) {
                    writeJson(nsDir.resolve(t.getKey() + ".json"), t.getValue());
                    record(files, "recipes", "recipes/" + e.getKey() + "/" + t.getKey() + ".json", t.getValue().size());
                } else {
                    typeOther.addAll(t.getValue());
                }
            }
            if (typeOther.size() > 0) {
                writeJson(nsDir.resolve("_other.json"), typeOther);
                record(files, "recipes", "recipes/" + e.getKey() + "/_other.json", typeOther.size());
            }
        }
        if (other.size() > 0) {
            writeJson(dir.resolve("_other.json"), other);
            record(files, "recipes", "recipes/_other.json", other.size());
        }
    }

    /** tags_&lt;reg&gt;.json from the full dump → slim {tag, values} pairs per reg. */
    private static void splitTags(Path minDir, Path fullDir, JsonObject files) throws IOException {
        for (String reg : List.of("item", "block", "fluid", "entity_type")) {
            JsonObject root = load(fullDir.resolve("tags_" + reg + ".json"));
            // A missing or malformed tag file is skipped and gets no manifest entry; an empty
            // entries array still writes an empty file.
            if (root == null || !root.has("entries")) continue;
            JsonArray out = new JsonArray();
            for (JsonElement e : root.getAsJsonArray("entries")) {
                JsonObject o = e.getAsJsonObject();
                if (!o.has("tag")) continue;
                JsonObject t = new JsonObject();
                t.addProperty("tag", o.get("tag").getAsString());
                // A tag with no values gets an empty array rather than losing the key.
                t.add("values", o.has("values") ? o.get("values") : new JsonArray());
                out.add(t);
            }
            writeJson(minDir.resolve("tags").resolve(reg + ".json"), out);
            record(files, "tags", "tags/" + reg + ".json", out.size());
        }
    }

    private static String typeOf(JsonElement recipe) {
        return recipe.isJsonObject() && recipe.getAsJsonObject().has("type")
                ? recipe.getAsJsonObject().get("type").getAsString() : "unknown";
    }

    private static int size(JsonElement el) {
        // Non-array sections are recorded with count 0.
        return el.isJsonArray() ? el.getAsJsonArray().size() : 0;
    }

    /** Append a manifest entry to {@code files.<section>[relPath]}. */
    static void record(JsonObject files, String section, String path, int count) {
        if (!files.has(section)) files.add(section, new JsonObject());
        // Recording the same path twice keeps the last count.
        files.getAsJsonObject(section).addProperty(path, count);
    }

}
