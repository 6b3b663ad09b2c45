/*
 * Turns a player's cursed-grade rank, or heavenly-restriction state, into attribute modifiers,
 * status effects and sprint behaviour. applyAll is the full refresh: it switches between the
 * normal and heavenly modifier sets, lets the strengthen-technique and innate-talent code layer
 * theirs on, rescales current health against the old maximum, then syncs combat data to the
 * client. updateSprintSpeedBonus rebuilds sprint speed on every call and keeps burst state in the
 * player's persistent data, so a burst starts only once per sprint. Every modifier uses a fixed
 * UUID, so re-applying replaces it rather than stacking.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * 咒力等级 → 属性加成.
 *
 * <h3>属性总览</h3>
 * <ul>
 *   <li><b>最大能量</b>：按阶追加的能量上限加成。</li>
 *   <li><b>生命最大值</b>：基础 20 + 按阶加成；天与咒缚使用专属加成。</li>
 *   <li><b>攻击力</b>：固定 +1 基础加成。</li>
 *   <li><b>冲刺速度</b>：仅在实际主动冲刺时按阶生效，非冲刺态不算移速。</li>
 * </ul>
 *
 * @see PlayerCursedGradeData
 */
public final class CursedGradeBonuses {

    private CursedGradeBonuses() {}

    // ── 能量加成 ──

    private static final int[] MAX_ENERGY_BONUS = {0, 200, 500, 1000, 1999, 2999};

    // ── 生命加成 ──
    public static final double BASE_MAX_HEALTH = 20.0D;
    /**
     * Indexed by rank 0 to 5; with BASE_MAX_HEALTH added the totals come to 20, 300, 1200, 5000,
     * 20000 and 60000.
     */
    private static final double[] HEALTH_BONUS_BY_RANK = {
            0.0D,
            280.0D,
            1180.0D,
            4980.0D,
            19980.0D,
            59980.0D
    };

    // ── 移速 / 攻击加成 ──

    /**
     * 冲刺时每级额外移动速度。
     */
    private static final double SPRINT_SPEED_PER_RANK = 0.026D;

    /** 基础攻击力加成 */
    private static final double ATTACK_BASE_BONUS = 1.0D;

    // ── 天与咒缚肉体专属 ──

    /** 天与专属冲刺移速 */
    private static final double HEAVENLY_SPRINT_SPEED_BONUS = 0.24D;
    /** 天与专属冲刺爆发移速（高于常驻项，仅限前 20 tick） */
    private static final double HEAVENLY_SPRINT_BURST_BONUS = 0.85D;
    /** 天与专属爆发持续 tick（约 1 秒） */
    private static final int HEAVENLY_SPRINT_BURST_TICKS = 20;
    /**
     * 天与专属纯肉体生命值加成。
     */
    private static final double HEAVENLY_HEALTH_BONUS = 47980.0D;
    /** 天与专属护甲 */
    private static final double HEAVENLY_ARMOR_BONUS = 30.0D;

    // ── 能量上限 ──

    public static int getMaxEnergyBonus(int rank) {
        // Ranks outside 0..5, negatives included, give no bonus instead of throwing; for example
        // rank 3 gives 1000 and rank 6 gives 0.
        if (rank < 0 || rank >= MAX_ENERGY_BONUS.length) return 0;
        return MAX_ENERGY_BONUS[rank];
    }

    // ── 生命加成 ──

    public static double getHealthBonusForRank(int rank) {
        // Same bounds guard as the energy table: rank 4 gives 19980 and rank 9 gives 0.
        if (rank < 0 || rank >= HEALTH_BONUS_BY_RANK.length) return 0.0D;
        return HEALTH_BONUS_BY_RANK[rank];
    }

    /**
     * 面板 / 逻辑用的生命加成（已考虑纯肉体 {@link PlayerCursedEnergyData#isHeavenlyRestricted} 天与专表）。
     */
    public static double getEffectiveHealthBonus(Player player) {
        // Heavenly restriction overrides rank entirely: a restricted player gets 47980 (48000 with
        // the base 20) whatever their grade.
        if (PlayerCursedEnergyData.isHeavenlyRestricted(player)) {
            return HEAVENLY_HEALTH_BONUS;
        }
        return getHealthBonusForRank(PlayerCursedGradeData.getRank(player));
    }

    /**
     * Both branches of applyAll take health from here, so the applied modifier matches what
     * getEffectiveHealthBonus reports to the panel.
     */
    private static double resolveHealthBonus(ServerPlayer player) {
        return getEffectiveHealthBonus(player);
    }

    // ── 属性应用（统一调用入口）──

