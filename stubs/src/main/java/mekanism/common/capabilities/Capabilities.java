// Stand-in for Mekanism so the mod builds and runs here; not the real library.
package mekanism.common.capabilities;

import net.minecraftforge.common.capabilities.Capability;

public final class Capabilities {
    public static final Capability<Object> GAS_HANDLER = new Capability<>();
    public static final Capability<Object> SLURRY_HANDLER = new Capability<>();
    public static final Capability<Object> PIGMENT_HANDLER = new Capability<>();
    public static final Capability<Object> INFUSION_HANDLER = new Capability<>();
    public static final Capability<Object> STRICT_ENERGY = new Capability<>();

    private Capabilities() {}
}
