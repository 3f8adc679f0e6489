// Stand-in for the host (Minecraft 1.20.1 / Forge 47) so the mod builds and runs here; not the real library.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/** Who runs a command: its server, permission level, and where the replies go. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final int permission;
    private final Consumer<String> output;

    public CommandSourceStack(MinecraftServer server, int permission, Consumer<String> output) {
        this.server = server;
        this.permission = permission;
        this.output = output;
    }

    public boolean m_6761_(int level) { return permission >= level; }

    public MinecraftServer m_81377_() { return server; }

    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        output.accept(message.get().getString());
    }

    public void m_81352_(Component message) {
        output.accept("[failure] " + message.getString());
    }
}
