/*
 * Runs a courtroom sequence for each caster inside an active, completed domain, with all progress
 * driven by tickMaintain being called for the caster every tick. Once defendants are seated, a
 * session waits for the caster to start it. It then plays an opening gavel performance. After that
 * it either runs a single accusation (crime, timed response, evidence roll, verdict) or announces
 * pre-rolled verdicts seat by seat for several defendants. Sessions, queued punishments, delayed
 * domain closes and pending sword grants live in static concurrent maps keyed by caster UUID.
 * Verdicts queue punishments that are later applied in one pass, and onDomainClosed and onLogout
 * tear the caster's state down and give back the item held before the performance.
 */
package com.caldanor.jujutsukaisenzone.technique.domain;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.effect.DeathSentenceEffect;
import com.caldanor.jujutsukaisenzone.effect.SinfulOneEffect;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.JudgmentTrialTargetData;
import com.caldanor.jujutsukaisenzone.registry.ModItems;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentAccuseEvidence;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentAccuseResponse;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentAccuseVerdictLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentCrimeLibrary;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentJudgeEntityLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentSoundLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentTrialSkillLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentWeaponLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.game.ClientboundClearTitlesPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** 领域审判流程：被告就位后逐一审理，证据与宣判依次播报后执行惩罚。 */
public final class JudgmentDomainTrialLogic {

    /**
     * Response window for a single defendant, counted down once per tick while the response is
     * unlocked; at 20 ticks per second, 200 gives 10 seconds.
     */
    public static final int CHOICE_WINDOW_TICKS = 200;

    /** 宣判后执行惩罚；可叠加多个独立判决。 */
    private sealed interface PendingDomainPunishment
            permits TrialSkillPunishment, AccusePunishment {
        UUID targetUuid();

        /**
         * Called only by applyPendingPunishmentsOnDomainClose, and only for a target that still
         * resolves and passes both state checks.
         */
        void apply(ServerPlayer caster, LivingEntity target);
    }

    /** 多人审判的判决，复用 {@link JudgmentTrialSkillLogic} 的惩罚流程。 */
    private record TrialSkillPunishment(UUID targetUuid, JudgmentTrialSkillLogic.DomainTrialVerdictResult result)
            implements PendingDomainPunishment {

        @Override
        public void apply(ServerPlayer caster, LivingEntity target) {
            // Appeal eligibility is deferred before the effects run, so it is recorded even if
            // applying the verdict changes the target; the crime name may be null.
            if (result.guilty()) {
                JudgmentDomainAppealLogic.deferAppealEligibility(caster, target,
                        result.crime() != null ? result.crime().chinese() : null);
            }
            // Runs for innocent results too, so the skill logic decides what an innocent result
            // does.
            JudgmentTrialSkillLogic.applyDomainTrialVerdictResult(caster, target, result);
        }
    }

    /** 常规指控判决。 */
    private record AccusePunishment(UUID targetUuid, JudgmentAccuseResponse response,
                                    JudgmentAccuseEvidence evidence,
                                    String judgmentCrimeDescription,
                                    boolean skipAppealDefer)
            implements PendingDomainPunishment {

        @Override
        public void apply(ServerPlayer caster, LivingEntity target) {
            // skipAppealDefer carries the session's appealTrial flag, so a guilty verdict from an
            // appeal retrial never defers eligibility again.
            if (!skipAppealDefer
                    && JudgmentAccuseVerdictLogic.isGuiltyVerdict(response, evidence)) {
                JudgmentDomainAppealLogic.deferAppealEligibility(
                        caster, target, judgmentCrimeDescription);
            }
            JudgmentAccuseVerdictLogic.applyVerdictEffects(caster, target, response, evidence,
                    judgmentCrimeDescription, true);
        }
    }

    /**
     * SINGLE when exactly one valid defendant was seated, MULTI when two or more were.
     */
    private enum TrialMode {
        SINGLE,
        MULTI
    }

    /**
     * Normal order is AWAITING_START, OPENING_PERFORMANCE, then CHOICE and RESOLVING for a single
     * defendant or MULTI_TRIAL for several; appeal retrials start directly in CHOICE.
     */
    private enum Phase {
        AWAITING_START,
        /** 审判者开场挥锤演出期间 */
        OPENING_PERFORMANCE,
        CHOICE,
        RESOLVING,
        MULTI_TRIAL
    }

    /**
     * One session per caster; put replaces any session already stored for that caster.
     */
    private static final ConcurrentHashMap<UUID, DomainTrialSession> sessionByCaster = new ConcurrentHashMap<>();
    /** 按施术者排队的待执行惩罚。 */
    private static final ConcurrentHashMap<UUID, List<PendingDomainPunishment>> pendingPunishmentsByCaster =
            new ConcurrentHashMap<>();

    /**
     * Gap between consecutive announcement lines. Because the tick that finds the cooldown at zero
     * is the one that posts, the next line appears 21 ticks after the previous one.
     */
    private static final int CHAT_LINE_INTERVAL_TICKS = 20;
    /**
     * Cooldown between dot steps of the processing title; the same zero-check rule makes one step
     * every 16 ticks, so a full one-to-three-dot cycle takes 48 ticks.
     */
    private static final int TITLE_DOT_CYCLE_TICKS = 15;

    /**
     * Order of the delayed lines after the response line: evidence first, then the verdict.
     */
    private enum ResolveChatStep {
        EVIDENCE,
        VERDICT
    }

    /**
     * Per-defendant order in a multi trial: the crime or innocence line, then the verdict line.
     */
    private enum MultiStep {
        CRIME_LINE,
        VERDICT_LINE
    }

    /**
     * Bounds of the random delay before a non-player defendant's answer is resolved; see
     * rollMobResponseDelayTicks.
     */
    private static final int MOB_RESPONSE_DELAY_MIN_TICKS = 20;
    private static final int MOB_RESPONSE_DELAY_MAX_TICKS = 100;
    /**
     * Starting chance of confirmed evidence, raised by the per-target guilty bonus and capped at
     * 100 in rollEvidence.
     */
    private static final double BASE_EVIDENCE_CONFIRMED_CHANCE_PERCENT = 30.0;

