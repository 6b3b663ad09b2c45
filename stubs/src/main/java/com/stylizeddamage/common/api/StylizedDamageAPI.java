// Stand-in for com.stylizeddamage.common.api.StylizedDamageAPI: only the members this mod calls.
package com.stylizeddamage.common.api;

import com.stylizeddamage.common.selector.SelectorConfig;
import com.stylizeddamage.common.selector.SelectorEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * StylizedDamage's API: damage-number styles registered by name, and selector rules that pick a
 * style. It exists once StylizedDamage has called initialize.
 */
public class StylizedDamageAPI {
    public record Style(String id, String color, float fontSize, String fontStyle, boolean shadow, String outlineColor,
                        String suffix) {
    }

    /** The registered styles by id. */
    public static class StyleLoader {
        public final Map<String, Style> styles = new LinkedHashMap<>();
    }

    private static StylizedDamageAPI instance;

    private StyleLoader styleLoader;
    private SelectorEngine selectorEngine;
    private final List<SelectorConfig.Rule> apiRules = new ArrayList<>();

    private StylizedDamageAPI(StyleLoader styleLoader, SelectorEngine selectorEngine) {
        this.styleLoader = styleLoader;
        this.selectorEngine = selectorEngine;
    }

    /** Sets the style loader and selector engine in use; rules registered through the API are kept. */
    public static void initialize(StyleLoader styleLoader, SelectorEngine selectorEngine) {
        if (instance == null) {
            instance = new StylizedDamageAPI(styleLoader, selectorEngine);
        } else {
            instance.styleLoader = styleLoader;
            instance.selectorEngine = selectorEngine;
        }
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static StylizedDamageAPI getInstance() {
        return instance;
    }

    public StyleLoader getStyleLoader() {
        return styleLoader;
    }

    public SelectorEngine getSelectorEngine() {
        return selectorEngine;
    }

    public StyleBuilder createStyle(String id) {
        return new StyleBuilder(id);
    }

    public SelectorBuilder selectors() {
        return new SelectorBuilder();
    }

    /** The given config's rules followed by the ones registered through the API. */
    public SelectorConfig buildFinalSelectorConfig(SelectorConfig config) {
        List<SelectorConfig.Rule> rules = new ArrayList<>(config.rules);
        rules.addAll(apiRules);
        return new SelectorConfig(rules, config.tags);
    }

    public final class StyleBuilder {
        private final String id;
        private String color = "#FFFFFF";
        private float fontSize = 1.0F;
        private String fontStyle = "normal";
        private boolean shadow;
        private String outlineColor;
        private String suffix = "";

        private StyleBuilder(String id) {
            this.id = id;
        }

        public StyleBuilder color(String color) {
            this.color = color;
            return this;
        }

        public StyleBuilder fontSize(float fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        public StyleBuilder fontStyle(String fontStyle) {
            this.fontStyle = fontStyle;
            return this;
        }

        public StyleBuilder shadow(boolean shadow) {
            this.shadow = shadow;
            return this;
        }

        public StyleBuilder outlineColor(String outlineColor) {
            this.outlineColor = outlineColor;
            return this;
        }

        public StyleBuilder suffix(String suffix) {
            this.suffix = suffix;
            return this;
        }

        public void register() {
            styleLoader.styles.put(id, new Style(id, color, fontSize, fontStyle, shadow, outlineColor, suffix));
        }
    }

    /** Builds rules for one group: in(group), branch(...), then match(...).style(id) pairs, then register(). */
    public final class SelectorBuilder {
        private final List<SelectorConfig.Rule> pending = new ArrayList<>();
        private String group = "";
        private List<String> branches = List.of();
        private List<String> matches = List.of();

        public SelectorBuilder in(String group) {
            this.group = group;
            return this;
        }

        public SelectorBuilder branch(String[] branches) {
            this.branches = List.of(branches);
            return this;
        }

        public SelectorBuilder match(String... keys) {
            this.matches = Arrays.asList(keys);
            return this;
        }

        public SelectorBuilder style(String styleId) {
            pending.add(new SelectorConfig.Rule(group, branches, matches, styleId));
            return this;
        }

        public void register() {
            apiRules.addAll(pending);
        }
    }
}
