/*
 * Defines a harmful mob effect and the static helpers that apply, query, clear and enforce it on
 * players. applyOnDomainClosed adds a 1200-tick instance, sends a dark red notice and then calls
 * MeltdownRepairLearnLogic. The two block methods send a red message and return true only while
 * the effect is active. Callers use that result to cancel technique skills or domain expansion.
 */
package com.caldanor.jujutsukaisenzone.effect;

import com.caldanor.jujutsukaisenzone.registry.ModEffects;
import com.caldanor.jujutsukaisenzone.technique.MeltdownRepairLearnLogic;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public class TechniqueMeltdownEffect extends MobEffect {
    /**
     * At 20 ticks per second, 1200 ticks is 60 seconds, which matches the duration shown in the
     * applied message.
     */
    public static final int DURATION_TICKS = 1200;

    public TechniqueMeltdownEffect() {
        super(MobEffectCategory.HARMFUL, 0x4A0E0E);
    }

    public static boolean isActive(LivingEntity entity) {
        return entity.m_21023_(ModEffects.TECHNIQUE_MELTDOWN.get());
    }

    public static void applyOnDomainClosed(ServerPlayer player) {
        player.m_7292_(new MobEffectInstance(ModEffects.TECHNIQUE_MELTDOWN.get(), DURATION_TICKS, 0, false, false, true));
        player.m_5661_(Component.m_237113_("术式熔断（60秒）").m_130940_(ChatFormatting.DARK_RED), true);
        // Called after the effect is added and the notice is sent.
        MeltdownRepairLearnLogic.tryLearnOnMeltdownApplied(player);
    }

    public static void clear(ServerPlayer player) {
        player.m_21195_(ModEffects.TECHNIQUE_MELTDOWN.get());
    }

    public static boolean blockTechniqueSkillUse(ServerPlayer player) {
        // When the effect is inactive, it returns false with no message, so the caller goes ahead.
        if (!isActive(player)) {
            return false;
        }
        player.m_5661_(Component.m_237113_("术式熔断中，无法使用术式技能").m_130940_(ChatFormatting.RED), true);
        return true;
    }

    public static boolean blockDomainExpansion(ServerPlayer player) {
        // Follows the same rule as blockTechniqueSkillUse but sends its own message for domain
        // expansion.
        if (!isActive(player)) {
            return false;
        }
        player.m_5661_(Component.m_237113_("术式熔断中，无法展开领域").m_130940_(ChatFormatting.RED), true);
        return true;
    }
}
