/*
 * Runs one accusation at a time per caster. The caster aims at a target within 32 blocks, a crime
 * is picked for it, and a judge entity is spawned behind the caster and kept following. The
 * defendant then answers: a player chooses through a synced HUD within a countdown, while a mob
 * gets a random answer after a short delay. Resolution posts the answer, then the evidence, then
 * the verdict as spaced chat lines. State lives in two concurrent maps keyed by caster UUID, one
 * for active sessions and one for judges kept after a death sentence. All timings count calls to
 * tickMaintain and tickPendingJudgeDismiss, so they hold in ticks only if each runs once per
 * server tick.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.effect.DeathSentenceEffect;
import com.caldanor.jujutsukaisenzone.entity.JudgeEntity;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.JudgmentTrialTargetData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.registry.ModEntities;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 裁决「指控」：读表取罪/会话/判官跟随；证据结局见 {@link JudgmentAccuseVerdictLogic}。
 */
public final class JudgmentAccuseSkillLogic {
    /**
     * A player defendant's answer window. It is counted down in tickMaintain and sent to the HUD
     * each tick, so 200 calls pass before the answer defaults to NONE.
     */
    public static final int CHOICE_WINDOW_TICKS = 200;
    /**
     * Used both as the crosshair ray length and as the range that resolveTarget enforces on every
     * tick, so a target that moves beyond it ends the session.
     */
    private static final double TARGET_MAX_DISTANCE = 32.0;
    /**
     * Distance in blocks between the caster and the judge, measured opposite the caster's facing.
     */
    private static final double JUDGE_BEHIND_OFFSET = 2.0;
    /**
     * Number of tickMaintain calls a mob's pre-rolled answer waits before resolution starts, so
     * mobs do not answer instantly.
     */
    private static final int MOB_RESPONSE_DELAY_TICKS = 20;
    /**
     * Number of calls counted down before each of the evidence and verdict lines is posted.
     */
    private static final int CHAT_LINE_INTERVAL_TICKS = 20;
    /**
     * Base chance of confirmed evidence. rollEvidence adds the caster's guilty bonus for the
     * target and caps the sum at 100.
     */
    public static final double EVIDENCE_CONFIRMED_CHANCE_PERCENT = 30.0;

    /**
     * Immutable, so each countdown step replaces the map entry with a copy holding one fewer tick.
     */
    private record PendingAccuseJudgeDismiss(UUID judgeUuid, int ticksRemaining) {
    }

    private enum Phase {
        CHOICE,
        RESOLVING
    }

    private enum ResolveChatStep {
        EVIDENCE,
        VERDICT
    }

    /**
     * Mutable per-caster state. It is reached only through sessionByCaster and is dropped from the
     * map by endSession or onLogout.
     */
    private static final class AccuseSession {
        private UUID targetUuid;
        private UUID judgeUuid;
        private JudgmentCrimeLibrary.CrimeEntry crime;
        private Phase phase = Phase.CHOICE;
        private int choiceTicksRemaining = CHOICE_WINDOW_TICKS;
        private int mobResponseDelayTicks;
        private JudgmentAccuseResponse response;
        /**
         * Once true, submitPlayerResponse ignores the session. For mobs it is set at creation, and
         * for players it is set on the first answer or on timeout.
         */
        private boolean responseLocked;
        /**
         * Guards beginResolve so the response line and evidence roll happen once even if several
         * paths reach it.
         */
        private boolean resolving;
        private JudgmentAccuseEvidence pendingEvidence;
        private ResolveChatStep resolveChatStep;
        private int resolveChatCooldownTicks;
    }

    /**
     * One session per caster, but several casters may accuse the same target. Target-side lookups
     * therefore scan the whole map.
     */
    private static final ConcurrentHashMap<UUID, AccuseSession> sessionByCaster = new ConcurrentHashMap<>();
    /** 判死刑后判官保留到愤怒动画播完，倒计时结束再按 (caster, judgeUuid) 移除。 */
    private static final ConcurrentHashMap<UUID, PendingAccuseJudgeDismiss> pendingJudgeDismissByCaster = new ConcurrentHashMap<>();