    /** 开场锤子演出：共约 6 秒 */
    private static final int OPENING_PERFORMANCE_TOTAL_TICKS = 6 * 20;
    /**
     * Timeline inside the 120-tick performance: gavel swap at tick 20, court sound at tick 100,
     * hand restore and trial start at tick 120.
     */
    private static final int OPENING_PERFORMANCE_GAVEL_SWAP_TICK = 20;
    private static final int OPENING_PERFORMANCE_COURT_SOUND_TICK = 100;
    /** 愤怒宣判演出期间，领域关闭前剩余的 tick */
    private static final ConcurrentHashMap<UUID, Integer> pendingDomainCloseAfterAngryPerformanceByCaster =
            new ConcurrentHashMap<>();
    /** 死刑宣判后：领域关闭时再给执行剑 */
    private static final ConcurrentHashMap<UUID, Boolean> pendingExecutionersSwordGrantByCaster =
            new ConcurrentHashMap<>();

    /**
     * Mutable state of one trial. A fresh instance is created for every trial, so no field needs
     * resetting between trials.
     */
    private static final class DomainTrialSession {
        private TrialMode mode = TrialMode.SINGLE;
        /**
         * Set only in SINGLE mode.
         */
        private UUID defendantUuid;
        /**
         * Set only in MULTI mode and kept in seat order; the empty default makes the multi loops
         * end at once for single sessions.
         */
        private List<UUID> defendantUuids = List.of();
        /**
         * Index into defendantUuids; it moves past defendants that no longer resolve, and seat
         * numbers shown in chat are this index plus one.
         */
        private int currentDefendantIndex;
        private Phase phase = Phase.AWAITING_START;
        private JudgmentCrimeLibrary.CrimeEntry crime;
        private int choiceTicksRemaining = CHOICE_WINDOW_TICKS;
        /**
         * Only used for non-player defendants, whose response is locked as soon as the choice
         * phase begins.
         */
        private int mobResponseDelayTicks;
        private JudgmentAccuseResponse response;
        /**
         * Once true the response is final; submitPlayerResponse skips locked sessions and the
         * countdown stops.
         */
        private boolean responseLocked;
        /**
         * Guards beginResolve against running twice and routes tickMaintain into tickResolveChat.
         */
        private boolean resolving;
        /**
         * Rolled once in beginResolve, so the evidence line, verdict message and queued punishment
         * all use the same value.
         */
        private JudgmentAccuseEvidence pendingEvidence;
        private ResolveChatStep resolveChatStep;
        private int resolveChatCooldownTicks;
        /** 当前等待中的处理标题（0～2：一个点、两个点、三个点循环） */
        private int titleDotPhase;
        private int titleDotCooldown;
        /** 多人宣判当前被告的播报步骤 */
        private MultiStep multiStep;
        private int multiChatCooldownTicks;
        /**
         * Rolled when a defendant's turn begins, so both announcement lines and the queued
         * punishment share it.
         */
        private JudgmentTrialSkillLogic.DomainTrialVerdictResult pendingMultiVerdict;
        /** {@link Phase#OPENING_PERFORMANCE} 已过 tick */
        private int openingPerformanceTicksElapsed;
        /** 开场接锤前的主手物品，结束后还原 */
        private ItemStack openingPerformanceSavedMainHand;
        /** 开场接锤时选中的快捷栏槽位 */
        private int openingPerformanceSavedSlot;
        /** 本次审判为上诉重审 */
        private boolean appealTrial;
    }

    /**
     * Static-only holder; no instances.
     */
    private JudgmentDomainTrialLogic() {
    }

    /**
     * 执行所有待处罚，并在有死刑时发放执行剑。
     */
    public static void applyPendingPunishmentsOnDomainClose(ServerPlayer caster) {
        // Default path that also grants the sword when any punished target is under a death
        // sentence.
        applyPendingPunishmentsOnDomainClose(caster, true);
    }

    /**
     * 执行所有待处罚。
     *
     * @param grantExecutionersSword 为 false 时跳过执行剑（待后续流程发放）
     */
    public static void applyPendingPunishmentsOnDomainClose(ServerPlayer caster, boolean grantExecutionersSword) {
        // Removing the queue before applying means each punishment runs once, and a nested call
        // during apply finds nothing queued.
        List<PendingDomainPunishment> pending = pendingPunishmentsByCaster.remove(caster.m_20148_());
        if (pending == null || pending.isEmpty()) {
            return;
        }
        // Punishments whose target cannot be found or fails either state check are skipped and
        // dropped with the queue.
        for (PendingDomainPunishment punishment : pending) {
            Entity entity = caster.m_284548_().m_8791_(punishment.targetUuid());
            if (entity instanceof LivingEntity living && living.m_6084_() && !living.m_213877_()) {
                punishment.apply(caster, living);
            }
        }
        // The single-defendant verdict passes false and handles the sword itself through
        // pendingExecutionersSwordGrantByCaster.
        if (grantExecutionersSword) {
            grantExecutionersSwordForDeathSentences(caster, pending);
        }
    }

    /** 在领域关闭后发放待发的执行剑（愤怒宣判链） */
    public static void grantPendingExecutionersSwordOnDomainClose(ServerPlayer caster) {
        // Boolean.TRUE.equals also covers an absent key, and remove consumes the flag so the sword
        // is granted once.
        if (!Boolean.TRUE.equals(pendingExecutionersSwordGrantByCaster.remove(caster.m_20148_()))) {
            return;
        }
        JudgmentWeaponLogic.grantExecutionersSwordOnDeathSentence(caster);
    }

    public static void clearPendingExecutionersSwordGrant(UUID casterUuid) {
        pendingExecutionersSwordGrantByCaster.remove(casterUuid);
    }

