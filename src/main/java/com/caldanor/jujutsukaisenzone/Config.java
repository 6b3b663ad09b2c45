/*
 * Holds every tunable value of the mod as entries on one spec, plus a flat set of public static
 * mirror fields that gameplay code reads directly. Each entry is registered in turn on a shared
 * builder, and the spec is built once the last entry is declared. The static initializer then
 * layers the local config file onto the spec and copies each entry's current value into its
 * mirror. Later, server-sent key/value pairs can replace the overridable entries, or the local
 * file can be re-applied; both paths end by re-running the same copy step. Java runs static
 * initializers in textual order, so the builder must come first, the spec after the last entry,
 * and the loading block after both.
 */
package com.caldanor.jujutsukaisenzone;

import com.caldanor.jujutsukaisenzone.config.CfgSpec;
import com.caldanor.jujutsukaisenzone.config.ConfigFileLayer;
import com.caldanor.jujutsukaisenzone.technique.config.SkillCombatConfigRegistry;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * All members are static, so the whole process shares one set of values. They change only when
 * loadDefaults runs.
 */
public class Config
{
    /**
     * Used only by the two methods that swap in server values or restore the local file. It logs
     * either the success summary or the caught failure.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Shared by every entry below. Each define call registers one key on it, so the order of these
     * static fields is the order in which keys reach the spec. It must be initialised before the
     * first entry, which its position above them guarantees.
     */
    private static final CfgSpec.Builder BUILDER = new CfgSpec.Builder();

    /**
     * Entries like this one are read only through get() inside loadDefaults, and other code reads
     * the mirror fields. A newly added entry therefore has no effect until loadDefaults also
     * copies it into a mirror.
     */
    private static final CfgSpec.BooleanValue LOG_DIRT_BLOCK = BUILDER
            .comment("Whether to log the dirt block on common setup")
            .define("logDirtBlock", true);

    /**
     * Bounded from 0 to Integer.MAX_VALUE with a default of 42, so a negative value falls outside
     * the allowed range.
     */
    private static final CfgSpec.IntValue MAGIC_NUMBER = BUILDER
            .comment("A magic number")
            .defineInRange("magicNumber", 42, 0, Integer.MAX_VALUE);

    /**
     * Unlike the other handles this one is public. Outside code can read the spec value directly
     * as well as through the mirror field magicNumberIntroduction.
     */
    public static final CfgSpec.ConfigValue<String> MAGIC_NUMBER_INTRODUCTION = BUILDER
            .comment("What you want the introduction message to be for the magic number")
            .define("magicNumberIntroduction", "The magic number is... ");

    // a list of strings that are treated as resource locations for items
    private static final CfgSpec.ConfigValue<List<? extends String>> ITEM_STRINGS = BUILDER
            .comment("A list of items to log on common setup.")
            .defineListAllowEmpty("items", List.of("minecraft:iron_ingot"), Config::validateItemName);

    // -------------------------------------------------
    // 黑闪公式配置 (Black Flash Formula)
    // -------------------------------------------------
    private static final CfgSpec.DoubleValue BLACK_FLASH_BASE_CHANCE = BUILDER
            .comment("黑闪基础触发概率 (0.0 ~ 1.0)")
            .defineInRange("blackFlashBaseChance", 0.010, 0.0, 1.0);

    /**
     * The black flash probability entries are each bounded to 0.0..1.0 on their own, and nothing
     * in this class caps their combined size. By this entry's description the bonus grows per
     * combo hit: at the default 0.003, five hits add 5 × 0.003 = 0.015 on top of the 0.010 base
     * chance.
     */
    private static final CfgSpec.DoubleValue BLACK_FLASH_COMBO_BONUS_PER_HIT = BUILDER
            .comment("黑闪每连击数概率加成")
            .defineInRange("blackFlashComboBonusPerHit", 0.003, 0.0, 1.0);

    /**
     * Default 0.025 is granted inside the kill window configured further down, per its
     * description.
     */
    private static final CfgSpec.DoubleValue BLACK_FLASH_KILL_BONUS = BUILDER
            .comment("黑闪近期击杀概率加成")
            .defineInRange("blackFlashKillBonus", 0.025, 0.0, 1.0);

    /**
     * Thresholds are fractions of maximum health, so the default 0.30 means 30% HP. The paired
     * bonus is blackFlashLowHpBonus.
     */
    private static final CfgSpec.DoubleValue BLACK_FLASH_LOW_HP_THRESHOLD = BUILDER
            .comment("黑闪残血判定阈值 (HP 比例，0.0 ~ 1.0)")
            .defineInRange("blackFlashLowHpThreshold", 0.30, 0.0, 1.0);

    private static final CfgSpec.DoubleValue BLACK_FLASH_LOW_HP_BONUS = BUILDER
            .comment("黑闪残血概率加成")
            .defineInRange("blackFlashLowHpBonus", 0.015, 0.0, 1.0);

    /**
     * At 0.030 by default, this is the largest of the situational bonuses in this group.
     */
    private static final CfgSpec.DoubleValue BLACK_FLASH_DODGE_BONUS = BUILDER
            .comment("黑闪闪避概率加成")
            .defineInRange("blackFlashDodgeBonus", 0.030, 0.0, 1.0);

    /**
     * The target-side threshold defaults to 0.10, tighter than the attacker's own 0.30. The two
     * are independent entries with separate bonuses.
     */
    private static final CfgSpec.DoubleValue BLACK_FLASH_TARGET_LOW_HP_THRESHOLD = BUILDER
            .comment("黑闪攻击目标残血判定阈值 (HP 比例，0.0 ~ 1.0)")
            .defineInRange("blackFlashTargetLowHpThreshold", 0.10, 0.0, 1.0);

    private static final CfgSpec.DoubleValue BLACK_FLASH_TARGET_LOW_HP_BONUS = BUILDER
            .comment("黑闪攻击目标残血概率加成")
            .defineInRange("blackFlashTargetLowHpBonus", 0.004, 0.0, 1.0);

    /**
     * Unlike the probability entries, this one ranges from 1.0 to 100.0. A file value of 0.5
     * therefore falls outside the allowed range.
     */
    private static final CfgSpec.DoubleValue BLACK_FLASH_DAMAGE_MULTIPLIER = BUILDER
            .comment("黑闪触发时的伤害指数（2.5 = 伤害的 2.5 次方）")
            .defineInRange("blackFlashDamageMultiplier", 2.5, 1.0, 100.0);

    /**
     * Tick windows: at Minecraft's 20 game ticks per second, the default 30 is 1.5 seconds. The
     * minimum of 1 keeps the window from being zero.
     */
    private static final CfgSpec.IntValue BLACK_FLASH_COMBO_WINDOW_TICKS = BUILDER
            .comment("黑闪连击窗口（tick），超过此时间未命中则连击中断")
            .defineInRange("blackFlashComboWindowTicks", 30, 1, 1200);

    /**
     * The default 200 ticks is 10 seconds. The upper bound 1200 is one minute, the same ceiling
     * used by the combo and dodge windows.
     */
    private static final CfgSpec.IntValue BLACK_FLASH_KILL_WINDOW_TICKS = BUILDER
            .comment("黑闪击杀窗口（tick），击杀后在此时间内提供加成")
            .defineInRange("blackFlashKillWindowTicks", 200, 1, 1200);

    /**
     * The default 60 ticks is three seconds after a dodge.
     */
    private static final CfgSpec.IntValue BLACK_FLASH_DODGE_WINDOW_TICKS = BUILDER
            .comment("黑闪闪避窗口（tick），闪避后在此时间内提供加成")
            .defineInRange("blackFlashDodgeWindowTicks", 60, 1, 1200);

