/*
 * Collects GregTech materials and multiblock machine definitions and sorts each by its id string
 * so the output order is stable. Each sorted list is queued on DumpManager with a file name, a tag
 * and a converter that turns one item into JSON. Materials become objects with id, name, colour
 * and optional formula, blast temperature and components. Multiblocks become their id plus each
 * matching shape, drawn as rows of characters with a legend that maps each character back to a
 * block id.
 */
package DIV.dumpall;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gregtechceu.gtceu.api.GTCEuAPI;
import com.gregtechceu.gtceu.api.data.chemical.material.Material;
import com.gregtechceu.gtceu.api.data.chemical.material.stack.MaterialStack;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.MultiblockMachineDefinition;
import com.gregtechceu.gtceu.api.pattern.MultiblockShapeInfo;
import com.gregtechceu.gtceu.api.registry.GTRegistries;
import com.lowdragmc.lowdraglib.utils.BlockInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** Builds the GregTech dump jobs (materials + multiblocks). */
final class GtDump {

    /**
     * Characters are handed out in first-seen order per shape; the pool has 62 entries.
     */
    private static final String LEGEND_POOL =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private GtDump() {}

    // ---- materials ----

    static void enqueueMaterials(CommandSourceStack src) {
        List<Material> materials = new ArrayList<>(GTCEuAPI.materialManager.getRegisteredMaterials());
        // String.valueOf turns a null location into "null" rather than failing the sort.
        materials.sort(Comparator.comparing(m -> String.valueOf(m.getResourceLocation())));
        DumpManager.INSTANCE.enqueue(new DumpJob<>("gt_materials.json", "gtceu:material",
                materials, GtDump::material, src));
    }

    private static JsonElement material(Material m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(m.getResourceLocation()));
        o.addProperty("name", m.getName());
        String formula = m.getChemicalFormula();
        // The formula key is written only when the formula is non-null and non-empty.
        if (formula != null && !formula.isEmpty()) o.addProperty("formula", formula);
        o.addProperty("argb", m.getMaterialARGB());
        int blast = m.getBlastTemperature();
        // A blast temperature of zero or less leaves the key out entirely.
        if (blast > 0) o.addProperty("blastTemperature", blast);
        JsonArray components = new JsonArray();
        for (MaterialStack ms : m.getMaterialComponents()) {
            JsonObject c = new JsonObject();
            c.addProperty("material", String.valueOf(ms.material().getResourceLocation()));
            c.addProperty("amount", ms.amount());
            components.add(c);
        }
        // Materials with no components get no components key.
        if (components.size() > 0) o.add("components", components);
        return o;
    }

    // ---- multiblocks ----

    static void enqueueMultiblocks(CommandSourceStack src) {
        List<MultiblockMachineDefinition> multiblocks = new ArrayList<>();
        for (MachineDefinition def : GTRegistries.MACHINES) {
            // Only multiblock definitions are kept; all other machines are skipped.
            if (def instanceof MultiblockMachineDefinition mb) multiblocks.add(mb);
        }
        multiblocks.sort(Comparator.comparing(d -> String.valueOf(d.getId())));
        DumpManager.INSTANCE.enqueue(new DumpJob<>("gt_multiblocks.json", "gtceu:multiblock",
                multiblocks, GtDump::multiblock, src));
    }

    private static JsonElement multiblock(MultiblockMachineDefinition def) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(def.getId()));
        List<MultiblockShapeInfo> shapes;
        // If fetching shapes throws, the output holds the id and a shapesError string, with no
        // shapes key.
        try {
            shapes = def.getMatchingShapes();
        } catch (Throwable t) {
            o.addProperty("shapesError", String.valueOf(t));
            return o;
        }
        JsonArray arr = new JsonArray();
        for (MultiblockShapeInfo shape : shapes) {
            try {
                arr.add(renderShape(shape));
            } catch (Throwable ignored) {
                // a single odd shape shouldn't break the whole multiblock
            }
        }
        // The shapes key is left out when no shape rendered, including when every shape threw.
        if (arr.size() > 0) o.add("shapes", arr);
        return o;
    }

    /** Renders one shape as aisles of rows plus a block-id legend. */
    private static JsonElement renderShape(MultiblockShapeInfo shape) {
        // The outer array becomes aisles, the middle one rows and the inner one the characters of
        // a row.
        BlockInfo[][][] slices = shape.getBlocks();
        Map<String, Character> legend = new LinkedHashMap<>();
        // The counter is a one-element array so charFor can advance it across calls. Legend and
        // counter are fresh for each shape, so letters restart at 'A'.
        int[] counter = {0};

        JsonArray aisles = new JsonArray();
        for (BlockInfo[][] slice : slices) {
            JsonArray rows = new JsonArray();
            for (BlockInfo[] row : slice) {
                StringBuilder sb = new StringBuilder();
                for (BlockInfo cell : row) sb.append(charFor(cell, legend, counter));
                rows.add(sb.toString());
            }
            aisles.add(rows);
        }
        JsonObject legendObj = new JsonObject();
        for (Map.Entry<String, Character> e : legend.entrySet()) {
            // The legend is inverted for output (character to block id) and keeps first-seen
            // order.
            legendObj.addProperty(String.valueOf(e.getValue()), e.getKey());
        }
        JsonObject shapeObj = new JsonObject();
        shapeObj.add("legend", legendObj);
        shapeObj.add("aisles", aisles);
        return shapeObj;
    }

    private static char charFor(BlockInfo cell, Map<String, Character> legend, int[] counter) {
        BlockState state = cell == null ? null : cell.getBlockState();
        // A null cell, a null state, or a state for which m_60795_ returns true becomes a space
        // and gets no legend entry.
        if (state == null || state.m_60795_()) return ' ';
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        // Blocks with no registry key all share the id "?" and therefore one character.
        String id = key == null ? "?" : key.toString();
        Character existing = legend.get(id);
        if (existing != null) return existing;
        // The third new id sees counter 2 and gets 'C'. The clamp makes the 62nd and every later
        // new id get '9', so they share that character.
        char c = LEGEND_POOL.charAt(Math.min(counter[0], LEGEND_POOL.length() - 1));
        counter[0]++;
        legend.put(id, c);
        return c;
    }
}
