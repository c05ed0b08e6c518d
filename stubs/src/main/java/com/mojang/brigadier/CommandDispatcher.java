// Part of the host stand-in (Minecraft 1.20.1 with Forge): Brigadier, the command tree and its executor (literals, arguments, executes).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return this.root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        this.root.addChild(node);
        return node;
    }

    /** Parses the input against the tree and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = walk(this.root, reader, args, true);
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, input, args));
    }

    private CommandNode<S> walk(CommandNode<S> node, StringReader reader, Map<String, Object> args, boolean first)
            throws CommandSyntaxException {
        if (!reader.canRead()) return node;
        if (!first) {
            if (reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data: " + reader.getRemaining());
            reader.skip();
        }
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        // Children are tried in insertion order and the first branch reaching the end wins; real
        // Brigadier prefers a literal matching the next word over arguments, checks requirements,
        // and compares all parsed branches.
        for (CommandNode<S> child : node.getChildren()) {
            reader.setCursor(start);
            Map<String, Object> attempt = new HashMap<>(args);
            try {
                if (child instanceof LiteralCommandNode<S> literal) {
                    if (!literal.getLiteral().equals(reader.readUnquotedString())) continue;
                } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    attempt.put(argument.getName(), argument.getType().parse(reader));
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data: " + reader.getRemaining());
                    }
                }
                CommandNode<S> end = walk(child, reader, attempt, false);
                if (end != null) {
                    args.putAll(attempt);
                    return end;
                }
            } catch (CommandSyntaxException e) {
                failure = e;
            }
        }
        // Only the last failure is rethrown; real Brigadier reports unknown-command or
        // unknown-argument errors unless exactly one branch failed.
        if (failure != null) throw failure;
        return null;
    }
}
