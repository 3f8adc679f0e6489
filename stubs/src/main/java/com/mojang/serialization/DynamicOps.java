// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/** Builds values of one serialized form (JSON here). */
public interface DynamicOps<T> {
    T createString(String value);

    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createList(Stream<T> values);

    T createMap(Map<T, T> map);
}
