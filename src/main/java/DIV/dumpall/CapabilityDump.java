package DIV.dumpall;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Walks block entities / items and reports which capabilities each object exposes (per side for
 * block entities), for the common Forge capabilities plus Mekanism and GregTech capabilities
 * (resolved by name, so a missing mod is skipped instead of crashing the dump).
 */
final class CapabilityDump {

    /**
     * Cached once because Direction.values() returns a fresh array on every call, and block()
     * loops over the faces once per capability.
     */
    private static final Direction[] FACES = Direction.values();
    /**
     * Built once, when the class is first used. A mod capability that fails to resolve then stays
     * out of every later dump.
     */
    private static final List<Cap> BLOCK_CAPS = buildBlockCaps();
    private static final List<Cap> ITEM_CAPS = buildItemCaps();

    private CapabilityDump() {}

    /** Capabilities exposed by a block and its block-entity type, grouped by capability, per side. */
    static JsonElement block(Block block, Level level) {
        JsonObject o = new JsonObject();
        o.addProperty("block", id(ForgeRegistries.BLOCKS.getKey(block)));
        if (block instanceof EntityBlock entityBlock) {
            BlockEntity be;
            try {
                // A throwaway block entity at the origin, built from the block's default state.
                be = entityBlock.m_142194_(BlockPos.f_121853_, block.m_49966_());
            } catch (Throwable t) {
                o.addProperty("error", "newBlockEntity: " + t);
                return o;
            }
            // With no block entity the result holds only the "block" id, with no "blockEntity" or
            // "caps" key.
            if (be == null) return o;
            // Give it a level so level-dependent machines can resolve their capabilities; failures are ignored.
            try {
                be.m_142339_(level);
            } catch (Throwable ignored) { }

            o.addProperty("blockEntity", id(ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(be.m_58903_())));
            JsonObject caps = new JsonObject();
            for (Cap c : BLOCK_CAPS) {
                JsonArray sides = new JsonArray();
                // The null side is queried first and recorded as "any", then each face in enum
                // order. A handler found only unsided and on one face gives ["any", <that face>].
                if (present(be, c.cap, null)) sides.add("any");
                for (Direction face : FACES) {
                    if (present(be, c.cap, face)) sides.add(face.toString());
                }
                // Capabilities found on no side are left out. Unlike item(), the whole "caps" key
                // is omitted when nothing is found.
                if (sides.size() > 0) caps.add(c.name, sides);
            }
            if (caps.size() > 0) o.add("caps", caps);
        }
        return o;
    }

    /**
     * Returns false both when the capability is absent and when the query throws, so the two cases
     * look the same in the output.
     */
    private static boolean present(BlockEntity be, Capability<?> cap, Direction side) {
        try {
            return be.getCapability(cap, side).isPresent();
        } catch (Throwable t) {
            return false; // a throwing capability handler shouldn't break the whole dump
        }
    }

    /** Whether {@link #item} would report any capability for a default stack of this item. */
    static boolean itemHasCaps(Item item) {
        ItemStack stack = new ItemStack(item);
        for (Cap c : ITEM_CAPS) if (present(stack, c.cap)) return true;
        return false;
    }

    /** Capabilities exposed by an item, queried on a default stack of it. */
    static JsonElement item(Item item) {
        JsonObject o = new JsonObject();
        o.addProperty("item", id(ForgeRegistries.ITEMS.getKey(item)));
        ItemStack stack = new ItemStack(item);
        JsonObject caps = new JsonObject();
        // "caps" is always written, even as an empty object.
        for (Cap c : ITEM_CAPS) if (present(stack, c.cap)) caps.addProperty(c.name, true);
        o.add("caps", caps);
        return o;
    }

    private static boolean present(ItemStack stack, Capability<?> cap) {
        try {
            return stack.getCapability(cap).isPresent();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * List order is the key order in the JSON. Blocks use FLUID_HANDLER and items use
     * FLUID_HANDLER_ITEM, and only blocks get mekEnergy.
     */
    private static List<Cap> buildBlockCaps() {
        List<Cap> caps = new ArrayList<>();
        caps.add(new Cap("item", ForgeCapabilities.ITEM_HANDLER));
        caps.add(new Cap("fluid", ForgeCapabilities.FLUID_HANDLER));
        caps.add(new Cap("energy", ForgeCapabilities.ENERGY));
        addReflect(caps, "gtEnergy", "com.gregtechceu.gtceu.api.capability.forge.GTCapability", "CAPABILITY_ENERGY_CONTAINER");
        addReflect(caps, "gas", "mekanism.common.capabilities.Capabilities", "GAS_HANDLER");
        addReflect(caps, "slurry", "mekanism.common.capabilities.Capabilities", "SLURRY_HANDLER");
        addReflect(caps, "pigment", "mekanism.common.capabilities.Capabilities", "PIGMENT_HANDLER");
        addReflect(caps, "infuse", "mekanism.common.capabilities.Capabilities", "INFUSION_HANDLER");
        addReflect(caps, "mekEnergy", "mekanism.common.capabilities.Capabilities", "STRICT_ENERGY");
        return caps;
    }

    private static List<Cap> buildItemCaps() {
        List<Cap> caps = new ArrayList<>();
        caps.add(new Cap("item", ForgeCapabilities.ITEM_HANDLER));
        caps.add(new Cap("fluid", ForgeCapabilities.FLUID_HANDLER_ITEM));
        caps.add(new Cap("energy", ForgeCapabilities.ENERGY));
        addReflect(caps, "gtElectricItem", "com.gregtechceu.gtceu.api.capability.forge.GTCapability", "CAPABILITY_ELECTRIC_ITEM");
        addReflect(caps, "gas", "mekanism.common.capabilities.Capabilities", "GAS_HANDLER");
        addReflect(caps, "slurry", "mekanism.common.capabilities.Capabilities", "SLURRY_HANDLER");
        addReflect(caps, "pigment", "mekanism.common.capabilities.Capabilities", "PIGMENT_HANDLER");
        addReflect(caps, "infuse", "mekanism.common.capabilities.Capabilities", "INFUSION_HANDLER");
        return caps;
    }

    private static void addReflect(List<Cap> caps, String name, String className, String field) {
        try {
            // getField only sees public fields, and get(null) only works on a static field. A
            // value that is not a Capability throws ClassCastException, which is caught. A null
            // value is skipped.
            Capability<?> cap = (Capability<?>) Class.forName(className).getField(field).get(null);
            if (cap != null) caps.add(new Cap(name, cap));
        } catch (Throwable ignored) {
            // mod not present, or the field/type was renamed — just leave this capability out
        }
    }

    /**
     * A block or item without a registry key is written as "unknown".
     */
    private static String id(ResourceLocation rl) {
        return rl == null ? "unknown" : rl.toString();
    }

    private record Cap(String name, Capability<?> cap) {}
}
