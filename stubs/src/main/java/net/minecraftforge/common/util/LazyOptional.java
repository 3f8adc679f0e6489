// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraftforge.common.util;

/** Whether a capability handler is there. */
public final class LazyOptional<T> {
    private static final LazyOptional<?> EMPTY = new LazyOptional<>(false);
    private static final LazyOptional<?> PRESENT = new LazyOptional<>(true);
    private final boolean present;

    private LazyOptional(boolean present) {
        this.present = present;
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> of(boolean present) {
        return (LazyOptional<T>) (present ? PRESENT : EMPTY);
    }

    public boolean isPresent() { return present; }
}