    /**
     * This is the only black flash window whose minimum is 0, so the cooldown can be switched off
     * entirely. Its maximum of 600 ticks is 30 seconds.
     */
    private static final CfgSpec.IntValue BLACK_FLASH_TRIGGER_COOLDOWN_TICKS = BUILDER
            .comment("黑闪触发后的冷却窗口（tick），在此期间无法再次触发黑闪")
            .defineInRange("blackFlashTriggerCooldownTicks", 40, 0, 600);

    /**
     * Ranges from 1 to 20 hits. With the default 3, the third consecutive hit inside the combo
     * window meets the requirement, per the description.
     */
    private static final CfgSpec.IntValue BLACK_FLASH_ZONE_MIN_COMBO = BUILDER
            .comment("进入 ZONE 状态所需的最低连击数")
            .defineInRange("blackFlashZoneMinCombo", 3, 1, 20);

    /**
     * The default 600 ticks is 30 seconds.
     */
    private static final CfgSpec.IntValue BLACK_FLASH_ZONE_DURATION_TICKS = BUILDER
            .comment("ZONE 状态持续时间（tick）")
            .defineInRange("blackFlashZoneDurationTicks", 600, 1, 1200);

    /**
     * The three tier bonuses default to 0.015, 0.030 and 0.045, rising by 0.015 per tier. Each is
     * bounded separately, so a file can set them out of order.
     */
    private static final CfgSpec.DoubleValue BLACK_FLASH_ZONE_BONUS_I = BUILDER
            .comment("ZONE I 级黑闪概率加成")
            .defineInRange("blackFlashZoneBonusI", 0.015, 0.0, 1.0);

    private static final CfgSpec.DoubleValue BLACK_FLASH_ZONE_BONUS_II = BUILDER
            .comment("ZONE II 级黑闪概率加成")
            .defineInRange("blackFlashZoneBonusII", 0.030, 0.0, 1.0);

    private static final CfgSpec.DoubleValue BLACK_FLASH_ZONE_BONUS_III = BUILDER
            .comment("ZONE III 级黑闪概率加成")
            .defineInRange("blackFlashZoneBonusIII", 0.045, 0.0, 1.0);

    /**
     * Accepts up to 10.0 (1000%), while the ZONE reduction entry that follows stops at 1.0. Both
     * are fractions, so 0.2 means 20%.
     */
    private static final CfgSpec.DoubleValue BLACK_FLASH_ZONE_ATTACK_BONUS = BUILDER
            .comment("ZONE 状态攻击伤害加成（不随等级变化，0.2 = 20%）")
            .defineInRange("blackFlashZoneAttackBonus", 0.2, 0.0, 10.0);

    /**
     * Capped at 1.0, which by its description is a 100% reduction.
     */
    private static final CfgSpec.DoubleValue BLACK_FLASH_ZONE_DEFENSE_BONUS = BUILDER
            .comment("ZONE 状态伤害减免（不随等级变化，0.15 = 15%）")
            .defineInRange("blackFlashZoneDefenseBonus", 0.15, 0.0, 1.0);

    // -------------------------------------------------
    // 击杀经验分配 (Kill EXP Distribution)
    // -------------------------------------------------
    private static final CfgSpec.IntValue KILL_EXP_RADIUS = BUILDER
            .comment("击杀经验分配半径（格），同阵营玩家在此范围内可分得经验")
            .defineInRange("killExpRadius", 32, 1, 128);

    /**
     * The last-hit and nearby ratios are bounded 0.0..1.0 independently. Their defaults 0.6 and
     * 0.4 add up to 1.0, but nothing here enforces that sum.
     */
    private static final CfgSpec.DoubleValue KILL_EXP_LAST_HIT_RATIO = BUILDER
            .comment("最后一击者获得的经验比例（0.6 = 60%）")
            .defineInRange("killExpLastHitRatio", 0.6, 0.0, 1.0);

    /**
     * By its description, this share is divided among same-faction players within killExpRadius,
     * whose default is 32 blocks and range 1..128.
     */
    private static final CfgSpec.DoubleValue KILL_EXP_NEARBY_RATIO = BUILDER
            .comment("周围同阵营玩家分配的经验比例（0.4 = 40%）")
            .defineInRange("killExpNearbyRatio", 0.4, 0.0, 1.0);

    /**
     * Ranges from 1 to 100 with a default of 20. The minimum of 1 means a vanilla mob kill cannot
     * be configured to a cap of zero.
     */
    private static final CfgSpec.IntValue KILL_EXP_MAX_FROM_MOB = BUILDER
            .comment("击杀原版生物获得的经验上限")
            .defineInRange("killExpMaxFromMob", 20, 1, 100);

    // -------------------------------------------------
    // 战斗强度 / 术式强度配置
    // -------------------------------------------------
    private static final CfgSpec.BooleanValue COMBAT_POWER_SCALING_ENABLED = BUILDER
            .comment("是否启用「体术强度 / 术式强度」面板换算伤害（关闭则回到旧的固定点数结算）")
            .define("combatPower.scalingEnabled", true);

    /**
     * Per the descriptions, power with no rank is base, and each rank adds perRank. At the
     * defaults, the first rank gives 10 + 10 = 20, which matches the 20.0 default of both
     * reference baselines below.
     */
    private static final CfgSpec.DoubleValue COMBAT_POWER_BASE = BUILDER
            .comment("战斗强度：无咒术等级时的基础值")
            .defineInRange("combatPower.base", 10.0, 0.0, 100_000.0);

    /**
     * Non-negative with the same 100_000 ceiling as base. A value of 0 would make every rank share
     * the base power.
     */
    private static final CfgSpec.DoubleValue COMBAT_POWER_PER_RANK = BUILDER
            .comment("战斗强度：每升一级咒术等级的增量（四级 = base + perRank）")
            .defineInRange("combatPower.perRank", 10.0, 0.0, 100_000.0);

    /**
     * The minimum is 1.0e-3 rather than 0, so the loaded value is always strictly positive. Per
     * its description, with scaling off, a skill multiplier of 0.4 times this default 20 gives 8
     * absolute damage.
     */
    private static final CfgSpec.DoubleValue COMBAT_POWER_TECHNIQUE_BASELINE = BUILDER
            .comment("术式参考强度：无面板/关闭强度缩放时，技能倍率×本值=绝对伤；近战以外的部分公式（如蟾蜍加成）也用它当参考。默认 20 约等于旧「四级」强度锚点。技能出伤本身是 强度×倍率，不再除以本值。")
            .defineInRange("combatPower.techniqueBaseline", 20.0, 1.0e-3, 100_000.0);

    /**
     * Also kept strictly positive by its 1.0e-3 minimum. Its description names it as the
     * denominator of the melee rescale: absolute damage 6 at physical power 40 with the default 20
     * gives 6 × 40 / 20 = 12.
     */
    private static final CfgSpec.DoubleValue COMBAT_POWER_PHYSICAL_BASELINE = BUILDER
            .comment("体术参考强度：① 技能体术倍率在无面板时 ×本值；② EF/原版近战绝对伤缩放分母（绝对伤×体术强度/本值）。与 techniqueBaseline 取同一值时，参考强度下的手感与改造前对齐。")
            .defineInRange("combatPower.physicalBaseline", 20.0, 1.0e-3, 100_000.0);

    /**
     * Minimum 1.0, default 3.5. Its description says technique power stays at 0 for this case.
     */
    private static final CfgSpec.DoubleValue COMBAT_POWER_HEAVENLY_MULTIPLIER = BUILDER
            .comment("天与咒缚：体术强度放大倍数（术式强度恒为 0）")
            .defineInRange("combatPower.heavenlyPhysicalMultiplier", 3.5, 1.0, 1000.0);

    /**
     * Flat addition to technique power once reverse technique is learned, 10.0 by default.
     */
    private static final CfgSpec.DoubleValue COMBAT_POWER_REVERSE_TECHNIQUE_BONUS = BUILDER
            .comment("习得反转术式后的术式强度加成")
            .defineInRange("combatPower.reverseTechniqueBonus", 10.0, 0.0, 100_000.0);

