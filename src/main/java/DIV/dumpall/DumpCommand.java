/*
 * Turns a comma-separated list of target names into queued dump jobs. Each job gets its entries
 * now, as a snapshot of registries, server resources or reflection helpers. The shared DumpManager
 * queue serializes and writes the jobs later. Each list is sorted before it is enqueued
 * (registries by id, tags by tag id, data files by resource location), so each file lists entries
 * in the same order from run to run. "all" expands to every other target in list order, with the
 * absent-mod messages silenced, and runAuto runs the same parsing for a source supplied by other
 * code.
 */
package DIV.dumpall;

import com.google.gson.JsonElement;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.tags.ITag;

/**
 * {@code /dumpall <targets>} (permission 2): a comma-separated list of dump targets, each enqueued
 * on {@link DumpManager}. The autorun hands its spec to {@link #runAuto}.
 */
@Mod.EventBusSubscriber(modid = "dumpall")
public final class DumpCommand {

    /**
     * This order is the order "all" enqueues in and the order printed in the unknown-target
     * message. "all" must stay in the list so the contains check accepts it, but the expansion in
     * enqueue skips it.
     */
    private static final List<String> TARGETS = List.of("items", "blocks", "fluids", "entities", "attributes",
            "recipe_types", "mods", "tags", "recipes", "loot", "capabilities", "chemicals", "gt", "all");

    private DumpCommand() {}