    private JudgmentAccuseSkillLogic() {
    }

    public static boolean isActive(ServerPlayer player) {
        return sessionByCaster.containsKey(player.m_20148_());
    }

    public static boolean hasCrosshairTarget(ServerPlayer caster) {
        return resolveCrosshairTarget(caster, TARGET_MAX_DISTANCE) != null;
    }

    /**
     * Prefers the active session's judge and falls back to a judge awaiting dismissal. Stale
     * references found along the way are cleared so later calls skip the lookup.
     */
    public static JudgeEntity findJudgeForCaster(ServerPlayer caster) {
        AccuseSession session = sessionByCaster.get(caster.m_20148_());
        if (session != null && session.judgeUuid != null) {
            JudgeEntity judge = resolveJudgeEntity(caster, session.judgeUuid);
            if (judge != null) {
                return judge;
            }
            session.judgeUuid = null;
        }
        PendingAccuseJudgeDismiss pending = pendingJudgeDismissByCaster.get(caster.m_20148_());
        if (pending == null) {
            return null;
        }
        JudgeEntity judge = resolveJudgeEntity(caster, pending.judgeUuid());
        if (judge != null) {
            return judge;
        }
        pendingJudgeDismissByCaster.remove(caster.m_20148_());
        return null;
    }

    /**
     * Counts the retained judge down by one per call. With ticksRemaining R, the first R-1 calls
     * decrement it and the R-th call removes the entry and discards the judge.
     */
    public static void tickPendingJudgeDismiss(ServerPlayer caster) {
        PendingAccuseJudgeDismiss pending = pendingJudgeDismissByCaster.get(caster.m_20148_());
        if (pending == null) {
            return;
        }
        if (pending.ticksRemaining() <= 1) {
            pendingJudgeDismissByCaster.remove(caster.m_20148_());
            discardJudgeEntity(caster, pending.judgeUuid());
            return;
        }
        pendingJudgeDismissByCaster.put(
                caster.m_20148_(),
                new PendingAccuseJudgeDismiss(pending.judgeUuid(), pending.ticksRemaining() - 1));
    }

    /**
     * Refuses while this caster already has a session or while the trial skill is locking. The
     * session is stored before the judge is spawned, and the judge spawn fills in judgeUuid.
     */
    public static boolean tryBeginAccuse(ServerPlayer caster) {
        if (isActive(caster) || JudgmentTrialSkillLogic.isLocking(caster)) {
            return false;
        }
        LivingEntity target = resolveCrosshairTarget(caster, TARGET_MAX_DISTANCE);
        // With no valid living target under the crosshair, only a yellow hint is sent to the
        // caster and nothing is created.
        if (target == null) {
            caster.m_5661_(
                    Component.m_237113_("请对准指控目标").m_130940_(ChatFormatting.YELLOW),
                    true
            );
            return false;
        }
        AccuseSession session = new AccuseSession();
        session.targetUuid = target.m_20148_();
        session.crime = JudgmentCrimeLibrary.pickForDefendant(target, caster.m_217043_());
        sessionByCaster.put(caster.m_20148_(), session);
        spawnJudgeBehindCaster(caster, session);
        JudgmentCrimeLibrary.announceAccusation(caster, target, session.crime);
        // Player defendants get the choice HUD right away. Mobs skip the choice: their answer is
        // rolled and locked now, and only the delay remains.
        if (target instanceof ServerPlayer targetPlayer) {
            syncChoiceHud(targetPlayer, true, session);
        } else {
            session.response = rollMobResponse(caster.m_217043_());
            session.responseLocked = true;
            session.mobResponseDelayTicks = MOB_RESPONSE_DELAY_TICKS;
        }
        return true;
    }

