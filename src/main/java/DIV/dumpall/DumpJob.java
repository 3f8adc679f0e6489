package DIV.dumpall;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * One dump file: serializes its entries a slice at a time and, on {@link #complete}, writes
 * {@code <game dir>/dumpall/<fileName>} as {@code {"label": ..., "entries": [...]}} through a
 * {@code .tmp} file.
 */
final class DumpJob<T> {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().serializeNulls().disableHtmlEscaping().create();

    private final String fileName;
    private final String label;
    private final List<T> entries;
    private final Function<T, JsonElement> serializer;
    private final CommandSourceStack src;
    private final JsonArray out = new JsonArray();
    private int next = 0;
    private int announced = 0;

    DumpJob(String fileName, String label, List<T> entries, Function<T, JsonElement> serializer, CommandSourceStack src) {
        this.fileName = fileName;
        this.label = label;
        this.entries = entries;
        this.serializer = serializer;
        this.src = src;
    }

    String fileName() {
        return fileName;
    }

    void announceStart() {
        tell("[dumpall] " + label + ": " + entries.size() + " entries queued for " + fileName);
    }

    /** Serializes up to {@code budget} more entries. */
    void process(int budget) {
        // long arithmetic: the stop flush passes Integer.MAX_VALUE.
        int end = (int) Math.min((long) next + budget, entries.size());
        while (next < end) {
            T entry = entries.get(next++);
            try {
                out.add(serializer.apply(entry));
            } catch (Exception e) {
                // Skipped, so a throwing entry cannot keep the job (and the frozen world) at the head of the queue.
                LOGGER.warn("[dumpall] {}: entry {} of {} skipped", label, next, fileName, e);
            }
        }
    }

    /** A progress line to the issuer each time another {@code every} entries are done. */
    void maybeAnnounceProgress(int every) {
        if (isDone() || next / every <= announced) return;
        announced = next / every;
        tell("[dumpall] " + label + ": " + next + "/" + entries.size());
    }

    boolean isDone() {
        return next >= entries.size();
    }

    void complete() {
        Path dir = FMLPaths.GAMEDIR.get().resolve("dumpall");
        Path file = dir.resolve(fileName);
        Path tmp = dir.resolve(fileName + ".tmp");
        JsonObject root = new JsonObject();
        root.addProperty("label", label);
        root.add("entries", out);
        try {
            Files.createDirectories(dir);
            try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                PRETTY.toJson(root, w);
            }
            try {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException | UnsupportedOperationException e) {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
            tell("[dumpall] Wrote dumpall/" + fileName + " (" + out.size() + " entries)");
        } catch (IOException e) {
            LOGGER.error("[dumpall] Writing {} failed", fileName, e);
            src.m_81352_(Component.m_237113_("[dumpall] Writing " + fileName + " failed: " + e));
        }
    }

    private void tell(String message) {
        src.m_288197_(() -> Component.m_237113_(message), false);
    }
}
