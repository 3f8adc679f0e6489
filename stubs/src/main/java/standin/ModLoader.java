// Stand-in for the host: a plain dedicated server that loads the mod as Forge 47 does; not the real Minecraft server.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.forgespi.language.IModInfo;

/** Finds the mods on the class path by their META-INF/mods.toml and loads them as Forge does. */
final class ModLoader {
    private final ClassLoader loader = Thread.currentThread().getContextClassLoader();
    /**
     * One mod event bus serves every mod here, unlike Forge, which gives each mod its own, so a
     * MOD bus subscriber also hears other mods' events.
     */
    final EventBus modBus = new EventBus();

    /** Lists each mods.toml's mods, constructs their @Mod classes, registers their subscribers and applies their mixins. */
    List<ModEntry> loadMods() throws Exception {
        List<ModEntry> mods = new ArrayList<>();
        for (URL toml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            String root = toml.toString().substring(0, toml.toString().length() - "META-INF/mods.toml".length());
            Config file;
            try (Reader r = new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8)) {
                file = new TomlParser().parse(r);
            }
            List<Class<?>> classes = classes(root);
            for (UnmodifiableConfig mod : file.<List<UnmodifiableConfig>>get("mods")) {
                String id = mod.get("modId");
                mods.add(entry(file, mod, id));
                ModLoadingContext.get().activeModId = id;
                for (Class<?> c : classes) {
                    Mod annotation = c.getAnnotation(Mod.class);
                    if (annotation != null && annotation.value().equals(id)) c.getDeclaredConstructor().newInstance();
                }
                for (Class<?> c : classes) {
                    Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                    if (sub == null || !sub.modid().equals(id)) continue;
                    (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
                }
            }
            try (InputStream in = new URL(root + "META-INF/MANIFEST.MF").openStream()) {
                String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                if (configs != null) for (String config : configs.split(",")) Mixins.apply(config.trim(), loader);
            } catch (java.io.FileNotFoundException noManifest) {
                // a mod without a manifest has no mixins
            }
        }
        return mods;
    }

    /** Reads each registered config from {@code config/<modid>-<type>.toml} when present, then posts ModConfigEvent.Loading. */
    void loadConfigs(Path gameDir) throws IOException {
        for (ModConfig config : ModLoadingContext.get().configs) {
            // Every config type is read from the config folder and a missing file is never
            // written, unlike Forge, which keeps server configs in the world's serverconfig folder
            // and writes defaults for a missing file.
            Path file = gameDir.resolve("config").resolve(config.getFileName());
            UnmodifiableConfig values = Config.inMemory();
            if (Files.isRegularFile(file)) {
                try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    values = new TomlParser().parse(r);
                }
            }
            config.getSpec().setConfig(values);
            // The Loading event carries no config and goes to the shared bus once per config,
            // unlike Forge, which hands the ModConfig to its owning mod's bus only.
            modBus.post(new ModConfigEvent.Loading());
        }
    }

    private static ModEntry entry(UnmodifiableConfig file, UnmodifiableConfig mod, String id) {
        List<ModEntry.Dependency> deps = new ArrayList<>();
        List<UnmodifiableConfig> declared = file.get(List.of("dependencies", id));
        for (UnmodifiableConfig d : declared == null ? List.<UnmodifiableConfig>of() : declared) {
            deps.add(new ModEntry.Dependency(d.get("modId"), d.getOrElse("versionRange", ""), d.getOrElse("mandatory", true),
                    IModInfo.Ordering.valueOf(d.getOrElse("ordering", "NONE").toUpperCase(Locale.ROOT)),
                    IModInfo.DependencySide.valueOf(d.getOrElse("side", "BOTH").toUpperCase(Locale.ROOT))));
        }
        return new ModEntry(id, mod.getOrElse("version", "0"), mod.getOrElse("displayName", id),
                mod.get("description"), file.get("license"), deps);
    }

    /** Every class under a class path root (a folder or a jar). */
    private List<Class<?>> classes(String root) throws IOException {
        URI uri = URI.create(root);
        FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, java.util.Map.of()) : null;
        Path base = jar != null ? jar.getPath("/") : Path.of(uri);
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(base)) {
            for (Path p : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String rel = base.relativize(p).toString().replace('\\', '/');
                try {
                    classes.add(Class.forName(rel.substring(0, rel.length() - 6).replace('/', '.'), false, loader));
                } catch (LinkageError | ClassNotFoundException skipped) {
                    // a class that cannot load is no mod entry point
                }
            }
        } finally {
            if (jar != null) jar.close();
        }
        return classes;
    }
}
