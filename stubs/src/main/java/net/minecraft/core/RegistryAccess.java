// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraft.core;

/** The server's access to its data registries; the stand-in's recipes need nothing from it. */
public class RegistryAccess {
}
