// Stand-in for brigadier's CommandNode (root, literal and argument nodes in one): only the members this mod calls.
// A node of the command tree, with its children, requirement and command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final String literal;
    private final ArgumentType<?> type;
    private Command<S> command;
    private final Predicate<S> requirement;
    private final SuggestionProvider<S> suggestions;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    /** A root (no literal, no type), a literal node (literal set) or an argument node (type set). */
    public CommandNode(String name, String literal, ArgumentType<?> type, Command<S> command,
            Predicate<S> requirement, SuggestionProvider<S> suggestions) {
        this.name = name;
        this.literal = literal;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
        this.suggestions = suggestions;
    }

    public String getName() {
        return name;
    }

    public String getLiteral() {
        return literal;
    }

    public ArgumentType<?> getType() {
        return type;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public SuggestionProvider<S> getCustomSuggestions() {
        return suggestions;
    }

    public List<CommandNode<S>> getChildren() {
        return new ArrayList<>(children.values());
    }

    /** A child of the same name is merged into the existing one, as brigadier does. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) {
            existing.command = node.command;
        }
        node.children.values().forEach(existing::addChild);
    }
}
