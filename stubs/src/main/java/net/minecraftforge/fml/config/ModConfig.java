// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** A mod's config of one type, kept in {@code config/<modid>-<type>.toml}. */
public record ModConfig(Type getType, ForgeConfigSpec getSpec, String getModId) {
    public enum Type { COMMON, CLIENT, SERVER }

    public String getFileName() {
        return getModId + "-" + getType.name().toLowerCase(java.util.Locale.ROOT) + ".toml";
    }
}
