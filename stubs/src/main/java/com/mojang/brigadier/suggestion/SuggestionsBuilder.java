// Stand-in for brigadier's SuggestionsBuilder: only the members this mod calls.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> result = new ArrayList<>();

    /** remaining: the text typed so far for the argument. */
    public SuggestionsBuilder(String remaining) {
        this.remaining = remaining;
    }

    public String getRemaining() {
        return remaining;
    }

    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(remaining)) {
            result.add(text);
        }
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(result));
    }
}
