// Stand-in for Mojang brigadier so the mod builds and runs here; not the real library.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

/** The greedy string: everything left on the line. */
public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {}

    public static StringArgumentType greedyString() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) {
        String text = reader.getRemaining();
        reader.setCursor(reader.getCursor() + text.length());
        return text;
    }
}
