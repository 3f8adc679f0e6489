package DIV.dumpall;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryManager;

/**
 * Dumping of Mekanism's chemical types (gas / infuse_type / pigment / slurry).
 *
 * <p>The registries are looked up by name through Forge's registry manager and chemicals are read
 * reflectively, so there is no compile-time dependency on Mekanism. When its registries aren't
 * present, {@link #available} is false and callers just skip that section.
 */
final class ChemicalReflect {

    /**
     * Registry paths under the "mekanism" namespace. This order is also the order of entries in
     * all().
     */
    private static final String[] TYPES = {"gas", "infuse_type", "pigment", "slurry"};

    private ChemicalReflect() {}

    /** True if at least one Mekanism chemical registry is present. */
    static boolean available() {
        // True as soon as any one registry exists, so all() must still skip the types that are
        // missing.
        for (String type : TYPES) {
            if (registry(type) != null) return true;
        }
        return false;
    }

    /** Every chemical across all four registries (empty when Mekanism is absent). */
    static List<Entry> all() {
        List<Entry> list = new ArrayList<>();
        for (String type : TYPES) {
            IForgeRegistry<?> reg = registry(type);
            if (reg == null) continue;
            for (ResourceLocation key : reg.getKeys()) {
                list.add(new Entry(type, key, reg.getValue(key)));
            }
        }
        return list;
    }

    static JsonElement serialize(Entry e) {
        JsonObject o = new JsonObject();
        // String.valueOf writes "null" for a null id instead of throwing.
        o.addProperty("id", String.valueOf(e.id));
        o.addProperty("type", e.type);
        // Color is read reflectively; skipped silently if the accessor is missing.
        Integer color = reflectInt(e.chemical, "getColorRepresentation");
        if (color != null) o.addProperty("color", color);
        return o;
    }

    private static IForgeRegistry<?> registry(String type) {
        try {
            // Anything thrown here counts as the registry being absent.
            return RegistryManager.ACTIVE.getRegistry(new ResourceLocation("mekanism", type));
        } catch (Throwable t) {
            return null;
        }
    }

    private static Integer reflectInt(Object obj, String method) {
        if (obj == null) return null;
        try {
            // Only a public no-arg method is found. A result that is not an Integer gives null, so
            // "color" is left out.
            Object v = obj.getClass().getMethod(method).invoke(obj);
            return v instanceof Integer i ? i : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /** A chemical: registry type + its ResourceLocation + the raw instance. */
    static final class Entry {
        final String type;
        final ResourceLocation id;
        final Object chemical;

        Entry(String type, ResourceLocation id, Object chemical) {
            this.type = type;
            this.id = id;
            this.chemical = chemical;
        }
    }
}
