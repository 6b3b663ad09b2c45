/*
 * Runs a judge's angry performance for a caster in two steps: a packet to the caster right away,
 * then the judge's angry animation a fixed number of ticks later. The delay is a per-caster
 * countdown kept in a concurrent map keyed by UUID. tickPendingAngryAnimation lowers it once per
 * call, and clearPendingAngryAnimation cancels it. Both steps find the judge the same way,
 * checking the domain, then a trial, then an accusation, and do nothing when none is found.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.entity.JudgeEntity;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.technique.domain.JudgmentDomainExpansion;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.server.level.ServerPlayer;

public final class JudgmentJudgeEntityLogic {

    /** 发送生气镜头后，延迟多少 tick 再让法官播放生气动画。 */
    public static final int ANGRY_ANIMATION_DELAY_TICKS = 20;

    public static final int ANGRY_PERFORMANCE_TOTAL_TICKS = 40;

    /** 生气演出期间需保留法官的 tick 数：固定 60 tick 加上生气动画时长。 */
    public static int angryPerformanceRetentionTicks() {
        return 60 + JudgeEntity.angryAnimationDurationTicks();
    }

    /**
     * A present key means an animation is pending; the value is the number of tick calls left
     * before it plays.
     */
    private static final ConcurrentMap<UUID, Integer> pendingAngryAnimationDelayByCaster = new ConcurrentHashMap<>();

    private JudgmentJudgeEntityLogic() {
    }

    public static boolean hasPendingAngryPerformance(UUID casterUuid) {
        return pendingAngryAnimationDelayByCaster.containsKey(casterUuid);
    }

    public static void scheduleAngryAnimationForCaster(ServerPlayer caster) {
        // The camera packet goes out at once. Scheduling again overwrites the entry and restarts
        // the countdown at 20.
        playAngryCameraForCaster(caster);
        pendingAngryAnimationDelayByCaster.put(caster.m_20148_(), ANGRY_ANIMATION_DELAY_TICKS);
    }

    public static void tickPendingAngryAnimation(ServerPlayer caster) {
        UUID uuid = caster.m_20148_();
        Integer remaining = pendingAngryAnimationDelayByCaster.get(uuid);
        if (remaining == null) {
            return;
        }

        // Trace: scheduled at 20, calls 1 to 19 lower it to 1 and the 20th call plays it. The
        // entry is removed first, so it is gone even when no judge is found.
        if (remaining <= 1) {
            pendingAngryAnimationDelayByCaster.remove(uuid);
            playAngryAnimationOnlyForCaster(caster);
        } else {
            pendingAngryAnimationDelayByCaster.put(uuid, remaining - 1);
        }
    }

    public static void clearPendingAngryAnimation(UUID casterUuid) {
        pendingAngryAnimationDelayByCaster.remove(casterUuid);
    }

    private static void playAngryCameraForCaster(ServerPlayer caster) {
        JudgeEntity judge = resolveJudgeForAngryPerformance(caster);
        // Without a judge nothing is sent, though the animation countdown still runs.
        if (judge == null) {
            return;
        }
        ModNetwork.sendJudgmentJudgeAngryPerformance(
                caster,
                judge.m_20185_(),
                judge.m_20186_(),
                judge.m_20189_(),
                judge.m_146908_()
        );
    }

    private static void playAngryAnimationOnlyForCaster(ServerPlayer caster) {
        JudgeEntity judge = resolveJudgeForAngryPerformance(caster);
        if (judge != null) {
            judge.prepareAngryAnimation();
        }
    }

    private static JudgeEntity resolveJudgeForAngryPerformance(ServerPlayer caster) {
        JudgmentDomainExpansion domain = JudgmentDomainExpansion.getInstance();
        // In an active completed domain a judge is ensured first, so the lookup below can find
        // one.
        if (domain.hasActiveCompletedDomain(caster)) {
            domain.ensureJudgeForAngryPerformance(caster);
        }
        return findFollowingJudge(caster);
    }

    private static JudgeEntity findFollowingJudge(ServerPlayer caster) {
        // The first non-null result wins: domain judge, then trial judge, then accusation judge;
        // if all are absent the result is null.
        JudgeEntity domainJudge = JudgmentDomainExpansion.getInstance().findJudgeForCaster(caster);
        if (domainJudge != null) {
            return domainJudge;
        }
        JudgeEntity trialJudge = JudgmentTrialSkillLogic.findJudgeForCaster(caster);
        if (trialJudge != null) {
            return trialJudge;
        }
        return JudgmentAccuseSkillLogic.findJudgeForCaster(caster);
    }
}
