/*
 * Applies strengthen-technique buffs to a server player while PlayerStrengthenTechniqueData
 * reports the technique as active. applyActiveModifiers clears three modifiers keyed by fixed
 * UUIDs, then re-adds them as MULTIPLY_TOTAL amounts, with the first one scaled by the learned
 * level. applyJumpBoostTick refreshes a short status effect whose amplifier is back-solved from a
 * level-scaled target jump velocity. Both methods read active state and level through
 * PlayerStrengthenTechniqueData, and the effect lapses unless the tick method keeps being called.
 */
package com.caldanor.jujutsukaisenzone.player;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * 强化术式激活期间的属性/跳跃加成。
 *
 * <ul>
 *   <li><b>生命值</b>：随学习等级提升（见 {@link StrengthenTechniqueLevel#getActiveHealthBonusMultiplier()}）</li>
 *   <li><b>移动速度</b>：+20%（固定）</li>
 *   <li><b>攻击力</b>：+40%（固定）</li>
 *   <li><b>跳跃力</b>：以 0.85 为基础随学习等级提升（见 {@link StrengthenTechniqueLevel#getJumpVelocityMultiplier()}）</li>
 * </ul>
 */
public final class StrengthenTechniqueBonuses {

    /**
     * Fixed UUIDs let clearModifiers target exactly the modifiers this class adds, on every call.
     */
    private static final UUID HEALTH_UUID = UUID.fromString("6b2c9a01-2001-4000-8000-000000000001");
    private static final UUID SPEED_UUID = UUID.fromString("6b2c9a01-2002-4000-8000-000000000002");
    private static final UUID ATTACK_UUID = UUID.fromString("6b2c9a01-2003-4000-8000-000000000003");

    /** 强化期间的基础跳跃初速度。 */
    public static final double BASE_JUMP_Y_VELOCITY = 0.85;

    /** 原版跳跃初速度，用于反算 Jump Boost 等级。 */
    private static final double VANILLA_JUMP_Y_VELOCITY = 0.42;

    /**
     * These are MULTIPLY_TOTAL fractions, so 0.20 scales the attribute's running total by 1.20.
     */
    public static final double ACTIVE_SPEED_BONUS = 0.20;
    public static final double ACTIVE_ATTACK_BONUS = 0.40;

    private StrengthenTechniqueBonuses() {
    }

    /** 按当前等级应用激活期属性加成；未激活则只清除修正。 */
    public static void applyActiveModifiers(ServerPlayer player) {
        // Clearing runs before the active check, so one method handles both turning on and turning
        // off.
        clearModifiers(player);
        if (!PlayerStrengthenTechniqueData.isActive(player)) {
            return;
        }
        StrengthenTechniqueLevel level = PlayerStrengthenTechniqueData.getLevel(player);
        double healthBonus = level.getActiveHealthBonusMultiplier();
        // UNLEARNED yields 0, so no health modifier is added; speed and attack are added at any
        // level while active.
        if (healthBonus > 0.0) {
            applyAttribute(player, Attributes.f_22276_, HEALTH_UUID, "jjkz_strengthen_health",
                    healthBonus, AttributeModifier.Operation.MULTIPLY_TOTAL);
        }
        applyAttribute(player, Attributes.f_22279_, SPEED_UUID, "jjkz_strengthen_speed",
                ACTIVE_SPEED_BONUS, AttributeModifier.Operation.MULTIPLY_TOTAL);
        applyAttribute(player, Attributes.f_22281_, ATTACK_UUID, "jjkz_strengthen_attack",
                ACTIVE_ATTACK_BONUS, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    public static double resolveJumpYVelocity(ServerPlayer player) {
        StrengthenTechniqueLevel level = PlayerStrengthenTechniqueData.getLevel(player);
        // Example for MASTERED: 0.85 × 1.1 = 0.935.
        return BASE_JUMP_Y_VELOCITY * level.getJumpVelocityMultiplier();
    }

    /** 近似跳跃高度（格）：以 5 格为基础乘以等级倍率。 */
    public static double resolveJumpHeightBlocks(StrengthenTechniqueLevel level) {
        // Example for MASTERED: 5 × 1.1 = 5.5 blocks. This does not use BASE_JUMP_Y_VELOCITY.
        return 5.0 * level.getJumpVelocityMultiplier();
    }

    /** 激活期间持续刷新与当前等级对应的 Jump Boost 效果。 */
    public static void applyJumpBoostTick(ServerPlayer player) {
        if (!PlayerStrengthenTechniqueData.isActive(player)) return;
        StrengthenTechniqueLevel level = PlayerStrengthenTechniqueData.getLevel(player);
        int amplifier = resolveJumpAmplifier(level);
        // duration=10：短时效果，需持续刷新
        player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 10, amplifier, true, false, true));
    }

    /** 由目标速度 Y 反算 Jump Boost 等级：vel = 0.42 + (amp+1)*0.1 → amp = ceil((vel - 0.42)/0.1) - 1。 */
    static int resolveJumpAmplifier(StrengthenTechniqueLevel level) {
        double targetY = BASE_JUMP_Y_VELOCITY * level.getJumpVelocityMultiplier();
        // Worked example for BEGINNER: target 0.85, (0.85 − 0.42) / 0.1 = 4.3, ceil gives 5, minus
        // 1 gives amplifier 4. max(0, …) keeps targets at or below the vanilla velocity from going
        // negative.
        return Math.max(0, (int) Math.ceil((targetY - VANILLA_JUMP_Y_VELOCITY) / 0.1) - 1);
    }

    private static void clearModifiers(ServerPlayer player) {
        removeModifier(player, Attributes.f_22276_, HEALTH_UUID);
        removeModifier(player, Attributes.f_22279_, SPEED_UUID);
        removeModifier(player, Attributes.f_22281_, ATTACK_UUID);
    }

    private static void applyAttribute(ServerPlayer player, Attribute attribute,
                                       UUID uuid, String name, double amount,
                                       AttributeModifier.Operation operation) {
        AttributeInstance instance = player.m_21051_(attribute);
        // The attribute lookup can return null; in that case the modifier is skipped without
        // error.
        if (instance == null) return;
        instance.m_22120_(uuid);
        instance.m_22125_(new AttributeModifier(uuid, name, amount, operation));
    }

    private static void removeModifier(ServerPlayer player,
                                       Attribute attribute, UUID uuid) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance != null) {
            instance.m_22120_(uuid);
        }
    }

}