    @SubscribeEvent
    static void onRegisterCommands(RegisterCommandsEvent event) {
        // The argument is a greedy string, so a spec like "items, min ,nano" arrives whole, spaces
        // included, and run trims each piece.
        event.getDispatcher().register(Commands.m_82127_("dumpall")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("targets", StringArgumentType.greedyString())
                        .executes(ctx -> run(ctx.getSource(), StringArgumentType.getString(ctx, "targets")))));
    }

    /**
     * Same parsing as the command, but the count of recognised targets is dropped.
     */
    static void runAuto(CommandSourceStack src, String spec) {
        run(src, spec);
    }

    /** Enqueues each named target; names are trimmed and case is ignored. */
    private static int run(CommandSourceStack src, String spec) {
        // Counts recognised tokens. It becomes the command's result, which is 0 when nothing
        // matched.
        int known = 0;
        // Limit -1 keeps trailing empty pieces, so "items,," gives "items", "" and "". That is one
        // known target and two unknown-target messages.
        for (String token : spec.split(",", -1)) {
            // Locale.ROOT keeps lowercasing independent of the default locale. For example, "
            // Items" becomes "items".
            String name = token.trim().toLowerCase(Locale.ROOT);
            if (TARGETS.contains(name)) {
                enqueue(src, name, false);
                known++;
            } else {
                // The message shows the trimmed token in its original case, not the lowercased
                // name that was looked up.
                src.m_81352_(Component.m_237113_("[dumpall] Unknown target '" + token.trim() + "'; known: "
                        + String.join(", ", TARGETS)));
            }
        }
        return known;
    }

    /** {@code quiet}: "all" skips the targets whose mod is absent without a word. */
    private static void enqueue(CommandSourceStack src, String name, boolean quiet) {
        // Each case enqueues one or more jobs; quiet only changes the chemicals and gt cases.
        switch (name) {
            case "items" -> registry(src, "items.json", "minecraft:item", ForgeRegistries.ITEMS, DumpSerializers::item);
            case "blocks" -> registry(src, "blocks.json", "minecraft:block", ForgeRegistries.BLOCKS, DumpSerializers::block);
            case "fluids" -> registry(src, "fluids.json", "minecraft:fluid", ForgeRegistries.FLUIDS, DumpSerializers::fluid);
            case "entities" -> registry(src, "entities.json", "minecraft:entity_type", ForgeRegistries.ENTITY_TYPES, DumpSerializers::entity);
            case "attributes" -> registry(src, "attributes.json", "minecraft:attribute", ForgeRegistries.ATTRIBUTES, DumpSerializers::attribute);
            case "recipe_types" -> registry(src, "recipe_types.json", "minecraft:recipe_type", ForgeRegistries.RECIPE_TYPES, DumpSerializers::recipeType);
            // Mods are copied and sorted by mod id so mods.json has a fixed order.
            case "mods" -> {
                List<IModInfo> sorted = new ArrayList<>(ModList.get().getMods());
                sorted.sort(Comparator.comparing(IModInfo::getModId));
                DumpManager.INSTANCE.enqueue(new DumpJob<>("mods.json", "forge:mod", sorted, DumpSerializers::mod, src));
            }
            // Four jobs, one per registry, so "tags" writes four files.
            case "tags" -> {
                tags(src, "tags_item.json", ForgeRegistries.ITEMS);
                tags(src, "tags_block.json", ForgeRegistries.BLOCKS);
                tags(src, "tags_fluid.json", ForgeRegistries.FLUIDS);
                tags(src, "tags_entity_type.json", ForgeRegistries.ENTITY_TYPES);
            }
            case "recipes" -> recipes(src);
            case "loot" -> dataFiles(src, "loot_tables.json", "minecraft:loot_table", "loot_tables");
            case "capabilities" -> {
                List<Block> blocks = sorted(ForgeRegistries.BLOCKS);
                // The level is fetched once here and captured by the block serializer, which runs
                // later on the queue.
                ServerLevel level = src.m_81377_().m_129783_();
                DumpManager.INSTANCE.enqueue(new DumpJob<>("capabilities_blocks.json", "forge:block_capability",
                        blocks, b -> CapabilityDump.block(b, level), src));
                List<Item> items = sorted(ForgeRegistries.ITEMS);
                // Items without capabilities are removed before the job is built, so the queued
                // count and the file list only items that have some.
                items.removeIf(i -> !CapabilityDump.itemHasCaps(i));
                DumpManager.INSTANCE.enqueue(new DumpJob<>("capabilities_items.json", "forge:item_capability",
                        items, CapabilityDump::item, src));
            }
            case "chemicals" -> {
                if (ChemicalReflect.available()) {
                    DumpManager.INSTANCE.enqueue(new DumpJob<>("chemicals.json", "mekanism:chemical",
                            ChemicalReflect.all(), ChemicalReflect::serialize, src));
                } else if (!quiet) {
                    src.m_81352_(Component.m_237113_("[dumpall] chemicals: Mekanism's chemical registries are not present"));
                }
            }
            case "gt" -> {
                if (ModList.get().isLoaded("gtceu")) {
                    GtDump.enqueueMaterials(src);
                    GtDump.enqueueMultiblocks(src);
                } else if (!quiet) {
                    src.m_81352_(Component.m_237113_("[dumpall] gt: GregTech CEu (gtceu) is not installed"));
                }
            }
            // Reached only for "all", because run passes nothing outside TARGETS. "all" is skipped
            // in the loop so the expansion does not recurse into itself, and quiet=true hides the
            // absent-mod messages.
            default -> { // "all"
                for (String target : TARGETS) if (!target.equals("all")) enqueue(src, target, true);
            }
        }
    }

    private static <V> void registry(CommandSourceStack src, String file, String label, IForgeRegistry<V> registry,
                                     Function<V, JsonElement> serializer) {
        DumpManager.INSTANCE.enqueue(new DumpJob<>(file, label, sorted(registry), serializer, src));
    }

    /** The registry's values in id order. */
    private static <V> List<V> sorted(IForgeRegistry<V> registry) {
        // Keys are sorted by their natural order and each value is looked up, so the list follows
        // id order.
        List<V> values = new ArrayList<>();
        registry.getKeys().stream().sorted().forEach(k -> values.add(registry.getValue(k)));
        return values;
    }

    private static <V> void tags(CommandSourceStack src, String file, IForgeRegistry<V> registry) {
        // Tags are sorted by the string form of each key's f_203868_.
        List<ITag<V>> tags = registry.tags().stream()
                .sorted(Comparator.comparing(t -> t.getKey().f_203868_().toString())).toList();
        // The label is cut from the file name: "tags_item.json" loses its first 5 and last 5
        // characters, leaving "item", so the label is "tags/item".
        DumpManager.INSTANCE.enqueue(new DumpJob<>(file, "tags/" + file.substring(5, file.length() - 5), tags,
                t -> DumpSerializers.tag(t, registry), src));
    }

    /** Every {@code data/<ns>/<dir>/**.json} of the server's resources, verbatim. */
    private static Map<ResourceLocation, Resource> dataFiles(CommandSourceStack src, String file, String label, String dir) {
        // The TreeMap orders the found files by location, and the filter keeps only paths ending
        // in ".json".
        Map<ResourceLocation, Resource> files = new TreeMap<>(src.m_81377_().m_177941_()
                .m_214159_(dir, rl -> rl.m_135815_().endsWith(".json")));
        DumpManager.INSTANCE.enqueue(new DumpJob<>(file, label, new ArrayList<>(files.entrySet()),
                e -> DumpSerializers.rawJson(e.getKey(), e.getValue(), dir), src));
        // The map is returned so recipes can tell which recipe ids came from files.
        return files;
    }

    /** recipes.json from the recipe files, recipes_runtime.json from the recipes that have none. */
    private static void recipes(CommandSourceStack src) {
        MinecraftServer server = src.m_81377_();
        Set<String> fromFiles = new HashSet<>();
        for (ResourceLocation file : dataFiles(src, "recipes.json", "minecraft:recipe", "recipes").keySet()) {
            fromFiles.add(DumpSerializers.resourceId(file, "recipes"));
        }
        // A copy of the server's recipes is passed to GtRecipeReflect.probe before the split.
        List<Recipe<?>> all = new ArrayList<>(server.m_129894_().m_44051_());
        GtRecipeReflect.probe(all);
        List<Recipe<?>> runtime = new ArrayList<>();
        // A recipe whose id matches a data file goes only to recipes.json; the rest form the
        // runtime list.
        for (Recipe<?> r : all) if (!fromFiles.contains(r.m_6423_().toString())) runtime.add(r);
        runtime.sort(Comparator.comparing(r -> r.m_6423_().toString()));
        // The registry access is captured now for the runtime serializer, which runs later on the
        // queue.
        RegistryAccess registries = server.m_206579_();
        DumpManager.INSTANCE.enqueue(new DumpJob<>("recipes_runtime.json", "minecraft:runtime_recipe", runtime,
                r -> DumpSerializers.runtimeRecipe(r, registries), src));
    }
}
