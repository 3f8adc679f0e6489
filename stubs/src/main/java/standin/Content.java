// Stand-in for the host: a plain dedicated server that loads the mod as Forge 47 does; not the real Minecraft server.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gregtechceu.gtceu.api.GTCEuAPI;
import com.gregtechceu.gtceu.api.capability.forge.GTCapability;
import com.gregtechceu.gtceu.api.data.chemical.material.Material;
import com.gregtechceu.gtceu.api.data.chemical.material.stack.MaterialStack;
import com.gregtechceu.gtceu.api.machine.MultiblockMachineDefinition;
import com.gregtechceu.gtceu.api.pattern.MultiblockShapeInfo;
import com.gregtechceu.gtceu.api.recipe.GTRecipe;
import com.gregtechceu.gtceu.api.registry.GTRegistries;
import com.lowdragmc.lowdraglib.utils.BlockInfo;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import mekanism.api.chemical.Chemical;
import mekanism.common.capabilities.Capabilities;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;

import org.slf4j.Logger;

/**
 * What Minecraft and the other mods register in code, read from {@code content.json} in the game
 * dir (its format is in the README), and what the data packs add: tags and recipe files.
 */
final class Content {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final JsonObject root;

    Content(Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            root = new JsonObject();
            return;
        }
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** The other installed mods. */
    List<ModEntry> mods() {
        List<ModEntry> mods = new ArrayList<>();
        for (JsonElement e : array(root, "mods")) {
            JsonObject m = e.getAsJsonObject();
            List<ModEntry.Dependency> deps = new ArrayList<>();
            for (JsonElement d : array(m, "dependencies")) {
                JsonObject o = d.getAsJsonObject();
                deps.add(new ModEntry.Dependency(o.get("modId").getAsString(), str(o, "versionRange", ""),
                        !o.has("mandatory") || o.get("mandatory").getAsBoolean(),
                        ModEntry.Ordering.valueOf(str(o, "ordering", "NONE")), ModEntry.DependencySide.valueOf(str(o, "side", "BOTH"))));
            }
            String id = m.get("id").getAsString();
            mods.add(new ModEntry(id, str(m, "version", "0"), str(m, "name", id), str(m, "description", null),
                    str(m, "license", null), deps));
        }
        return mods;
    }

    /** Registers everything in the registries' order: items first, since blocks, fluids and recipes name them. */
    void register() {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", "air"), Items.f_41852_);
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", "air"), new Block(Items.f_41852_, true));
        each("items", (id, o) -> {
            Set<Capability<?>> caps = new HashSet<>();
            for (JsonElement c : array(o, "caps")) caps.add(capability(c.getAsString()));
            ForgeRegistries.ITEMS.register(id, new Item(num(o, "maxStackSize", 64).intValue(), num(o, "maxDamage", 0).intValue(), caps));
        });
        each("blocks", (id, o) -> {
            Item item = o.has("item") ? item(o.get("item").getAsString()) : Items.f_41852_;
            if (!o.has("blockEntity")) {
                ForgeRegistries.BLOCKS.register(id, new Block(item, false));
                return;
            }
            Map<Capability<?>, Set<Direction>> sides = new HashMap<>();
            JsonObject caps = o.has("caps") ? o.getAsJsonObject("caps") : new JsonObject();
            caps.entrySet().forEach(c -> {
                Set<Direction> set = new HashSet<>();
                for (JsonElement s : c.getValue().getAsJsonArray()) {
                    set.add(s.getAsString().equals("any") ? null : Direction.valueOf(s.getAsString().toUpperCase(Locale.ROOT)));
                }
                sides.put(capability(c.getKey()), set);
            });
            BlockEntityType<?> type = new BlockEntityType<>(sides);
            ForgeRegistries.BLOCK_ENTITY_TYPES.register(new ResourceLocation(o.get("blockEntity").getAsString()), type);
            ForgeRegistries.BLOCKS.register(id, new ContentBlock(item, type));
        });
        each("fluid_types", (id, o) -> ForgeRegistries.FLUID_TYPES.get().register(id, new FluidType(num(o, "density", 1000).intValue(),
                num(o, "temperature", 300).intValue(), num(o, "viscosity", 1000).intValue(), num(o, "lightLevel", 0).intValue())));
        each("fluids", (id, o) -> ForgeRegistries.FLUIDS.register(id, new Fluid(
                ForgeRegistries.FLUID_TYPES.get().getValue(new ResourceLocation(o.get("type").getAsString())),
                o.has("source") && o.get("source").getAsBoolean(),
                o.has("bucket") ? item(o.get("bucket").getAsString()) : Items.f_41852_)));
        each("entities", (id, o) -> ForgeRegistries.ENTITY_TYPES.register(id, new EntityType<>(
                MobCategory.valueOf(str(o, "category", "misc").toUpperCase(Locale.ROOT)), num(o, "width", 1).floatValue(),
                num(o, "height", 1).floatValue(), o.has("fireImmune") && o.get("fireImmune").getAsBoolean(),
                !o.has("summonable") || o.get("summonable").getAsBoolean())));
        each("attributes", (id, o) -> ForgeRegistries.ATTRIBUTES.register(id, new Attribute(num(o, "default", 0).doubleValue(),
                o.has("clientSyncable") && o.get("clientSyncable").getAsBoolean())));
        for (JsonElement t : array(root, "recipe_types")) {
            ForgeRegistries.RECIPE_TYPES.register(new ResourceLocation(t.getAsString()), new RecipeType<>());
        }
        if (root.has("chemicals")) {
            root.getAsJsonObject("chemicals").entrySet().forEach(type -> {
                ForgeRegistry<Chemical> reg = new ForgeRegistry<>(new ResourceLocation("mekanism", type.getKey()));
                type.getValue().getAsJsonObject().entrySet().forEach(c ->
                        reg.register(new ResourceLocation(c.getKey()), new Chemical(c.getValue().getAsInt())));
            });
        }
        registerGregTech();
    }

