// Stand-in for com.stylizeddamage.common.config.ConfigManager: only the members this mod calls.
package com.stylizeddamage.common.config;

import com.stylizeddamage.common.selector.SelectorConfig;

import java.util.List;
import java.util.Map;

/** StylizedDamage's own config; no config file is read here, so it has no selector rules. */
public class ConfigManager {
    public record Config(SelectorConfig selectors) {
    }

    private static final ConfigManager INSTANCE = new ConfigManager();

    private final Config config = new Config(new SelectorConfig(List.of(), Map.of()));

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }
}
