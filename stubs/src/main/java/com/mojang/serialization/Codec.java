// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package com.mojang.serialization;

/** Encodes a value into the form that the given ops build. */
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
}