    /**
     * Grants at most one sword per call: the loop returns after the first living target with an
     * active death sentence, e.g. three sentenced defendants still yield one sword.
     */
    private static void grantExecutionersSwordForDeathSentences(ServerPlayer caster,
                                                                List<PendingDomainPunishment> punishments) {
        for (PendingDomainPunishment punishment : punishments) {
            Entity entity = caster.m_284548_().m_8791_(punishment.targetUuid());
            if (entity instanceof LivingEntity living
                    && living.m_6084_()
                    && !living.m_213877_()
                    && DeathSentenceEffect.isActive(living)) {
                JudgmentWeaponLogic.grantExecutionersSwordOnDeathSentence(caster);
                return;
            }
        }
    }

    /** 当前领域是否为上诉重审 */
    public static boolean isAppealRetrialSession(ServerPlayer caster) {
        // False when there is no session, so callers can ask at any time.
        DomainTrialSession session = sessionByCaster.get(caster.m_20148_());
        return session != null && session.appealTrial;
    }

    /** 服务端在领域内直接为被告发起上诉重审（非玩家被告自动随机回应）。 */
    public static void beginAppealSingleTrial(ServerPlayer caster, LivingEntity defendant,
            JudgmentCrimeLibrary.CrimeEntry crime) {
        // Builds a session that bypasses seating, the start prompt and the opening performance;
        // put replaces any current session for the caster.
        DomainTrialSession session = new DomainTrialSession();
        session.mode = TrialMode.SINGLE;
        session.appealTrial = true;
        session.defendantUuid = defendant.m_20148_();
        // A supplied crime is reused; with null a new one is picked for the defendant.
        session.crime = crime != null
                ? crime
                : JudgmentCrimeLibrary.pickForDefendant(defendant, caster.m_217043_());
        session.phase = Phase.CHOICE;
        session.choiceTicksRemaining = CHOICE_WINDOW_TICKS;
        sessionByCaster.put(caster.m_20148_(), session);

        announceAccusation(caster, defendant, session.crime);
        // A player gets the choice HUD and the countdown; a non-player gets an immediately locked
        // random response plus a 20 to 100 tick delay before resolution.
        if (defendant instanceof ServerPlayer targetPlayer) {
            syncChoiceHud(targetPlayer, true, session);
        } else {
            session.response = rollMobResponse(caster.m_217043_());
            session.responseLocked = true;
            session.mobResponseDelayTicks = rollMobResponseDelayTicks(caster.m_217043_());
        }
    }

    /** 被告入座后建立审判会话并提示施术者开始审判：单人走指控流程，多人逐个播报。 */
    public static void onSortComplete(ServerPlayer caster, List<LivingEntity> seatedDefendants) {
        // Keeps seated entities that pass the state check and are not the caster, so a caster
        // seated among the defendants is never tried.
        List<LivingEntity> validDefendants = new ArrayList<>();
        for (LivingEntity defendant : seatedDefendants) {
            if (defendant.m_6084_()
                    && !defendant.m_20148_().equals(caster.m_20148_())) {
                validDefendants.add(defendant);
            }
        }
        // No session is stored when nobody remains, so tryStartTrial will then return false.
        if (validDefendants.isEmpty()) {
            return;
        }

        DomainTrialSession session = new DomainTrialSession();
        // Example: one valid defendant gives SINGLE with defendantUuid set; three give MULTI with
        // their UUIDs in seat order, announced later as seats 1 to 3.
        if (validDefendants.size() == 1) {
            session.mode = TrialMode.SINGLE;
            session.defendantUuid = validDefendants.get(0).m_20148_();
        } else {
            session.mode = TrialMode.MULTI;
            session.defendantUuids = validDefendants.stream()
                    .map(Entity::m_20148_)
                    .toList();
        }
        sessionByCaster.put(caster.m_20148_(), session);
        // Only the caster is prompted; the trial waits in AWAITING_START until tryStartTrial.
        sendStartTrialPrompt(caster);
    }

    /** 开始审判；没有等待开始的会话或领域未完成时返回 false。 */
    public static boolean tryStartTrial(ServerPlayer caster) {
        DomainTrialSession session = sessionByCaster.get(caster.m_20148_());
        // Also false for a session already started, so a repeated start request does not restart
        // the performance.
        if (session == null || session.phase != Phase.AWAITING_START) {
            return false;
        }
        // If the domain is gone, the stale session is discarded instead of left waiting.
        if (!JudgmentDomainExpansion.getInstance().hasActiveCompletedDomain(caster)) {
            endSession(caster);
            return false;
        }
        beginOpeningPerformance(caster, session);
        return true;
    }

    private static void beginOpeningPerformance(ServerPlayer caster, DomainTrialSession session) {
        session.phase = Phase.OPENING_PERFORMANCE;
        session.openingPerformanceTicksElapsed = 0;
        ModNetwork.sendJudgmentTrialOpeningPerformance(caster, caster.m_146908_());
        EpicFightCompat.playSwingTheGavelAnimation(caster);
    }

    /**
     * elapsed is incremented first, so the gavel swap happens on the 20th call, the sound on the
     * 100th and completion on the 120th; being an else-if chain, each call does at most one of
     * these.
     */
    private static void tickOpeningPerformance(ServerPlayer caster, DomainTrialSession session) {
        session.openingPerformanceTicksElapsed++;
        int elapsed = session.openingPerformanceTicksElapsed;
        if (elapsed == OPENING_PERFORMANCE_GAVEL_SWAP_TICK) {
            applyOpeningPerformanceGavel(caster, session);
        } else if (elapsed == OPENING_PERFORMANCE_COURT_SOUND_TICK) {
            BlockPos domainCenter = JudgmentDomainExpansion.getInstance().getActiveDomainCenter(caster);
            if (domainCenter != null) {
                JudgmentSoundLogic.playHoldACourtSessionAtDomainCenter(caster.m_284548_(), domainCenter);
            }
        } else if (elapsed >= OPENING_PERFORMANCE_TOTAL_TICKS) {
            restoreOpeningPerformanceMainHand(caster, session);
            beginTrialAfterOpeningPerformance(caster, session);
        }
    }