    /**
     * Linear segment: at the default 0.5, 40 intel points add 20 technique power, until the soft
     * cap is reached.
     */
    private static final CfgSpec.DoubleValue COMBAT_POWER_INTEL_PER_LEVEL = BUILDER
            .comment("每点术式情报提供的术式强度（线性段；过软顶后见 intelSoftScale）")
            .defineInRange("combatPower.intelPerLevel", 0.5, 0.0, 100_000.0);

    /**
     * An integer from 0 to 1_000_000. By its description, 0 disables the soft cap, and it is
     * compared against technique power before intel is added.
     */
    private static final CfgSpec.IntValue COMBAT_POWER_INTEL_SOFT_CAP = BUILDER
            .comment("术式情报软顶：加情报前的术式强度达到本值后，继续用情报堆强度改为对数衰减。0=关闭软顶")
            .defineInRange("combatPower.intelSoftCap", 2000, 0, 1_000_000);

    /**
     * Worked from the description's formula with the defaults rate 0.5 and S 200: 200 excess intel
     * gives 0.5 × 200 × ln 2 ≈ 69.3 power, instead of the linear 100. The minimum 0.001 keeps S
     * from being zero.
     */
    private static final CfgSpec.DoubleValue COMBAT_POWER_INTEL_SOFT_SCALE = BUILDER
            .comment("术式情报软顶曲率 S：过顶后 excessPower = rate*S*ln(1+excessIntel/S)；S越大越钝")
            .defineInRange("combatPower.intelSoftScale", 200.0, 0.001, 1_000_000.0);

    /**
     * By default, up to 2 points of occupancy over the limit are tolerated. Per the description,
     * excess within this allowance carries no overload penalty, and anything beyond it is refused.
     */
    private static final CfgSpec.IntValue SE_QUALITY_ALLOWANCE = BUILDER
            .comment("质量宽限：占用超出上限后还允许多占多少。宽限内的超出不吃超载罚，超过宽限则拒绝装载")
            .defineInRange("se.qualityAllowance", 2, 0, 64);

    /**
     * Integer from 0 to 1000. Per its description it is subtracted from both physical and
     * technique power for each point over the limit, so 0 removes the penalty.
     */
    private static final CfgSpec.IntValue SE_OVERLOAD_POWER_PENALTY_PER_POINT = BUILDER
            .comment("质量超载罚：每超出上限 1 点质量，体术强度与术式强度各扣多少点")
            .defineInRange("se.overloadPowerPenaltyPerPoint", 2, 0, 1000);

    // -------------------------------------------------
    // 防御面板 — 护甲补算 + 体术/术式抗性
    // -------------------------------------------------
    private static final CfgSpec.BooleanValue COMBAT_DEFENSE_ENABLED = BUILDER
            .comment("是否启用防御面板（护甲补算 + 体术 / 术式抗性）。关闭则回到「术式无视护甲、无抗性」的旧行为")
            .define("combatDefense.enabled", true);

    /**
     * Percentage points per armor point. At the default 2.0, 20 armor gives 40%, under the 60%
     * armor cap, while 35 armor would give 70% and be held to 60 by that cap.
     */
    private static final CfgSpec.DoubleValue COMBAT_DEFENSE_ARMOR_FACTOR = BUILDER
            .comment("每点护甲提供的术式减伤（百分比点数）。")
            .defineInRange("combatDefense.armorFactorPerPoint", 2.0, 0.0, 100.0);

    /**
     * Bounded 0..100 like every percentage in this group. These values are percentages, not the
     * 0..1 fractions used by the black flash and ZONE entries.
     */
    private static final CfgSpec.DoubleValue COMBAT_DEFENSE_ARMOR_CAP = BUILDER
            .comment("护甲层对术式减伤的封顶（百分比）。")
            .defineInRange("combatDefense.armorMaxReduction", 60.0, 0.0, 100.0);

    /**
     * Both resistance caps default to 70%. The armor cap plus either resistance cap (60 + 70 =
     * 130) exceeds the combined cap, so the combined 85% is what limits a target with both layers
     * high.
     */
    private static final CfgSpec.DoubleValue COMBAT_DEFENSE_PHYSICAL_RESIST_CAP = BUILDER
            .comment("体术抗性的生效封顶（百分比）。")
            .defineInRange("combatDefense.physicalResistanceCap", 70.0, 0.0, 100.0);

    private static final CfgSpec.DoubleValue COMBAT_DEFENSE_TECHNIQUE_RESIST_CAP = BUILDER
            .comment("术式抗性的生效封顶（百分比）。")
            .defineInRange("combatDefense.techniqueResistanceCap", 70.0, 0.0, 100.0);

    /**
     * Default 85. Because the caps are bounded separately, a file can set this below an individual
     * cap.
     */
    private static final CfgSpec.DoubleValue COMBAT_DEFENSE_TOTAL_CAP = BUILDER
            .comment("护甲 + 抗性合起来的减伤封顶（百分比）。")
            .defineInRange("combatDefense.defenseReductionCap", 85.0, 0.0, 100.0);

    /**
     * Per its description, turning this off makes penetration attributes read as 0, independent of
     * the overpen flag.
     */
    private static final CfgSpec.BooleanValue COMBAT_DEFENSE_PENETRATION_ENABLED = BUILDER
            .comment("Enable physical/technique penetration. Off => pen attributes read as 0.")
            .define("combatDefense.penetrationEnabled", true);

    /**
     * Default false, which by its description floors positive mitigation at 0 rather than letting
     * penetration push it into vulnerability.
     */
    private static final CfgSpec.BooleanValue COMBAT_DEFENSE_PENETRATION_CAN_OVERPEN = BUILDER
            .comment("If false, penetration floors positive mitigation at 0 (no overpen into vulnerability).")
            .define("combatDefense.penetrationCanOverpen", false);

    // -------------------------------------------------
    // 伤害浮动乘区
    // -------------------------------------------------
    private static final CfgSpec.BooleanValue DAMAGE_VARIANCE_ENABLED = BUILDER
            .comment("是否启用伤害浮动乘区（每次命中在 ±spread 内均匀随机，破除固定出伤）")
            .define("damageVariance.enabled", true);

    /**
     * Bounded 0..1. At the default 0.10 a hit lands between 90% and 110%. At 1.0 the range would
     * be 0% to 200%, and 0.0 removes the variance even with the flag on.
     */
    private static final CfgSpec.DoubleValue DAMAGE_VARIANCE_SPREAD = BUILDER
            .comment("伤害浮动幅度：0.10 = 每次命中在 90%~110% 之间随机")
            .defineInRange("damageVariance.spread", 0.10, 0.0, 1.0);

