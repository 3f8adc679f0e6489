// Stand-in for GTCEu (GregTech CEu) so the mod builds and runs here; not the real library.
package com.gregtechceu.gtceu.api;

import com.gregtechceu.gtceu.api.data.chemical.material.IMaterialRegistryManager;

public final class GTCEuAPI {
    public static IMaterialRegistryManager materialManager;

    private GTCEuAPI() {}
}
