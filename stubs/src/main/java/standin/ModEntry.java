// Stand-in for the host: a plain dedicated server that loads the mod as Forge 47 does; not the real Minecraft server.
package standin;

import java.util.List;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

/** An installed mod as the mod list shows it. */
record ModEntry(String getModId, String getVersion, String getDisplayName, String getDescription, String getLicense,
                List<Dependency> getDependencies) implements IModInfo, IModFileInfo {

    record Dependency(String getModId, String getVersionRange, boolean isMandatory, Ordering getOrdering,
                      DependencySide getSide) implements ModVersion {}

    @Override public String getNamespace() { return getModId; }

    @Override public IModFileInfo getOwningFile() { return this; }
}