    /**
     * 自然回复间隔 tick：每阶减少 2 tick，最低 10 tick。
     */
    public static int getRegenIntervalTicks(int rank) {
        // Example: rank 3 gives 20 - 6 = 14 ticks, and from rank 5 the result sits at the floor of
        // 10. A negative rank would push the interval above 20.
        return Math.max(10, 20 - rank * 2);
    }

    /**
     * The normal and heavenly sets use separate UUIDs, so either set can be removed without
     * touching the other.
     */
    private static final java.util.UUID SPEED_UUID =
            java.util.UUID.fromString("6b2c9a01-0002-4000-8000-000000000002");
    private static final java.util.UUID HEALTH_UUID =
            java.util.UUID.fromString("6b2c9a01-0003-4000-8000-000000000003");
    private static final java.util.UUID ARMOR_UUID =
            java.util.UUID.fromString("6b2c9a01-0004-4000-8000-000000000004");
    private static final java.util.UUID ATTACK_BASE_UUID =
            java.util.UUID.fromString("6b2c9a01-0005-4000-8000-000000000005");
    private static final java.util.UUID HEAVENLY_SPEED_UUID =
            java.util.UUID.fromString("6b2c9a01-1002-4000-8000-000000000002");
    private static final java.util.UUID HEAVENLY_BURST_SPEED_UUID =
            java.util.UUID.fromString("6b2c9a01-1005-4000-8000-000000000005");
    private static final java.util.UUID HEAVENLY_HEALTH_UUID =
            java.util.UUID.fromString("6b2c9a01-1003-4000-8000-000000000003");
    private static final java.util.UUID HEAVENLY_ARMOR_UUID =
            java.util.UUID.fromString("6b2c9a01-1004-4000-8000-000000000004");
    private static final java.util.UUID HEAVENLY_KNOCKBACK_RESISTANCE_UUID =
            java.util.UUID.fromString("6b2c9a01-1006-4000-8000-000000000006");
    /**
     * Persistent-data keys that carry burst state between calls: whether the player was sprinting
     * on the previous call, how many burst calls remain, and where the burst began.
     */
    private static final String TAG_HEAVENLY_WAS_SPRINTING = "jujutsukaisenzone_heavenly_was_sprinting";
    private static final String TAG_HEAVENLY_BURST_REMAINING = "jujutsukaisenzone_heavenly_burst_remaining";
    private static final String TAG_HEAVENLY_BURST_ORIGIN_X = "jujutsukaisenzone_heavenly_burst_origin_x";
    private static final String TAG_HEAVENLY_BURST_ORIGIN_Y = "jujutsukaisenzone_heavenly_burst_origin_y";
    private static final String TAG_HEAVENLY_BURST_ORIGIN_Z = "jujutsukaisenzone_heavenly_burst_origin_z";

    public static void applyAll(ServerPlayer player) {
        // Read before any modifier changes so the final health rescale can compare against the
        // previous maximum.
        float oldMax = player.m_21233_();
        float oldHealth = player.m_21223_();
        if (PlayerCursedEnergyData.isHeavenlyRestricted(player)) {
            // Removes grade health and armor so they do not add onto the heavenly values; sprint
            // modifiers are dropped too and only updateSprintSpeedBonus puts them back.
            clearNormalModifiers(player);
            clearSprintSpeedModifier(player);
            applyAttribute(player, Attributes.f_22281_, ATTACK_BASE_UUID,
                    "jjkz_attack_base", ATTACK_BASE_BONUS, AttributeModifier.Operation.ADDITION);
            applyAttribute(player, Attributes.f_22276_, HEAVENLY_HEALTH_UUID,
                    "jjkz_heavenly_health", resolveHealthBonus(player), AttributeModifier.Operation.ADDITION);
            applyAttribute(player, Attributes.f_22284_, HEAVENLY_ARMOR_UUID,
                    "jjkz_heavenly_armor", HEAVENLY_ARMOR_BONUS, AttributeModifier.Operation.ADDITION);
            // Flat 1.0 added under the knockback-resistance UUID; it is removed again only when
            // the player leaves heavenly restriction.
            applyAttribute(player, Attributes.f_22278_, HEAVENLY_KNOCKBACK_RESISTANCE_UUID,
                    "jjkz_heavenly_knockback_resistance", 1.0D, AttributeModifier.Operation.ADDITION);
        } else {
            // Mirror of the heavenly branch: drop heavenly health, armor and knockback modifiers
            // before the grade ones are applied.
            clearHeavenlyModifiers(player);
            int rank = PlayerCursedGradeData.getRank(player);
            applyAttribute(player, Attributes.f_22281_, ATTACK_BASE_UUID,
                    "jjkz_attack_base", ATTACK_BASE_BONUS, AttributeModifier.Operation.ADDITION);
            clearSprintSpeedModifier(player);
            applyAttribute(player, Attributes.f_22276_, HEALTH_UUID,
                    "jjkz_grade_health", resolveHealthBonus(player), AttributeModifier.Operation.ADDITION);
            // Armor grows 4 per rank, so rank 5 gives 20; at rank 0 the amount is zero and
            // applyAttribute only removes the old modifier.
            applyAttribute(player, Attributes.f_22284_, ARMOR_UUID,
                    "jjkz_grade_armor", 4.0D * rank, AttributeModifier.Operation.ADDITION);
        }
        // Runs after this class's modifiers are in place and before the rescale, so any max-health
        // change these calls make is also covered by the rescale.
        StrengthenTechniqueBonuses.applyActiveModifiers(player);
        InnateTalentData.refreshModifiers(player);
        PlayerHealthData.scaleHealthAfterMaxChange(player, oldMax, oldHealth);
        // 本轮末统一推送战斗面板数据。
        PlayerCombatPowerData.syncToClient(player);
    }

