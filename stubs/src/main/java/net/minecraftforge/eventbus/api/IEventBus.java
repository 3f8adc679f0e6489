// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /** An object's {@code @SubscribeEvent} instance methods, or a class's static ones. */
    void register(Object target);

    boolean post(Event event);
}
