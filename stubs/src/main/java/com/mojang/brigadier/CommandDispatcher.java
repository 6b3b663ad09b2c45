// Stand-in for brigadier's CommandDispatcher: only the members this mod calls.
// Only the members this mod calls, plus execute, which parses a typed command line against the
// registered tree and runs the command it reaches.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null, s -> true, null);

    public CommandDispatcher() {
    }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> failure = new Parse<>();
        Parse<S> parse = parse(root, new StringReader(input), source, new LinkedHashMap<>(), failure);
        if (parse == null) {
            if (failure.error != null) {
                throw failure.error;
            }
            StringReader at = new StringReader(input);
            at.setCursor(failure.cursor);
            throw at.error(failure.cursor == 0 ? "Unknown command" : "Unknown or incomplete command");
        }
        // The context carries only source, input and argument values; brigadier's also holds the
        // matched nodes, ranges and any child context, and its execute runs result consumers and
        // forks, none of which happen here.
        return parse.command.run(new CommandContext<>(source, input, parse.arguments));
    }

    private static final class Parse<S> {
        Command<S> command;
        Map<String, Object> arguments;
        CommandSyntaxException error;
        int cursor;
    }

    /**
     * Walks the children of node from the reader's cursor: a literal that matches the next word is
     * the only path tried, as in brigadier; otherwise each argument child is tried in order.
     */
    private Parse<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, Parse<S> failure) {
        int start = reader.getCursor();
        reach(failure, start);
        String input = reader.getString();
        for (CommandNode<S> child : node.getChildren()) {
            String literal = child.getLiteral();
            if (literal != null && child.canUse(source) && input.startsWith(literal, start)
                    && (start + literal.length() == input.length() || input.charAt(start + literal.length()) == ' ')) {
                reader.setCursor(start + literal.length());
                return descend(child, reader, source, args, failure);
            }
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (child.getType() == null || !child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Object value;
            try {
                value = child.getType().parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                if (reader.getCursor() >= failure.cursor) {
                    failure.error = e;
                    failure.cursor = reader.getCursor();
                }
                continue;
            }
            Map<String, Object> withValue = new LinkedHashMap<>(args);
            withValue.put(child.getName(), value);
            Parse<S> parse = descend(child, reader, source, withValue, failure);
            if (parse != null) {
                return parse;
            }
        }
        return null;
    }

    /** The error shown is the one from the furthest point reached. */
    private static void reach(Parse<?> failure, int cursor) {
        if (cursor > failure.cursor) {
            failure.cursor = cursor;
            failure.error = null;
        }
    }

    /**
     * Unlike brigadier, which continues parsing from a node's redirect target, this stub only ever
     * descends into the matched node's own children, so redirected or forked commands are not
     * followed.
     */
    private Parse<S> descend(CommandNode<S> child, StringReader reader, S source, Map<String, Object> args, Parse<S> failure) {
        if (!reader.canRead()) {
            if (child.getCommand() == null) {
                reach(failure, reader.getCursor());
                return null;
            }
            Parse<S> parse = new Parse<>();
            parse.command = child.getCommand();
            parse.arguments = args;
            return parse;
        }
        reader.skip();
        return parse(child, reader, source, args, failure);
    }
}
