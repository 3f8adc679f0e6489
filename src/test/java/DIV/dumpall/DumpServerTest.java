/*
 * Runs the mod inside a server from Server.start over a temporary game folder and drives it with
 * the dumpall command and manual ticks. CONTENT describes registries, recipes, chemicals and gtceu
 * data loaded from content.json, and start adds a datapack with a recipe, a loot table and tags.
 * Each test enqueues jobs, ticks until DumpManager.INSTANCE reports nothing pending, and then
 * compares the files under dumpall and the lines collected in said. Config and marker files
 * written before start control the entries per tick, world freezing, autorun and autostop.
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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Server;

/** Every job through the mod as the stand-in server loads it: commands, pacing, freeze, autorun, stop. */
class DumpServerTest {

    /**
     * Listing gtceu as a mod and giving chemicals makes the "gt" and "chemicals" targets
     * available. The non-standard literal Infinity checks that a non-finite attribute default is
     * written as a string.
     */
    private static final String CONTENT = """
            {"mods": [{"id": "gtceu", "version": "1.2.0", "name": "GregTech CEu", "license": "LGPL-3.0"}],
             "items": {"t:sword": {"maxStackSize": 1, "maxDamage": 100}, "t:gem": {},
                       "t:bucket": {"maxStackSize": 1, "caps": ["FLUID_HANDLER_ITEM"]}, "t:cell": {"caps": ["GAS_HANDLER"]}},
             "blocks": {"t:ore": {}, "t:gem_block": {"item": "t:gem"}, "t:casing": {},
                        "t:tank": {"blockEntity": "t:tank", "caps": {"FLUID_HANDLER": ["any", "up"], "CAPABILITY_ENERGY_CONTAINER": ["down"]}}},
             "fluid_types": {"t:oil": {"density": 800, "temperature": 350, "viscosity": 3000, "lightLevel": 2}},
             "fluids": {"t:oil": {"type": "t:oil", "source": true, "bucket": "t:bucket"}, "t:flowing_oil": {"type": "t:oil"}},
             "entities": {"t:golem": {"category": "monster", "width": 1.5, "height": 2.75, "fireImmune": true}},
             "attributes": {"t:reach": {"default": Infinity, "clientSyncable": true}},
             "recipe_types": ["t:press", "gtceu:assembler"],
             "recipes": {"t:pressed": {"type": "t:press", "group": "g", "result": {"item": "t:gem", "count": 3},
                                       "ingredients": [["t:sword", "t:gem"]]},
                         "t:from_file": {"type": "t:press"},
                         "gtceu:assembler/x": {"type": "gtceu:assembler", "duration": 200,
                                               "inputs": {"item": [{"content": {"item": "t:gem"}}]}, "tickInputs": {"eu": [{"content": 32}]}}},
             "chemicals": {"gas": {"mekanism:hydrogen": 16777215}, "slurry": {"mekanism:dirty_iron": 123}},
             "gtceu": {"materials": {"gtceu:water": {"formula": "H2O", "argb": -1, "components": {"gtceu:hydrogen": 2}},
                                     "gtceu:hydrogen": {"formula": "H"}},
                       "multiblocks": {"gtceu:ebf": {"shapes": [{"legend": {"C": "t:casing", "T": "t:tank"}, "aisles": [["CC", "T "]]}]}}}}
            """;

    @TempDir
    Path game;
    private MinecraftServer server;
    /**
     * Collects every line sent to the test's command source; the tests identify failures by the
     * "[failure]" prefix.
     */
    private final List<String> said = new ArrayList<>();

    @AfterEach
    void stop() {
        // Calls m_7041_ on a server a test left running, unless m_129918_ is true.
        if (server != null && !server.m_129918_()) server.m_7041_();
    }

