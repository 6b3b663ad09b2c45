/*
 * Registers five damage-number styles and one selector rule chain with the StylizedDamage API,
 * then rebuilds that mod's selector engine so the rules take effect. registerIfNeeded is the entry
 * point. It returns early when the mod is absent or its API is not yet initialised. It registers
 * styles and selectors once, guarded by a static flag, and then rebuilds the engine on every call
 * that gets past those checks. applyServerEnabled and the integration registrar both lead into
 * registerIfNeeded.
 */
package com.caldanor.jujutsukaisenzone.compat;

import com.mojang.logging.LogUtils;
import com.stylizeddamage.common.api.StylizedDamageAPI;
import com.stylizeddamage.common.config.ConfigManager;
import com.stylizeddamage.common.selector.SelectorConfig;
import com.stylizeddamage.common.selector.SelectorEngine;

import org.slf4j.Logger;

/**
 * 与模组 <strong>StylizedDamage</strong>（stylizeddamage）对接：注册伤害数字样式与选择器。
 * <p>
 * 通过 {@code StylizedDamageAPI#createStyle(String)} 链式 {@code .color(String)}、{@code .fontSize(float)}、
 * {@code .fontStyle(String)}、{@code .shadow(boolean)}、{@code .outlineColor(String)}、{@code .suffix(String)}
 * 后 {@code .register()}；选择器通过 {@code selectors().in("common")...style("id").register()} 注册规则。
 * </p>
 * <p>
 * {@link #ID_MARTIAL} / {@link #ID_TECHNIQUE} / {@link #ID_COMPOSITE} 是本模组伤害类型的 id（命名空间 + 路径）。
 * </p>
 */
public final class StylizedDamageCompat {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Style ids. Each one is passed to createStyle and referenced again by a style(...) call in
     * the selector chain, so both places must use the same string.
     */
    public static final String STYLE_MARTIAL = "jjkz_martial";
    public static final String STYLE_TECHNIQUE = "jjkz_technique";
    public static final String STYLE_COMPOSITE = "jjkz_composite";
    public static final String STYLE_MARTIAL_CRIT = "jjkz_martial_crit";
    public static final String STYLE_TECHNIQUE_CRIT = "jjkz_technique_crit";

    /** 选择器匹配用的消息键（暴击另有 {@code .crit} 版本）。 */
    public static final String MSG_MARTIAL = "jjkz.martial";
    public static final String MSG_TECHNIQUE = "jjkz.technique";
    public static final String MSG_COMPOSITE = "jjkz.composite";
    public static final String MSG_MARTIAL_CRIT = "jjkz.martial.crit";
    public static final String MSG_TECHNIQUE_CRIT = "jjkz.technique.crit";

    public static final String CRIT_SUFFIX = " \u2738";

    /**
     * Damage-type ids in namespace:path form. The selector matches them next to the message keys,
     * so either form selects the same style.
     */
    public static final String ID_MARTIAL = "jujutsukaisenzone:martial";
    public static final String ID_TECHNIQUE = "jujutsukaisenzone:technique";
    public static final String ID_COMPOSITE = "jujutsukaisenzone:composite";

    /**
     * Set only after every style and the selector chain have registered without throwing. A
     * failure part-way leaves it false, and the next call starts the block again.
     */
    private static boolean registered;

    private StylizedDamageCompat() {
    }

