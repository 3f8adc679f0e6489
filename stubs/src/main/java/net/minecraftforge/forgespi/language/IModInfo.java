// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraftforge.forgespi.language;

import java.util.List;

public interface IModInfo {
    String getModId();

    Object getVersion();

    String getDisplayName();

    String getDescription();

    String getNamespace();

    IModFileInfo getOwningFile();

    List<? extends ModVersion> getDependencies();

    enum Ordering { BEFORE, AFTER, NONE }

    enum DependencySide { CLIENT, SERVER, BOTH }

    interface ModVersion {
        String getModId();

        Object getVersionRange();

        boolean isMandatory();

        Ordering getOrdering();

        DependencySide getSide();
    }
}
