// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraftforge.fluids;

public class FluidType {
    private final int density;
    private final int temperature;
    private final int viscosity;
    private final int lightLevel;

    public FluidType(int density, int temperature, int viscosity, int lightLevel) {
        this.density = density;
        this.temperature = temperature;
        this.viscosity = viscosity;
        this.lightLevel = lightLevel;
    }

    public int getDensity() { return density; }

    public int getTemperature() { return temperature; }

    public int getViscosity() { return viscosity; }

    public int getLightLevel() { return lightLevel; }
}
