// Stand-in for com.stylizeddamage.common.selector.SelectorConfig: only the members this mod calls.
package com.stylizeddamage.common.selector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Selector rules: each maps damage message keys and damage type ids, within some branches, to a
 * style id. A match key "#name" stands for the keys listed under that tag.
 */
public class SelectorConfig {
    public record Rule(String group, List<String> branches, List<String> matches, String style) {
    }

    public final List<Rule> rules = new ArrayList<>();
    public final Map<String, List<String>> tags;

    public SelectorConfig(List<Rule> rules, Map<String, List<String>> tags) {
        this.rules.addAll(rules);
        this.tags = tags;
    }

    /** Replaces every "#tag" match key by the keys the tag lists. */
    public void expandTags() {
        for (int i = 0; i < rules.size(); i++) {
            Rule rule = rules.get(i);
            List<String> expanded = new ArrayList<>();
            for (String match : rule.matches()) {
                if (match.startsWith("#")) {
                    expanded.addAll(tags.getOrDefault(match.substring(1), List.of()));
                } else {
                    expanded.add(match);
                }
            }
            rules.set(i, new Rule(rule.group(), rule.branches(), expanded, rule.style()));
        }
    }
}