    /**
     * 更新疾跑速度：仅“实际冲刺”时按等级加成；非冲刺态不参与移速结算。
     */
    public static void updateSprintSpeedBonus(ServerPlayer player) {
        AttributeInstance as = player.m_21051_(Attributes.f_22279_);
        if (as == null) return;
        // All three sprint modifiers are removed on every call, so the bonus is rebuilt from
        // scratch and nothing lingers once sprinting stops or the restriction state changes.
        as.m_22120_(SPEED_UUID);
        as.m_22120_(HEAVENLY_SPEED_UUID);
        as.m_22120_(HEAVENLY_BURST_SPEED_UUID);
        boolean sprinting = player.m_20142_();
        if (!sprinting) {
            // Clearing the flag is what lets the next sprint start count as new and try another
            // burst.
            player.getPersistentData().m_128379_(TAG_HEAVENLY_WAS_SPRINTING, false);
            return;
        }
        if (PlayerCursedEnergyData.isHeavenlyRestricted(player)) {
            boolean wasSprinting = player.getPersistentData().m_128471_(TAG_HEAVENLY_WAS_SPRINTING);
            int burstRemaining = player.getPersistentData().m_128451_(TAG_HEAVENLY_BURST_REMAINING);
            // Only the first sprinting call after a non-sprinting one can start a burst.
            if (!wasSprinting) {
                // If the stamina cost cannot be paid, the sprint is still marked as started, so
                // there is no retry until the player stops sprinting; this call also skips the
                // base heavenly speed, which returns on the next call.
                if (!EpicFightCompat.tryConsumeHeavenlyBurstStamina(player)) {
                    player.getPersistentData().m_128379_(TAG_HEAVENLY_WAS_SPRINTING, true);
                    player.getPersistentData().m_128405_(TAG_HEAVENLY_BURST_REMAINING, 0);
                    return;
                }
                burstRemaining = HEAVENLY_SPRINT_BURST_TICKS;
                // The start position is stored so the smoke stays at the take-off point while the
                // player runs on.
                player.getPersistentData().m_128347_(TAG_HEAVENLY_BURST_ORIGIN_X, player.m_20185_());
                player.getPersistentData().m_128347_(TAG_HEAVENLY_BURST_ORIGIN_Y, player.m_20186_());
                player.getPersistentData().m_128347_(TAG_HEAVENLY_BURST_ORIGIN_Z, player.m_20189_());
            }
            as.m_22118_(new AttributeModifier(
                    HEAVENLY_SPEED_UUID, "jjkz_heavenly_speed_sprint", HEAVENLY_SPRINT_SPEED_BONUS,
                    AttributeModifier.Operation.ADDITION));
            // Trace: the counter starts at 20 and each call above zero adds the 0.85 burst and
            // decrements it, so calls 1 to 20 get 0.24 + 0.85 = 1.09 and call 21 onward only 0.24.
            if (burstRemaining > 0) {
                as.m_22118_(new AttributeModifier(
                        HEAVENLY_BURST_SPEED_UUID, "jjkz_heavenly_speed_burst", HEAVENLY_SPRINT_BURST_BONUS,
                        AttributeModifier.Operation.ADDITION));
                // 爆发期间：短暂隐身（6 tick）+ 起跑点烟尘。
                applyHeavenlyBurstStealthAndSmoke(player);
                burstRemaining--;
            }
            // A leftover count is never resumed, because a new sprint start overwrites it with 20
            // or 0.
            player.getPersistentData().m_128405_(TAG_HEAVENLY_BURST_REMAINING, burstRemaining);
            player.getPersistentData().m_128379_(TAG_HEAVENLY_WAS_SPRINTING, true);
            return;
        }
        player.getPersistentData().m_128379_(TAG_HEAVENLY_WAS_SPRINTING, true);
        int rank = PlayerCursedGradeData.getRank(player);
        // Rank 0 or below gets no sprint bonus; otherwise rank 3 adds 0.026 × 3 = 0.078.
        if (rank <= 0) return;
        double amount = SPRINT_SPEED_PER_RANK * rank;
        as.m_22118_(new AttributeModifier(
                SPEED_UUID, "jjkz_grade_speed_sprint", amount, AttributeModifier.Operation.ADDITION));
    }

