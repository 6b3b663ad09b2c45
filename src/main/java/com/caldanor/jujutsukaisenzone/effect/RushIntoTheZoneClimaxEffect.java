/*
 * Defines a beneficial orange effect that marks a player as holding a guaranteed Black Flash, with
 * helpers around it. grant adds the long marker effect, applyZoneAndGuaranteedBlackFlash enters
 * the zone state and sets the guaranteed flag, and consumeGuaranteedBlackFlash clears that flag
 * and removes the effect in one call so the two stay in step.
 */
package com.caldanor.jujutsukaisenzone.effect;

import com.caldanor.jujutsukaisenzone.Config;
import com.caldanor.jujutsukaisenzone.event.BlackFlashEvents;
import com.caldanor.jujutsukaisenzone.player.PlayerBlackFlashData;
import com.caldanor.jujutsukaisenzone.registry.ModEffects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class RushIntoTheZoneClimaxEffect extends MobEffect {
    /**
     * 72,000 ticks is one hour at 20 ticks per second.
     */
    public static final int DURATION_TICKS = 72_000;

    public RushIntoTheZoneClimaxEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFF4400);
    }

    public static boolean isActive(LivingEntity entity) {
        return entity.m_21023_(ModEffects.RUSH_INTO_THE_ZONE_CLIMAX.get());
    }

    public static void applyZoneAndGuaranteedBlackFlash(ServerPlayer player) {
        int durationTicks = Config.blackFlashZoneDurationTicks;
        // Zone level 3 runs for the configured duration; this method neither grants nor checks the
        // marker effect.
        BlackFlashEvents.applyZoneState(player, 3, durationTicks);
        PlayerBlackFlashData.setGuaranteedBlackFlash(player, true);
    }

    public static void grant(ServerPlayer player) {
        player.m_7292_(new MobEffectInstance(
                ModEffects.RUSH_INTO_THE_ZONE_CLIMAX.get(), DURATION_TICKS, 0, false, false, true));
    }

    public static void consumeGuaranteedBlackFlash(ServerPlayer player) {
        // Clearing the flag before removing the effect means it is cleared even when the effect
        // was never granted.
        PlayerBlackFlashData.setGuaranteedBlackFlash(player, false);
        player.m_21195_(ModEffects.RUSH_INTO_THE_ZONE_CLIMAX.get());
    }
}
