/*
 * Runs a per-caster trial skill and the verdict rolls it shares with domain trials. startSession
 * puts a session in a concurrent map keyed by caster UUID. updateLockOn stores the client-reported
 * target, and tickMaintain, called each tick, charges a lock on one resolved target for
 * LOCK_CHARGE_TICKS before executeTrial spends the cost, spawns a judge entity behind the caster
 * and rolls a verdict. A guilty roll picks a crime and then a verdict tier from unlocks, upgrade
 * steps, harmful effect count and crime bonus, and applies the matching effects. Death-tier titles
 * are queued in a second map that tickPendingVerdictTitles counts down.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.effect.ConfiscationEffect;
import com.caldanor.jujutsukaisenzone.effect.DeathSentenceEffect;
import com.caldanor.jujutsukaisenzone.effect.SinfulOneEffect;
import com.caldanor.jujutsukaisenzone.entity.JudgeEntity;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.JudgmentTrialTargetData;
import com.caldanor.jujutsukaisenzone.player.PlayerCrimeRecordData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.registry.ModEntities;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.mahoraga.MahoragaAdaptation;
import com.caldanor.jujutsukaisenzone.technique.skillset.JudgmentTechniqueSkillSet;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class JudgmentTrialSkillLogic {
    /**
     * Consecutive ticks on one target needed to finish the lock; HUD progress is ticks divided by
     * this, so after 10 ticks the bar shows 0.25.
     */
    public static final int LOCK_CHARGE_TICKS = 40;
    /**
     * Slowness applied after every trial at amplifier 0, unless adaptation engages first.
     */
    public static final int TRIAL_COMPLETE_SLOWNESS_TICKS = 300;
    /**
     * Base guilty chance before upgrades; each upgrade step adds 2, so 3 steps give 16 percent.
     */
    public static final int BASE_GUILTY_CHANCE_PERCENT = 10;
    /**
     * Base death sentence chance before upgrades; also plus 2 per upgrade step.
     */
    public static final int DEATH_SENTENCE_CHANCE_PERCENT = 20;
    private static final int VERDICT_TITLE_FADE_IN_TICKS = 10;
    private static final int VERDICT_TITLE_STAY_TICKS = 60;
    private static final int VERDICT_TITLE_FADE_OUT_TICKS = 20;
    /**
     * Death-tier titles are delayed by exactly the stay time of a title, which is 60 ticks.
     */
    public static final int DEATH_VERDICT_TITLE_DELAY_TICKS = VERDICT_TITLE_STAY_TICKS;

    /**
     * Immutable, so each countdown tick replaces the map entry with remainingTicks reduced by one.
     */
    private record PendingVerdictTitle(JudgmentVerdictType verdictType, int remainingTicks, boolean grantExecutionersSword) {}

    /**
     * Holds at most one pending title per recipient UUID; scheduling again overwrites the earlier
     * entry and its sword flag.
     */
    private static final ConcurrentMap<UUID, PendingVerdictTitle> pendingVerdictTitleByRecipient = new ConcurrentHashMap<>();
    /**
     * Each harmful effect on the target adds 2 percent, capped at 12, so 4 effects give 8 and 6 or
     * more give the full 12.
     */
    public static final double DEATH_SENTENCE_BONUS_PER_DEBUFF_PERCENT = 2.0;
    public static final double MAX_DEATH_SENTENCE_DEBUFF_BONUS_PERCENT = 12.0;
    /**
     * Chance of the combined tier, rolled only after the death sentence roll has already
     * succeeded.
     */
    public static final int DEATH_SENTENCE_WITH_CONFISCATION_CHANCE_PERCENT = 5;
    /**
     * The judge follows the caster for as many ticks as its entrance animation lasts.
     */
    private static final int JUDGE_FOLLOW_TICKS = JudgeEntity.entranceAnimationDurationTicks();
    private static final double JUDGE_BEHIND_OFFSET = 2.0;
    /**
     * Base lock range in blocks; plus 2 per upgrade step, and compared against squared distance.
     */
    private static final double LOCK_TARGET_MAX_DISTANCE = 32.0;
    /** 未锁定目标时每隔多少 tick 提醒一次施法者 */
    private static final int NO_LOCK_REMINDER_INTERVAL_TICKS = 40;
    /** 开始回合后等待锁定目标的最长时间（tick） */
    public static final int SESSION_AWAIT_LOCK_TICKS = 200;

    /**
     * One session per caster. A session stays here through the judge-follow phase after the
     * verdict, so isLocking still reports true then.
     */
    private static final ConcurrentMap<UUID, TrialSession> sessionByCaster = new ConcurrentHashMap<>();

    /**
     * Mutable per-caster state with no locking of its own. The lock fields drive charging, the
     * judge fields drive the follow phase, and the two counters pace reminders and the wait for a
     * first lock.
     */
    private static final class TrialSession {
        private boolean locking;
        private UUID reportedTargetUuid;
        private int lockChargeTicks;
        private UUID lockChargeTargetUuid;
        private UUID judgeUuid;
        private int judgeFollowTicksRemaining;
        private int noLockReminderCooldown;
        private int awaitLockTicksRemaining;
    }

    private JudgmentTrialSkillLogic() {
    }

    /**
     * True for any live session, whether still waiting, charging or in the judge-follow phase.
     */
    public static boolean isLocking(ServerPlayer player) {
        return sessionByCaster.containsKey(player.m_20148_());
    }

    /**
     * Replaces any existing session for this caster with a fresh one that has the full wait budget
     * and no lock.
     */
    public static void startSession(ServerPlayer player) {
        TrialSession session = new TrialSession();
        session.awaitLockTicksRemaining = SESSION_AWAIT_LOCK_TICKS;
        sessionByCaster.put(player.m_20148_(), session);
        ModNetwork.sendJudgmentTrialActiveSync(player, true);
        syncChargeHud(player, true, 0f);
        remindNoLockTarget(player);
        // Set after the immediate reminder, so remindNoLockTargetIfDue stays silent for the next
        // 40 due calls.
        session.noLockReminderCooldown = NO_LOCK_REMINDER_INTERVAL_TICKS;
    }

    /**
     * Ignored without a session. When locking is false the stored target is cleared whatever UUID
     * was passed.
     */
    public static void updateLockOn(ServerPlayer caster, boolean locking, UUID targetUuid) {
        TrialSession session = sessionByCaster.get(caster.m_20148_());
        if (session == null) {
            return;
        }
        session.locking = locking;
        session.reportedTargetUuid = locking ? targetUuid : null;
    }

    public static void tickMaintain(ServerPlayer caster) {
        TrialSession session = sessionByCaster.get(caster.m_20148_());
        if (session == null) {
            return;
        }
        // Failing any of these checks ends the session silently; it runs before the judge-follow
        // branch, so it also removes a judge mid-follow.
        if (!caster.m_6084_() || !EpicFightCompat.isBattleMode(caster) || !PlayerTechniqueData.isJudgment(caster)) {
            cancel(caster, false);
            return;
        }
        // While the judge follows, lock input is ignored and the charge does not advance.
        if (session.judgeFollowTicksRemaining > 0) {
            tickJudgeFollow(caster, session);
            return;
        }
        // The wait budget drains only while no target is reported at all; a reported target that
        // fails to resolve does not consume it. With nothing reported for 200 ticks the session is
        // cancelled.
        if (!session.locking || session.reportedTargetUuid == null) {
            session.awaitLockTicksRemaining--;
            if (session.awaitLockTicksRemaining <= 0) {
                cancel(caster, false);
                return;
            }
            remindNoLockTargetIfDue(caster, session);
            resetLockCharge(caster, session);
            return;
        }
        LivingEntity target = resolveLockTarget(caster, session.reportedTargetUuid);
        if (target == null) {
            remindNoLockTargetIfDue(caster, session);
            resetLockCharge(caster, session);
            return;
        }
        // Switching to a different target restarts the charge from zero instead of carrying
        // progress over.
        if (session.lockChargeTargetUuid == null || !session.lockChargeTargetUuid.equals(target.m_20148_())) {
            session.lockChargeTicks = 0;
            session.lockChargeTargetUuid = target.m_20148_();
        }
        session.lockChargeTicks++;
        syncChargeHud(caster, true, (float) session.lockChargeTicks / (float) LOCK_CHARGE_TICKS);
        // Fires on the 40th counted tick. If no judge was spawned, the session remains with
        // locking cleared, so later ticks fall into the wait branch.
        if (session.lockChargeTicks >= LOCK_CHARGE_TICKS) {
            executeTrial(caster, session, target);
        }
    }

    /**
     * Damage during the judge-follow phase is ignored, so a hurt caster does not remove the judge
     * after the verdict.
     */
    public static void cancelOnHurt(ServerPlayer caster) {
        TrialSession session = sessionByCaster.get(caster.m_20148_());
        if (session == null || session.judgeFollowTicksRemaining > 0) {
            return;
        }
        cancel(caster, true);
    }

    public static void onLogout(ServerPlayer player) {
        cancel(player, false);
    }

    /**
     * The cost check comes first; on failure the whole session ends and no judge or verdict is
     * produced. The judge is spawned before the verdict roll, then the lock fields are cleared and
     * both HUD states are switched off.
     */
    private static void executeTrial(ServerPlayer caster, TrialSession session, LivingEntity target) {
        if (!JudgmentTechniqueSkillSet.INSTANCE.finalizeTrialEconomy(caster)) {
            caster.m_213846_(Component.m_237113_("咒力不足，审判未能完成。").m_130940_(ChatFormatting.RED));
            cancel(caster, false);
            return;
        }
        spawnJudgeBehindCaster(caster, session);
        rollVerdict(caster, target);
        session.lockChargeTicks = 0;
        session.lockChargeTargetUuid = null;
        session.locking = false;
        session.reportedTargetUuid = null;
        syncChargeHud(caster, false, 0f);
        ModNetwork.sendJudgmentTrialActiveSync(caster, false);
    }

    /**
     * When guilty is false, crime and verdictType are null.
     */
    public record DomainTrialVerdictResult(boolean guilty, JudgmentCrimeLibrary.CrimeEntry crime, JudgmentVerdictType verdictType) {}

    /** 审判完成：数秒缓速（魔虚罗适应时跳过）。 */
    public static void applyTrialCompleteSlowness(LivingEntity target) {
        // When adaptation engages for this source, the slowness is skipped entirely.
        if (MahoragaAdaptation.tryEngage(target, "judgment_trial")) {
            return;
        }
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, TRIAL_COMPLETE_SLOWNESS_TICKS, 0, false, false, true));
    }

    /** 领域审判：复用技能审判环节的有罪判定与等级（不消耗咒力、不施加缓速）。 */
    public static DomainTrialVerdictResult rollDomainTrialVerdict(ServerPlayer caster, LivingEntity target) {
        UUID targetUuid = target.m_20148_();
        double guiltyBonus = JudgmentTrialTargetData.getGuiltyBonusPercent(caster, targetUuid);
        double guiltyChance = baseGuiltyChancePercent(caster) + guiltyBonus;
        // The short-circuit means no random draw is taken when the sinful-one effect is already
        // active; that target is always guilty.
        boolean guilty = SinfulOneEffect.isActive(target) || caster.m_217043_().m_188500_() * 100.0 < guiltyChance;
        JudgmentTrialTargetData.incrementTrialCount(caster, targetUuid);
        if (!guilty) {
            return new DomainTrialVerdictResult(false, null, null);
        }
        JudgmentCrimeLibrary.CrimeEntry crime = JudgmentCrimeLibrary.pickForDefendant(target, caster.m_217043_());
        JudgmentVerdictType verdictType = rollGuiltyVerdictType(caster, target, crime);
        return new DomainTrialVerdictResult(true, crime, verdictType);
    }

    public static double baseGuiltyChancePercent(ServerPlayer caster) {
        return BASE_GUILTY_CHANCE_PERCENT + 2.0 * SkillUpgradeLogic.upgradeSteps(caster, "judgment", "judgment_trial");
    }

    public static double baseDeathSentenceChancePercent(ServerPlayer caster) {
        return DEATH_SENTENCE_CHANCE_PERCENT + 2.0 * SkillUpgradeLogic.upgradeSteps(caster, "judgment", "judgment_trial");
    }

    public static double lockTargetMaxDistance(ServerPlayer caster) {
        return LOCK_TARGET_MAX_DISTANCE + 2.0 * SkillUpgradeLogic.upgradeSteps(caster, "judgment", "judgment_trial");
    }

    /**
     * Domain callers that do not choose a mode get DOMAIN_MULTI.
     */
    public static void applyDomainTrialVerdictResult(ServerPlayer caster, LivingEntity target, DomainTrialVerdictResult result) {
        applyDomainTrialVerdictResult(caster, target, result, DeathSentenceEffect.ApplyMode.DOMAIN_MULTI);
    }

    public static void applyDomainTrialVerdictResult(ServerPlayer caster, LivingEntity target, DomainTrialVerdictResult result,
            DeathSentenceEffect.ApplyMode deathApplyMode) {
        // Innocent or incomplete results change nothing. Guilty ones first get the sinful-one
        // effect carrying the crime's name, then tier-specific effects.
        if (!result.guilty() || result.crime() == null || result.verdictType() == null) {
            return;
        }
        SinfulOneEffect.apply(target, PlayerCrimeRecordData.Category.JUDGMENT_TECHNIQUE, result.crime().chinese());
        switch (result.verdictType()) {
            case DEATH_SENTENCE -> DeathSentenceEffect.apply(target, caster, deathApplyMode);
            case DEATH_SENTENCE_WITH_CONFISCATION -> {
                DeathSentenceEffect.apply(target, caster, deathApplyMode);
                ConfiscationEffect.applyRandom(caster, target);
            }
            case CONFISCATION -> ConfiscationEffect.applyRandom(caster, target);
            // Any other tier adds nothing beyond the sinful-one effect.
            default -> {
            }
        }
    }

    /**
     * Slowness is applied whether or not the target is guilty. Innocent results only show an
     * action-bar message.
     */
    private static void rollVerdict(ServerPlayer caster, LivingEntity target) {
        DomainTrialVerdictResult result = rollDomainTrialVerdict(caster, target);
        applyTrialCompleteSlowness(target);
        if (!result.guilty()) {
            caster.m_5661_(Component.m_237113_("裁定：无罪").m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // The count was just incremented inside rollDomainTrialVerdict; a guilty verdict resets it
        // for this target.
        JudgmentTrialTargetData.clearTrialCount(caster, target.m_20148_());
        caster.m_5661_(Component.m_237113_("裁定：有罪").m_130940_(ChatFormatting.DARK_RED), true);
        caster.m_213846_(result.crime().toChatMessage());
        applyDomainTrialVerdictResult(caster, target, result, DeathSentenceEffect.ApplyMode.SKILL);
        // Skill trials pass true so the caster's delayed death title also grants the sword.
        showVerdictTitle(caster, target, result.verdictType(), true);
    }

    /**
     * 裁定成立后的大字显示。
     * 死刑类裁定延迟显示，其他等级立即显示。
     */
    public static void showVerdictTitle(ServerPlayer caster, LivingEntity target, JudgmentVerdictType verdictType) {
        showVerdictTitle(caster, target, verdictType, false);
    }

    /**
     * @param grantExecutionersSwordOnCasterTitle 为 true 时，施法者的延迟大字显示时同时发放处刑人之剑（技能审判使用）。
     */
    public static void showVerdictTitle(ServerPlayer caster, LivingEntity target, JudgmentVerdictType verdictType,
            boolean grantExecutionersSwordOnCasterTitle) {
        // Death tiers are queued for caster and defendant separately, and only the caster's entry
        // can grant the sword. The UUID check keeps a self-trial from overwriting the caster's
        // entry with one that has the flag off.
        if (isDeathVerdict(verdictType)) {
            scheduleVerdictTitle(caster, verdictType, grantExecutionersSwordOnCasterTitle);
            if (target instanceof ServerPlayer targetPlayer && !targetPlayer.m_20148_().equals(caster.m_20148_())) {
                scheduleVerdictTitle(targetPlayer, verdictType, false);
            }
            return;
        }
        // Other tiers are sent at once to the caster and, if it is a different player, the
        // defendant.
        sendVerdictTitleToPlayer(caster, verdictType);
        if (target instanceof ServerPlayer targetPlayer && !targetPlayer.m_20148_().equals(caster.m_20148_())) {
            sendVerdictTitleToPlayer(targetPlayer, verdictType);
        }
    }

    /**
     * 裁定大字：仅向被告玩家立即显示。
     */
    public static void showVerdictTitleToDefendant(LivingEntity target, JudgmentVerdictType verdictType) {
        // Non-player defendants receive nothing.
        if (target instanceof ServerPlayer targetPlayer) {
            sendVerdictTitleToPlayer(targetPlayer, verdictType);
        }
    }

    /** 每 tick 倒计时，到时发送大字（并按需发放处刑人之剑）。 */
    public static void tickPendingVerdictTitles(ServerPlayer player) {
        PendingVerdictTitle pending = pendingVerdictTitleByRecipient.get(player.m_20148_());
        if (pending == null) {
            return;
        }
        // An entry scheduled with 60 fires on the 60th call: the first call sees 60 and stores 59,
        // and the 60th sees 1. It is removed before sending, so it fires once.
        if (pending.remainingTicks() <= 1) {
            pendingVerdictTitleByRecipient.remove(player.m_20148_());
            sendVerdictTitleToPlayer(player, pending.verdictType());
            if (pending.grantExecutionersSword()) {
                JudgmentWeaponLogic.grantExecutionersSwordOnDeathSentence(player);
            }
            return;
        }
        pendingVerdictTitleByRecipient.put(player.m_20148_(),
                new PendingVerdictTitle(pending.verdictType(), pending.remainingTicks() - 1, pending.grantExecutionersSword()));
    }

    public static void clearPendingVerdictTitle(UUID recipientUuid) {
        pendingVerdictTitleByRecipient.remove(recipientUuid);
    }

    private static void scheduleVerdictTitle(ServerPlayer recipient, JudgmentVerdictType verdictType,
            boolean grantExecutionersSword) {
        // Overwrites any title already pending for this recipient, restarting the delay.
        pendingVerdictTitleByRecipient.put(recipient.m_20148_(),
                new PendingVerdictTitle(verdictType, DEATH_VERDICT_TITLE_DELAY_TICKS, grantExecutionersSword));
    }

    private static boolean isDeathVerdict(JudgmentVerdictType verdictType) {
        return verdictType == JudgmentVerdictType.DEATH_SENTENCE
                || verdictType == JudgmentVerdictType.DEATH_SENTENCE_WITH_CONFISCATION;
    }

    /**
     * Plays the sound, then sends text, subtitle and timing; the title lasts 10 + 60 + 20 = 90
     * ticks.
     */
    private static void sendVerdictTitleToPlayer(ServerPlayer player, JudgmentVerdictType verdictType) {
        JudgmentSoundLogic.playBigSubtitleShow(player);
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_(verdictType.mainTitle())));
        player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(verdictType.subTitleComponent()));
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(
                VERDICT_TITLE_FADE_IN_TICKS,
                VERDICT_TITLE_STAY_TICKS,
                VERDICT_TITLE_FADE_OUT_TICKS));
    }

    /** 统计目标身上的负面效果数量。 */
    public static int countHarmfulDebuffs(LivingEntity target) {
        // Counts each active effect whose category is HARMFUL; beneficial and neutral effects add
        // nothing.
        int count = 0;
        for (MobEffectInstance instance : target.m_21220_()) {
            if (instance.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                count++;
            }
        }
        return count;
    }

    /**
     * For example 7 harmful effects give 14, capped to 12.
     */
    public static double computeDebuffDeathSentenceBonusPercent(LivingEntity target) {
        return Math.min(MAX_DEATH_SENTENCE_DEBUFF_BONUS_PERCENT,
                countHarmfulDebuffs(target) * DEATH_SENTENCE_BONUS_PER_DEBUFF_PERCENT);
    }

    /**
     * Public overloads pass a null caster, so the base is the fixed 20 percent without upgrade
     * steps.
     */
    public static double computeDeathSentenceChancePercent(LivingEntity target, JudgmentCrimeLibrary.CrimeEntry crime) {
        return computeDeathSentenceChancePercent(null, target, JudgmentCrimeLibrary.getDeathSentenceBonusPercent(crime));
    }

    public static double computeDeathSentenceChancePercent(LivingEntity target, String accusationChinese) {
        return computeDeathSentenceChancePercent(null, target,
                JudgmentCrimeLibrary.getDeathSentenceBonusPercent(accusationChinese));
    }

    private static double computeDeathSentenceChancePercent(@Nullable ServerPlayer caster, LivingEntity target,
            double crimeBonusPercent) {
        // Base plus debuff bonus plus crime bonus, capped at 100. With 2 upgrade steps (24), 3
        // harmful effects (6) and a crime bonus of 10, the chance is 40.
        double base = caster == null ? DEATH_SENTENCE_CHANCE_PERCENT : baseDeathSentenceChancePercent(caster);
        return Math.min(100.0,
                base
                        + computeDebuffDeathSentenceBonusPercent(target)
                        + crimeBonusPercent);
    }

    /** 有罪后的裁定等级判定（未解锁「定刑」时固定为没收）。 */
    public static JudgmentVerdictType rollGuiltyVerdictType(ServerPlayer caster, LivingEntity target, JudgmentCrimeLibrary.CrimeEntry crime) {
        return rollGuiltyVerdictType(caster, target, JudgmentCrimeLibrary.getDeathSentenceBonusPercent(crime));
    }

    public static JudgmentVerdictType rollGuiltyVerdictType(ServerPlayer caster, LivingEntity target, String accusationChinese) {
        return rollGuiltyVerdictType(caster, target, JudgmentCrimeLibrary.getDeathSentenceBonusPercent(accusationChinese));
    }

    /**
     * Without sentencing unlocked the tier is always confiscation. Aggravation decides whether
     * debuff and crime bonuses join the death chance and the combined-tier chance. A failed death
     * roll means confiscation; a passed one rolls again between the combined and plain death
     * tiers.
     */
    private static JudgmentVerdictType rollGuiltyVerdictType(ServerPlayer caster, LivingEntity target,
            double crimeBonusPercent) {
        if (!isSentencingUnlocked(caster)) {
            return JudgmentVerdictType.CONFISCATION;
        }
        boolean aggravating = isAggravationUnlocked(caster);
        double deathSentenceChance = aggravating
                ? computeDeathSentenceChancePercent(caster, target, crimeBonusPercent)
                : baseDeathSentenceChancePercent(caster);
        // Draws scale to the range 0 to under 100, so a chance of 40 passes for draws below 0.40
        // and a chance of 100 always passes.
        if (caster.m_217043_().m_188500_() * 100.0 >= deathSentenceChance) {
            return JudgmentVerdictType.CONFISCATION;
        }
        // Not capped: with aggravation and 6 or more harmful effects this is 5 + 12 = 17.
        double deathWithConfiscationChance = DEATH_SENTENCE_WITH_CONFISCATION_CHANCE_PERCENT
                + (aggravating ? computeDebuffDeathSentenceBonusPercent(target) : 0.0);
        return caster.m_217043_().m_188500_() * 100.0 < deathWithConfiscationChance
                ? JudgmentVerdictType.DEATH_SENTENCE_WITH_CONFISCATION
                : JudgmentVerdictType.DEATH_SENTENCE;
    }

    private static boolean isSentencingUnlocked(ServerPlayer caster) {
        return SkillUnlockLogic.isSkillUnlockedById(caster, "judgment", "judgment_sentencing");
    }

    private static boolean isAggravationUnlocked(ServerPlayer caster) {
        return SkillUnlockLogic.isSkillUnlockedById(caster, "judgment", "judgment_aggravation");
    }

    /**
     * Returns null when no judge was spawned. A stale or dead judge reference ends the follow and
     * removes the whole session as a side effect of this lookup.
     */
    public static JudgeEntity findJudgeForCaster(ServerPlayer caster) {
        TrialSession session = sessionByCaster.get(caster.m_20148_());
        if (session == null || session.judgeUuid == null) {
            return null;
        }
        Entity entity = caster.m_284548_().m_8791_(session.judgeUuid);
        if (entity instanceof JudgeEntity judge && judge.m_6084_()) {
            return judge;
        }
        finishJudgeFollow(caster, session);
        return null;
    }

    /**
     * Discards any earlier judge first. If creation returns null or the level refuses the entity,
     * no follow ticks are set.
     */
    private static void spawnJudgeBehindCaster(ServerPlayer caster, TrialSession session) {
        removeJudge(caster, session);
        ServerLevel level = caster.m_284548_();
        JudgeEntity judge = ModEntities.JUDGE.get().m_20615_(level);
        if (judge == null) {
            return;
        }
        Vec3 spawnPos = judgePositionBehindCaster(caster);
        float yaw = caster.m_146908_();
        // Placed behind the caster facing the caster's yaw with pitch 0.
        judge.m_7678_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, yaw, 0f);
        // The entrance is prepared before the entity is added to the level.
        judge.prepareEntranceAnimation();
        if (!level.m_7967_(judge)) {
            return;
        }
        // Follow state is set only after the level accepted the entity.
        session.judgeUuid = judge.m_20148_();
        session.judgeFollowTicksRemaining = JUDGE_FOLLOW_TICKS;
    }

    /**
     * While the judge's f_19797_ counter is within the entrance duration it keeps its spot and
     * only turns with the caster; after that it snaps behind the caster each tick.
     */
    private static void tickJudgeFollow(ServerPlayer caster, TrialSession session) {
        ServerLevel level = caster.m_284548_();
        Entity entity = session.judgeUuid != null ? level.m_8791_(session.judgeUuid) : null;
        if (!(entity instanceof JudgeEntity judge) || !judge.m_6084_()) {
            finishJudgeFollow(caster, session);
            return;
        }
        Vec3 targetPos = judgePositionBehindCaster(caster);
        float yaw = caster.m_146908_();
        if (judge.f_19797_ <= JudgeEntity.entranceAnimationDurationTicks()) {
            judge.m_7678_(judge.m_20185_(), judge.m_20186_(), judge.m_20189_(), yaw, 0f);
        } else {
            judge.m_7678_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, yaw, 0f);
        }
        // When the counter reaches zero the judge is discarded and the session removed, ending
        // isLocking.
        session.judgeFollowTicksRemaining--;
        if (session.judgeFollowTicksRemaining <= 0) {
            judge.m_146870_();
            finishJudgeFollow(caster, session);
        }
    }

    /**
     * Removes the session without any network sync; the HUD and active state were already switched
     * off in executeTrial.
     */
    private static void finishJudgeFollow(ServerPlayer caster, TrialSession session) {
        session.judgeUuid = null;
        session.judgeFollowTicksRemaining = 0;
        sessionByCaster.remove(caster.m_20148_());
    }

    /**
     * Discards the judge only if the level still finds it, and clears the judge fields while
     * keeping the session.
     */
    private static void removeJudge(ServerPlayer caster, TrialSession session) {
        if (session.judgeUuid == null) {
            return;
        }
        Entity entity = caster.m_284548_().m_8791_(session.judgeUuid);
        if (entity != null) {
            entity.m_146870_();
        }
        session.judgeUuid = null;
        session.judgeFollowTicksRemaining = 0;
    }

    /**
     * Removing the session first makes repeat calls no-ops. The message is shown only for an
     * interrupt from damage.
     */
    private static void cancel(ServerPlayer caster, boolean interrupted) {
        TrialSession session = sessionByCaster.remove(caster.m_20148_());
        if (session == null) {
            return;
        }
        removeJudge(caster, session);
        ModNetwork.sendJudgmentTrialActiveSync(caster, false);
        syncChargeHud(caster, false, 0f);
        if (interrupted) {
            caster.m_5661_(Component.m_237113_("审判被打断").m_130940_(ChatFormatting.RED), true);
        }
    }

    /**
     * Keeps the HUD visible at zero so the caster still sees the trial is active.
     */
    private static void resetLockCharge(ServerPlayer caster, TrialSession session) {
        session.lockChargeTicks = 0;
        session.lockChargeTargetUuid = null;
        syncChargeHud(caster, true, 0f);
    }

    /**
     * Rejects anything not living, failing the two state checks, the caster itself, failing
     * m_6097_, or out of range. With 2 upgrade steps the range is 36, so squared distance above
     * 1296 fails.
     */
    private static LivingEntity resolveLockTarget(ServerPlayer caster, UUID targetUuid) {
        Entity entity = caster.m_284548_().m_8791_(targetUuid);
        if (!(entity instanceof LivingEntity living)) {
            return null;
        }
        if (!living.m_6084_() || living.m_213877_() || living.m_20148_().equals(caster.m_20148_())) {
            return null;
        }
        if (!living.m_6097_()) {
            return null;
        }
        double maxDist = lockTargetMaxDistance(caster);
        if (caster.m_20280_(living) > maxDist * maxDist) {
            return null;
        }
        return living;
    }

    /**
     * Forward is (-sin yaw, cos yaw). At yaw 0 forward is +Z, so the judge stands at z - 2; at yaw
     * 90 forward is -X, so it stands at x + 2. Height matches the caster.
     */
    private static Vec3 judgePositionBehindCaster(ServerPlayer caster) {
        float yawRad = (float) Math.toRadians(caster.m_146908_());
        double forwardX = -Math.sin(yawRad);
        double forwardZ = Math.cos(yawRad);
        return new Vec3(
                caster.m_20185_() - forwardX * JUDGE_BEHIND_OFFSET,
                caster.m_20186_(),
                caster.m_20189_() - forwardZ * JUDGE_BEHIND_OFFSET);
    }

    private static void syncChargeHud(ServerPlayer caster, boolean visible, float progress) {
        ModNetwork.sendJudgmentTrialChargeSync(caster, visible, progress);
    }

    private static void remindNoLockTarget(ServerPlayer caster) {
        caster.m_5661_(Component.m_237113_("请锁定审判目标").m_130940_(ChatFormatting.YELLOW), true);
    }

    /**
     * Each call while the cooldown is positive only decrements it, so after a reset to 40 the
     * reminder repeats on the 41st due call.
     */
    private static void remindNoLockTargetIfDue(ServerPlayer caster, TrialSession session) {
        if (session.noLockReminderCooldown > 0) {
            session.noLockReminderCooldown--;
            return;
        }
        remindNoLockTarget(caster);
        session.noLockReminderCooldown = NO_LOCK_REMINDER_INTERVAL_TICKS;
    }
}
