/*
 * Defines a harmful dark-red status effect and static helpers that apply, test and remove it on a
 * living entity. Every apply overload ends in the three-argument form, which first adds the effect
 * and then, only if a caster is given, starts the judgment sound and judge animation chosen by
 * ApplyMode. The spotlight helpers are separate Photon particle commands that apply does not call.
 */
package com.caldanor.jujutsukaisenzone.effect;

import com.caldanor.jujutsukaisenzone.photon.PhotonFxCommands;
import com.caldanor.jujutsukaisenzone.registry.ModEffects;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentJudgeEntityLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentSoundLogic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class DeathSentenceEffect extends MobEffect {
    /**
     * 6000 ticks is five minutes at the standard 20 ticks per second.
     */
    public static final int DURATION_TICKS = 6000;

    public DeathSentenceEffect() {
        super(MobEffectCategory.HARMFUL, 0x8B0000);
    }

    public static boolean isActive(LivingEntity entity) {
        return entity.m_21023_(ModEffects.DEATH_SENTENCE.get());
    }

    public static void apply(LivingEntity target) {
        apply(target, null);
    }

    public static void apply(LivingEntity target, ServerPlayer caster) {
        apply(target, caster, ApplyMode.SKILL);
    }

    public static void apply(LivingEntity target, ServerPlayer caster, ApplyMode mode) {
        // Amplifier 0, ambient off, particles hidden and icon shown; it is added before the caster
        // check, so the one-argument overload still marks the target.
        target.m_7292_(new MobEffectInstance(ModEffects.DEATH_SENTENCE.get(), DURATION_TICKS, 0, false, false, true));
        // With no caster there is no one to tie sound or animation to, so only the effect lands.
        if (caster == null) {
            return;
        }
        // SKILL and DOMAIN_SINGLE do the same thing, a scheduled death-penalty sound plus the
        // caster's angry animation; DOMAIN_MULTI plays the sound at once and skips the animation.
        switch (mode) {
            case SKILL -> {
                JudgmentSoundLogic.scheduleDeathPenalty(caster, target);
                JudgmentJudgeEntityLogic.scheduleAngryAnimationForCaster(caster);
            }
            case DOMAIN_SINGLE -> {
                JudgmentSoundLogic.scheduleDeathPenalty(caster, target);
                JudgmentJudgeEntityLogic.scheduleAngryAnimationForCaster(caster);
            }
            case DOMAIN_MULTI -> JudgmentSoundLogic.playDeathPenalty(caster, target);
        }
    }

    public static void remove(LivingEntity target) {
        target.m_21195_(ModEffects.DEATH_SENTENCE.get());
    }

    public static void mountSpotlight(LivingEntity entity) {
        // The command targets @s, so the spotlight attaches to this entity; removeSpotlight must
        // name the same photon:spotlight id to undo it.
        PhotonFxCommands.perform(entity, "photon fx photon:spotlight entity @s 0 0 0 0 0 0 1 1 1 0 true false none");
    }

    public static void removeSpotlight(LivingEntity entity) {
        PhotonFxCommands.perform(entity, "photon fx remove entity @s false photon:spotlight");
    }

    public enum ApplyMode {
        SKILL,
        DOMAIN_SINGLE,
        DOMAIN_MULTI
    }
}
