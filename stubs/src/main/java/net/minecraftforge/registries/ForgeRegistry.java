// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.tags.ITag;
import net.minecraftforge.registries.tags.ITagManager;

/** What is registered, by key and by value, and the tags that the data packs bind. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keyOf = new IdentityHashMap<>();
    private final Map<ResourceLocation, List<V>> tags = new LinkedHashMap<>();

    private record Tag<V>(TagKey<V> getKey, List<V> values) implements ITag<V> {
        @Override public Stream<V> stream() { return values.stream(); }
    }

    /** Creates an empty registry and lists it under its name in {@link RegistryManager#ACTIVE}. */
    public ForgeRegistry(ResourceLocation name) {
        RegistryManager.ACTIVE.add(name, this);
    }

    @Override
    public void register(ResourceLocation key, V value) {
        byKey.put(key, value);
        keyOf.put(value, key);
    }

    @Override public ResourceLocation getKey(V value) { return keyOf.get(value); }

    @Override public V getValue(ResourceLocation key) { return byKey.get(key); }

    @Override public Set<ResourceLocation> getKeys() { return byKey.keySet(); }

    @Override public Iterator<V> iterator() { return byKey.values().iterator(); }

    /** Binds a tag to its members, replacing an earlier binding. */
    public void bindTag(ResourceLocation tag, List<V> members) {
        tags.put(tag, members);
    }

    @Override
    public ITagManager<V> tags() {
        List<ITag<V>> list = new ArrayList<>();
        tags.forEach((id, members) -> list.add(new Tag<>(new TagKey<>(id), members)));
        return list::iterator;
    }

    /** Empties the registry for a new server. */
    public void clear() {
        byKey.clear();
        keyOf.clear();
        tags.clear();
    }
}