    /**
     * The domain brain group: free expansions per day, then escalating gains up to a maximum,
     * daily recovery, and food heals.
     */
    private static final CfgSpec.BooleanValue DOMAIN_BRAIN_ENABLED = BUILDER
            .comment("Enable domain brain-damage soft limit (free daily expansions, then escalating damage).")
            .define("domainBrain.enabled", true);
    /**
     * Ranges from 1 to 1000, so the maximum can never be zero.
     */
    private static final CfgSpec.IntValue DOMAIN_BRAIN_MAX = BUILDER
            .comment("Max brain damage points.")
            .defineInRange("domainBrain.max", 100, 1, 1000);
    /**
     * Ranges from 0 to 100. At 0, every expansion counts as beyond the free quota, per the overage
     * descriptions.
     */
    private static final CfgSpec.IntValue DOMAIN_BRAIN_FREE_DAILY = BUILDER
            .comment("Daily free domain expansions that do not add brain damage.")
            .defineInRange("domainBrain.freeDailyExpansions", 3, 0, 100);
    private static final CfgSpec.IntValue DOMAIN_BRAIN_RECOVER_PER_DAY = BUILDER
            .comment("Brain damage recovered per Minecraft day passed.")
            .defineInRange("domainBrain.recoverPerDay", 20, 0, 1000);
    /**
     * A double, unlike the integer point entries around it, because it is an amount of damage
     * rather than brain points.
     */
    private static final CfgSpec.DoubleValue DOMAIN_BRAIN_FULL_ATTEMPT_DAMAGE = BUILDER
            .comment("Magic damage dealt when forcing domain at full brain damage.")
            .defineInRange("domainBrain.fullAttemptDamage", 6.0, 0.0, 1000.0);
    /**
     * The overage gains escalate 15, 25 and 40, then 50 for each later one. With the default free
     * quota of 3, the fourth through seventh expansions of one day add 15 + 25 + 40 + 50 = 130,
     * which is past the default maximum of 100.
     */
    private static final CfgSpec.IntValue DOMAIN_BRAIN_OVERAGE_1 = BUILDER
            .comment("Brain damage added on first expansion beyond free quota.")
            .defineInRange("domainBrain.overageGain1", 15, 0, 1000);
    private static final CfgSpec.IntValue DOMAIN_BRAIN_OVERAGE_2 = BUILDER
            .comment("Brain damage added on second expansion beyond free quota.")
            .defineInRange("domainBrain.overageGain2", 25, 0, 1000);
    private static final CfgSpec.IntValue DOMAIN_BRAIN_OVERAGE_3 = BUILDER
            .comment("Brain damage added on third expansion beyond free quota.")
            .defineInRange("domainBrain.overageGain3", 40, 0, 1000);
    /**
     * Applies to the fourth overage and every one after it.
     */
    private static final CfgSpec.IntValue DOMAIN_BRAIN_OVERAGE_REST = BUILDER
            .comment("Brain damage added on further expansions beyond free quota.")
            .defineInRange("domainBrain.overageGainRest", 50, 0, 1000);
    /**
     * Both food heals have a minimum of 1, so an item can never be configured to heal nothing.
     */
    private static final CfgSpec.IntValue DOMAIN_BRAIN_FOOD_HEAL_MINOR = BUILDER
            .comment("Brain damage healed by soothing candy.")
            .defineInRange("domainBrain.foodHealMinor", 15, 1, 1000);
    private static final CfgSpec.IntValue DOMAIN_BRAIN_FOOD_HEAL_MAJOR = BUILDER
            .comment("Brain damage healed by calming pill.")
            .defineInRange("domainBrain.foodHealMajor", 35, 1, 1000);

    /**
     * When enabled, per its description, expansion needs a full gauge, and brain damage lowers how
     * fast it fills.
     */
    private static final CfgSpec.BooleanValue DOMAIN_GAUGE_ENABLED = BUILDER
            .comment("Require a full domain gauge to expand. Charge via combat; brain damage reduces efficiency.")
            .define("domainGauge.enabled", true);
    private static final CfgSpec.IntValue DOMAIN_GAUGE_MAX = BUILDER
            .comment("Domain gauge maximum.")
            .defineInRange("domainGauge.max", 100, 1, 1000);
    private static final CfgSpec.DoubleValue DOMAIN_GAUGE_TECH_HIT_GAIN = BUILDER
            .comment("Base gauge gained per technique hit (before efficiency).")
            .defineInRange("domainGauge.techniqueHitGain", 3.0, 0.0, 1000.0);
    /**
     * Ranges from 0 to 200 ticks. At 0 every technique hit can charge, and the default 10 is half
     * a second.
     */
    private static final CfgSpec.IntValue DOMAIN_GAUGE_TECH_HIT_CD = BUILDER
            .comment("Cooldown ticks between technique-hit gauge charges.")
            .defineInRange("domainGauge.techniqueHitCooldownTicks", 10, 0, 200);
    /**
     * A Black Flash grants 20 by default against a gauge maximum of 100, so five of them reach
     * full before efficiency is applied.
     */
    private static final CfgSpec.DoubleValue DOMAIN_GAUGE_BLACK_FLASH_GAIN = BUILDER
            .comment("Base gauge gained on Black Flash.")
            .defineInRange("domainGauge.blackFlashGain", 20.0, 0.0, 1000.0);
    /**
     * Only the factors are configurable; the brain-damage steps 25, 50 and 75 are fixed in the key
     * names. The defaults fall 0.85, 0.65, 0.40, but each is bounded 0..1 on its own. For example,
     * a 20 gain at 60 brain damage becomes 20 × 0.65 = 13, per the descriptions.
     */
    private static final CfgSpec.DoubleValue DOMAIN_GAUGE_EFF_25 = BUILDER
            .comment("Charge efficiency when brain damage >= 25.")
            .defineInRange("domainGauge.efficiencyAt25", 0.85, 0.0, 1.0);
    private static final CfgSpec.DoubleValue DOMAIN_GAUGE_EFF_50 = BUILDER
            .comment("Charge efficiency when brain damage >= 50.")
            .defineInRange("domainGauge.efficiencyAt50", 0.65, 0.0, 1.0);
    private static final CfgSpec.DoubleValue DOMAIN_GAUGE_EFF_75 = BUILDER
            .comment("Charge efficiency when brain damage >= 75.")
            .defineInRange("domainGauge.efficiencyAt75", 0.40, 0.0, 1.0);

    /**
     * Per its description, the repair also needs the meltdown-repair common skill to be unlocked.
     */
    private static final CfgSpec.BooleanValue DOMAIN_MELTDOWN_REPAIR_ENABLED = BUILDER
            .comment("Allow Shift+G (requires unlocked meltdown-repair common skill) to clear Technique Meltdown at the cost of cursed energy + brain damage.")
            .define("domainMeltdownRepair.enabled", true);
    /**
     * Cursed energy cost from 0 to 100000. At 0 only the brain damage cost remains.
     */
    private static final CfgSpec.IntValue DOMAIN_MELTDOWN_REPAIR_COST = BUILDER
            .comment("Cursed energy cost to repair meltdown.")
            .defineInRange("domainMeltdownRepair.cost", 300, 0, 100000);
    /**
     * Repair gains escalate 20, 30 and 45, then 55 for every later repair that day, mirroring the
     * overage pattern above.
     */
    private static final CfgSpec.IntValue DOMAIN_MELTDOWN_REPAIR_GAIN_1 = BUILDER
            .comment("Brain damage from the 1st meltdown repair today.")
            .defineInRange("domainMeltdownRepair.gain1", 20, 0, 1000);
    private static final CfgSpec.IntValue DOMAIN_MELTDOWN_REPAIR_GAIN_2 = BUILDER
            .comment("Brain damage from the 2nd meltdown repair today.")
            .defineInRange("domainMeltdownRepair.gain2", 30, 0, 1000);
    private static final CfgSpec.IntValue DOMAIN_MELTDOWN_REPAIR_GAIN_3 = BUILDER
            .comment("Brain damage from the 3rd meltdown repair today.")
            .defineInRange("domainMeltdownRepair.gain3", 45, 0, 1000);
    private static final CfgSpec.IntValue DOMAIN_MELTDOWN_REPAIR_GAIN_REST = BUILDER
            .comment("Brain damage from the 4th+ meltdown repair today.")
            .defineInRange("domainMeltdownRepair.gainRest", 55, 0, 1000);
    /**
     * With the default threshold 75 and extra 10, a first repair of the day made at 80 brain
     * damage adds 20 + 10 = 30, per the descriptions.
     */
    private static final CfgSpec.IntValue DOMAIN_MELTDOWN_REPAIR_HIGH_BRAIN_THRESHOLD = BUILDER
            .comment("When current brain damage is at least this, add extra repair brain cost.")
            .defineInRange("domainMeltdownRepair.highBrainThreshold", 75, 0, 1000);
    private static final CfgSpec.IntValue DOMAIN_MELTDOWN_REPAIR_HIGH_BRAIN_EXTRA = BUILDER
            .comment("Extra brain damage when repairing while already at/above highBrainThreshold.")
            .defineInRange("domainMeltdownRepair.highBrainExtra", 10, 0, 1000);

