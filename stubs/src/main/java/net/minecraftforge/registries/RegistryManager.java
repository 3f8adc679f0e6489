// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class RegistryManager {
    public static final RegistryManager ACTIVE = new RegistryManager();
    private final Map<ResourceLocation, ForgeRegistry<?>> registries = new LinkedHashMap<>();

    void add(ResourceLocation name, ForgeRegistry<?> registry) {
        registries.put(name, registry);
    }

    /** The registry of that name, or null when nothing created it. */
    @SuppressWarnings("unchecked")
    public <V> ForgeRegistry<V> getRegistry(ResourceLocation name) {
        return (ForgeRegistry<V>) registries.get(name);
    }

    /** Empties Minecraft's and Forge's registries and drops those that other mods created. */
    public void reset() {
        registries.values().forEach(ForgeRegistry::clear);
        registries.keySet().removeIf(k -> !k.m_135827_().equals("minecraft") && !k.m_135827_().equals("forge"));
    }
}
