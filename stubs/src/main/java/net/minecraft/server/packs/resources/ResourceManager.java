// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/** The data packs' {@code data/} folders, later packs overriding earlier ones. */
public class ResourceManager {
    private final List<Path> dataDirs;

    public ResourceManager(List<Path> dataDirs) {
        this.dataDirs = dataDirs;
    }

    /** Files under {@code data/<ns>/<path>/}, keyed {@code ns:<path>/<rest>}. */
    public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        for (Path data : dataDirs) {
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path ns : namespaces.toList()) {
                    Path dir = ns.resolve(path);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.filter(Files::isRegularFile).forEach(f -> {
                            ResourceLocation id = new ResourceLocation(ns.getFileName().toString(),
                                    ns.relativize(f).toString().replace('\\', '/'));
                            if (filter.test(id)) found.put(id, new Resource(f));
                        });
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }
}