    /**
     * Ends the session when the caster is dead, has left battle mode or no longer has the judgment
     * technique, or when the target is gone or out of range. The judge follows on every call,
     * including during resolution.
     */
    public static void tickMaintain(ServerPlayer caster) {
        AccuseSession session = sessionByCaster.get(caster.m_20148_());
        if (session == null) {
            return;
        }
        if (!caster.m_6084_() || !EpicFightCompat.isBattleMode(caster) || !PlayerTechniqueData.isJudgment(caster)) {
            endSession(caster, session);
            return;
        }
        LivingEntity target = resolveTarget(caster, session.targetUuid);
        if (target == null) {
            endSession(caster, session);
            return;
        }
        tickJudgeFollow(caster, session);
        if (session.resolving) {
            tickResolveChat(caster, session, target);
            return;
        }
        // Only CHOICE sessions count down, and beginResolve moves the phase to RESOLVING.
        if (session.phase != Phase.CHOICE) {
            return;
        }
        // This is the mob path: wait out the delay, then resolve with the pre-rolled answer.
        if (session.responseLocked) {
            if (session.mobResponseDelayTicks > 0) {
                session.mobResponseDelayTicks--;
                return;
            }
            beginResolve(caster, session, target);
            return;
        }
        // The HUD is resent on every call with the remaining ticks. For example, starting at 200,
        // the 200th call reaches 0 and resolves with NONE.
        session.choiceTicksRemaining--;
        if (target instanceof ServerPlayer targetPlayer) {
            syncChoiceHud(targetPlayer, true, session);
        }
        if (session.choiceTicksRemaining <= 0) {
            session.response = JudgmentAccuseResponse.NONE;
            session.responseLocked = true;
            beginResolve(caster, session, target);
        }
    }

    /**
     * Takes the first session in map order that targets this defendant, is still in CHOICE and is
     * not locked. An id that maps to NONE is ignored, so silence can only come from the timeout.
     */
    public static void submitPlayerResponse(ServerPlayer defendant, int responseId) {
        JudgmentAccuseResponse chosen = JudgmentAccuseResponse.fromId(responseId);
        if (chosen == JudgmentAccuseResponse.NONE) {
            return;
        }
        for (Map.Entry<UUID, AccuseSession> entry : sessionByCaster.entrySet()) {
            AccuseSession session = entry.getValue();
            if (!defendant.m_20148_().equals(session.targetUuid)) {
                continue;
            }
            if (session.phase != Phase.CHOICE || session.responseLocked) {
                continue;
            }
            // Looks up the caster by UUID in the server's player list. Sessions whose caster is
            // offline are skipped.
            ServerPlayer caster = defendant.m_284548_().m_7654_().m_6846_().m_11259_(entry.getKey());
            if (caster == null) {
                continue;
            }
            LivingEntity target = resolveTarget(caster, session.targetUuid);
            if (target == null) {
                endSession(caster, session);
                continue;
            }
            session.response = chosen;
            session.responseLocked = true;
            beginResolve(caster, session, target);
            return;
        }
    }

    /**
     * Handles the leaving player as caster first. Their retained judge and session judge are
     * discarded and the target's HUD is hidden. Otherwise only the first session targeting them is
     * examined, and it is ended when its caster is online.
     */
    public static void onLogout(ServerPlayer player) {
        PendingAccuseJudgeDismiss pending = pendingJudgeDismissByCaster.remove(player.m_20148_());
        if (pending != null) {
            discardJudgeEntity(player, pending.judgeUuid());
        }
        AccuseSession casterSession = sessionByCaster.remove(player.m_20148_());
        if (casterSession != null) {
            cleanupTargetHud(player, casterSession);
            removeJudge(player, casterSession);
            return;
        }
        for (Map.Entry<UUID, AccuseSession> entry : sessionByCaster.entrySet()) {
            if (!player.m_20148_().equals(entry.getValue().targetUuid)) {
                continue;
            }
            ServerPlayer caster = player.m_284548_().m_7654_().m_6846_().m_11259_(entry.getKey());
            if (caster != null) {
                endSession(caster, entry.getValue());
            }
            return;
        }
    }

