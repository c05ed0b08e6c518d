// Part of the host stand-in (Minecraft 1.20.1 with Forge): Brigadier, the source and parsed arguments of a running command.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = Map.copyOf(arguments);
    }

    public S getSource() {
        return this.source;
    }

    public String getInput() {
        return this.input;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = this.arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // Only int is mapped to its wrapper; real Brigadier maps every primitive class, so
        // boolean.class or double.class fail here.
        if (clazz == int.class) clazz = cast(Integer.class);
        if (!clazz.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName() + ", not " + clazz);
        }
        return clazz.cast(value);
    }

    @SuppressWarnings("unchecked")
    private static <V> Class<V> cast(Class<?> c) {
        return (Class<V>) c;
    }
}