    /**
     * 幂等注册 Style 与 Selector；若 SD API 尚未初始化则跳过。
     */
    public static void registerIfNeeded() {
        // Checked before any StylizedDamageAPI call, so nothing in that API is invoked when the
        // mod is absent.
        if (!StylizedDamagePresence.isLoaded()) {
            return;
        }
        // Returns without setting registered, so a later call, such as the load-complete attempt,
        // can still register.
        if (!StylizedDamageAPI.isInitialized()) {
            LOGGER.warn("[{}] StylizedDamageAPI not initialised yet; deferring style registration.", "jujutsukaisenzone");
            return;
        }
        StylizedDamageAPI api = StylizedDamageAPI.getInstance();
        // Only the registration block is one-time; the engine rebuild after it runs on each call.
        if (!registered) {
            api.createStyle(STYLE_MARTIAL)
                    .color("#FFD54F")
                    .fontSize(1.1f)
                    .fontStyle("bold")
                    .shadow(true)
                    .outlineColor("#5D4037")
                    .register();

            api.createStyle(STYLE_TECHNIQUE)
                    .color("#42A5F5")
                    .fontSize(1.15f)
                    .fontStyle("bold")
                    .shadow(true)
                    .outlineColor("#0D47A1")
                    .suffix(" \u2726")
                    .register();

            api.createStyle(STYLE_COMPOSITE)
                    .color("#AB47BC")
                    .fontSize(1.2f)
                    .fontStyle("bold")
                    .shadow(true)
                    .outlineColor("#4A148C")
                    .register();

            // Same look as the martial style, with a suffix added for the crit variant.
            api.createStyle(STYLE_MARTIAL_CRIT)
                    .color("#FFD54F")
                    .fontSize(1.1f)
                    .fontStyle("bold")
                    .shadow(true)
                    .outlineColor("#5D4037")
                    .suffix(" \u2738")
                    .register();
            // Keeps the technique style's own suffix and appends the crit mark after it.
            api.createStyle(STYLE_TECHNIQUE_CRIT)
                    .color("#42A5F5")
                    .fontSize(1.15f)
                    .fontStyle("bold")
                    .shadow(true)
                    .outlineColor("#0D47A1")
                    .suffix(" \u2726 \u2738")
                    .register();

            // One chain in the "common" group and branch. Each match(...) lists message keys or
            // ids that map to the following style(...). The crit keys come first. The martial rule
            // also takes the player-attack keys, while their ".crit" forms go to the martial crit
            // style.
            api.selectors()
                    .in("common")
                    .branch(new String[]{"common"})
                    .match(MSG_MARTIAL_CRIT, "player.crit", "minecraft:player_attack.crit").style(STYLE_MARTIAL_CRIT)
                    .match(MSG_TECHNIQUE_CRIT).style(STYLE_TECHNIQUE_CRIT)
                    .match(MSG_COMPOSITE, ID_COMPOSITE).style(STYLE_COMPOSITE)
                    .match(MSG_TECHNIQUE, ID_TECHNIQUE).style(STYLE_TECHNIQUE)
                    .match(MSG_MARTIAL, ID_MARTIAL, "player", "minecraft:player_attack").style(STYLE_MARTIAL)
                    .register();

            registered = true;
            LOGGER.info("[{}] Registered StylizedDamage styles for narrative damage types.", "jujutsukaisenzone");
        }
        // Runs even when styles were already registered, so the config and API selectors are
        // merged again on every call.
        rebuildSelectorEngine();
    }

    /**
     * 将 SD 配置中的选择器与 API 注册的选择器合并后重建 SD 选择器引擎。
     */
    public static void rebuildSelectorEngine() {
        // Same guards as registerIfNeeded, so this does nothing without the mod or before API
        // initialisation.
        if (!StylizedDamagePresence.isLoaded() || !StylizedDamageAPI.isInitialized()) {
            return;
        }
        try {
            StylizedDamageAPI api = StylizedDamageAPI.getInstance();
            // Combines the selectors from StylizedDamage's own config with those registered
            // through the API.
            SelectorConfig merged = api.buildFinalSelectorConfig(ConfigManager.getInstance().getConfig().selectors());
            merged.expandTags();
            SelectorEngine engine = new SelectorEngine(merged);
            // Re-initialises the API with its existing style loader and the newly built engine, so
            // the old engine is replaced.
            StylizedDamageAPI.initialize(api.getStyleLoader(), engine);
            LOGGER.info("[{}] Rebuilt StylizedDamage SelectorEngine with API selectors.", "jujutsukaisenzone");
        } catch (RuntimeException e) {
            LOGGER.error("[{}] Failed to rebuild StylizedDamage SelectorEngine", "jujutsukaisenzone", e);
        }
    }

    /**
     * 启用时注册样式；关闭时不做任何事。
     */
    public static void applyServerEnabled(boolean enabled) {
        // Disabling unregisters nothing; styles that were already registered stay registered.
        if (enabled) {
            registerIfNeeded();
        }
    }

    /**
     * Reflects only the one-time registration block, not whether an engine rebuild succeeded.
     */
    public static boolean isRegistered() {
        return registered;
    }
}
