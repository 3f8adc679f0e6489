package DIV.dumpall;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Time-sliced dump queue (fixed per-tick entry budget so the server never stalls) plus the
 * headless auto-run trigger: a {@code dumpall.autorun} marker file starts the configured human
 * dump, then the min+nano post-build runs and the server stops — only when
 * {@code dumpall.autostop} is present.
 *
 * Dumps are enqueued by the in-game command or by the auto-run hook; a job runs to
 * completion one entry-slice per server tick.
 */
public final class DumpManager {

    public static final DumpManager INSTANCE = new DumpManager();
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Deque<DumpJob<?>> queue = new ArrayDeque<>();
    private MinecraftServer server = null;
    private boolean autoStop = false;
    private boolean wantMin = false;
    private boolean wantNano = false;
    private boolean postStarted = false;
    private final AtomicInteger postPending = new AtomicInteger();
    /** Edge-detect isWorldFrozen() transitions for a one-line state log per flip. */
    private boolean wasFrozen = false;

    private DumpManager() {}

    /** Add a job to the queue, announcing it to the issuer. */
    public void enqueue(DumpJob<?> job) {
        // Drop a duplicate of an already-pending job (matched by fileName): the pending one
        // writes the same file anyway.
        for (DumpJob<?> queued : queue) {
            // A duplicate is dropped silently, with no announcement to the issuer.
            if (queued.fileName().equals(job.fileName())) return;
        }
        job.announceStart();
        queue.addLast(job);
    }

    /** Remaining queued job count. */
    public int pending() {
        return queue.size();
    }

    /** True when the world should be frozen this tick (jobs in flight + freeze enabled). */
    public boolean isWorldFrozen() {
        return Config.freezeWorldWhileDumping && !queue.isEmpty();
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        if (!queue.isEmpty()) {
            // Floor of 1 so a zero or negative setting still advances the job and it eventually
            // finishes.
            int budget = Math.max(1, Config.entriesPerTick);
            DumpJob<?> job = queue.peekFirst();
            job.process(budget);
            // Progress interval is five ticks' worth or 1000 entries, whichever is larger: a
            // budget of 500 gives 2500, a budget of 100 gives 1000.
            job.maybeAnnounceProgress(Math.max(budget * 5, 1000));
            if (job.isDone()) {
                // Removed before complete(), so a re-enqueue of the same file name is no longer
                // treated as a duplicate.
                queue.pollFirst();
                job.complete();
            }
        }

        // Autorun coordinator: start the min+nano post-build once, then stop the server.
        if (queue.isEmpty() && server != null) {
            // postStarted flips before either builder starts, so the post-build launches once per
            // autorun even though this block runs on every idle tick. server is set only when the
            // trigger file was found, so normal boots never reach here.
            if (!postStarted) {
                postStarted = true;
                if (wantMin) startPost("min", MinDump::buildToFile);
                if (wantNano) startPost("nano", NanoDump::buildToFile);
            }
            // Waits for both builders; the finally block decrements even when a build throws, so a
            // failed build still lets the server stop.
            if (autoStop && postPending.get() == 0) {
                LOGGER.info("Autorun complete; stopping server.");
                MinecraftServer s = server;
                // Cleared before the stop call so this branch cannot fire again on a later tick.
                server = null; autoStop = false;
                s.m_7570_(false);
            }
        }

        // Edge-triggered freeze notice: emit ONE info line every time the world transitions
        // frozen <-> running.
        boolean frozen = isWorldFrozen();
        if (frozen != wasFrozen) {
            wasFrozen = frozen;
            LOGGER.info(frozen ? "[dumpall] world frozen while dumping" : "[dumpall] world resumed");
        }
    }

    /** Build a derived mini dump on a background thread so the game keeps ticking. */
    private void startPost(String name, ThrowingBuilder builder) {
        // Incremented on the server thread before the worker exists, so the autostop check can
        // never see zero between launch and the worker starting.
        postPending.incrementAndGet();
        MinecraftServer s = server;
        Thread thread = new Thread(() -> {
            try {
                String result = builder.build();
                // The result is logged through s.execute, on the server thread, and only when a
                // server was captured at launch.
                if (s != null) s.execute(() -> LOGGER.info("Autorun wrote {}", result));
            } catch (Exception e) {
                LOGGER.error("Autorun {} build failed", name, e);
            } finally {
                postPending.decrementAndGet();
            }
        }, "dumpall-" + name); thread.setDaemon(true); thread.start();
    }

    /** Read the auto-run trigger: remember the server and start the requested dumps. */
    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        Path trigger = FMLPaths.GAMEDIR.get().resolve("dumpall.autorun");
        if (!Files.isRegularFile(trigger)) return; // normal boot: no-op
        // An empty or unreadable trigger file means "all".
        String spec = "all";
        try {
            String content = Files.readString(trigger).trim();
            if (!content.isEmpty()) spec = content;
        } catch (IOException ignored) {}
        // Deleted so the next boot does not run again; a failed delete is ignored.
        try { Files.deleteIfExists(trigger); } catch (IOException ignored) {} // one-shot
        Path stopFlag = FMLPaths.GAMEDIR.get().resolve("dumpall.autostop");
        boolean stop = Files.isRegularFile(stopFlag);
        if (stop) { try { Files.deleteIfExists(stopFlag); } catch (IOException ignored) {} }

        boolean min = false, nano = false;
        StringBuilder human = new StringBuilder();
        // For example, "items, MIN ,nano" gives human "items", min true and nano true. "min" alone
        // gives an empty human spec, so only the post-build runs.
        for (String token : spec.split(",")) {
            String t = token.trim();
            if (t.equalsIgnoreCase("min")) min = true;
            else if (t.equalsIgnoreCase("nano")) nano = true;
            else if (!t.isEmpty()) { if (human.length() > 0) human.append(','); human.append(t); }
        }

        server = event.getServer();
        autoStop = stop; wantMin = min; wantNano = nano; postStarted = false;
        LOGGER.info("Autorun: human='{}' min={} nano={} autostop={}", human, min, nano, stop);
        if (human.length() > 0) DumpCommand.runAuto(server.m_129893_(), human.toString());
    }

    /** Server is going down with pending jobs: flush them synchronously so the file isn't lost. */
    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        if (queue.isEmpty()) return;
        LOGGER.info("Flushing {} pending dump job(s) on server stop", queue.size());
        DumpJob<?> job;
        while ((job = queue.pollFirst()) != null) {
            while (!job.isDone()) job.process(Integer.MAX_VALUE);
            job.complete();
        }
    }

    /** Sweep any stale .tmp files left in the dump directory. */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        Path dir = FMLPaths.GAMEDIR.get().resolve("dumpall");
        if (!Files.isDirectory(dir)) return;
        // Files.list is not recursive, so only top-level .tmp files go; IO errors are ignored so
        // the sweep never blocks startup.
        try (Stream<Path> files = Files.list(dir)) {
            files.filter(p -> p.getFileName().toString().endsWith(".tmp"))
                 .forEach(p -> {
                     try { Files.deleteIfExists(p); } catch (IOException ignored) {}
                 });
        } catch (IOException ignored) {
        }
    }

    @FunctionalInterface
    private interface ThrowingBuilder { String build() throws Exception; }
}
