// Stand-in for Brigadier's CommandDispatcher: parses and dispatches through the registered command tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(() -> "Unknown or incomplete command");
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(() -> "Expected whitespace to end one argument, but found trailing data");

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /**
     * Any leftover input ends in the one generic unknown-command error unless exactly one node
     * error was recorded, and only the last node's command runs; Brigadier also reports an unknown
     * argument after a partial match and follows redirects and forks.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        CommandContext<S> context = parse.getContext();
        if (parse.getReader().canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            throw UNKNOWN_COMMAND.createWithContext(parse.getReader());
        }
        Command<S> command = context.getCommand();
        if (command == null) {
            throw UNKNOWN_COMMAND.createWithContext(parse.getReader());
        }
        return command.run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), source, List.of(), Map.of());
    }

    /**
     * Literals are tried before arguments, the first branch that uses all the input wins, and
     * otherwise the branch that read furthest; Brigadier tries only the literal matching the next
     * word when there is one.
     */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader reader, S source,
                                       List<ParsedCommandNode<S>> path, Map<String, Object> args) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        List<CommandNode<S>> children = new ArrayList<>(node.getChildren());
        children.sort(Comparator.comparing(child -> child instanceof LiteralCommandNode ? 0 : 1));
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader r = new StringReader(reader);
            Map<String, Object> a = new LinkedHashMap<>(args);
            try {
                child.parse(r, a);
                if (r.canRead() && r.peek() != ' ') {
                    throw EXPECTED_SEPARATOR.createWithContext(r);
                }
            } catch (CommandSyntaxException e) {
                if (!(child instanceof LiteralCommandNode)) {
                    errors.put(child, e); // a non-matching literal is just another branch, not an error
                }
                continue;
            }
            List<ParsedCommandNode<S>> p = new ArrayList<>(path);
            p.add(new ParsedCommandNode<>(child, reader.getCursor(), r.getCursor()));
            ParseResults<S> result;
            if (r.canRead(2) && !child.getChildren().isEmpty()) {
                r.skip();
                result = parseNodes(child, r, source, p, a);
            } else {
                result = new ParseResults<>(new CommandContext<>(source, reader.getString(), a, p), r, Map.of());
            }
            if (!result.getReader().canRead()) {
                return result;
            }
            if (best == null || result.getReader().getCursor() > best.getReader().getCursor()) {
                best = result;
            }
        }
        return best != null ? best : new ParseResults<>(new CommandContext<>(source, reader.getString(), args, path), reader, errors);
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        CommandContext<S> context = parse.getContext();
        String input = context.getInput();
        List<ParsedCommandNode<S>> nodes = context.getNodes();
        CommandNode<S> parent = root;
        int start = 0;
        int used = nodes.size();
        if (used > 0 && nodes.get(used - 1).end() == input.length()) {
            used--;
            start = nodes.get(used).start();
        } else if (used > 0) {
            start = Math.min(nodes.get(used - 1).end() + 1, input.length());
        }
        if (used > 0) {
            parent = nodes.get(used - 1).node();
        }
        Map<String, Object> args = new LinkedHashMap<>();
        for (ParsedCommandNode<S> parsed : nodes.subList(0, used)) {
            String name = parsed.node().getName();
            if (context.hasArgument(name)) {
                args.put(name, context.getArgument(name, Object.class));
            }
        }
        CommandContext<S> partial = new CommandContext<>(context.getSource(), input, args, nodes.subList(0, used));
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            try {
                futures.add(child.listSuggestions(partial, new SuggestionsBuilder(input, start)));
            } catch (CommandSyntaxException ignored) {
                // a provider that cannot suggest simply contributes nothing
            }
        }
        // Merged suggestions keep only their text, deduplicated in the order the children gave
        // them; Brigadier keeps ranges and tooltips and sorts the result.
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(done -> {
            Set<String> texts = new LinkedHashSet<>();
            for (CompletableFuture<Suggestions> future : futures) {
                future.join().getList().forEach(s -> texts.add(s.getText()));
            }
            List<Suggestion> list = new ArrayList<>();
            texts.forEach(text -> list.add(new Suggestion(text)));
            return new Suggestions(list);
        });
    }
}