    private static void applyOpeningPerformanceGavel(ServerPlayer caster, DomainTrialSession session) {
        // Guard against a second swap, which would save the gavel over the original item.
        if (session.openingPerformanceSavedMainHand != null) {
            return;
        }
        // A copy of the held item and the selected hotbar slot are saved so they can be put back
        // later.
        session.openingPerformanceSavedMainHand = caster.m_21205_().m_41777_();
        session.openingPerformanceSavedSlot = caster.m_150109_().f_35977_;
        ItemStack gavel = new ItemStack(ModItems.SM_GAVEL_WEAPON.get());
        JudgmentWeaponLogic.setGavelForm(gavel, 0);
        ItemStack oldMainHand = caster.m_21205_();
        caster.m_21008_(InteractionHand.MAIN_HAND, gavel);
        // The EpicFight layer receives both the previous and the new stack so its weapon state
        // follows the swap.
        EpicFightCompat.refreshGavelWeaponHeldItem(caster, InteractionHand.MAIN_HAND, oldMainHand, gavel);
        caster.f_36095_.m_38946_();
    }

    /**
     * Safe to call from any teardown path: with nothing saved it returns, and the saved item is
     * cleared before it is written back, so it is restored once.
     */
    private static void restoreOpeningPerformanceMainHand(ServerPlayer caster, DomainTrialSession session) {
        if (session.openingPerformanceSavedMainHand == null) {
            return;
        }
        ItemStack currentMainHand = caster.m_21205_();
        ItemStack restore = session.openingPerformanceSavedMainHand;
        session.openingPerformanceSavedMainHand = null;
        int savedSlot = session.openingPerformanceSavedSlot;
        // If the caster has switched hotbar slots, the saved item goes back into the original
        // slot, where the gavel was placed, leaving the current hand untouched and needing no
        // EpicFight refresh.
        if (caster.m_150109_().f_35977_ != savedSlot) {
            caster.m_150109_().m_6836_(savedSlot, restore);
            caster.f_36095_.m_38946_();
            return;
        }
        // Same slot: the gavel in hand is replaced, and EpicFight is told the gavel is leaving.
        caster.m_21008_(InteractionHand.MAIN_HAND, restore);
        EpicFightCompat.refreshGavelWeaponHeldItem(caster, InteractionHand.MAIN_HAND, currentMainHand, restore);
        caster.f_36095_.m_38946_();
    }

    private static void beginTrialAfterOpeningPerformance(ServerPlayer caster, DomainTrialSession session) {
        // Multi trials show the processing title to everyone in the domain and start with the
        // first defendant who still resolves.
        if (session.mode == TrialMode.MULTI) {
            session.phase = Phase.MULTI_TRIAL;
            session.titleDotPhase = 0;
            session.titleDotCooldown = 0;
            session.currentDefendantIndex = 0;
            syncProcessingTitle(caster, session);
            // If no defendant resolves at all, the trial ends and the domain closes immediately.
            if (!beginMultiDefendant(caster, session)) {
                finishMultiTrial(caster, session);
            }
            return;
        }

        // The single defendant must still resolve after the performance; otherwise the session
        // ends without a verdict.
        LivingEntity defendant = resolveDefendant(caster, session);
        if (defendant == null) {
            endSession(caster, session);
            return;
        }
        session.phase = Phase.CHOICE;
        // The crime is picked now rather than at seating, so it reflects the defendant as it is
        // when the trial begins.
        session.crime = JudgmentCrimeLibrary.pickForDefendant(defendant, caster.m_217043_());
        announceAccusation(caster, defendant, session.crime);
        if (defendant instanceof ServerPlayer targetPlayer) {
            syncChoiceHud(targetPlayer, true, session);
        } else {
            session.response = rollMobResponse(caster.m_217043_());
            session.responseLocked = true;
            session.mobResponseDelayTicks = rollMobResponseDelayTicks(caster.m_217043_());
        }
    }

    /**
     * Per-tick driver. The angry-performance close countdown runs first and without a session,
     * because the single verdict ends its session before scheduling that close.
     */
    public static void tickMaintain(ServerPlayer caster) {
        tickPendingDomainCloseAfterAngryPerformance(caster);
        DomainTrialSession session = sessionByCaster.get(caster.m_20148_());
        if (session == null) {
            return;
        }
        // Losing the domain at any phase ends the session and restores the caster's held item.
        if (!JudgmentDomainExpansion.getInstance().hasActiveCompletedDomain(caster)) {
            endSession(caster, session);
            return;
        }
        if (session.phase == Phase.OPENING_PERFORMANCE) {
            tickOpeningPerformance(caster, session);
            return;
        }
        if (session.mode == TrialMode.MULTI) {
            if (session.phase == Phase.MULTI_TRIAL) {
                tickMultiTrial(caster, session);
            }
            return;
        }
        // A single defendant who no longer resolves ends the session even while still waiting for
        // the start.
        LivingEntity defendant = resolveDefendant(caster, session);
        if (defendant == null) {
            endSession(caster, session);
            return;
        }
        if (session.phase == Phase.AWAITING_START) {
            return;
        }
        // Checked before the phase test because beginResolve moves the phase to RESOLVING.
        if (session.resolving) {
            tickResolveChat(caster, session, defendant);
            return;
        }
        if (session.phase != Phase.CHOICE) {
            return;
        }
        // A locked response waits out the mob delay, which stays 0 for players because their
        // submission calls beginResolve directly.
        if (session.responseLocked) {
            if (session.mobResponseDelayTicks > 0) {
                session.mobResponseDelayTicks--;
                return;
            }
            beginResolve(caster, session, defendant);
            return;
        }
        // Decrement, then sync: from 200 the HUD first shows 199, and on the 200th tick the count
        // reaches 0 and the trial resolves with NONE.
        session.choiceTicksRemaining--;
        if (defendant instanceof ServerPlayer targetPlayer) {
            syncChoiceHud(targetPlayer, true, session);
        }
        if (session.choiceTicksRemaining <= 0) {
            session.response = JudgmentAccuseResponse.NONE;
            session.responseLocked = true;
            beginResolve(caster, session, defendant);
        }
    }

