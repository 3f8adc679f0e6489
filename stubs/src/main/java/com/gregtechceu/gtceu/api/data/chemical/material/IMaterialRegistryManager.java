// Stand-in for GTCEu (GregTech CEu) so the mod builds and runs here; not the real library.
package com.gregtechceu.gtceu.api.data.chemical.material;

import java.util.Collection;

@FunctionalInterface
public interface IMaterialRegistryManager {
    Collection<Material> getRegisteredMaterials();
}
