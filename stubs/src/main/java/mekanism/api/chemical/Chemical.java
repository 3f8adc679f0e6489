// Stand-in for Mekanism so the mod builds and runs here; not the real library.
package mekanism.api.chemical;

/** A gas, infuse type, pigment or slurry. */
public class Chemical {
    private final int color;

    public Chemical(int color) {
        this.color = color;
    }

    public int getColorRepresentation() { return color; }
}