    /** 被告在倒计时内选择回应。 */
    public static boolean submitPlayerResponse(ServerPlayer defendant, int responseId) {
        JudgmentAccuseResponse chosen = JudgmentAccuseResponse.fromId(responseId);
        // Choosing NONE is rejected; NONE only arises from the timeout or a mob roll.
        if (chosen == JudgmentAccuseResponse.NONE) {
            return false;
        }
        // Scans every session for a single trial where this player is the defendant, in CHOICE and
        // unlocked; the first such match takes the response.
        for (Map.Entry<UUID, DomainTrialSession> entry : sessionByCaster.entrySet()) {
            DomainTrialSession session = entry.getValue();
                if (session.mode != TrialMode.SINGLE) {
                    continue;
                }
                if (!defendant.m_20148_().equals(session.defendantUuid)
                    || session.phase != Phase.CHOICE
                    || session.responseLocked) {
                continue;
            }
            // The caster is looked up by the session's key; if that player cannot be found, the
            // session is left as it is.
            ServerPlayer caster = defendant.m_284548_().m_7654_().m_6846_().m_11259_(entry.getKey());
            if (caster == null) {
                continue;
            }
            LivingEntity target = resolveDefendant(caster, session);
            // A defendant who cannot be resolved ends that session, and the scan continues.
            if (target == null) {
                endSession(caster, session);
                continue;
            }
            session.response = chosen;
            session.responseLocked = true;
            beginResolve(caster, session, target);
            return true;
        }
        return false;
    }

    /**
     * Domain-close teardown clears the delayed close, the pending sword flag, the session, the
     * held item, titles and the defendant HUD; queued punishments are left for
     * applyPendingPunishmentsOnDomainClose.
     */
    public static void onDomainClosed(ServerPlayer caster) {
        clearPendingDomainCloseAfterAngryPerformance(caster.m_20148_());
        clearPendingExecutionersSwordGrant(caster.m_20148_());
        DomainTrialSession session = sessionByCaster.remove(caster.m_20148_());
        if (session != null) {
            restoreOpeningPerformanceMainHand(caster, session);
            clearProcessingTitle(caster);
            cleanupDefendantHud(caster, session);
        }
    }

    /**
     * Handles a logout in either role; appeal state is cleared for the player both as caster and
     * as defendant.
     */
    public static void onLogout(ServerPlayer player) {
        clearPendingDomainCloseAfterAngryPerformance(player.m_20148_());
        clearPendingExecutionersSwordGrant(player.m_20148_());
        JudgmentDomainAppealLogic.clearForCaster(player.m_20148_());
        JudgmentDomainAppealLogic.clearForDefendant(player.m_20148_());
        DomainTrialSession casterSession = sessionByCaster.remove(player.m_20148_());
        if (casterSession != null) {
            restoreOpeningPerformanceMainHand(player, casterSession);
            clearProcessingTitle(player);
            cleanupDefendantHud(player, casterSession);
            // A caster who logs out loses the queued punishments, so they are never applied.
            pendingPunishmentsByCaster.remove(player.m_20148_());
            return;
        }
        // A defendant logout ends only the first single trial naming them; multi trials instead
        // skip that seat when its turn comes.
        for (Map.Entry<UUID, DomainTrialSession> entry : sessionByCaster.entrySet()) {
            DomainTrialSession session = entry.getValue();
            if (session.mode != TrialMode.SINGLE) {
                continue;
            }
            if (player.m_20148_().equals(session.defendantUuid)) {
                ServerPlayer caster = player.m_284548_().m_7654_().m_6846_().m_11259_(entry.getKey());
                if (caster != null) {
                    endSession(caster, session);
                }
                return;
            }
        }
    }

    /**
     * Creates the caster's list on first use; entries are applied in queue order.
     */
    private static void queuePunishment(ServerPlayer caster, PendingDomainPunishment punishment) {
        pendingPunishmentsByCaster
                .computeIfAbsent(caster.m_20148_(), uuid -> new java.util.ArrayList<>())
                .add(punishment);
    }

    /**
     * Each call advances the title animation, then either waits out the chat cooldown or posts the
     * next line for the current seat.
     */
    private static void tickMultiTrial(ServerPlayer caster, DomainTrialSession session) {
        tickProcessingTitle(caster, session);
        if (session.multiChatCooldownTicks > 0) {
            session.multiChatCooldownTicks--;
            return;
        }
        // A defendant who vanishes between lines is skipped, with no verdict line or punishment.
        LivingEntity defendant = resolveMultiDefendant(caster, session);
        if (defendant == null) {
            if (!advanceMultiDefendant(caster, session)) {
                finishMultiTrial(caster, session);
            }
            return;
        }

        int seatNumber = session.currentDefendantIndex + 1;
        JudgmentTrialSkillLogic.DomainTrialVerdictResult verdict = session.pendingMultiVerdict;

        if (session.multiStep == MultiStep.CRIME_LINE) {
            // A guilty result without a crime falls through to the innocent line.
            if (verdict.guilty() && verdict.crime() != null) {
                broadcastToDomain(caster, Component.m_237113_("座位" + seatNumber + "，罪行：" + verdict.crime().chinese())
                        .m_130940_(ChatFormatting.RED));
            } else {
                broadcastToDomain(caster, Component.m_237113_("座位" + seatNumber + "，无罪。")
                        .m_130940_(ChatFormatting.GRAY));
            }
            session.multiStep = MultiStep.VERDICT_LINE;
            session.multiChatCooldownTicks = CHAT_LINE_INTERVAL_TICKS;
            return;
        }

        if (session.multiStep == MultiStep.VERDICT_LINE) {
            // Only a guilty result with a verdict type is punished; the trial count is cleared,
            // the punishment is queued for domain close and the defendant sees the verdict title.
            if (verdict.guilty() && verdict.verdictType() != null) {
                JudgmentTrialTargetData.clearTrialCount(caster, defendant.m_20148_());
                broadcastToDomain(caster, Component.m_237113_(
                                "裁决：" + verdict.verdictType().chineseLabel())
                        .m_130940_(ChatFormatting.DARK_RED));
                queuePunishment(caster, new TrialSkillPunishment(defendant.m_20148_(), verdict));
                JudgmentTrialSkillLogic.showVerdictTitleToDefendant(defendant, verdict.verdictType());
            } else {
                broadcastToDomain(caster, Component.m_237113_("裁决：释放").m_130940_(ChatFormatting.GREEN));
            }
            // Every announced defendant, guilty or released, gets the trial-complete slowness.
            JudgmentTrialSkillLogic.applyTrialCompleteSlowness(defendant);
            // Moving on sets cooldown 0, so the next seat's crime line posts on the following
            // tick, 20 ticks after this verdict line's cooldown ended.
            if (!advanceMultiDefendant(caster, session)) {
                finishMultiTrial(caster, session);
            }
        }
    }