    private MinecraftServer start(String content) throws Exception {
        write("content.json", content);
        write("world/datapacks/p/data/t/recipes/from_file.json", "{\"type\": \"t:press\", \"result\": {\"item\": \"t:gem\"}}");
        write("world/datapacks/p/data/t/loot_tables/blocks/ore.json", "{\"pools\": [{\"entries\": [{\"type\": \"minecraft:item\", \"name\": \"t:gem\"}]}]}");
        write("world/datapacks/p/data/t/tags/items/tools.json", "{\"values\": [\"t:sword\"]}");
        // This tag mixes a nested tag and an id that does not exist, to check that the nested tag
        // is expanded and the missing id is dropped.
        write("world/datapacks/p/data/t/tags/items/all.json", "{\"values\": [\"t:gem\", \"#t:tools\", \"t:missing\"]}");
        write("world/datapacks/p/data/t/tags/blocks/ores.json", "{\"values\": [\"t:ore\"]}");
        write("world/datapacks/p/data/t/tags/fluids/oil.json", "{\"values\": [\"t:oil\", \"t:flowing_oil\"]}");
        write("world/datapacks/p/data/t/tags/entity_types/big.json", "{\"values\": [\"t:golem\"]}");
        // The server is kept in the field so stop can shut it down after the test.
        return server = Server.start(game);
    }

    private void write(String rel, String text) throws Exception {
        Path p = game.resolve(rel);
        Files.createDirectories(p.getParent());
        Files.writeString(p, text);
    }

    private void run(String command) {
        // Permission level 2 meets the command's requirement, and said::add receives the command's
        // output.
        server.m_129892_().m_230957_(new CommandSourceStack(server, 2, said::add), command);
    }

    /**
     * Returns the number of ticks needed to drain the queue, which the pacing tests check. The
     * 10,000 cap turns a queue that never empties into a failure instead of an endless loop.
     */
    private int tickUntilIdle() {
        int ticks = 0;
        while (DumpManager.INSTANCE.pending() > 0) {
            assertTrue(ticks < 10_000, "the dump queue never empties");
            server.m_5703_(() -> true);
            ticks++;
        }
        return ticks;
    }

    private Set<String> written() throws Exception {
        Path dir = game.resolve("dumpall");
        // A missing folder yields an empty set. The TreeSet makes comparisons independent of
        // listing order.
        if (!Files.isDirectory(dir)) return new TreeSet<>();
        try (Stream<Path> files = Files.list(dir)) {
            return new TreeSet<>(files.map(p -> p.getFileName().toString()).toList());
        }
    }

    private JsonArray entries(String file) throws Exception {
        return JsonParser.parseString(Files.readString(game.resolve("dumpall").resolve(file))).getAsJsonObject().getAsJsonArray("entries");
    }

    /** The entry whose first property (id, block, item or tag) is {@code id}. */
    private JsonObject entry(String file, String id) throws Exception {
        for (JsonElement e : entries(file)) {
            JsonObject o = e.getAsJsonObject();
            if (o.entrySet().iterator().next().getValue().getAsString().equals(id)) return o;
        }
        throw new AssertionError(id + " not in " + file);
    }

