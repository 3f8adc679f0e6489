// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraftforge.common.capabilities;

public final class ForgeCapabilities {
    public static final Capability<Object> ITEM_HANDLER = new Capability<>();
    public static final Capability<Object> FLUID_HANDLER = new Capability<>();
    public static final Capability<Object> FLUID_HANDLER_ITEM = new Capability<>();
    public static final Capability<Object> ENERGY = new Capability<>();

    private ForgeCapabilities() {}
}