    /**
     * Hides the defendant's HUD, rolls the evidence now so it is fixed before being shown, and
     * posts the response line at once. Evidence and verdict lines follow through tickResolveChat.
     */
    private static void beginResolve(ServerPlayer caster, AccuseSession session, LivingEntity target) {
        if (session.resolving) {
            return;
        }
        session.resolving = true;
        session.phase = Phase.RESOLVING;
        if (target instanceof ServerPlayer targetPlayer) {
            syncChoiceHud(targetPlayer, false, session);
        }
        // An unset response is treated as NONE, here and in tickResolveChat.
        JudgmentAccuseResponse response = session.response != null ? session.response : JudgmentAccuseResponse.NONE;
        session.pendingEvidence = rollEvidence(caster, target, caster.m_217043_());
        announceResponse(caster, target, response);
        session.resolveChatStep = ResolveChatStep.EVIDENCE;
        session.resolveChatCooldownTicks = CHAT_LINE_INTERVAL_TICKS;
    }

    /**
     * A two-step chat sequence. With a cooldown of 20, the 21st call after beginResolve posts the
     * evidence, and 21 calls later the verdict is sent and its effects are applied.
     */
    private static void tickResolveChat(ServerPlayer caster, AccuseSession session, LivingEntity target) {
        if (session.resolveChatCooldownTicks > 0) {
            session.resolveChatCooldownTicks--;
            return;
        }
        JudgmentAccuseResponse response = session.response != null ? session.response : JudgmentAccuseResponse.NONE;
        if (session.resolveChatStep == ResolveChatStep.EVIDENCE) {
            announceEvidence(caster, target, session.pendingEvidence);
            session.resolveChatStep = ResolveChatStep.VERDICT;
            session.resolveChatCooldownTicks = CHAT_LINE_INTERVAL_TICKS;
            return;
        }
        if (session.resolveChatStep == ResolveChatStep.VERDICT) {
            JudgmentAccuseVerdictLogic.sendVerdictMessage(caster, target, JudgmentAccuseVerdictLogic.buildVerdictMessage(response, session.pendingEvidence));
            JudgmentAccuseVerdictLogic.applyVerdictEffects(caster, target, response, session.pendingEvidence, session.crime != null ? session.crime.chinese() : null);
            // When the verdict leaves a death sentence on the target, the judge outlives the
            // session for its angry animation. The pending dismissal then owns it, so endSession
            // must not remove it.
            if (DeathSentenceEffect.isActive(target) && session.judgeUuid != null) {
                scheduleJudgeDismissAfterAngryPerformance(caster, session.judgeUuid);
                endSession(caster, session, false);
                return;
            }
            endSession(caster, session);
        }
    }

    /**
     * Adds the caster's guilty bonus for this target to the base chance. For example, a bonus of
     * 15 gives 45, so rolls under 45 out of 100 confirm. A bonus of 80 gives 110, which is capped
     * to 100.
     */
    private static JudgmentAccuseEvidence rollEvidence(ServerPlayer caster, LivingEntity target, RandomSource random) {
        double confirmedChance = EVIDENCE_CONFIRMED_CHANCE_PERCENT + JudgmentTrialTargetData.getGuiltyBonusPercent(caster, target.m_20148_());
        confirmedChance = Math.min(100.0, confirmedChance);
        return random.m_188500_() * 100.0 < confirmedChance
                ? JudgmentAccuseEvidence.CONFIRMED
                : JudgmentAccuseEvidence.CANNOT_CONFIRM;
    }

    private static void endSession(ServerPlayer caster, AccuseSession session) {
        endSession(caster, session, true);
    }

    /**
     * Removing the map entry first makes isActive false and stops tickMaintain. The target HUD is
     * then hidden even when the judge is kept.
     */
    private static void endSession(ServerPlayer caster, AccuseSession session, boolean removeJudgeNow) {
        sessionByCaster.remove(caster.m_20148_());
        cleanupTargetHud(caster, session);
        if (removeJudgeNow) {
            removeJudge(caster, session);
        }
    }

    /**
     * Keeps the judge 60 ticks longer than its angry animation, so an animation of 40 ticks gives
     * 100. A different judge already waiting for this caster is discarded at once, because the new
     * entry replaces it.
     */
    private static void scheduleJudgeDismissAfterAngryPerformance(ServerPlayer caster, UUID judgeUuid) {
        int retentionTicks = 60 + JudgeEntity.angryAnimationDurationTicks();
        PendingAccuseJudgeDismiss previous = pendingJudgeDismissByCaster.put(
                caster.m_20148_(),
                new PendingAccuseJudgeDismiss(judgeUuid, retentionTicks)
        );
        if (previous != null && !previous.judgeUuid().equals(judgeUuid)) {
            discardJudgeEntity(caster, previous.judgeUuid());
        }
    }