    @Test
    void eachTargetWritesItsFilesAndAllWritesThemWithTheInputsValues() throws Exception {
        // A recipe file with broken JSON must still appear in recipes.json, marked with "_error".
        write("world/datapacks/p/data/t/recipes/broken.json", "{\"type\": ");
        start(CONTENT);
        Map<String, Set<String>> expected = new LinkedHashMap<>();
        // " Items" and "LOOT " check that names are trimmed and case is ignored.
        expected.put(" Items", Set.of("items.json"));
        expected.put("blocks", Set.of("blocks.json"));
        expected.put("fluids", Set.of("fluids.json"));
        expected.put("entities", Set.of("entities.json"));
        expected.put("attributes", Set.of("attributes.json"));
        expected.put("recipe_types", Set.of("recipe_types.json"));
        expected.put("mods", Set.of("mods.json"));
        expected.put("tags", Set.of("tags_item.json", "tags_block.json", "tags_fluid.json", "tags_entity_type.json"));
        expected.put("recipes", Set.of("recipes.json", "recipes_runtime.json"));
        expected.put("LOOT ", Set.of("loot_tables.json"));
        expected.put("capabilities", Set.of("capabilities_blocks.json", "capabilities_items.json"));
        expected.put("chemicals", Set.of("chemicals.json"));
        expected.put("gt", Set.of("gt_materials.json", "gt_multiblocks.json"));
        Set<String> all = new TreeSet<>();
        for (Map.Entry<String, Set<String>> e : expected.entrySet()) {
            // The folder is cleared before each target so the check sees only that target's files.
            DumpSplit.clearDir(game.resolve("dumpall"));
            run("dumpall " + e.getKey());
            tickUntilIdle();
            assertEquals(new TreeSet<>(e.getValue()), written(), e.getKey());
            all.addAll(e.getValue());
        }
        DumpSplit.clearDir(game.resolve("dumpall"));
        run("dumpall all");
        tickUntilIdle();
        assertEquals(all, written());
        assertTrue(said.stream().noneMatch(s -> s.startsWith("[failure]")), said.toString());

        // minecraft:air is listed as well, and ids come out in sorted order.
        assertEquals("[\"minecraft:air\", \"t:bucket\", \"t:cell\", \"t:gem\", \"t:sword\"]",
                entries("items.json").asList().stream().map(i -> i.getAsJsonObject().get("id")).toList().toString());
        // maxStackSize 1 gives stackable false.
        assertEquals("{\"id\":\"t:sword\",\"maxStackSize\":1,\"maxDamage\":100,\"stackable\":false}", entry("items.json", "t:sword").toString());
        assertTrue(entry("items.json", "t:gem").get("stackable").getAsBoolean());
        assertEquals("t:gem", entry("blocks.json", "t:gem_block").get("item").getAsString());
        assertTrue(entry("blocks.json", "t:ore").get("item").isJsonNull());
        assertEquals("{\"id\":\"t:oil\",\"fluidType\":\"t:oil\",\"density\":800,\"temperature\":350,\"viscosity\":3000,"
                + "\"luminosity\":2,\"source\":true,\"bucket\":\"t:bucket\"}", entry("fluids.json", "t:oil").toString());
        assertFalse(entry("fluids.json", "t:flowing_oil").get("source").getAsBoolean());
        assertEquals("{\"id\":\"t:golem\",\"category\":\"monster\",\"width\":1.5,\"height\":2.75,\"fireImmune\":true,\"summonable\":true}",
                entry("entities.json", "t:golem").toString());
        assertEquals("Infinity", entry("attributes.json", "t:reach").get("default").getAsString());
        assertEquals(2, entries("recipe_types.json").size());
        JsonObject self = entry("mods.json", "dumpall");
        assertEquals("forge", self.getAsJsonArray("dependencies").get(0).getAsJsonObject().get("modId").getAsString());
        assertEquals("LGPL-3.0", entry("mods.json", "gtceu").get("license").getAsString());
        // The nested #t:tools expands to t:sword, and t:missing is dropped, leaving a count of 2.
        assertEquals("{\"tag\":\"t:all\",\"count\":2,\"values\":[\"t:gem\",\"t:sword\"]}", entry("tags_item.json", "t:all").toString());
        assertEquals(2, entry("tags_fluid.json", "t:oil").get("count").getAsInt());
        assertEquals(1, entries("tags_entity_type.json").size());
        assertEquals("t:press", entry("recipes.json", "t:from_file").getAsJsonObject("json").get("type").getAsString());
        assertTrue(entry("recipes.json", "t:broken").get("_error").getAsBoolean());
        JsonArray runtime = entries("recipes_runtime.json");
        // t:from_file has a data file, so only t:pressed and the assembler recipe count as runtime
        // recipes.
        assertEquals(2, runtime.size(), "a recipe with a data file is not a runtime recipe");
        assertEquals(32, entry("recipes_runtime.json", "gtceu:assembler/x").getAsJsonObject("json")
                .getAsJsonObject("tickInputs").getAsJsonArray("eu").get(0).getAsJsonObject().get("content").getAsInt());
        JsonObject pressed = entry("recipes_runtime.json", "t:pressed");
        assertEquals("{\"item\":\"t:gem\",\"count\":3}", pressed.get("result").toString());
        assertEquals("[[\"t:sword\",\"t:gem\"]]", pressed.get("ingredients").toString());
        assertEquals("t:blocks/ore", entries("loot_tables.json").get(0).getAsJsonObject().get("id").getAsString());
        // Capability names come out shortened, so FLUID_HANDLER is written as fluid and
        // CAPABILITY_ENERGY_CONTAINER as gtEnergy, each with its sides.
        assertEquals("{\"fluid\":[\"any\",\"up\"],\"gtEnergy\":[\"down\"]}", entry("capabilities_blocks.json", "t:tank").get("caps").toString());
        assertFalse(entry("capabilities_blocks.json", "t:ore").has("caps"));
        assertEquals("[{\"item\":\"t:bucket\",\"caps\":{\"fluid\":true}},{\"item\":\"t:cell\",\"caps\":{\"gas\":true}}]",
                entries("capabilities_items.json").toString());
        assertEquals("[{\"id\":\"mekanism:hydrogen\",\"type\":\"gas\",\"color\":16777215},{\"id\":\"mekanism:dirty_iron\",\"type\":\"slurry\",\"color\":123}]",
                entries("chemicals.json").toString());
        assertEquals("[{\"material\":\"gtceu:hydrogen\",\"amount\":2}]", entry("gt_materials.json", "gtceu:water").get("components").toString());
        // The legend keys are relabelled A, B in order of appearance, and the aisles use the new
        // letters.
        assertEquals("{\"legend\":{\"A\":\"t:casing\",\"B\":\"t:tank\"},\"aisles\":[[\"AA\",\"B \"]]}",
                entry("gt_multiblocks.json", "gtceu:ebf").getAsJsonArray("shapes").get(0).toString());
    }

