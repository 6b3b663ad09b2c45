// Stand-in for com.stylizeddamage.common.selector.SelectorEngine: only the members this mod calls.
package com.stylizeddamage.common.selector;

/** Picks a style for a damage number from the configured rules. */
public class SelectorEngine {
    public final SelectorConfig config;

    public SelectorEngine(SelectorConfig config) {
        this.config = config;
    }

    /**
     * The style of the first rule that lists the hit's message id, else of the first that lists its
     * damage type id; null when none does.
     */
    public String select(String msgId, String damageTypeId) {
        for (String key : new String[]{msgId, damageTypeId}) {
            for (SelectorConfig.Rule rule : config.rules) {
                if (rule.matches().contains(key)) return rule.style();
            }
        }
        return null;
    }
}
