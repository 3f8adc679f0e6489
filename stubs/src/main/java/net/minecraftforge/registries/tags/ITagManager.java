// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraftforge.registries.tags;

import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public interface ITagManager<V> extends Iterable<ITag<V>> {
    default Stream<ITag<V>> stream() {
        return StreamSupport.stream(spliterator(), false);
    }
}
