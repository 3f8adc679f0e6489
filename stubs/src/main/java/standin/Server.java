// Stand-in for the host: a plain dedicated server that loads the mod as Forge 47 does; not the real Minecraft server.
package standin;

import com.gregtechceu.gtceu.api.GTCEuAPI;
import com.gregtechceu.gtceu.api.registry.GTRegistries;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryManager;

/**
 * The dedicated server's start: {@code java standin.Server <game dir>}. Loads the content file and
 * the mods, reads their configs, loads the data packs, starts, then ticks and reads console lines.
 */
public final class Server {
    private Server() {}

    public static void main(String[] args) throws Exception {
        MinecraftServer server = start(Path.of(args.length > 0 ? args[0] : "."));
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    String command = line.trim();
                    if (!command.isEmpty()) server.execute(() -> server.m_129892_().m_230957_(server.m_129893_(), command));
                }
            } catch (IOException ignored) {
                // the console closed: the server goes on until it is stopped
            }
        }, "Server console handler");
        console.setDaemon(true);
        console.start();
        server.runServer();
    }

    /** Starts a server on the game dir, in Forge's order, up to ServerStartedEvent. */
    public static MinecraftServer start(Path gameDir) throws Exception {
        FMLPaths.loadAbsolutePaths(gameDir);
        Path dir = FMLPaths.GAMEDIR.get();
        reset();
        ModLoader loader = new ModLoader();
        ModList.get().getMods().addAll(loader.loadMods());
        Content content = new Content(dir.resolve("content.json"));
        ModList.get().getMods().addAll(content.mods());
        content.register();
        loader.loadConfigs(dir);

        Path packs = dir.resolve("world").resolve("datapacks");
        List<Path> data = List.of();
        if (Files.isDirectory(packs)) {
            try (Stream<Path> list = Files.list(packs)) {
                data = list.sorted().map(p -> p.resolve("data")).filter(Files::isDirectory).toList();
            }
        }
        ResourceManager resources = new ResourceManager(data);
        Content.bindTags(resources);
        MinecraftServer server = new MinecraftServer(resources, content.recipes(resources));

        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    /** A new server starts from empty registries, mod list, event bus, mixins and configs, as a new process would. */
    private static void reset() {
        ForgeRegistries.ITEMS.getKeys(); // creates Minecraft's and Forge's registries, so the reset reaches them
        RegistryManager.ACTIVE.reset();
        ModList.get().getMods().clear();
        ((EventBus) MinecraftForge.EVENT_BUS).clear();
        Mixins.clear();
        ModLoadingContext.get().configs.clear();
        GTRegistries.MACHINES.clear();
        GTCEuAPI.materialManager = null;
    }
}
