/*
 * Checks the min and nano builds, which read a dumpall folder, plus the DumpSplit sharding
 * thresholds and two DumpSerializers helpers. Each test writes small hand-made dump files into a
 * temporary game folder and points FMLPaths at it. It then runs a build and reads back the
 * combined file and the per-shard index to check normalised recipe and loot shapes, interned ids
 * and per-file entry counts.
 */
package DIV.dumpall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The min and nano builds from a dumpall/ folder, and the split and serializer rules they rest on. */
class DerivedViewsTest {

    /**
     * JUnit gives each test a fresh folder, so files from one test never reach another.
     */
    @TempDir
    Path game;

    /**
     * Writes a file in the same {"label", "entries"} shape DumpJob produces and returns the
     * dumpall folder. createDirectories does not fail when the folder already exists.
     */
    private Path dump(String file, String entries) throws Exception {
        Path dir = Files.createDirectories(game.resolve("dumpall"));
        Files.writeString(dir.resolve(file), "{\"label\":\"x\",\"entries\":" + entries + "}");
        return dir;
    }

    private static JsonObject read(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /**
     * Writes one file for each dump the builds read. The recipes cover a forge:conditional
     * wrapper, a recipe with a block input, a GregTech-style runtime recipe and a plain runtime
     * crafting recipe. The loot pool mixes an item entry, a tag entry and a condition that names a
     * block.
     */
    private void writeFullDump() throws Exception {
        dump("items.json", "[{\"id\":\"minecraft:stone\",\"maxStackSize\":64,\"maxDamage\":0,\"stackable\":true}]");
        dump("attributes.json", "[{\"id\":\"minecraft:generic.max_health\",\"default\":20.0}]");
        dump("recipe_types.json", "[{\"id\":\"gtceu:electrolyzer\"}]");
        dump("tags_item.json", "[{\"tag\":\"minecraft:planks\",\"count\":1,\"values\":[\"minecraft:oak_planks\"]}]");
        dump("recipes.json", "[{\"id\":\"minecraft:oak_planks\",\"json\":{\"type\":\"forge:conditional\",\"recipes\":[{\"conditions\":[],"
                + "\"recipe\":{\"type\":\"minecraft:crafting_shapeless\",\"ingredients\":[{\"item\":\"minecraft:oak_log\"}],"
                + "\"result\":{\"item\":\"minecraft:oak_planks\",\"count\":4}}}]}},"
                + "{\"id\":\"testmod:crush\",\"json\":{\"type\":\"testmod:crushing\",\"input\":{\"block\":\"minecraft:stone\"}}}]");
        dump("recipes_runtime.json", "[{\"id\":\"gtceu:electrolyzer/water\",\"type\":\"gtceu:electrolyzer\",\"json\":{"
                + "\"type\":\"gtceu:electrolyzer\",\"duration\":1500,\"inputs\":{\"fluid\":[{\"content\":{\"value\":[{\"fluid\":\"minecraft:water\"}],\"amount\":1000},"
                + "\"chance\":10000,\"maxChance\":10000}]},\"outputs\":{\"item\":[{\"content\":{\"item\":\"gtceu:dust\",\"count\":2},"
                + "\"chance\":5000,\"maxChance\":10000}]},\"tickInputs\":{\"eu\":[{\"content\":30}]}}},"
                + "{\"id\":\"minecraft:repair_item\",\"type\":\"minecraft:crafting\",\"source\":\"runtime\",\"group\":\"repair\","
                + "\"result\":{\"item\":\"minecraft:iron_pickaxe\",\"count\":1},\"ingredients\":[[\"minecraft:iron_pickaxe\"]]}]");
        dump("loot_tables.json", "[{\"id\":\"minecraft:blocks/stone\",\"json\":{\"pools\":[{\"entries\":[{\"type\":\"minecraft:item\","
                + "\"name\":\"minecraft:cobblestone\",\"functions\":[{\"function\":\"minecraft:set_count\",\"count\":2}]},"
                + "{\"type\":\"minecraft:tag\",\"name\":\"minecraft:stone_crafting_materials\"}],\"conditions\":[{"
                + "\"condition\":\"minecraft:block_state_property\",\"block\":\"minecraft:stone\"}]}]}}]");
        // This must come after the files are written so FMLPaths.GAMEDIR, which the builds resolve
        // dumpall against, points at the temporary folder.
        FMLPaths.loadAbsolutePaths(game);
    }

    @Test
    void minBuildNormalizesRecipesAndLootAndWritesItsSplit() throws Exception {
        writeFullDump();
        MinDump.buildToFile();
        Path dir = game.resolve("dumpall");
        JsonObject min = read(dir.resolve("min.json"));
        JsonArray recipes = min.getAsJsonArray("recipes");
        JsonObject planks = recipes.get(0).getAsJsonObject();
        // The conditional wrapper is unwrapped, so the entry takes the inner recipe's type, and
        // "item" keys become "id".
        assertEquals("minecraft:crafting_shapeless", planks.get("type").getAsString());
        assertEquals("[{\"id\":\"minecraft:oak_log\"}]", planks.get("in").toString());
        assertEquals("[{\"id\":\"minecraft:oak_planks\",\"count\":4}]", planks.get("out").toString());
        assertEquals("[{\"block\":\"minecraft:stone\"}]", recipes.get(1).getAsJsonObject().get("in").toString());
        JsonObject water = recipes.get(2).getAsJsonObject();
        // The GregTech fluid input is flattened to fluid plus amount. The input's chance equals
        // its maxChance and does not appear, while the output's 5000 of 10000 is kept as "chance".
        assertEquals("[{\"fluid\":\"minecraft:water\",\"amount\":1000}]", water.get("in").toString());
        assertEquals("[{\"id\":\"gtceu:dust\",\"count\":2,\"chance\":5000}]", water.get("out").toString());
        assertEquals(30, water.get("eu").getAsInt());
        assertEquals(1500, water.get("dur").getAsInt());
        assertEquals("{\"id\":\"minecraft:repair_item\",\"type\":\"minecraft:crafting\",\"in\":[{\"id\":\"minecraft:iron_pickaxe\"}],"
                + "\"out\":[{\"id\":\"minecraft:iron_pickaxe\",\"count\":1}],\"group\":\"repair\"}", recipes.get(3).toString());
        // Only the item entry becomes a drop, with set_count folded into its count; the tag entry
        // and the condition's block do not show up.
        assertEquals("[{\"id\":\"minecraft:blocks/stone\",\"drops\":[{\"id\":\"minecraft:cobblestone\",\"count\":2}]}]",
                min.get("loot").toString());
        assertEquals("[\"gtceu:electrolyzer\"]", min.get("recipe_types").toString());

        JsonObject files = read(dir.resolve("min/index.json")).getAsJsonObject("files");
        // All four recipes share "_other" because no namespace has enough entries for its own
        // file.
        assertEquals(4, files.getAsJsonObject("recipes").get("recipes/_other.json").getAsInt());
        assertEquals(1, files.getAsJsonObject("tags").get("tags/item.json").getAsInt());
        assertTrue(Files.isRegularFile(dir.resolve("min/items/_other.json")));
    }

    @Test
    void nanoBuildInternsIdsAndKeepsRecipeIdsRelativeToTheirType() throws Exception {
        writeFullDump();
        NanoDump.buildToFile();
        Path dir = game.resolve("dumpall");
        JsonObject nano = read(dir.resolve("nano.json"));
        JsonArray d = nano.getAsJsonArray("d");
        JsonArray ns = nano.getAsJsonArray("ns");
        String stone = d.get(nano.getAsJsonArray("items").get(0).getAsInt()).getAsString();
        assertEquals("minecraft:stone", expand(ns, stone));
        assertTrue(d.toString().contains("\"#"), "tags are interned with a '#'");
        JsonObject recipes = nano.getAsJsonObject("recipes");
        String gtType = null;
        // Recipe groups are keyed by the string index of their type in "d", so the electrolyzer
        // group is found by scanning the keys.
        for (var e : recipes.entrySet()) {
            if (d.get(Integer.parseInt(e.getKey())).getAsString().endsWith(":electrolyzer")) gtType = e.getKey();
        }
        JsonArray water = recipes.getAsJsonArray(gtType).get(0).getAsJsonArray();
        // The first slot of a recipe row is its id relative to the type: gtceu:electrolyzer/water
        // is stored as "water".
        assertEquals("water", water.get(0).getAsString());
        // Slot 2 of a row holds outputs, and a conditional recipe sits under its inner
        // crafting_shapeless type.
        assertTrue(d.get(recipes.getAsJsonArray(Integer.toString(ref(d, ns, "minecraft:crafting_shapeless")))
                .get(0).getAsJsonArray().get(2).getAsJsonArray().get(0).getAsInt()).getAsString().endsWith(":oak_planks"),
                "a conditional recipe is grouped under its inner type with the inner slots");
        JsonArray repair = recipes.getAsJsonArray(Integer.toString(ref(d, ns, "minecraft:crafting"))).get(0).getAsJsonArray();
        assertEquals("[" + ref(d, ns, "minecraft:iron_pickaxe") + "]", repair.get(1).toString(), "plain-string runtime ingredients");
        // Slot 1 of a loot row holds the drops as dictionary indexes.
        JsonArray stoneLoot = nano.getAsJsonArray("loot").get(0).getAsJsonArray();
        assertEquals("[" + ref(d, ns, "minecraft:cobblestone") + "," + ref(d, ns, "#minecraft:stone_crafting_materials") + "]",
                stoneLoot.get(1).toString(), "item and tag entries drop, a condition's block does not");

        JsonObject files = read(dir.resolve("nano/index.json")).getAsJsonObject("files");
        assertEquals(1, files.getAsJsonObject("items").get("items/_other.json").getAsInt());
        JsonObject shard = read(dir.resolve("nano/recipes/_other.json"));
        // Each shard carries its own "ns" and "d", so it can be read without the combined file.
        assertTrue(shard.has("ns") && shard.has("d"), "each shard carries its own dictionary");
    }

    /** A compact "nsIndex:path" id (with its '#' for a tag) as its full id. */
    private static String expand(JsonArray ns, String compact) {
        String tag = compact.startsWith("#") ? "#" : "";
        String[] parts = compact.substring(tag.length()).split(":", 2);
        return tag + ns.get(Integer.parseInt(parts[0])).getAsString() + ":" + parts[1];
    }

    /**
     * Finds the dictionary index of a full id by a linear scan. An id that is absent fails with an
     * AssertionError naming it.
     */
    private static int ref(JsonArray d, JsonArray ns, String id) {
        for (int i = 0; i < d.size(); i++) {
            String c = d.get(i).getAsString();
            if (expand(ns, c).equals(id)) return i;
        }
        throw new AssertionError(id);
    }

    @Test
    void splitGivesANamespaceItsOwnFileFromOneHundredthOfTheSectionWithAFloorOfOneHundred() throws Exception {
        assertFalse(DumpSplit.ownFile(99, 5000));
        assertTrue(DumpSplit.ownFile(100, 5000));
        assertFalse(DumpSplit.ownFile(499, 50_000));
        assertTrue(DumpSplit.ownFile(500, 50_000));
        // A bare path counts as minecraft, and typePath drops the namespace and turns "/" into
        // "_".
        assertEquals("minecraft", DumpSplit.namespace("stone"));
        assertEquals("a_b", DumpSplit.typePath("gtceu:a/b"));

        JsonArray items = new JsonArray();
        // There are 153 entries in all, so the threshold is the floor of 100. The 150 "big"
        // entries get items/big.json, and the 3 "small" ones go to items/_other.json.
        for (int i = 0; i < 150; i++) items.add(entry("big:i" + i, null));
        for (int i = 0; i < 3; i++) items.add(entry("small:i" + i, null));
        JsonObject combined = new JsonObject();
        combined.add("items", items);
        Path min = game.resolve("min");
        DumpSplit.writeMinSplit(min, combined, game);
        JsonObject files = read(min.resolve("index.json")).getAsJsonObject("files").getAsJsonObject("items");
        assertEquals(150, files.get("items/big.json").getAsInt());
        assertEquals(3, files.get("items/_other.json").getAsInt());
    }

    @Test
    void splitBreaksANamespaceOfMoreThan5000RecipesIntoTypeFiles() throws Exception {
        // Exactly 5000 recipes of one namespace still fit in one file, recipes/gtceu.json.
        JsonArray recipes = new JsonArray();
        for (int i = 0; i < 5000; i++) recipes.add(entry("gtceu:r" + i, "gtceu:assembler"));
        JsonObject combined = new JsonObject();
        combined.add("recipes", recipes);
        DumpSplit.writeMinSplit(game.resolve("at"), combined, game);
        assertTrue(Files.isRegularFile(game.resolve("at/recipes/gtceu.json")));

        // This reuses the same array, so the namespace now holds 5050 recipes and is split by
        // type. Assembler gets its own file, macerator's 50 land in gtceu/_other, and the
        // namespace file is not written.
        for (int i = 0; i < 50; i++) recipes.add(entry("gtceu:m" + i, "gtceu:macerator"));
        DumpSplit.writeMinSplit(game.resolve("past"), combined, game);
        JsonObject files = read(game.resolve("past/index.json")).getAsJsonObject("files").getAsJsonObject("recipes");
        assertEquals(5000, files.get("recipes/gtceu/assembler.json").getAsInt());
        assertEquals(50, files.get("recipes/gtceu/_other.json").getAsInt());
        assertFalse(Files.exists(game.resolve("past/recipes/gtceu.json")));
    }

    /**
     * A null type leaves the "type" property out.
     */
    private static JsonObject entry(String id, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        if (type != null) o.addProperty("type", type);
        return o;
    }

    @Test
    void serializerRulesSanitizeNonFiniteNumbersAndMapFilesToIds() {
        // 1e400 is beyond double range, so sanitize writes it as the string "Infinity" (or
        // "-Infinity"). It does this inside arrays and nested objects as well, and leaves finite
        // numbers like 2.5 as they are.
        JsonElement el = JsonParser.parseString("{\"a\":[1e400,-1e400,2.5],\"b\":{\"c\":1e400}}");
        assertEquals("{\"a\":[\"Infinity\",\"-Infinity\",2.5],\"b\":{\"c\":\"Infinity\"}}", DumpSerializers.sanitize(el).toString());
        // resourceId strips the "recipes/" prefix and the ".json" suffix. A path outside that
        // folder keeps its folders and loses only ".json".
        assertEquals("minecraft:oak_planks", DumpSerializers.resourceId(new ResourceLocation("minecraft", "recipes/oak_planks.json"), "recipes"));
        assertEquals("gtceu:shaped/a/b", DumpSerializers.resourceId(new ResourceLocation("gtceu", "recipes/shaped/a/b.json"), "recipes"));
        assertEquals("x:other/y", DumpSerializers.resourceId(new ResourceLocation("x", "other/y.json"), "recipes"));
    }
}