    private static void applyHeavenlyBurstStealthAndSmoke(ServerPlayer player) {
        // Renewed on every burst call, so the short effect keeps going through the burst and runs
        // out a few ticks after it ends.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 6, 0, true, false, true));
        // Particles need a server level; in any other level only the effect is applied.
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        double x = player.getPersistentData().m_128459_(TAG_HEAVENLY_BURST_ORIGIN_X);
        double y = player.getPersistentData().m_128459_(TAG_HEAVENLY_BURST_ORIGIN_Y);
        double z = player.getPersistentData().m_128459_(TAG_HEAVENLY_BURST_ORIGIN_Z);
        // 地表烟尘：跟随起跑点，不跟随当前自身位置。
        level.m_8767_(ParticleTypes.f_123796_, x, y + 0.1, z, 12, 0.25, 0.08, 0.25, 0.01);
        level.m_8767_(ParticleTypes.f_123759_, x, y + 0.15, z, 10, 0.2, 0.1, 0.2, 0.01);
        level.m_8767_(ParticleTypes.f_123755_, x, y + 0.2, z, 4, 0.15, 0.05, 0.15, 0.002);
    }

    /**
     * Removes all three sprint modifiers, including the heavenly ones, so applyAll always leaves
     * sprint speed for updateSprintSpeedBonus to rebuild.
     */
    private static void clearSprintSpeedModifier(ServerPlayer player) {
        AttributeInstance as = player.m_21051_(Attributes.f_22279_);
        if (as != null) {
            as.m_22120_(SPEED_UUID);
            as.m_22120_(HEAVENLY_SPEED_UUID);
            as.m_22120_(HEAVENLY_BURST_SPEED_UUID);
        }
    }

    /**
     * The effects last 50 or 45 ticks, so this must be called again before they run out; heavenly
     * players ignore the rank argument.
     */
    public static void applyResistanceTick(ServerPlayer player, int rank) {
        if (PlayerCursedEnergyData.isHeavenlyRestricted(player)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 50, 1, true, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 50, 1, true, false, true));
            // 天与：每 620 tick 施加一次生命恢复。
            if (player.f_19797_ % 620 == 0) {
                // Fires only on calls where the tick counter is an exact multiple of 620, so if
                // the method is not called on such a tick, that regeneration is skipped.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 256, 0, true, true, true));
            }
            return;
        }
        // 5 阶及以上：二阶伤害减免
        if (rank >= 5) {
            // Ranks below 4 get no effect from this method.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 45, 1, true, false, true));
        } else if (rank >= 4) {
            // 4 阶：常驻一阶减免
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 45, 0, true, false, true));
        }
    }

    /**
     * Shared remove-then-add helper; a zero amount leaves the attribute with no modifier under
     * that UUID.
     */
    private static void applyAttribute(ServerPlayer player,
                                       net.minecraft.world.entity.ai.attributes.Attribute attribute,
                                       java.util.UUID uuid, String name,
                                       double amount, AttributeModifier.Operation operation) {
        AttributeInstance inst = player.m_21051_(attribute);
        if (inst == null) return;
        inst.m_22120_(uuid);
        if (amount != 0.0D) {
            inst.m_22125_(new AttributeModifier(uuid, name, amount, operation));
        }
    }

    /**
     * Used when entering heavenly restriction, so the grade health and armor cannot stack with the
     * heavenly values.
     */
    private static void clearNormalModifiers(ServerPlayer player) {
        AttributeInstance health = player.m_21051_(Attributes.f_22276_);
        if (health != null) health.m_22120_(HEALTH_UUID);
        AttributeInstance armor = player.m_21051_(Attributes.f_22284_);
        if (armor != null) armor.m_22120_(ARMOR_UUID);
    }

    /**
     * Knockback resistance is also cleared here, since only the heavenly branch ever sets it.
     */
    private static void clearHeavenlyModifiers(ServerPlayer player) {
        AttributeInstance health = player.m_21051_(Attributes.f_22276_);
        if (health != null) health.m_22120_(HEAVENLY_HEALTH_UUID);
        AttributeInstance armor = player.m_21051_(Attributes.f_22284_);
        if (armor != null) armor.m_22120_(HEAVENLY_ARMOR_UUID);
        AttributeInstance knockbackResistance = player.m_21051_(Attributes.f_22278_);
        if (knockbackResistance != null) knockbackResistance.m_22120_(HEAVENLY_KNOCKBACK_RESISTANCE_UUID);
    }
}
