// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
}