    // -------------------------------------------------
    // 术式成长隐式数值（各术式独立配置）
    // -------------------------------------------------
    private static final CfgSpec.IntValue SKILL_COMBAT_BASELINE_GRADE = BUILDER
            .comment("技能数值成长基准咒术等级（1=四级，2=三级，依此类推）")
            .defineInRange("skillCombat.baselineGrade", 1, 1, 10);

    /**
     * Each skill below has a baseline and a per-rank pair. By the descriptions, 1.0 means 100% of
     * technique power, so the default 0.4 is 40%.
     */
    private static final CfgSpec.DoubleValue LIMITLESS_BLUE_DAMAGE_BASELINE = BUILDER
            .comment("苍：技能伤害倍率（1.0=100% 术式强度）")
            .defineInRange("skillCombat.limitlessBlue.damageBaseline", 0.4f, 0.0, 10000.0);
    private static final CfgSpec.DoubleValue LIMITLESS_BLUE_DAMAGE_PER_RANK = BUILDER
            .comment("苍：伤害倍率每升一级咒术等级的增量（强度面板开启时通常为 0）")
            .defineInRange("skillCombat.limitlessBlue.damagePerRank", 0.1f, 0.0, 10000.0);
    private static final CfgSpec.DoubleValue LIMITLESS_BLUE_PULL_RADIUS_BASELINE = BUILDER
            .comment("苍：吸附半径基准值（格）")
            .defineInRange("skillCombat.limitlessBlue.pullRadiusBaseline", 20.0, 0.0, 10000.0);
    /**
     * The radius grows by 1 block per rank from 20 by default, unlike the damage entries whose
     * per-rank steps are fractions.
     */
    private static final CfgSpec.DoubleValue LIMITLESS_BLUE_PULL_RADIUS_PER_RANK = BUILDER
            .comment("苍：吸附半径每升一级咒术等级的增量")
            .defineInRange("skillCombat.limitlessBlue.pullRadiusPerRank", 1.0, 0.0, 10000.0);
    private static final CfgSpec.DoubleValue LIMITLESS_BLUE_STRANGLE_DAMAGE_BASELINE = BUILDER
            .comment("苍之绞杀：每次伤害倍率（1.0=100% 术式强度）")
            .defineInRange("skillCombat.limitlessBlueStrangle.damageBaseline", 0.8f, 0.0, 10000.0);
    private static final CfgSpec.DoubleValue LIMITLESS_BLUE_STRANGLE_DAMAGE_PER_RANK = BUILDER
            .comment("苍之绞杀：伤害倍率每升一级咒术等级的增量（强度面板开启时通常为 0）")
            .defineInRange("skillCombat.limitlessBlueStrangle.damagePerRank", 0.1f, 0.0, 10000.0);

    /**
     * The scratch and dwell damages are separate pairs, so the flight pass and each collapse tick
     * scale independently.
     */
    private static final CfgSpec.DoubleValue LIMITLESS_DARK_STAR_SCRATCH_DAMAGE_BASELINE = BUILDER
            .comment("极之番——暗星：飞行擦伤倍率（1.0=100% 术式强度）")
            .defineInRange("skillCombat.limitlessDarkStar.scratchDamageBaseline", 0.4f, 0.0, 10000.0);
    private static final CfgSpec.DoubleValue LIMITLESS_DARK_STAR_SCRATCH_DAMAGE_PER_RANK = BUILDER
            .comment("极之番——暗星：飞行擦伤倍率每升一级咒术等级的增量（强度面板开启时通常为 0）")
            .defineInRange("skillCombat.limitlessDarkStar.scratchDamagePerRank", 0.05f, 0.0, 10000.0);
    private static final CfgSpec.DoubleValue LIMITLESS_DARK_STAR_DAMAGE_BASELINE = BUILDER
            .comment("极之番——暗星：驻留塌缩每跳伤害倍率（1.0=100% 术式强度）")
            .defineInRange("skillCombat.limitlessDarkStar.damageBaseline", 0.5, 0.0, 10000.0);
    private static final CfgSpec.DoubleValue LIMITLESS_DARK_STAR_DAMAGE_PER_RANK = BUILDER
            .comment("极之番——暗星：驻留伤害倍率每升一级咒术等级的增量（强度面板开启时通常为 0）")
            .defineInRange("skillCombat.limitlessDarkStar.damagePerRank", 0.08f, 0.0, 10000.0);
    /**
     * Explosion power defaults to 14 and gains 2 per rank. Knockback radius defaults to 18 with a
     * per-rank step of 0.
     */
    private static final CfgSpec.DoubleValue LIMITLESS_RED_EXPLOSION_POWER_BASELINE = BUILDER
            .comment("赫：爆炸威力基准值")
            .defineInRange("skillCombat.limitlessRed.explosionPowerBaseline", 14.0, 0.0, 10000.0);
    private static final CfgSpec.DoubleValue LIMITLESS_RED_EXPLOSION_POWER_PER_RANK = BUILDER
            .comment("赫：爆炸威力每升一级咒术等级的增量")
            .defineInRange("skillCombat.limitlessRed.explosionPowerPerRank", 2.0, 0.0, 10000.0);
    private static final CfgSpec.DoubleValue LIMITLESS_RED_KNOCKBACK_RADIUS_BASELINE = BUILDER
            .comment("赫：击飞范围基准值（格）")
            .defineInRange("skillCombat.limitlessRed.knockbackRadiusBaseline", 18.0, 0.0, 10000.0);
    private static final CfgSpec.DoubleValue LIMITLESS_RED_KNOCKBACK_RADIUS_PER_RANK = BUILDER
            .comment("赫：击飞范围每升一级咒术等级的增量")
            .defineInRange("skillCombat.limitlessRed.knockbackRadiusPerRank", 0.0, 0.0, 10000.0);
    /**
     * The only skill baseline here with a minimum of 1.0 instead of 0, so the flight distance is
     * at least one chunk.
     */
    private static final CfgSpec.DoubleValue LIMITLESS_REMOTE_MURASAKI_MAX_FLIGHT_CHUNKS_BASELINE = BUILDER
            .comment("超远程虚式茈：最大飞行距离基准值（区块数）")
            .defineInRange("skillCombat.limitlessRemoteMurasaki.maxFlightChunksBaseline", 64.0, 1.0, 10000.0);
    private static final CfgSpec.DoubleValue LIMITLESS_REMOTE_MURASAKI_MAX_FLIGHT_CHUNKS_PER_RANK = BUILDER
            .comment("超远程虚式茈：最大飞行距离每升一级咒术等级的增量（区块数）")
            .defineInRange("skillCombat.limitlessRemoteMurasaki.maxFlightChunksPerRank", 0.0, 0.0, 10000.0);

