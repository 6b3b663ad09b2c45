package com.caldanor.jujutsukaisenzone.technique;

import com.caldanor.jujutsukaisenzone.Config;
import com.caldanor.jujutsukaisenzone.entity.combat.LivingCombatStats;
import com.caldanor.jujutsukaisenzone.player.PlayerCombatPowerData;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * 将技能比例系数换算为基于战力的绝对伤害。
 * <ul>
 *   <li>{@link #technique}：术式战力 × 比例系数。</li>
 *   <li>{@link #physical}：体术战力 × 比例系数。</li>
 *   <li>{@link #scaleMeleeAbsolute}：原始绝对伤害 × (体术战力 / 体术基准)。</li>
 * </ul>
 * <p>
 * 总开关 {@link Config#combatPowerScalingEnabled} 关闭或战力不可用（负值）时：
 * 术式／体术路径改用配置基准，近战缩放原样返回。
 */
public final class SkillDamageResolver {

    /**
     * 暂存战力缩放前的原始伤害（按线程隔离），
     * 由 {@link #consumeRawBeforePower(float)} 读取并清除。
     */
    private static final ThreadLocal<Float> RAW_BEFORE_POWER = new ThreadLocal<>();

    private SkillDamageResolver() {
    }

    /** 是否启用战力缩放（总开关）。 */
    public static boolean enabled() {
        return Config.combatPowerScalingEnabled;
    }

    /**
     * 术式路径：术式战力 × {@code skillRatio}；未启用或战力不可用时使用术式基准。
     *
     * @param owner      术式拥有者；可为 {@code null}
     * @param skillRatio 术式比例系数（如 0.56 = 56%）
     * @return 术式绝对伤害
     */
    public static float technique(@Nullable LivingEntity owner, float skillRatio) {
        int power = resolveTechniquePower(owner);
        // A negative power means power is unavailable. For example, a ratio of 0.56 with a
        // baseline of 100 gives 56.
        if (!enabled() || power < 0) {
            return skillRatio * (float) Config.combatPowerTechniqueBaseline;
        }
        return skillRatio * power;
    }

    /**
     * 体术路径：体术战力 × {@code skillRatio}；未启用或战力不可用时使用体术基准。
     *
     * @param attacker   体术发起者；可为 {@code null}
     * @param skillRatio 体术比例系数
     * @return 体术绝对伤害
     */
    public static float physical(@Nullable LivingEntity attacker, float skillRatio) {
        int power = resolvePhysicalPower(attacker);
        if (!enabled() || power < 0) {
            return skillRatio * (float) Config.combatPowerPhysicalBaseline;
        }
        return skillRatio * power;
    }

    /**
     * 近战缩放：{@code rawAbsoluteDamage × (体术战力 / 体术基准)}。
     * <p>
     * 未启用或战力不可用时原样返回。
     *
     * @param attacker          近战发起者；可为 {@code null}
     * @param rawAbsoluteDamage 原始绝对伤害
     * @return 缩放后的绝对伤害
     */
    public static float scaleMeleeAbsolute(@Nullable LivingEntity attacker, float rawAbsoluteDamage) {
        // When scaling is switched off, this returns early and power is never resolved.
        if (!enabled()) {
            return rawAbsoluteDamage;
        }
        int power = resolvePhysicalPower(attacker);
        if (power < 0) {
            return rawAbsoluteDamage;
        }
        // 按体术战力相对基准线性缩放；战力为 0 时伤害为 0
        return rawAbsoluteDamage * power / (float) Config.combatPowerPhysicalBaseline;
    }

    /** 体术战力：玩家读取玩家战力数据，其他实体读取实体战斗属性。 */
    private static int resolvePhysicalPower(@Nullable LivingEntity attacker) {
        // A null attacker is not a Player, so it is passed on to LivingCombatStats.
        if (attacker instanceof Player player) {
            return PlayerCombatPowerData.physicalPower(player);
        }
        return LivingCombatStats.physicalPower(attacker);
    }

    /** 术式战力：玩家读取玩家战力数据，其他实体读取实体战斗属性。 */
    private static int resolveTechniquePower(@Nullable LivingEntity owner) {
        if (owner instanceof Player player) {
            return PlayerCombatPowerData.techniquePower(player);
        }
        return LivingCombatStats.techniquePower(owner);
    }

    /** 工具：从 skillRatio 算出整数百分比。 */
    public static int ratioPercent(float skillRatio) {
        // For example, 0.56 gives 56 and 1.25 gives 125.
        return Math.round(skillRatio * 100.0F);
    }

    /** 工具：从 skillRatio 生成百分比字符串，如 {@code "56%"}。 */
    public static String ratioText(float skillRatio) {
        return ratioPercent(skillRatio) + "%";
    }

    /** 工具：从体术 {@code damageRatio}（小数）生成百分比字符串，如 {@code "56%"}。 */
    public static String martialRatioText(float skillRatio) {
        // This gives the same result as ratioText for the same value.
        return ratioPercent(skillRatio) + "%";
    }

    /** 记录当前线程战力缩放前的原始伤害。 */
    public static void markRawBeforePower(float rawAmount) {
        // The value stays on this thread until it is consumed or cleared. A mark with no matching
        // consume or clear leaks into the next consume on the same thread.
        RAW_BEFORE_POWER.set(rawAmount);
    }

    /** 配合 {@link #markRawBeforePower(float)} 使用，清除记录。 */
    public static void clearRawBeforePower() {
        RAW_BEFORE_POWER.remove();
    }

    /**
     * 读取并清除记录的原始伤害；若无记录则返回 {@code fallback}。
     */
    public static float consumeRawBeforePower(float fallback) {
        // The value is removed after reading, so a second consume returns the fallback.
        Float raw = RAW_BEFORE_POWER.get();
        RAW_BEFORE_POWER.remove();
        return raw != null ? raw : fallback;
    }
}
