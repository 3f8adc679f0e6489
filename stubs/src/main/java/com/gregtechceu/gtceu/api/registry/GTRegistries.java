// Stand-in for GTCEu (GregTech CEu) so the mod builds and runs here; not the real library.
package com.gregtechceu.gtceu.api.registry;

import com.gregtechceu.gtceu.api.machine.MachineDefinition;

import java.util.ArrayList;
import java.util.List;

public final class GTRegistries {
    public static final List<MachineDefinition> MACHINES = new ArrayList<>();

    private GTRegistries() {}
}