    private static final CfgSpec.DoubleValue SHRINE_KAI_DAMAGE_BASELINE = BUILDER
            .comment("解挥砍：伤害基准值")
            .defineInRange("skillCombat.shrineKai.damageBaseline", 0.5, 0.0, 10000.0);
    private static final CfgSpec.DoubleValue SHRINE_KAI_DAMAGE_PER_RANK = BUILDER
            .comment("解挥砍：伤害每升一级咒术等级的增量")
            .defineInRange("skillCombat.shrineKai.damagePerRank", 0.1f, 0.0, 10000.0);
    private static final CfgSpec.DoubleValue SHRINE_KAI_FLYOBJ_DAMAGE_BASELINE = BUILDER
            .comment("解切割：伤害基准值")
            .defineInRange("skillCombat.shrineKaiFlyobj.damageBaseline", 0.5, 0.0, 10000.0);
    private static final CfgSpec.DoubleValue SHRINE_KAI_FLYOBJ_DAMAGE_PER_RANK = BUILDER
            .comment("解切割：伤害每升一级咒术等级的增量")
            .defineInRange("skillCombat.shrineKaiFlyobj.damagePerRank", 0.1f, 0.0, 10000.0);
    private static final CfgSpec.DoubleValue SHRINE_HACHI_DAMAGE_BASELINE = BUILDER
            .comment("捌：伤害基准值")
            .defineInRange("skillCombat.shrineHachi.damageBaseline", 0.25, 0.0, 10000.0);
    private static final CfgSpec.DoubleValue SHRINE_HACHI_DAMAGE_PER_RANK = BUILDER
            .comment("捌：伤害每升一级咒术等级的增量")
            .defineInRange("skillCombat.shrineHachi.damagePerRank", 0.1f, 0.0, 10000.0);
    /**
     * The domain slash pair defaults to a per-rank step (0.25) larger than its baseline (0.15).
     * The power slash pair doubles both, to 0.3 and 0.5.
     */
    private static final CfgSpec.DoubleValue SHRINE_DOMAIN_SLASH_DAMAGE_BASELINE = BUILDER
            .comment("伏魔神龛：斩击伤害基准值")
            .defineInRange("skillCombat.shrineDomain.slashDamageBaseline", 0.15f, 0.0, 10000.0);
    private static final CfgSpec.DoubleValue SHRINE_DOMAIN_SLASH_DAMAGE_PER_RANK = BUILDER
            .comment("伏魔神龛：斩击伤害每升一级咒术等级的增量")
            .defineInRange("skillCombat.shrineDomain.slashDamagePerRank", 0.25, 0.0, 10000.0);
    private static final CfgSpec.DoubleValue SHRINE_DOMAIN_POWER_SLASH_DAMAGE_BASELINE = BUILDER
            .comment("伏魔神龛：强力斩击伤害基准值")
            .defineInRange("skillCombat.shrineDomain.powerSlashDamageBaseline", 0.3f, 0.0, 10000.0);
    private static final CfgSpec.DoubleValue SHRINE_DOMAIN_POWER_SLASH_DAMAGE_PER_RANK = BUILDER
            .comment("伏魔神龛：强力斩击伤害每升一级咒术等级的增量")
            .defineInRange("skillCombat.shrineDomain.powerSlashDamagePerRank", 0.5, 0.0, 10000.0);

    /**
     * Built only after every entry above is registered, so the spec sees all keys. It is
     * package-private and used by the static block, the override methods and the export.
     */
    static final CfgSpec SPEC = BUILDER.build();

    // 实际读取的值，由 loadDefaults() 从 SPEC 同步。
    public static boolean logDirtBlock;
    /**
     * The mirror fields are plain statics written by loadDefaults. Before the static block
     * finishes they hold Java defaults, but any read of a non-final static field here first
     * triggers class initialisation, which runs that block.
     */
    public static int magicNumber;
    public static String magicNumberIntroduction;
    /**
     * The resolved item set. Duplicate names in the list collapse into one element.
     */
    public static Set<Item> items;

    public static double blackFlashBaseChance;
    public static double blackFlashComboBonusPerHit;
    public static double blackFlashKillBonus;
    public static double blackFlashLowHpThreshold;
    public static double blackFlashLowHpBonus;
    public static double blackFlashDodgeBonus;
    public static double blackFlashTargetLowHpThreshold;
    public static double blackFlashTargetLowHpBonus;
    public static double blackFlashDamageMultiplier;
    public static int blackFlashComboWindowTicks;
    public static int blackFlashKillWindowTicks;
    public static int blackFlashDodgeWindowTicks;
    public static int blackFlashTriggerCooldownTicks;
    public static int blackFlashZoneMinCombo;
    public static int blackFlashZoneDurationTicks;
    public static double blackFlashZoneBonusI;
    public static double blackFlashZoneBonusII;
    public static double blackFlashZoneBonusIII;
    public static double blackFlashZoneAttackBonus;
    public static double blackFlashZoneDefenseBonus;

    /**
     * These four have initialisers, but those run before the static block, which then reassigns
     * them from the spec. The effective values therefore always come from the spec.
     */
    public static int killExpRadius = 32;
    public static double killExpLastHitRatio = 0.6;
    public static double killExpNearbyRatio = 0.4;
    public static int killExpMaxFromMob = 20;

    /**
     * Mirrors for the per-skill baseline/per-rank entries, copied in the same order they are
     * declared above.
     */
    public static int skillCombatBaselineGrade;
    public static double limitlessBlueDamageBaseline;
    public static double limitlessBlueDamagePerRank;
    public static double limitlessBluePullRadiusBaseline;
    public static double limitlessBluePullRadiusPerRank;
    public static double limitlessBlueStrangleDamageBaseline;
    public static double limitlessBlueStrangleDamagePerRank;
    public static double limitlessDarkStarScratchDamageBaseline;
    public static double limitlessDarkStarScratchDamagePerRank;
    public static double limitlessDarkStarDamageBaseline;
    public static double limitlessDarkStarDamagePerRank;
    public static double limitlessRedExplosionPowerBaseline;
    public static double limitlessRedExplosionPowerPerRank;
    public static double limitlessRedKnockbackRadiusBaseline;
    public static double limitlessRedKnockbackRadiusPerRank;
    public static double limitlessRemoteMurasakiMaxFlightChunksBaseline;
    public static double limitlessRemoteMurasakiMaxFlightChunksPerRank;
    public static double shrineKaiDamageBaseline;
    public static double shrineKaiDamagePerRank;
    public static double shrineKaiFlyobjDamageBaseline;
    public static double shrineKaiFlyobjDamagePerRank;
    public static double shrineHachiDamageBaseline;
    public static double shrineHachiDamagePerRank;
    public static double shrineDomainSlashDamageBaseline;
    public static double shrineDomainSlashDamagePerRank;
    public static double shrineDomainPowerSlashDamageBaseline;
    public static double shrineDomainPowerSlashDamagePerRank;

    /**
     * Combat power and quality mirrors; the two integer entries stay int here to match their
     * IntValue source.
     */
    public static boolean combatPowerScalingEnabled;
    public static double combatPowerBase;
    public static double combatPowerPerRank;
    public static double combatPowerTechniqueBaseline;
    public static double combatPowerPhysicalBaseline;
    public static double combatPowerHeavenlyPhysicalMultiplier;
    public static double combatPowerReverseTechniqueBonus;
    public static double combatPowerIntelPerLevel;
    public static int combatPowerIntelSoftCap;
    public static double combatPowerIntelSoftScale;
    public static int seQualityAllowance;
    public static int seOverloadPowerPenaltyPerPoint;

    public static boolean combatDefenseEnabled;
    public static double combatDefenseArmorFactorPerPoint;
    public static double combatDefenseArmorMaxReduction;
    public static double combatDefensePhysicalResistanceCap;
    public static double combatDefenseTechniqueResistanceCap;
    public static double combatDefenseDefenseReductionCap;
    public static boolean combatDefensePenetrationEnabled;
    public static boolean combatDefensePenetrationCanOverpen;

    public static boolean damageVarianceEnabled;
    public static double damageVarianceSpread;

    public static boolean domainBrainEnabled;
    public static int domainBrainMax;
    public static int domainBrainFreeDailyExpansions;
    public static int domainBrainRecoverPerDay;
    public static double domainBrainFullAttemptDamage;
    public static int domainBrainOverageGain1;
    public static int domainBrainOverageGain2;
    public static int domainBrainOverageGain3;
    public static int domainBrainOverageGainRest;
    public static int domainBrainFoodHealMinor;
    public static int domainBrainFoodHealMajor;

    public static boolean domainGaugeEnabled;
    public static int domainGaugeMax;
    public static double domainGaugeTechniqueHitGain;
    public static int domainGaugeTechniqueHitCooldownTicks;
    public static double domainGaugeBlackFlashGain;
    public static double domainGaugeEfficiency25;
    public static double domainGaugeEfficiency50;
    public static double domainGaugeEfficiency75;