    private void registerGregTech() {
        JsonObject gt = root.has("gtceu") ? root.getAsJsonObject("gtceu") : new JsonObject();
        Map<ResourceLocation, Material> materials = new LinkedHashMap<>();
        Map<ResourceLocation, List<MaterialStack>> components = new HashMap<>();
        each(gt, "materials", (id, o) -> {
            List<MaterialStack> parts = new ArrayList<>();
            components.put(id, parts);
            materials.put(id, new Material(id, str(o, "formula", null), num(o, "argb", 0xFFFFFFFF).intValue(),
                    num(o, "blastTemperature", 0).intValue(), parts));
        });
        each(gt, "materials", (id, o) -> {
            JsonObject parts = o.has("components") ? o.getAsJsonObject("components") : new JsonObject();
            parts.entrySet().forEach(p -> components.get(id).add(
                    new MaterialStack(materials.get(new ResourceLocation(p.getKey())), p.getValue().getAsLong())));
        });
        GTCEuAPI.materialManager = materials::values;
        each(gt, "multiblocks", (id, o) -> {
            List<MultiblockShapeInfo> shapes = new ArrayList<>();
            for (JsonElement s : array(o, "shapes")) shapes.add(shape(s.getAsJsonObject()));
            GTRegistries.MACHINES.add(new MultiblockMachineDefinition(id, shapes));
        });
    }

