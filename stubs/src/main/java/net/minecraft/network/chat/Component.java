// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraft.network.chat;

@FunctionalInterface
public interface Component {
    String getString();

    /** A plain text component. */
    static Component m_237113_(String text) {
        return () -> text;
    }
}