    public static boolean domainMeltdownRepairEnabled;
    public static int domainMeltdownRepairCost;
    public static int domainMeltdownRepairGain1;
    public static int domainMeltdownRepairGain2;
    public static int domainMeltdownRepairGain3;
    public static int domainMeltdownRepairGainRest;
    public static int domainMeltdownRepairHighBrainThreshold;
    public static int domainMeltdownRepairHighBrainExtra;

    // 类加载时先套用本地配置文件，再同步到上面的字段
    static
    {
        // Applies the local file layer to the spec before any field is copied. This way the first
        // copy reflects the file and not only the builder defaults.
        ConfigFileLayer.apply(SPEC);
        // Must run after SPEC exists. Its place after every field declaration ensures it also
        // overwrites the killExp initialisers.
        loadDefaults();
    }

    /**
     * Serves as the element check for the items list. A non-String element fails the instanceof
     * test before the registry is touched. A string is turned into a key by
     * ResourceLocation.m_135820_ and passes only if the Forge item registry contains that key.
     */
    private static boolean validateItemName(final Object obj)
    {
        return obj instanceof final String itemName && ForgeRegistries.ITEMS.containsKey(ResourceLocation.m_135820_(itemName));
    }

    /**
     * Copies each spec entry's current value into its mirror field, then hands over to the skill
     * combat registry. It runs from the static block and again after every server override or
     * local reload, so the mirrors are re-read from the spec every time the spec changes through
     * this class.
     */
    static void loadDefaults()
    {
        logDirtBlock = LOG_DIRT_BLOCK.get();
        magicNumber = MAGIC_NUMBER.get();
        magicNumberIntroduction = MAGIC_NUMBER_INTRODUCTION.get();

        // Builds a new set on every call instead of changing the old one. A reference taken
        // earlier keeps the previous contents.
        items = ITEM_STRINGS.get().stream()
                .map(itemName -> ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(itemName)))
                .collect(Collectors.toSet());

        // The black flash mirrors, copied in the same order the entries are declared.
        blackFlashBaseChance = BLACK_FLASH_BASE_CHANCE.get();
        blackFlashComboBonusPerHit = BLACK_FLASH_COMBO_BONUS_PER_HIT.get();
        blackFlashKillBonus = BLACK_FLASH_KILL_BONUS.get();
        blackFlashLowHpThreshold = BLACK_FLASH_LOW_HP_THRESHOLD.get();
        blackFlashLowHpBonus = BLACK_FLASH_LOW_HP_BONUS.get();
        blackFlashDodgeBonus = BLACK_FLASH_DODGE_BONUS.get();
        blackFlashTargetLowHpThreshold = BLACK_FLASH_TARGET_LOW_HP_THRESHOLD.get();
        blackFlashTargetLowHpBonus = BLACK_FLASH_TARGET_LOW_HP_BONUS.get();
        blackFlashDamageMultiplier = BLACK_FLASH_DAMAGE_MULTIPLIER.get();
        blackFlashComboWindowTicks = BLACK_FLASH_COMBO_WINDOW_TICKS.get();
        blackFlashKillWindowTicks = BLACK_FLASH_KILL_WINDOW_TICKS.get();
        blackFlashDodgeWindowTicks = BLACK_FLASH_DODGE_WINDOW_TICKS.get();
        blackFlashTriggerCooldownTicks = BLACK_FLASH_TRIGGER_COOLDOWN_TICKS.get();
        blackFlashZoneMinCombo = BLACK_FLASH_ZONE_MIN_COMBO.get();
        blackFlashZoneDurationTicks = BLACK_FLASH_ZONE_DURATION_TICKS.get();
        blackFlashZoneBonusI = BLACK_FLASH_ZONE_BONUS_I.get();
        blackFlashZoneBonusII = BLACK_FLASH_ZONE_BONUS_II.get();
        blackFlashZoneBonusIII = BLACK_FLASH_ZONE_BONUS_III.get();
        blackFlashZoneAttackBonus = BLACK_FLASH_ZONE_ATTACK_BONUS.get();
        blackFlashZoneDefenseBonus = BLACK_FLASH_ZONE_DEFENSE_BONUS.get();

        // These assignments replace the field initialiser values with whatever the spec now holds.
        killExpRadius = KILL_EXP_RADIUS.get();
        killExpLastHitRatio = KILL_EXP_LAST_HIT_RATIO.get();
        killExpNearbyRatio = KILL_EXP_NEARBY_RATIO.get();
        killExpMaxFromMob = KILL_EXP_MAX_FROM_MOB.get();

        // The baseline grade is copied before the per-skill pairs, though none of these
        // assignments depend on each other.
        skillCombatBaselineGrade = SKILL_COMBAT_BASELINE_GRADE.get();
        limitlessBlueDamageBaseline = LIMITLESS_BLUE_DAMAGE_BASELINE.get();
        limitlessBlueDamagePerRank = LIMITLESS_BLUE_DAMAGE_PER_RANK.get();
        limitlessBluePullRadiusBaseline = LIMITLESS_BLUE_PULL_RADIUS_BASELINE.get();
        limitlessBluePullRadiusPerRank = LIMITLESS_BLUE_PULL_RADIUS_PER_RANK.get();
        limitlessBlueStrangleDamageBaseline = LIMITLESS_BLUE_STRANGLE_DAMAGE_BASELINE.get();
        limitlessBlueStrangleDamagePerRank = LIMITLESS_BLUE_STRANGLE_DAMAGE_PER_RANK.get();
        limitlessDarkStarScratchDamageBaseline = LIMITLESS_DARK_STAR_SCRATCH_DAMAGE_BASELINE.get();
        limitlessDarkStarScratchDamagePerRank = LIMITLESS_DARK_STAR_SCRATCH_DAMAGE_PER_RANK.get();
        limitlessDarkStarDamageBaseline = LIMITLESS_DARK_STAR_DAMAGE_BASELINE.get();
        limitlessDarkStarDamagePerRank = LIMITLESS_DARK_STAR_DAMAGE_PER_RANK.get();
        limitlessRedExplosionPowerBaseline = LIMITLESS_RED_EXPLOSION_POWER_BASELINE.get();
        limitlessRedExplosionPowerPerRank = LIMITLESS_RED_EXPLOSION_POWER_PER_RANK.get();
        limitlessRedKnockbackRadiusBaseline = LIMITLESS_RED_KNOCKBACK_RADIUS_BASELINE.get();
        limitlessRedKnockbackRadiusPerRank = LIMITLESS_RED_KNOCKBACK_RADIUS_PER_RANK.get();
        limitlessRemoteMurasakiMaxFlightChunksBaseline = LIMITLESS_REMOTE_MURASAKI_MAX_FLIGHT_CHUNKS_BASELINE.get();
        limitlessRemoteMurasakiMaxFlightChunksPerRank = LIMITLESS_REMOTE_MURASAKI_MAX_FLIGHT_CHUNKS_PER_RANK.get();
        shrineKaiDamageBaseline = SHRINE_KAI_DAMAGE_BASELINE.get();
        shrineKaiDamagePerRank = SHRINE_KAI_DAMAGE_PER_RANK.get();
        shrineKaiFlyobjDamageBaseline = SHRINE_KAI_FLYOBJ_DAMAGE_BASELINE.get();
        shrineKaiFlyobjDamagePerRank = SHRINE_KAI_FLYOBJ_DAMAGE_PER_RANK.get();
        shrineHachiDamageBaseline = SHRINE_HACHI_DAMAGE_BASELINE.get();
        shrineHachiDamagePerRank = SHRINE_HACHI_DAMAGE_PER_RANK.get();
        shrineDomainSlashDamageBaseline = SHRINE_DOMAIN_SLASH_DAMAGE_BASELINE.get();
        shrineDomainSlashDamagePerRank = SHRINE_DOMAIN_SLASH_DAMAGE_PER_RANK.get();
        shrineDomainPowerSlashDamageBaseline = SHRINE_DOMAIN_POWER_SLASH_DAMAGE_BASELINE.get();
        shrineDomainPowerSlashDamagePerRank = SHRINE_DOMAIN_POWER_SLASH_DAMAGE_PER_RANK.get();