    /**
     * Skips from the current index past defendants that do not resolve, then pre-rolls the
     * verdict. Example: seats [A missing, B, C] at index 0 skip A and roll B at index 1; the
     * result is false once the end is passed.
     */
    private static boolean beginMultiDefendant(ServerPlayer caster, DomainTrialSession session) {
        while (session.currentDefendantIndex < session.defendantUuids.size()) {
            LivingEntity defendant = resolveMultiDefendant(caster, session);
            if (defendant != null) {
                session.pendingMultiVerdict = JudgmentTrialSkillLogic.rollDomainTrialVerdict(caster, defendant);
                session.multiStep = MultiStep.CRIME_LINE;
                session.multiChatCooldownTicks = 0;
                return true;
            }
            session.currentDefendantIndex++;
        }
        return false;
    }

    /**
     * Advances past the current seat before searching, so the seat just announced is never
     * repeated.
     */
    private static boolean advanceMultiDefendant(ServerPlayer caster, DomainTrialSession session) {
        session.currentDefendantIndex++;
        return beginMultiDefendant(caster, session);
    }

    /**
     * The title is cleared while the domain is still open, because the recipients are the players
     * inside it.
     */
    private static void finishMultiTrial(ServerPlayer caster, DomainTrialSession session) {
        clearProcessingTitle(caster);
        endSession(caster, session);
        JudgmentDomainExpansion.getInstance().closeActiveDomainAfterVerdict(caster);
    }

    private static void tickProcessingTitle(ServerPlayer caster, DomainTrialSession session) {
        if (session.titleDotCooldown > 0) {
            session.titleDotCooldown--;
            return;
        }
        // titleDotPhase cycles 0, 1, 2, shown as one to three dots.
        session.titleDotPhase = (session.titleDotPhase + 1) % 3;
        session.titleDotCooldown = TITLE_DOT_CYCLE_TICKS;
        syncProcessingTitle(caster, session);
    }

    private static void syncProcessingTitle(ServerPlayer caster, DomainTrialSession session) {
        String dots = ".".repeat(session.titleDotPhase + 1);
        Component title = Component.m_237113_("审判者正在审理" + dots).m_130940_(ChatFormatting.GOLD);
        // Only players currently inside the caster's active domain receive the title.
        for (ServerPlayer player : JudgmentDomainExpansion.getInstance().getPlayersInsideActiveDomain(caster)) {
            player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
        }
    }

    private static void clearProcessingTitle(ServerPlayer caster) {
        for (ServerPlayer player : JudgmentDomainExpansion.getInstance().getPlayersInsideActiveDomain(caster)) {
            player.f_8906_.m_9829_(new ClientboundClearTitlesPacket(true));
        }
    }

    private static void broadcastToDomain(ServerPlayer caster, Component message) {
        for (ServerPlayer player : JudgmentDomainExpansion.getInstance().getPlayersInsideActiveDomain(caster)) {
            player.m_213846_(message);
        }
    }

    /**
     * An index outside the list returns null, the same as a defendant who fails the checks.
     */
    private static LivingEntity resolveMultiDefendant(ServerPlayer caster, DomainTrialSession session) {
        if (session.currentDefendantIndex < 0 || session.currentDefendantIndex >= session.defendantUuids.size()) {
            return null;
        }
        UUID defendantUuid = session.defendantUuids.get(session.currentDefendantIndex);
        Entity entity = caster.m_284548_().m_8791_(defendantUuid);
        if (entity instanceof LivingEntity living) {
            return living.m_6084_() && !living.m_213877_() ? living : null;
        }
        return null;
    }

    /**
     * Two lines go to the caster only: the question, then a clickable button.
     */
    private static void sendStartTrialPrompt(ServerPlayer caster) {
        caster.m_213846_(Component.m_237113_("被告已就位，证据已获取。是否开始审判？")
                .m_130940_(ChatFormatting.GOLD));
        caster.m_213846_(clickableStartTrialButton());
    }

    /**
     * Clicking the button makes the client run the domainTrial start command text; hovering shows
     * a hint.
     */
    private static MutableComponent clickableStartTrialButton() {
        Style style = Style.f_131099_
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/jjkz domainTrial start"))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                        Component.m_237113_("点击开始审判")));
        return Component.m_237113_("【开始审判】").m_130948_(style);
    }