    /** Aisles of rows of characters; each character names a block through the legend, a space is no block. */
    private static MultiblockShapeInfo shape(JsonObject o) {
        JsonObject legend = o.getAsJsonObject("legend");
        JsonArray aisles = o.getAsJsonArray("aisles");
        BlockInfo[][][] blocks = new BlockInfo[aisles.size()][][];
        for (int a = 0; a < aisles.size(); a++) {
            JsonArray rows = aisles.get(a).getAsJsonArray();
            blocks[a] = new BlockInfo[rows.size()][];
            for (int r = 0; r < rows.size(); r++) {
                String row = rows.get(r).getAsString();
                blocks[a][r] = new BlockInfo[row.length()];
                for (int c = 0; c < row.length(); c++) {
                    String key = String.valueOf(row.charAt(c));
                    if (key.equals(" ")) continue;
                    Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(legend.get(key).getAsString()));
                    if (block == null) throw new IllegalArgumentException("unknown block in shape: " + legend.get(key));
                    blocks[a][r][c] = new BlockInfo(block.m_49966_());
                }
            }
        }
        return new MultiblockShapeInfo(blocks);
    }

    /** A recipe for each recipe file of the data packs (a broken one is logged and skipped) and each of the content file. */
    RecipeManager recipes(ResourceManager resources) {
        RecipeManager manager = new RecipeManager();
        resources.m_214159_("recipes", f -> f.m_135815_().endsWith(".json")).forEach((file, resource) -> {
            String path = file.m_135815_();
            ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring("recipes/".length(), path.length() - 5));
            try {
                manager.add(recipe(id, read(resource)));
            } catch (RuntimeException | IOException e) {
                LOGGER.error("Parsing error loading recipe {}", id, e);
            }
        });
        each("recipes", (id, o) -> manager.add(recipe(id, o)));
        return manager;
    }

    private static Recipe<?> recipe(ResourceLocation id, JsonObject o) {
        // The type field is looked up among recipe types, whereas Minecraft reads it as a recipe
        // serializer's name and rejects a recipe that has none; here a missing type defaults to
        // minecraft:crafting, and a name with no registered recipe type leaves the type null.
        ResourceLocation typeId = new ResourceLocation(str(o, "type", "minecraft:crafting"));
        RecipeType<?> type = ForgeRegistries.RECIPE_TYPES.getValue(typeId);
        if (typeId.m_135827_().equals("gtceu")) {
            return new GTRecipe(id, type, object(o, "inputs"), object(o, "outputs"), object(o, "tickInputs"),
                    object(o, "tickOutputs"), o.has("recipeConditions") ? o.getAsJsonArray("recipeConditions") : new JsonArray(),
                    num(o, "duration", 0).intValue());
        }
        // Only a result object and an ingredients array are read; Minecraft's shaped recipes keep
        // their ingredients under pattern and key, which are not read here, so such recipes come
        // out with no ingredients.
        ItemStack result = new ItemStack(Items.f_41852_, 0);
        if (o.has("result") && o.get("result").isJsonObject()) {
            JsonObject r = o.getAsJsonObject("result");
            result = new ItemStack(item(r.get("item").getAsString()), num(r, "count", 1).intValue());
        }
        List<Ingredient> ingredients = new ArrayList<>();
        for (JsonElement i : array(o, "ingredients")) {
            List<ItemStack> options = new ArrayList<>();
            // Each option must name an item; an option given as a tag object, which Minecraft
            // accepts, has no item field and throws, so a data pack recipe using one is logged and
            // skipped.
            for (JsonElement option : i.isJsonArray() ? i.getAsJsonArray() : List.of(i)) {
                options.add(new ItemStack(item(option.isJsonObject() ? option.getAsJsonObject().get("item").getAsString() : option.getAsString())));
            }
            ingredients.add(new Ingredient(options.toArray(ItemStack[]::new)));
        }
        return new ContentRecipe(id, type, str(o, "group", ""), result, ingredients);
    }

    /** Binds {@code data/<ns>/tags/<folder>/<path>.json} as tag {@code <ns>:<path>}; "#tag" values take in that tag's members. */
    static void bindTags(ResourceManager resources) throws IOException {
        bindTags(resources, "items", ForgeRegistries.ITEMS);
        bindTags(resources, "blocks", ForgeRegistries.BLOCKS);
        bindTags(resources, "fluids", ForgeRegistries.FLUIDS);
        bindTags(resources, "entity_types", ForgeRegistries.ENTITY_TYPES);
    }

    private static <V> void bindTags(ResourceManager resources, String folder, IForgeRegistry<V> registry) throws IOException {
        String prefix = "tags/" + folder + "/";
        Map<ResourceLocation, List<String>> raw = new TreeMap<>();
        // One resource is taken per path and the replace flag is never read, so same-named tag
        // files from lower data packs are not merged in, as Minecraft merges them unless replace
        // is true.
        for (var e : resources.m_214159_("tags/" + folder, f -> f.m_135815_().endsWith(".json")).entrySet()) {
            String path = e.getKey().m_135815_();
            List<String> values = new ArrayList<>();
            // Minecraft also accepts entries written as objects with id and required; such an
            // entry throws here and stops the whole binding.
            for (JsonElement v : array(read(e.getValue()), "values")) values.add(v.getAsString());
            raw.put(new ResourceLocation(e.getKey().m_135827_(), path.substring(prefix.length(), path.length() - 5)), values);
        }
        for (ResourceLocation tag : raw.keySet()) {
            ((ForgeRegistry<V>) registry).bindTag(tag, members(tag, raw, registry, new HashSet<>()));
        }
    }

    private static <V> List<V> members(ResourceLocation tag, Map<ResourceLocation, List<String>> raw, IForgeRegistry<V> registry,
                                       Set<ResourceLocation> seen) {
        List<V> out = new ArrayList<>();
        if (!seen.add(tag)) return out;
        for (String v : raw.getOrDefault(tag, List.of())) {
            List<V> found = new ArrayList<>();
            if (v.startsWith("#")) found.addAll(members(new ResourceLocation(v.substring(1)), raw, registry, seen));
            else if (registry.getValue(new ResourceLocation(v)) != null) found.add(registry.getValue(new ResourceLocation(v)));
            for (V f : found) if (!out.contains(f)) out.add(f);
        }
        return out;
    }

    private static Capability<?> capability(String name) {
        for (Class<?> holder : List.of(ForgeCapabilities.class, GTCapability.class, Capabilities.class)) {
            try {
                return (Capability<?>) holder.getField(name).get(null);
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
                // not this holder's
            }
        }
        throw new IllegalArgumentException("unknown capability " + name);
    }

    private static Item item(String id) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null) throw new IllegalArgumentException("unknown item " + id);
        return item;
    }

    private void each(String section, BiConsumer<ResourceLocation, JsonObject> action) {
        each(root, section, action);
    }

    private static void each(JsonObject parent, String section, BiConsumer<ResourceLocation, JsonObject> action) {
        if (!parent.has(section)) return;
        parent.getAsJsonObject(section).entrySet().forEach(e -> action.accept(new ResourceLocation(e.getKey()), e.getValue().getAsJsonObject()));
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonObject object(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static String str(JsonObject o, String key, String fallback) {
        return o.has(key) ? o.get(key).getAsString() : fallback;
    }

    private static Number num(JsonObject o, String key, Number fallback) {
        return o.has(key) ? o.get(key).getAsNumber() : fallback;
    }

    private static JsonObject read(Resource resource) throws IOException {
        try (Reader r = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }
}
