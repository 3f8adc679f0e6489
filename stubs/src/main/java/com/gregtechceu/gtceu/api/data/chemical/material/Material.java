// Stand-in for GTCEu (GregTech CEu) so the mod builds and runs here; not the real library.
package com.gregtechceu.gtceu.api.data.chemical.material;

import com.gregtechceu.gtceu.api.data.chemical.material.stack.MaterialStack;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Keeps the id, formula, colour, blast temperature and components it is constructed with, and
 * returns them unchanged.
 */
public class Material {
    private final ResourceLocation id;
    private final String formula;
    private final int argb;
    private final int blastTemperature;
    private final List<MaterialStack> components;

    public Material(ResourceLocation id, String formula, int argb, int blastTemperature, List<MaterialStack> components) {
        this.id = id;
        this.formula = formula;
        this.argb = argb;
        this.blastTemperature = blastTemperature;
        this.components = components;
    }

    public ResourceLocation getResourceLocation() { return id; }

    public String getName() { return id.m_135815_(); }

    public String getChemicalFormula() { return formula; }

    public int getMaterialARGB() { return argb; }

    public int getBlastTemperature() { return blastTemperature; }

    public List<MaterialStack> getMaterialComponents() { return components; }
}
