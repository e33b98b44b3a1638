// Stand-in for Brigadier's CommandDispatcher: holds the registered command trees and runs a typed line through them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S>> roots = new ArrayList<>();

    /** A command registered again under the same literal takes the place of the earlier one. */
    public void register(ArgumentBuilder<S> command) {
        roots.removeIf(root -> root.name.equals(command.name));
        roots.add(command);
    }

    /** Runs a command line (without its slash); an unknown or incomplete command throws. */
    public int execute(String line, S source) {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S>> children = roots;
        ArgumentBuilder<S> node = null;
        String rest = line;
        while (!rest.isEmpty()) {
            String word = rest.split(" ", 2)[0];
            node = children.stream().filter(child -> child.type != null || child.name.equals(word)).findFirst().orElse(null);
            if (node == null) {
                break;
            }
            String taken = node.type != null && node.type.greedy ? rest : word;
            if (node.type != null) {
                arguments.put(node.name, taken);
            }
            rest = rest.substring(Math.min(rest.length(), taken.length() + 1));
            children = node.children;
        }
        if (node == null || node.command == null) {
            throw new IllegalArgumentException("Unknown or incomplete command: /" + line);
        }
        return node.command.run(new CommandContext<>(source, arguments));
    }
}
