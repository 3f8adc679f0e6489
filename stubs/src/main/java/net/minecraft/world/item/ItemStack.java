// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraft.world.item;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class ItemStack {
    private final Item item;
    private final int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item m_41720_() { return item; }

    public int m_41613_() { return count; }

    public boolean m_41619_() { return item == Items.f_41852_ || count <= 0; }

    public int m_41741_() { return item.maxStackSize; }

    public int m_41776_() { return item.maxDamage; }

    /** More than one fits in a slot, and a damageable item only while undamaged (a new stack is). */
    public boolean m_41753_() { return m_41741_() > 1; }

    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        return LazyOptional.of(!m_41619_() && item.capabilities.contains(cap));
    }
}