        // Combat power and quality settings.
        combatPowerScalingEnabled = COMBAT_POWER_SCALING_ENABLED.get();
        combatPowerBase = COMBAT_POWER_BASE.get();
        combatPowerPerRank = COMBAT_POWER_PER_RANK.get();
        combatPowerTechniqueBaseline = COMBAT_POWER_TECHNIQUE_BASELINE.get();
        combatPowerPhysicalBaseline = COMBAT_POWER_PHYSICAL_BASELINE.get();
        combatPowerHeavenlyPhysicalMultiplier = COMBAT_POWER_HEAVENLY_MULTIPLIER.get();
        combatPowerReverseTechniqueBonus = COMBAT_POWER_REVERSE_TECHNIQUE_BONUS.get();
        combatPowerIntelPerLevel = COMBAT_POWER_INTEL_PER_LEVEL.get();
        combatPowerIntelSoftCap = COMBAT_POWER_INTEL_SOFT_CAP.get();
        combatPowerIntelSoftScale = COMBAT_POWER_INTEL_SOFT_SCALE.get();
        seQualityAllowance = SE_QUALITY_ALLOWANCE.get();
        seOverloadPowerPenaltyPerPoint = SE_OVERLOAD_POWER_PENALTY_PER_POINT.get();

        // Defense caps; the names shift here, so the armor cap entry feeds
        // combatDefenseArmorMaxReduction and the total cap feeds combatDefenseDefenseReductionCap.
        combatDefenseEnabled = COMBAT_DEFENSE_ENABLED.get();
        combatDefenseArmorFactorPerPoint = COMBAT_DEFENSE_ARMOR_FACTOR.get();
        combatDefenseArmorMaxReduction = COMBAT_DEFENSE_ARMOR_CAP.get();
        combatDefensePhysicalResistanceCap = COMBAT_DEFENSE_PHYSICAL_RESIST_CAP.get();
        combatDefenseTechniqueResistanceCap = COMBAT_DEFENSE_TECHNIQUE_RESIST_CAP.get();
        combatDefenseDefenseReductionCap = COMBAT_DEFENSE_TOTAL_CAP.get();
        combatDefensePenetrationEnabled = COMBAT_DEFENSE_PENETRATION_ENABLED.get();
        combatDefensePenetrationCanOverpen = COMBAT_DEFENSE_PENETRATION_CAN_OVERPEN.get();

        damageVarianceEnabled = DAMAGE_VARIANCE_ENABLED.get();
        damageVarianceSpread = DAMAGE_VARIANCE_SPREAD.get();

        // Domain brain, gauge and meltdown repair settings follow, matching the order of their
        // entry declarations.
        domainBrainEnabled = DOMAIN_BRAIN_ENABLED.get();
        domainBrainMax = DOMAIN_BRAIN_MAX.get();
        domainBrainFreeDailyExpansions = DOMAIN_BRAIN_FREE_DAILY.get();
        domainBrainRecoverPerDay = DOMAIN_BRAIN_RECOVER_PER_DAY.get();
        domainBrainFullAttemptDamage = DOMAIN_BRAIN_FULL_ATTEMPT_DAMAGE.get();
        domainBrainOverageGain1 = DOMAIN_BRAIN_OVERAGE_1.get();
        domainBrainOverageGain2 = DOMAIN_BRAIN_OVERAGE_2.get();
        domainBrainOverageGain3 = DOMAIN_BRAIN_OVERAGE_3.get();
        domainBrainOverageGainRest = DOMAIN_BRAIN_OVERAGE_REST.get();
        domainBrainFoodHealMinor = DOMAIN_BRAIN_FOOD_HEAL_MINOR.get();
        domainBrainFoodHealMajor = DOMAIN_BRAIN_FOOD_HEAL_MAJOR.get();

        domainGaugeEnabled = DOMAIN_GAUGE_ENABLED.get();
        domainGaugeMax = DOMAIN_GAUGE_MAX.get();
        domainGaugeTechniqueHitGain = DOMAIN_GAUGE_TECH_HIT_GAIN.get();
        domainGaugeTechniqueHitCooldownTicks = DOMAIN_GAUGE_TECH_HIT_CD.get();
        domainGaugeBlackFlashGain = DOMAIN_GAUGE_BLACK_FLASH_GAIN.get();
        domainGaugeEfficiency25 = DOMAIN_GAUGE_EFF_25.get();
        domainGaugeEfficiency50 = DOMAIN_GAUGE_EFF_50.get();
        domainGaugeEfficiency75 = DOMAIN_GAUGE_EFF_75.get();

        domainMeltdownRepairEnabled = DOMAIN_MELTDOWN_REPAIR_ENABLED.get();
        domainMeltdownRepairCost = DOMAIN_MELTDOWN_REPAIR_COST.get();
        domainMeltdownRepairGain1 = DOMAIN_MELTDOWN_REPAIR_GAIN_1.get();
        domainMeltdownRepairGain2 = DOMAIN_MELTDOWN_REPAIR_GAIN_2.get();
        domainMeltdownRepairGain3 = DOMAIN_MELTDOWN_REPAIR_GAIN_3.get();
        domainMeltdownRepairGainRest = DOMAIN_MELTDOWN_REPAIR_GAIN_REST.get();
        domainMeltdownRepairHighBrainThreshold = DOMAIN_MELTDOWN_REPAIR_HIGH_BRAIN_THRESHOLD.get();
        domainMeltdownRepairHighBrainExtra = DOMAIN_MELTDOWN_REPAIR_HIGH_BRAIN_EXTRA.get();

        // Called last, after every mirror is assigned, so anything it reads from Config already
        // holds the new values.
        SkillCombatConfigRegistry.reloadFromSpecDefaults();
    }

    /** 导出当前配置里可下发的字段（键→字符串）。 */
    public static Map<String, String> exportServerOverrides()
    {
        // Delegates entirely to the spec. Which keys count as overridable is decided there, and
        // the values leave as strings, the same shape applyServerOverrides accepts.
        return SPEC.exportOverridable();
    }

    /**
     * 把服务端下发的数值套到配置上。
     * 先将可下发字段重置为默认值，再套用下发的数值。
     */
    public static void applyServerOverrides(final Map<String, String> values)
    {
        // A null or empty map returns before the reset. The current values, whether local or from
        // an earlier override, stay in place.
        if (values == null || values.isEmpty()) {
            return;
        }
        try {
            // Resets first so that keys missing from this map fall back to defaults instead of
            // keeping values from a previous override.
            SPEC.resetOverridableToDefaults();
            // The returned report is used only for the summary in the log line below.
            final CfgSpec.Report report = SPEC.apply(values);
            // The mirrors are re-synced only after both the reset and the apply have returned
            // without throwing.
            loadDefaults();
            LOGGER.info("[配置] 已改用服务端下发的数值 —— {}", report.summary());
        } catch (final Throwable t) {
            // Catches Throwable, errors included. If the reset or apply throws, loadDefaults is
            // skipped, and the mirror fields keep what they held before this call even if the spec
            // was partly changed.
            LOGGER.warn("[配置] 套用服务端数值失败，继续使用本地值", t);
        }
    }

    /** 恢复本地配置文件中的值。 */
    public static void reloadFromLocalFile()
    {
        try {
            // Re-applies the local file layer to the spec; the mirrors update only if this returns
            // without throwing.
            ConfigFileLayer.apply(SPEC);
            loadDefaults();
            LOGGER.info("[配置] 已断开连接，恢复本地 settings.toml 的值。");
        } catch (final Throwable t) {
            // On failure the mirrors keep their prior values, which may still be the ones a server
            // sent.
            LOGGER.warn("[配置] 恢复本地数值失败", t);
        }
    }
}