    /**
     * Runs once per trial. It hides the HUD, fixes the evidence and posts the response line now;
     * evidence follows 21 ticks later and the verdict 21 ticks after that.
     */
    private static void beginResolve(ServerPlayer caster, DomainTrialSession session, LivingEntity defendant) {
        if (session.resolving) {
            return;
        }
        session.resolving = true;
        session.phase = Phase.RESOLVING;
        if (defendant instanceof ServerPlayer targetPlayer) {
            syncChoiceHud(targetPlayer, false, session);
        }

        // A missing response counts as NONE, so announcements and verdict logic never see null.
        JudgmentAccuseResponse response = session.response != null
                ? session.response
                : JudgmentAccuseResponse.NONE;
        session.pendingEvidence = rollEvidence(caster, defendant, caster.m_217043_());

        announceResponse(caster, defendant, response);
        session.resolveChatStep = ResolveChatStep.EVIDENCE;
        session.resolveChatCooldownTicks = CHAT_LINE_INTERVAL_TICKS;
    }

    private static void tickResolveChat(ServerPlayer caster, DomainTrialSession session, LivingEntity defendant) {
        if (session.resolveChatCooldownTicks > 0) {
            session.resolveChatCooldownTicks--;
            return;
        }

        JudgmentAccuseResponse response = session.response != null
                ? session.response
                : JudgmentAccuseResponse.NONE;
        // The evidence line only moves the step forward; the verdict branch ends the session, so
        // this method does not run again.
        if (session.resolveChatStep == ResolveChatStep.EVIDENCE) {
            announceEvidence(caster, defendant, session.pendingEvidence);
            session.resolveChatStep = ResolveChatStep.VERDICT;
            session.resolveChatCooldownTicks = CHAT_LINE_INTERVAL_TICKS;
        } else if (session.resolveChatStep == ResolveChatStep.VERDICT) {
            UUID defendantUuid = defendant.m_20148_();
            // An appeal retrial without a guilty verdict acquits: earlier domain punishments are
            // revoked, appeal state and trial count cleared, nothing is queued and the domain
            // closes.
            if (session.appealTrial
                    && !JudgmentAccuseVerdictLogic.isGuiltyVerdict(response, session.pendingEvidence)) {
                JudgmentAccuseVerdictLogic.sendVerdictMessage(caster, defendant,
                        JudgmentAccuseVerdictLogic.buildVerdictMessage(response, session.pendingEvidence, "上诉"));
                JudgmentDomainAppealLogic.revokeDomainPunishments(defendant);
                JudgmentDomainAppealLogic.clearForDefendant(defendantUuid);
                JudgmentTrialTargetData.clearTrialCount(caster, defendantUuid);
                endSession(caster, session);
                JudgmentDomainExpansion.getInstance().closeActiveDomainAfterVerdict(caster);
                return;
            }
            JudgmentAccuseVerdictLogic.sendVerdictMessage(caster, defendant,
                    JudgmentAccuseVerdictLogic.buildVerdictMessage(response, session.pendingEvidence, "审判"));
            // appealTrial becomes skipAppealDefer, so a guilty retrial does not make the defendant
            // eligible to appeal again.
            queuePunishment(caster,
                    new AccusePunishment(defendantUuid, response, session.pendingEvidence,
                            session.crime != null ? session.crime.chinese() : null,
                            session.appealTrial));
            JudgmentTrialTargetData.incrementTrialCount(caster, defendantUuid);
            // The session ends first, then the queue is applied immediately without the sword, so
            // a death sentence from this verdict is already active when checked next.
            endSession(caster, session);
            applyPendingPunishmentsOnDomainClose(caster, false);
            if (hasActiveDeathSentence(caster, defendantUuid)) {
                // With a death sentence, the sword is held back for
                // grantPendingExecutionersSwordOnDomainClose and the domain stays open through the
                // angry performance.
                pendingExecutionersSwordGrantByCaster.put(caster.m_20148_(), true);
                scheduleDomainCloseAfterAngryPerformance(caster);
            } else {
                JudgmentDomainExpansion.getInstance().closeActiveDomainAfterVerdict(caster);
            }
        }
    }

    private static boolean hasActiveDeathSentence(ServerPlayer caster, UUID defendantUuid) {
        Entity entity = caster.m_284548_().m_8791_(defendantUuid);
        return entity instanceof LivingEntity living && DeathSentenceEffect.isActive(living);
    }

    private static void scheduleDomainCloseAfterAngryPerformance(ServerPlayer caster) {
        // At least 60 ticks, even when the performance retention is shorter.
        pendingDomainCloseAfterAngryPerformanceByCaster.put(caster.m_20148_(),
                Math.max(60, JudgmentJudgeEntityLogic.angryPerformanceRetentionTicks()));
    }

    public static boolean isPendingDomainCloseAfterAngryPerformance(UUID casterUuid) {
        return pendingDomainCloseAfterAngryPerformanceByCaster.containsKey(casterUuid);
    }

    /**
     * Counts the stored value down by one per call and closes on the call that finds 1. Example:
     * stored 60 closes on the 60th tick, and only if the domain is still active.
     */
    private static void tickPendingDomainCloseAfterAngryPerformance(ServerPlayer caster) {
        Integer remaining = pendingDomainCloseAfterAngryPerformanceByCaster.get(caster.m_20148_());
        if (remaining == null) {
            return;
        }
        if (remaining <= 1) {
            pendingDomainCloseAfterAngryPerformanceByCaster.remove(caster.m_20148_());
            if (JudgmentDomainExpansion.getInstance().hasActiveCompletedDomain(caster)) {
                JudgmentDomainExpansion.getInstance().closeActiveDomainAfterVerdict(caster);
            }
            return;
        }
        pendingDomainCloseAfterAngryPerformanceByCaster.put(caster.m_20148_(), remaining - 1);
    }

    public static void clearPendingDomainCloseAfterAngryPerformance(UUID casterUuid) {
        pendingDomainCloseAfterAngryPerformanceByCaster.remove(casterUuid);
    }

