// Stand-in for Mojang brigadier so the mod builds and runs here; not the real library.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Walks the registered tree word by word; the node where the input ends runs its command. */
public class CommandDispatcher<S> {
    /**
     * Walks the tree from this unnamed root, taking at each step the first allowed child in
     * insertion order that matches.
     */
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        // Replaces any top-level literal of the same name, whereas Brigadier merges the new node's
        // children into the existing node.
        root.children.removeIf(c -> c instanceof LiteralArgumentBuilder<?> l && l.literal.equals(command.literal));
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input.trim());
        Map<String, Object> args = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') throw new CommandSyntaxException("Incorrect argument for command");
                reader.skip();
            }
            node = child(node.children, reader, source, args);
        }
        if (node == root || node.command == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.command.run(new CommandContext<>(source, args));
    }

    private ArgumentBuilder<S, ?> child(List<ArgumentBuilder<S, ?>> children, StringReader reader, S source,
                                       Map<String, Object> args) throws CommandSyntaxException {
        int start = reader.getCursor();
        String rest = reader.getRemaining();
        for (ArgumentBuilder<S, ?> c : children) {
            if (!c.requirement.test(source)) continue;
            if (c instanceof LiteralArgumentBuilder<?> l) {
                if (rest.equals(l.literal) || rest.startsWith(l.literal + " ")) {
                    reader.setCursor(start + l.literal.length());
                    return c;
                }
            } else if (c instanceof RequiredArgumentBuilder<?, ?> r) {
                args.put(r.name, r.type.parse(reader));
                return c;
            }
        }
        throw new CommandSyntaxException("Unknown or incomplete command");
    }
}