    /**
     * Only a target that is a player in the caster's level gets the hide message.
     */
    private static void cleanupTargetHud(ServerPlayer caster, AccuseSession session) {
        if (session.targetUuid == null) {
            return;
        }
        Entity entity = caster.m_284548_().m_8791_(session.targetUuid);
        if (entity instanceof ServerPlayer targetPlayer) {
            syncChoiceHud(targetPlayer, false, session);
        }
    }

    /**
     * An active sync needs a crime; with no crime, an inactive sync is sent instead. Inactive
     * syncs always carry zero ticks and empty texts.
     */
    private static void syncChoiceHud(ServerPlayer targetPlayer, boolean active, AccuseSession session) {
        if (active && session.crime != null) {
            ModNetwork.sendJudgmentAccuseChoiceSync(
                    targetPlayer,
                    true,
                    session.choiceTicksRemaining,
                    session.crime.chinese(),
                    session.crime.english()
            );
            return;
        }
        ModNetwork.sendJudgmentAccuseChoiceSync(targetPlayer, false, 0, "", "");
    }

    /**
     * The bounded roll's four values map to DENY, LIE, CONFESS and NONE, so a mob can also stay
     * silent.
     */
    private static JudgmentAccuseResponse rollMobResponse(RandomSource random) {
        return switch (random.m_188503_(4)) {
            case 0 -> JudgmentAccuseResponse.DENY;
            case 1 -> JudgmentAccuseResponse.LIE;
            case 2 -> JudgmentAccuseResponse.CONFESS;
            default -> JudgmentAccuseResponse.NONE;
        };
    }

    /**
     * Sent to the caster, and also to the target when it is another player, so no one gets the
     * line twice.
     */
    private static void announceResponse(ServerPlayer caster, LivingEntity target, JudgmentAccuseResponse response) {
        Component message = Component.m_237113_("【指控】辩护：")
                .m_130940_(ChatFormatting.AQUA)
                .m_7220_(Component.m_237113_(response.chinese()).m_130940_(ChatFormatting.WHITE))
                .m_7220_(Component.m_237113_(" / " + response.english()).m_130940_(ChatFormatting.GRAY));
        caster.m_213846_(message);
        if (target instanceof ServerPlayer targetPlayer && !targetPlayer.m_20148_().equals(caster.m_20148_())) {
            targetPlayer.m_213846_(message);
        }
    }