    private static JudgmentAccuseEvidence rollEvidence(ServerPlayer caster, LivingEntity target, RandomSource random) {
        // A target under the sinful-one effect always gets confirmed evidence.
        if (SinfulOneEffect.isActive(target)) {
            return JudgmentAccuseEvidence.CONFIRMED;
        }
        // Example: a bonus of 25 gives 55 percent; a bonus of 80 gives 110, capped to 100, so the
        // evidence is always confirmed.
        double confirmedChance = BASE_EVIDENCE_CONFIRMED_CHANCE_PERCENT
                + JudgmentTrialTargetData.getGuiltyBonusPercent(caster, target.m_20148_());
        confirmedChance = Math.min(100.0, confirmedChance);
        // The random draw times 100 is compared with the chance percent.
        return random.m_188500_() * 100.0 < confirmedChance
                ? JudgmentAccuseEvidence.CONFIRMED
                : JudgmentAccuseEvidence.CANNOT_CONFIRM;
    }

    /**
     * Variant that looks the session up itself; neither endSession variant clears the processing
     * title, which finishMultiTrial does separately.
     */
    private static void endSession(ServerPlayer caster) {
        DomainTrialSession session = sessionByCaster.remove(caster.m_20148_());
        if (session != null) {
            restoreOpeningPerformanceMainHand(caster, session);
            cleanupDefendantHud(caster, session);
        }
    }

    /**
     * Variant for callers that already hold the session; it removes the caster's entry whichever
     * session is stored there.
     */
    private static void endSession(ServerPlayer caster, DomainTrialSession session) {
        restoreOpeningPerformanceMainHand(caster, session);
        sessionByCaster.remove(caster.m_20148_());
        cleanupDefendantHud(caster, session);
    }

    private static void cleanupDefendantHud(ServerPlayer caster, DomainTrialSession session) {
        // Only a single trial with a player defendant has a HUD to hide.
        if (session.mode != TrialMode.SINGLE || session.defendantUuid == null) {
            return;
        }
        Entity entity = caster.m_284548_().m_8791_(session.defendantUuid);
        if (entity instanceof ServerPlayer targetPlayer) {
            syncChoiceHud(targetPlayer, false, session);
        }
    }

    private static void syncChoiceHud(ServerPlayer targetPlayer, boolean active, DomainTrialSession session) {
        // With no crime set, an active request is sent as inactive, with zero ticks and empty
        // strings.
        if (active && session.crime != null) {
            ModNetwork.sendJudgmentAccuseChoiceSync(targetPlayer, true, session.choiceTicksRemaining,
                    session.crime.chinese(), session.crime.english());
        } else {
            ModNetwork.sendJudgmentAccuseChoiceSync(targetPlayer, false, 0, "", "");
        }
    }

    private static LivingEntity resolveDefendant(ServerPlayer caster, DomainTrialSession session) {
        if (session.defendantUuid == null) {
            return null;
        }
        Entity entity = caster.m_284548_().m_8791_(session.defendantUuid);
        if (entity instanceof LivingEntity living) {
            return living.m_6084_() && !living.m_213877_() ? living : null;
        }
        return null;
    }

    private static int rollMobResponseDelayTicks(RandomSource random) {
        // Uses the bound 100 - 20 + 1 = 81, so a draw of 0 to 80 gives a delay of 20 to 100 ticks.
        return MOB_RESPONSE_DELAY_MIN_TICKS
                + random.m_188503_(MOB_RESPONSE_DELAY_MAX_TICKS - MOB_RESPONSE_DELAY_MIN_TICKS + 1);
    }

    private static JudgmentAccuseResponse rollMobResponse(RandomSource random) {
        // Four equally weighted outcomes, one of which is NONE, so about one non-player defendant
        // in four gives no defence.
        return switch (random.m_188503_(4)) {
            case 0 -> JudgmentAccuseResponse.DENY;
            case 1 -> JudgmentAccuseResponse.LIE;
            case 2 -> JudgmentAccuseResponse.CONFESS;
            default -> JudgmentAccuseResponse.NONE;
        };
    }

    private static void announceAccusation(ServerPlayer caster, LivingEntity target,
                                           JudgmentCrimeLibrary.CrimeEntry crime) {
        Component message = Component.m_237113_("【审判】审判者指控：")
                .m_130940_(ChatFormatting.DARK_RED)
                .m_7220_(Component.m_237113_(crime.chinese()).m_130940_(ChatFormatting.RED))
                .m_7220_(Component.m_237113_(" / ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(crime.english()).m_130940_(ChatFormatting.WHITE));

        caster.m_213846_(message);
        // The defendant also gets the line when it is a player other than the caster; a non-player
        // defendant gets nothing.
        if (target instanceof ServerPlayer targetPlayer && !targetPlayer.m_20148_().equals(caster.m_20148_())) {
            targetPlayer.m_213846_(message);
        }
    }

    private static void announceResponse(ServerPlayer caster, LivingEntity target,
                                         JudgmentAccuseResponse response) {
        Component message = Component.m_237113_("【审判】辩护：")
                .m_130940_(ChatFormatting.AQUA)
                .m_7220_(Component.m_237113_(response.chinese()).m_130940_(ChatFormatting.WHITE))
                .m_7220_(Component.m_237113_(" / " + response.english()).m_130940_(ChatFormatting.GRAY));

        // The response line goes to the caster and to a player defendant, following the same rule
        // as the accusation.
        caster.m_213846_(message);
        if (target instanceof ServerPlayer targetPlayer && !targetPlayer.m_20148_().equals(caster.m_20148_())) {
            targetPlayer.m_213846_(message);
        }
    }

    private static void announceEvidence(ServerPlayer caster, LivingEntity target,
                                           JudgmentAccuseEvidence evidence) {
        Component message = Component.m_237113_("【审判】证据：")
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(evidence.chinese()).m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(" / " + evidence.english()).m_130940_(ChatFormatting.GRAY));

        // The evidence line reaches the same recipients as the other announcements.
        caster.m_213846_(message);
        if (target instanceof ServerPlayer targetPlayer && !targetPlayer.m_20148_().equals(caster.m_20148_())) {
            targetPlayer.m_213846_(message);
        }
    }

}
