// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

/** The plain server: one level, its data, its commands, and a tick loop on one thread at 20 ticks a second. */
public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Commands commands = new Commands();
    private final ResourceManager resources;
    private final RecipeManager recipes;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;
    private volatile boolean stopped = false;

    public MinecraftServer(ResourceManager resources, RecipeManager recipes) {
        this.resources = resources;
        this.recipes = recipes;
    }

    public ServerLevel m_129783_() { return overworld; }

    public RegistryAccess m_206579_() { return registryAccess; }

    public ResourceManager m_177941_() { return resources; }

    public RecipeManager m_129894_() { return recipes; }

    public Commands m_129892_() { return commands; }

    /** The console's source: full permission, replies printed. */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, 4, System.out::println);
    }

    /** Runs the task on the server thread after the current tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Asks the tick loop to end. */
    public void m_7570_(boolean waitForServer) { running = false; }

    public boolean m_130010_() { return running; }

    public boolean m_129918_() { return stopped; }

    /** One server tick: START, each level's tick, END, then the queued tasks. */
    public void m_5703_(BooleanSupplier hasTimeLeft) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        overworld.m_8793_(hasTimeLeft);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** Ticks every 50 ms until halted, then stops. */
    public void runServer() throws InterruptedException {
        long next = System.nanoTime();
        while (running) {
            long end = next += 50_000_000L;
            m_5703_(() -> System.nanoTime() < end);
            long wait = end - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
        m_7041_();
    }

    /** Posts ServerStoppingEvent and marks the server stopped. */
    public void m_7041_() {
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        stopped = true;
    }
}