    @Test
    void namesThatCannotRunFailWithAMessageAndWriteNothing() throws Exception {
        // Empty content means no chemicals and no gtceu. The failures are then 1 for "nope", 2 for
        // the empty pieces of "items,,", and 2 for "chemicals, gt", making 5, while the "items"
        // piece still writes items.json.
        start("{}");
        run("dumpall nope");
        run("dumpall items,,");
        run("dumpall chemicals, gt");
        assertEquals(5, said.stream().filter(s -> s.startsWith("[failure]")).count(), said.toString());
        assertTrue(said.get(0).contains("known: items, blocks"), said.get(0));
        tickUntilIdle();
        assertEquals(Set.of("items.json"), written());

        said.clear();
        run("dumpall all");
        tickUntilIdle();
        assertTrue(said.stream().noneMatch(s -> s.startsWith("[failure]")), "all skips the absent mods quietly");
        assertFalse(written().contains("chemicals.json") || written().contains("gt_materials.json"));
    }

    @Test
    void dumpsArePacedByEntriesPerTickAndReportProgressAndDropDuplicates() throws Exception {
        // The 2499 listed items plus minecraft:air make 2500 entries, which take 25 ticks at 100
        // per tick.
        write("config/dumpall-common.toml", "entriesPerTick = 100\n");
        StringBuilder items = new StringBuilder("{\"items\": {");
        for (int i = 0; i < 2499; i++) items.append(i == 0 ? "" : ",").append("\"t:i").append(i).append("\": {}");
        start(items.append("}}").toString());
        run("dumpall items");
        // The second identical request is dropped, so only one job is pending and only one
        // "queued" line is sent.
        run("dumpall items");
        assertEquals(1, DumpManager.INSTANCE.pending());
        assertEquals(25, tickUntilIdle());
        assertEquals(2500, entries("items.json").size());
        assertEquals(1, said.stream().filter(s -> s.contains("queued")).count());
        // Progress lines come at 1000 and 2000 only. At 2500 the job is done, and
        // maybeAnnounceProgress returns before announcing.
        assertEquals(List.of("[dumpall] minecraft:item: 1000/2500", "[dumpall] minecraft:item: 2000/2500"),
                said.stream().filter(s -> s.contains("/2500")).toList());
    }

