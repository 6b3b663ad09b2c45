/*
 * Enumerates the stats an SE panel penalty can hit. Each stat is tied to an optional attribute
 * registry entry, the penalty pool it draws from, and an ApplyKind telling how the penalty is
 * applied. A static map, built once at class load, groups the constants by pool in declaration
 * order for byAmountGroup. The id and find methods give a stable lowercase-name key and its
 * reverse lookup, and displayName builds a translation key from that id.
 */
package com.caldanor.jujutsukaisenzone.technique.se;

import com.caldanor.jujutsukaisenzone.registry.ModAttributes;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * 面板 SE 效果对应的属性项：每项带可选属性注册项、所属扣减池与施加方式。
 *
 * <p>扣减池分<b>力量</b>（{@link SePenaltyAmountGroup#POWER}）、<b>百分比池</b>（{@link SePenaltyAmountGroup#PERCENT}）
 * 与<b>资源池</b>（{@link SePenaltyAmountGroup#RESOURCE}）。
 */
public enum PanelStat {

    /** 物理力量。 */
    PHYSICAL_POWER(null, SePenaltyAmountGroup.POWER, ApplyKind.POWER_ROW),
    /** 术式力量。 */
    TECHNIQUE_POWER(null, SePenaltyAmountGroup.POWER, ApplyKind.POWER_ROW),
    /** 物理抗性。 */
    PHYSICAL_RESISTANCE(ModAttributes.PHYSICAL_RESISTANCE, SePenaltyAmountGroup.PERCENT, ApplyKind.ATTRIBUTE_SUBTRACT),
    /** 术式抗性。 */
    TECHNIQUE_RESISTANCE(ModAttributes.TECHNIQUE_RESISTANCE, SePenaltyAmountGroup.PERCENT, ApplyKind.ATTRIBUTE_SUBTRACT),
    /** 物理穿透。 */
    PHYSICAL_PENETRATION(ModAttributes.PHYSICAL_PENETRATION, SePenaltyAmountGroup.PERCENT, ApplyKind.ATTRIBUTE_SUBTRACT),
    /** 术式穿透。 */
    TECHNIQUE_PENETRATION(ModAttributes.TECHNIQUE_PENETRATION, SePenaltyAmountGroup.PERCENT, ApplyKind.ATTRIBUTE_SUBTRACT),
    /** 反转术式效率。 */
    REVERSE_TECHNIQUE_EFFICIENCY(ModAttributes.REVERSE_TECHNIQUE_EFFICIENCY, SePenaltyAmountGroup.PERCENT, ApplyKind.ATTRIBUTE_SUBTRACT),
    /** 领域充能效率。 */
    DOMAIN_GAUGE_CHARGE_EFFICIENCY(ModAttributes.DOMAIN_GAUGE_CHARGE_EFFICIENCY, SePenaltyAmountGroup.PERCENT, ApplyKind.ATTRIBUTE_SUBTRACT),
    /** 暴击率。 */
    CRIT_CHANCE(ModAttributes.CRIT_CHANCE, SePenaltyAmountGroup.PERCENT, ApplyKind.ATTRIBUTE_SUBTRACT),
    /** 诅咒能量上限。 */
    CURSED_ENERGY_MAX(null, SePenaltyAmountGroup.RESOURCE, ApplyKind.CURSED_ENERGY_MAX_SUBTRACT),
    /** 最大生命（原版属性）。 */
    MAX_HEALTH(null, SePenaltyAmountGroup.RESOURCE, ApplyKind.ATTRIBUTE_SUBTRACT),
    /** 领域槽上限。 */
    DOMAIN_GAUGE_MAX(null, SePenaltyAmountGroup.RESOURCE, ApplyKind.DOMAIN_GAUGE_MAX_ADD),
    /** 脑域上限。 */
    BRAIN_DAMAGE_MAX(null, SePenaltyAmountGroup.RESOURCE, ApplyKind.BRAIN_DAMAGE_MAX_SUBTRACT);

    /** 面板属性名翻译键前缀（后缀={@link #id()}）。 */
    private static final String LANG_PREFIX = "gui.jujutsukaisenzone.panel_stat.";

    /** 按扣减池分组的面板项（保持声明顺序）。 */
    private static final Map<SePenaltyAmountGroup, List<PanelStat>> BY_AMOUNT_GROUP = Arrays.stream(values()).collect(Collectors.groupingBy(PanelStat::amountGroup, LinkedHashMap::new, Collectors.toList()));

    /** 对应属性注册项；{@code null} 表示无属性。 */
    @Nullable
    private final RegistryObject<Attribute> attribute;
    /** 所属扣减池。 */
    private final SePenaltyAmountGroup amountGroup;
    /** 施加方式。 */
    private final ApplyKind applyKind;

    /**
     * The attribute is null for the stats with no mod attribute, including MAX_HEALTH, which
     * usesVanillaMaxHealth marks instead.
     */
    PanelStat(@Nullable RegistryObject<Attribute> attribute, SePenaltyAmountGroup amountGroup, ApplyKind applyKind) {
        this.attribute = attribute;
        this.amountGroup = amountGroup;
        this.applyKind = applyKind;
    }

    /** 面板项的施加方式。 */
    public enum ApplyKind {
        /**
         * Used by exactly the two power stats, PHYSICAL_POWER and TECHNIQUE_POWER.
         */
        POWER_ROW,
        /**
         * Used by the seven percent-pool stats and by MAX_HEALTH.
         */
        ATTRIBUTE_SUBTRACT,
        /**
         * Only CURSED_ENERGY_MAX uses this kind.
         */
        CURSED_ENERGY_MAX_SUBTRACT,
        /**
         * Only DOMAIN_GAUGE_MAX uses this kind.
         */
        DOMAIN_GAUGE_MAX_ADD,
        /**
         * Only BRAIN_DAMAGE_MAX uses this kind.
         */
        BRAIN_DAMAGE_MAX_SUBTRACT
    }

    /** 是否为力量行。 */
    public boolean isPowerRow() {
        // True only for PHYSICAL_POWER and TECHNIQUE_POWER.
        return applyKind == ApplyKind.POWER_ROW;
    }

    public SePenaltyAmountGroup amountGroup() {
        return amountGroup;
    }

    public ApplyKind applyKind() {
        return applyKind;
    }

    @Nullable
    public RegistryObject<Attribute> attribute() {
        // Null for both power rows and for all four resource-pool stats, including MAX_HEALTH.
        return attribute;
    }

    /** {@link #MAX_HEALTH} 走原版最大生命属性。 */
    public boolean usesVanillaMaxHealth() {
        // Lets callers tell apart the one ATTRIBUTE_SUBTRACT stat that has no mod attribute.
        return this == MAX_HEALTH;
    }

    /** 稳定 id（小写 name）。 */
    public String id() {
        // Example: DOMAIN_GAUGE_MAX becomes domain_gauge_max. Locale.ROOT keeps the result
        // independent of the default locale, for example the Turkish dotless i.
        return name().toLowerCase(Locale.ROOT);
    }

    /** 按 id 反查；未知 / 空返回 {@code null}。 */
    @Nullable
    public static PanelStat find(String id) {
        // Null and blank input both return null before any lookup.
        if (id == null || id.isBlank()) return null;
        // Trims and lowercases the input, so " Crit_Chance " matches crit_chance.
        String normalized = id.trim().toLowerCase(Locale.ROOT);
        // Linear scan over all thirteen constants.
        for (PanelStat stat : values()) {
            if (stat.id().equals(normalized)) return stat;
        }
        return null;
    }

    /** 按扣减池取面板项（只读）。 */
    public static List<PanelStat> byAmountGroup(SePenaltyAmountGroup amountGroup) {
        // A null pool yields an empty list rather than an exception.
        if (amountGroup == null) return List.of();
        // getOrDefault covers a pool that no stat belongs to. The read-only wrapper stops callers
        // from changing the shared grouped list.
        return Collections.unmodifiableList(BY_AMOUNT_GROUP.getOrDefault(amountGroup, List.of()));
    }

    /**
     * 本地化展示名，翻译键 {@code <LANG_PREFIX><id>}。
     */
    public Component displayName() {
        // Example: CRIT_CHANCE gives the key gui.jujutsukaisenzone.panel_stat.crit_chance.
        return Component.m_237115_(LANG_PREFIX + id());
    }
}
