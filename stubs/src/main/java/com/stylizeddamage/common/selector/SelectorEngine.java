// Stand-in for com.stylizeddamage.common.selector.SelectorEngine: only the members this mod calls.
package com.stylizeddamage.common.selector;

/** Picks a style for a damage number from the configured rules. */
public class SelectorEngine {
    public final SelectorConfig config;

    public SelectorEngine(SelectorConfig config) {
        this.config = config;
    }
}