    private static void announceEvidence(ServerPlayer caster, LivingEntity target, JudgmentAccuseEvidence evidence) {
        Component message = Component.m_237113_("【指控】证据：")
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(evidence.chinese()).m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(" / " + evidence.english()).m_130940_(ChatFormatting.GRAY));
        caster.m_213846_(message);
        if (target instanceof ServerPlayer targetPlayer && !targetPlayer.m_20148_().equals(caster.m_20148_())) {
            targetPlayer.m_213846_(message);
        }
    }

    /**
     * Casts from the eyes along the look vector for maxDistance. The search box is the caster's
     * bounding box stretched along that vector and grown by one block. The last argument is the
     * squared range, 1024 for 32.
     */
    private static LivingEntity resolveCrosshairTarget(ServerPlayer player, double maxDistance) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(maxDistance));
        AABB searchBox = player.m_20191_().m_82369_(look.m_82490_(maxDistance)).m_82400_(1.0D);
        EntityHitResult hit = ProjectileUtil.m_37287_(
                player,
                eye,
                end,
                searchBox,
                entity -> entity instanceof LivingEntity living
                        && living.m_6084_()
                        && !living.m_213877_()
                        && !living.m_20148_().equals(player.m_20148_())
                        && living.m_6097_()
                        && !living.m_5833_()
                        && entity.m_6087_(),
                maxDistance * maxDistance
        );
        if (hit != null && hit.m_82443_() instanceof LivingEntity living) {
            return living;
        }
        return null;
    }

    /**
     * Re-validates the stored target on each use: it must be a living, alive, not-removed entity
     * in the caster's level within 32 blocks, that is a squared distance of 1024 or less.
     */
    private static LivingEntity resolveTarget(ServerPlayer caster, UUID targetUuid) {
        Entity entity = caster.m_284548_().m_8791_(targetUuid);
        if (!(entity instanceof LivingEntity living) || !living.m_6084_() || living.m_213877_()) {
            return null;
        }
        double maxDistSq = TARGET_MAX_DISTANCE * TARGET_MAX_DISTANCE;
        if (caster.m_20280_(living) > maxDistSq) {
            return null;
        }
        return living;
    }

    /**
     * Any earlier judge of this session is removed first. The entrance animation is prepared
     * before the judge joins the level, and its UUID is recorded only if joining succeeds,
     * otherwise the session runs without a judge.
     */
    private static void spawnJudgeBehindCaster(ServerPlayer caster, AccuseSession session) {
        removeJudge(caster, session);
        ServerLevel level = caster.m_284548_();
        JudgeEntity judge = ModEntities.JUDGE.get().m_20615_(level);
        if (judge == null) {
            return;
        }
        Vec3 spawnPos = judgePositionBehindCaster(caster);
        float yaw = caster.m_146908_();
        judge.m_7678_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, yaw, 0.0F);
        judge.prepareEntranceAnimation();
        if (!level.m_7967_(judge)) {
            return;
        }
        session.judgeUuid = judge.m_20148_();
    }

    /**
     * Does nothing while a dismissal is pending for this caster. A missing or dead judge clears
     * the reference so later calls stop looking.
     */
    private static void tickJudgeFollow(ServerPlayer caster, AccuseSession session) {
        if (session.judgeUuid == null || pendingJudgeDismissByCaster.containsKey(caster.m_20148_())) {
            return;
        }
        Entity entity = caster.m_284548_().m_8791_(session.judgeUuid);
        if (!(entity instanceof JudgeEntity judge) || !judge.m_6084_()) {
            session.judgeUuid = null;
            return;
        }
        Vec3 targetPos = judgePositionBehindCaster(caster);
        float yaw = caster.m_146908_();
        // 入场动画期间只转向，不移动位置
        if (judge.f_19797_ <= JudgeEntity.entranceAnimationDurationTicks()) {
            judge.m_7678_(judge.m_20185_(), judge.m_20186_(), judge.m_20189_(), yaw, 0.0F);
        } else {
            judge.m_7678_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, yaw, 0.0F);
        }
    }

    private static void removeJudge(ServerPlayer caster, AccuseSession session) {
        if (session.judgeUuid == null) {
            return;
        }
        discardJudgeEntity(caster, session.judgeUuid);
        session.judgeUuid = null;
    }

    private static JudgeEntity resolveJudgeEntity(ServerPlayer caster, UUID judgeUuid) {
        Entity entity = caster.m_284548_().m_8791_(judgeUuid);
        if (entity instanceof JudgeEntity judge && judge.m_6084_()) {
            return judge;
        }
        return null;
    }

    private static void discardJudgeEntity(ServerPlayer caster, UUID judgeUuid) {
        Entity entity = caster.m_284548_().m_8791_(judgeUuid);
        if (entity != null) {
            entity.m_146870_();
        }
    }

    /**
     * Forward from yaw is (-sin, cos), and the judge stands two blocks opposite it at the caster's
     * height. At yaw 0, forward is +Z, so the judge is at z-2. At yaw 90, forward is -X, so it is
     * at x+2.
     */
    private static Vec3 judgePositionBehindCaster(ServerPlayer caster) {
        float yawRad = (float) Math.toRadians(caster.m_146908_());
        double forwardX = -Math.sin(yawRad);
        double forwardZ = Math.cos(yawRad);
        return new Vec3(
                caster.m_20185_() - forwardX * JUDGE_BEHIND_OFFSET,
                caster.m_20186_(),
                caster.m_20189_() - forwardZ * JUDGE_BEHIND_OFFSET
        );
    }
}