    @Test
    void theWorldStandsStillWhileADumpRunsUnlessFreezingIsOff() throws Exception {
        write("config/dumpall-common.toml", "entriesPerTick = 1\n");
        start(CONTENT);
        // The value m_46467_ returns is recorded to see whether the world advanced while dumping.
        long before = server.m_129783_().m_46467_();
        run("dumpall items");
        // Five items entries at one per tick take 5 ticks. The value is unchanged throughout, and
        // the first tick after the dump advances it by 1.
        assertEquals(5, tickUntilIdle());
        assertEquals(before, server.m_129783_().m_46467_());
        server.m_5703_(() -> true);
        assertEquals(before + 1, server.m_129783_().m_46467_());
        server.m_7041_();

        write("config/dumpall-common.toml", "entriesPerTick = 1\nfreezeWorldWhileDumping = false\n");
        start(CONTENT);
        run("dumpall items");
        assertEquals(5, tickUntilIdle());
        // With freezing off, each of the 5 dump ticks also advances the new world.
        assertEquals(5, server.m_129783_().m_46467_());
    }

    @Test
    void autorunDumpsBuildsMinAndNanoThenStopsTheServer() throws Exception {
        // The autorun spec mixes spaces, dump targets and the min and nano builds. The empty
        // autostop file asks for the server to stop afterwards.
        write("dumpall.autorun", "items, min ,nano");
        write("dumpall.autostop", "");
        start(CONTENT);
        // Ticks at most 1000 times, with a short sleep each, until m_130010_ turns false.
        for (int i = 0; i < 1000 && server.m_130010_(); i++) {
            server.m_5703_(() -> true);
            Thread.sleep(5);
        }
        assertFalse(server.m_130010_(), "autostop halts the server");
        assertTrue(written().containsAll(Set.of("items.json", "min.json", "min", "nano.json", "nano")), written().toString());
        assertTrue(Files.isRegularFile(game.resolve("dumpall/min/index.json")));
        assertTrue(Files.isRegularFile(game.resolve("dumpall/nano/index.json")));
        // Both marker files are deleted once used.
        assertFalse(Files.exists(game.resolve("dumpall.autorun")) || Files.exists(game.resolve("dumpall.autostop")));
        server.m_7041_();

        DumpSplit.clearDir(game.resolve("dumpall"));
        // An empty autorun spec dumps every target, and without autostop the server keeps running.
        write("dumpall.autorun", "");
        start(CONTENT);
        tickUntilIdle();
        assertTrue(written().containsAll(Set.of("items.json", "mods.json", "chemicals.json", "gt_multiblocks.json")), written().toString());
        assertTrue(server.m_130010_(), "no autostop file: the server goes on");
    }

    @Test
    void aStopStillWritesPendingDumpsAndAStartSweepsStaleTmpFiles() throws Exception {
        // A half-written temporary file from an earlier run must be removed when the server
        // starts.
        write("dumpall/items.json.tmp", "half");
        start(CONTENT);
        assertFalse(Files.exists(game.resolve("dumpall/items.json.tmp")));
        run("dumpall items");
        // The stop command is run as the server's own source. Stopping still finishes the pending
        // items job in full (5 entries) and empties the queue.
        server.m_129892_().m_230957_(server.m_129893_(), "stop");
        assertFalse(server.m_130010_());
        server.m_7041_();
        assertEquals(5, entries("items.json").size());
        assertEquals(0, DumpManager.INSTANCE.pending());
    }
}
