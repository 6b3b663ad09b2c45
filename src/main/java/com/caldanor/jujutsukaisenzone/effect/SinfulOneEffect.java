/*
 * Defines a harmful purple effect that brands a target as a sinner and, for players, logs the
 * crime behind it. Every overload funnels into the four-argument apply, which adds the effect and
 * writes a PlayerCrimeRecordData entry only when a category and non-blank description are given.
 */
package com.caldanor.jujutsukaisenzone.effect;

import com.caldanor.jujutsukaisenzone.player.PlayerCrimeRecordData;
import com.caldanor.jujutsukaisenzone.registry.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class SinfulOneEffect extends MobEffect {
    /**
     * 9600 ticks is eight minutes at 20 ticks per second.
     */
    public static final int DURATION_TICKS = 9600;

    public SinfulOneEffect() {
        super(MobEffectCategory.HARMFUL, 0x4A235A);
    }

    public static boolean isActive(LivingEntity entity) {
        return entity.m_21023_(ModEffects.SINFUL_ONE.get());
    }

    public static void apply(LivingEntity target) {
        apply(target, null, null);
    }

    public static void apply(
            LivingEntity target,
            PlayerCrimeRecordData.Category category,
            String description) {
        apply(target, category, description, null);
    }

    public static void apply(
            LivingEntity target,
            PlayerCrimeRecordData.Category category,
            String description,
            BlockPos recordPosition) {
        // An active effect is neither refreshed nor re-recorded, so further crimes during it add
        // no records and do not extend the timer.
        if (isActive(target)) {
            return;
        }
        target.m_7292_(new MobEffectInstance(
                ModEffects.SINFUL_ONE.get(), DURATION_TICKS, 0, false, false, true));
        // The shorter overloads pass nulls here, so they mark the target without a record.
        if (category == null || description == null || description.isBlank()) {
            return;
        }
        // Non-player targets keep the effect but get no record.
        if (!(target instanceof ServerPlayer player)) {
            return;
        }
        // With no explicit position, the player's current block position is logged, alongside the
        // time read from the player's level.
        BlockPos pos = recordPosition != null ? recordPosition : player.m_20183_();
        long dayTime = player.m_9236_().m_46468_();
        PlayerCrimeRecordData.addRecord(player, category, dayTime, pos, description);
    }
}
