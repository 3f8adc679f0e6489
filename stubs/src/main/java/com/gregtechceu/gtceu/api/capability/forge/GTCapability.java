// Stand-in for GTCEu (GregTech CEu) so the mod builds and runs here; not the real library.
package com.gregtechceu.gtceu.api.capability.forge;

import net.minecraftforge.common.capabilities.Capability;

public final class GTCapability {
    public static final Capability<Object> CAPABILITY_ENERGY_CONTAINER = new Capability<>();
    public static final Capability<Object> CAPABILITY_ELECTRIC_ITEM = new Capability<>();

    private GTCapability() {}
}
