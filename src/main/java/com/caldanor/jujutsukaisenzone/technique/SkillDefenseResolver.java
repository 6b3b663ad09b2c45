/*
 * Turns a target's armor and its physical and technique resistance attributes into fractional
 * damage mitigation, reduced by the attacker's matching penetration. Each path converts attribute
 * points to a fraction by dividing by 100, clamps it to configured caps, then passes it through
 * applyPenetration, which only eats into the positive part. Every mitigation entry point returns 0
 * when the defense switch is off. multiplierFloor turns the configured reduction cap into a lower
 * bound for a damage multiplier.
 */
package com.caldanor.jujutsukaisenzone.technique;

import com.caldanor.jujutsukaisenzone.Config;
import com.caldanor.jujutsukaisenzone.registry.ModAttributes;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.jetbrains.annotations.Nullable;

/**
 * 术式伤害的防御方计算：将护甲值、体术／术式抗性属性（值 ÷ 100）
 * 与攻击者穿透换算为减伤比例。
 * <p>
 * 总开关 {@link Config#combatDefenseEnabled}：关闭时护甲与抗性减伤均为 0。
 */
public final class SkillDefenseResolver {

    private SkillDefenseResolver() {
    }

    /** 是否启用防御减伤（总开关）。 */
    public static boolean enabled() {
        return Config.combatDefenseEnabled;
    }

    /**
     * 护甲减伤：护甲值 × 每点系数 ÷ 100，钳制到配置上限后扣除体术穿透。
     *
     * @param target   防御目标
     * @param attacker 攻击者（用于读取体术穿透；可为 null）
     */
    public static double armorReduction(LivingEntity target, @Nullable LivingEntity attacker) {
        if (!enabled()) {
            return 0.0;
        }
        // Example: 10 armor at 2.0 per point gives 0.2, then the configured max is applied and
        // physical penetration subtracted, so armor shares its penetration with martial
        // resistance.
        double raw = target.m_21230_() * Config.combatDefenseArmorFactorPerPoint / 100.0;
        raw = clamp(raw, 0.0, Config.combatDefenseArmorMaxReduction / 100.0);
        return applyPenetration(raw, physicalPenetration(attacker));
    }

    /**
     * 术式／体术抗性减伤，按「属性值 ÷ 100」换算；属性为负值即为易伤。
     *
     * @param target   防御目标
     * @param type     攻击的路径（为 null 时不减伤）
     * @param attacker 攻击者（用于读取术式／体术穿透；可为 null）
     */
    public static double resistanceReduction(LivingEntity target, @Nullable SkillDamageType type, @Nullable LivingEntity attacker) {
        if (!enabled() || type == null) {
            return 0.0;
        }
        // The switch covers all three damage types without a default, so a new type would fail to
        // compile here.
        return switch (type) {
            case MARTIAL -> physicalResistance(target, attacker);
            case TECHNIQUE -> techniqueResistance(target, attacker);
            case COMPOSITE -> {
                // COMPOSITE 路径同时吃两边，取均值避免双倍抗性
                double phys = physicalResistance(target, attacker);
                double tech = techniqueResistance(target, attacker);
                yield (phys + tech) * 0.5;
            }
        };
    }

    /**
     * 伤害乘子下限：1 − 减伤上限%，钳制到 {@code [0, 1]}。
     */
    public static double multiplierFloor() {
        // Example: a cap of 80 gives a floor of 0.2; caps above 100 or below 0 are clamped to a
        // floor of 0 or 1.
        return clamp(1.0 - Config.combatDefenseDefenseReductionCap / 100.0, 0.0, 1.0);
    }

    /** 体术抗性，扣除攻击者体术穿透。 */
    private static double physicalResistance(LivingEntity target, @Nullable LivingEntity attacker) {
        double raw = rawResistance(target, ModAttributes.PHYSICAL_RESISTANCE.get(), Config.combatDefensePhysicalResistanceCap);
        return applyPenetration(raw, physicalPenetration(attacker));
    }

    /** 术式抗性，扣除攻击者术式穿透。 */
    private static double techniqueResistance(LivingEntity target, @Nullable LivingEntity attacker) {
        double raw = rawResistance(target, ModAttributes.TECHNIQUE_RESISTANCE.get(), Config.combatDefenseTechniqueResistanceCap);
        return applyPenetration(raw, techniquePenetration(attacker));
    }

    private static double rawResistance(LivingEntity target, Attribute attribute, double capPercent) {
        AttributeInstance instance = target.m_21051_(attribute);
        // Entities without the attribute get neither resistance nor vulnerability.
        if (instance == null) {
            return 0.0;
        }
        // 属性值 ÷ 100，负值表示易伤，上限取配置值
        return clamp(instance.m_22135_() / 100.0, -1.0, capPercent / 100.0);
    }

    /**
     * 应用穿透：
     * <ul>
     *   <li>穿透 ≤ 0 → 原样返回。</li>
     *   <li>正向减伤减去穿透；未允许过穿时不低于 0。</li>
     *   <li>负值（易伤）部分不受穿透影响。</li>
     * </ul>
     */
    private static double applyPenetration(double rawMitigation, double penetration) {
        if (penetration <= 0.0) {
            return rawMitigation;
        }
        // Example: raw 0.3 with penetration 0.5 gives -0.2 if overpenetration is allowed, else 0;
        // raw -0.4 stays -0.4 because the vulnerability is split off and kept.
        double vulnerability = Math.min(0.0, rawMitigation);
        double resistance = Math.max(0.0, rawMitigation) - penetration;
        if (!Config.combatDefensePenetrationCanOverpen) {
            resistance = Math.max(0.0, resistance);
        }
        // The clamp keeps the sum within [-1, 1] even when overpenetration pushes resistance below
        // -1.
        return clamp(vulnerability + resistance, -1.0, 1.0);
    }

    /** 体术穿透：攻击者体术穿透；null / 无属性为 0。 */
    private static double physicalPenetration(@Nullable LivingEntity attacker) {
        return readPenetration(attacker, ModAttributes.PHYSICAL_PENETRATION.get());
    }

    /** 术式穿透：攻击者术式穿透；null / 无属性为 0。 */
    private static double techniquePenetration(@Nullable LivingEntity attacker) {
        return readPenetration(attacker, ModAttributes.TECHNIQUE_PENETRATION.get());
    }

    private static double readPenetration(@Nullable LivingEntity attacker, Attribute attribute) {
        // Penetration is 0 when the penetration switch is off, so applyPenetration then returns
        // the raw mitigation unchanged.
        if (!Config.combatDefensePenetrationEnabled || attacker == null) {
            return 0.0;
        }
        AttributeInstance instance = attacker.m_21051_(attribute);
        if (instance == null) {
            return 0.0;
        }
        // Penetration points become a fraction in [0, 1], so 150 points act as full penetration
        // and negative values as none.
        return clamp(instance.m_22135_() / 100.0, 0.0, 1.0);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
