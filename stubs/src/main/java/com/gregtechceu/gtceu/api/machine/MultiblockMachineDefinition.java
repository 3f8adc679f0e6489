// Stand-in for GTCEu (GregTech CEu) so the mod builds and runs here; not the real library.
package com.gregtechceu.gtceu.api.machine;

import com.gregtechceu.gtceu.api.pattern.MultiblockShapeInfo;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class MultiblockMachineDefinition extends MachineDefinition {
    private final List<MultiblockShapeInfo> shapes;

    public MultiblockMachineDefinition(ResourceLocation id, List<MultiblockShapeInfo> shapes) {
        super(id);
        this.shapes = shapes;
    }

    public List<MultiblockShapeInfo> getMatchingShapes() { return shapes; }
}
