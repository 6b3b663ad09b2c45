/*
 * Ends or clears judgment skill state for players. A hurt event with a positive amount on a
 * ServerPlayer goes to JudgmentTrialSkillLogic.cancelOnHurt, and logging out runs each judgment
 * module's cleanup for that player.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.technique.domain.JudgmentDomainExpansion;
import com.caldanor.jujutsukaisenzone.technique.domain.JudgmentDomainTrialLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentAccuseSkillLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentJudgeEntityLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentSoundLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentTrialSkillLogic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 审判相关技能的持续期间事件（挨打 / 下线）。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class JudgmentTrialEvents {

    private JudgmentTrialEvents() {
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Zero or negative damage leaves the skill running.
        if (event.getAmount() <= 0F) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }
        JudgmentTrialSkillLogic.cancelOnHurt(serverPlayer);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout cleanup covers the trial, accuse and domain trial skills and the domain's player
        // lock. It also clears the pending angry animation, the death penalty sound and the
        // verdict title, which are keyed by the player's UUID.
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            JudgmentTrialSkillLogic.onLogout(serverPlayer);
            JudgmentAccuseSkillLogic.onLogout(serverPlayer);
            JudgmentDomainTrialLogic.onLogout(serverPlayer);
            JudgmentDomainExpansion.releaseTrialPlayerLockOnLogout(serverPlayer);
            JudgmentJudgeEntityLogic.clearPendingAngryAnimation(serverPlayer.m_20148_());
            JudgmentSoundLogic.clearPendingDeathPenalty(serverPlayer.m_20148_());
            JudgmentTrialSkillLogic.clearPendingVerdictTitle(serverPlayer.m_20148_());
        }
    }
}
