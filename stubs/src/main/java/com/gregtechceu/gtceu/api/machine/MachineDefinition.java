// Stand-in for GTCEu (GregTech CEu) so the mod builds and runs here; not the real library.
package com.gregtechceu.gtceu.api.machine;

import net.minecraft.resources.ResourceLocation;

public class MachineDefinition {
    private final ResourceLocation id;

    public MachineDefinition(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() { return id; }
}
