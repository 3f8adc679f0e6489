// Stand-in for Mekanism so the mod builds and runs here; not the real library.
package mekanism.common.capabilities;

import net.minecraftforge.common.capabilities.Capability;

public final class Capabilities {
    public static final Capability<Object> GAS_HANDLER = new Capability<>("GAS_HANDLER");
    public static final Capability<Object> SLURRY_HANDLER = new Capability<>("SLURRY_HANDLER");
    public static final Capability<Object> PIGMENT_HANDLER = new Capability<>("PIGMENT_HANDLER");
    public static final Capability<Object> INFUSION_HANDLER = new Capability<>("INFUSION_HANDLER");
    public static final Capability<Object> STRICT_ENERGY = new Capability<>("STRICT_ENERGY");

    private Capabilities() {}
}
