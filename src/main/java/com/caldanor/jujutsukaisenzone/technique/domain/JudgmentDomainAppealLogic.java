/*
 * Gives defendants of a judgment trial a timed chance to appeal, which reopens a one-on-one
 * retrial domain with the same caster. During a trial, deferAppealEligibility queues candidates
 * under the caster's UUID. activateDeferredAppeals later turns them into windows keyed by the
 * defendant's UUID, and tick counts each window down once per call. A player defendant appeals by
 * chat through tryPlayerAppeal, while a mob gets one random roll inside its window; both routes
 * end in tryExecuteAppeal. Both maps are static and concurrent, so the state is shared by every
 * caster on the server.
 */
package com.caldanor.jujutsukaisenzone.technique.domain;

import com.caldanor.jujutsukaisenzone.effect.ConfiscationEffect;
import com.caldanor.jujutsukaisenzone.effect.DeathSentenceEffect;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentCrimeLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;

public final class JudgmentDomainAppealLogic {

    /**
     * Length of an appeal window, counted in calls to tick.
     */
    public static final int APPEAL_WINDOW_TICKS = 1200;
    /**
     * Percent chance, compared against a random double in [0, 1) scaled by 100, that a mob appeals
     * on its single roll tick.
     */
    public static final double MOB_APPEAL_CHANCE_PERCENT = 35.0;

    /**
     * Candidates recorded during a trial but not yet given a window; the list is taken out whole
     * by activateDeferredAppeals or clearForCaster.
     */
    private static final ConcurrentMap<UUID, List<DeferredAppealCandidate>> deferredByCaster = new ConcurrentHashMap<>();
    /**
     * At most one open window per defendant, since the map key is the defendant's UUID.
     */
    private static final ConcurrentMap<UUID, ActiveAppealWindow> activeWindowByDefendant = new ConcurrentHashMap<>();

    private JudgmentDomainAppealLogic() {}

    public static void deferAppealEligibility(ServerPlayer caster, LivingEntity defendant, String crimeChinese) {
        // A retrial session records no candidates, so an appeal retrial can never lead to a second
        // appeal.
        if (caster == null || defendant == null || JudgmentDomainTrialLogic.isAppealRetrialSession(caster)) {
            return;
        }
        deferredByCaster
                .computeIfAbsent(caster.m_20148_(), ignored -> new ArrayList<>())
                .add(new DeferredAppealCandidate(defendant.m_20148_(), crimeChinese != null ? crimeChinese : ""));
    }

    public static void activateDeferredAppeals(ServerPlayer caster) {
        if (caster == null || JudgmentDomainTrialLogic.isAppealRetrialSession(caster)) {
            return;
        }
        // Removing the list rather than reading it means each batch of candidates is activated at
        // most once.
        List<DeferredAppealCandidate> candidates = deferredByCaster.remove(caster.m_20148_());
        if (candidates == null || candidates.isEmpty()) {
            return;
        }

        RandomSource random = caster.m_217043_();
        for (DeferredAppealCandidate candidate : candidates) {
            // A defendant who already has an open window keeps it, so duplicate candidates and
            // windows from other casters do not overwrite it.
            if (activeWindowByDefendant.containsKey(candidate.defendantUuid())) {
                continue;
            }
            LivingEntity defendant = resolveDefendant(caster, candidate.defendantUuid());
            if (defendant == null) {
                continue;
            }

            // Players appeal via chat; mobs get a random tick within the window to roll for an appeal
            int mobRollTick = (defendant instanceof ServerPlayer) ? -1 : random.m_188503_(APPEAL_WINDOW_TICKS);
            activeWindowByDefendant.put(candidate.defendantUuid(), new ActiveAppealWindow(
                    caster.m_20148_(),
                    candidate.crimeChinese(),
                    APPEAL_WINDOW_TICKS,
                    mobRollTick));

            if (defendant instanceof ServerPlayer playerDefendant) {
                playerDefendant.m_213846_(Component.m_237113_("你有 1 分钟内向聊天栏发送「上诉」，以请求对本次裁决进行单人重审。")
                        .m_130940_(ChatFormatting.GOLD));
            }
        }
    }

    public static void clearForCaster(UUID casterUuid) {
        deferredByCaster.remove(casterUuid);
        activeWindowByDefendant.entrySet().removeIf(entry -> entry.getValue().casterUuid().equals(casterUuid));
    }

    public static void clearForDefendant(UUID defendantUuid) {
        activeWindowByDefendant.remove(defendantUuid);
    }

    /**
     * Any player works as the argument because it is used only to reach the server and to return
     * early through its level check.
     */
    public static void tick(ServerPlayer anyPlayer) {
        if (anyPlayer == null || anyPlayer.m_9236_().m_5776_()) {
            return;
        }
        MinecraftServer server = anyPlayer.f_8924_;
        List<UUID> expired = new ArrayList<>();

        // Updating existing keys with put while iterating is allowed on a ConcurrentHashMap, but
        // removals are collected in expired and applied after the loop.
        for (Map.Entry<UUID, ActiveAppealWindow> entry : activeWindowByDefendant.entrySet()) {
            UUID defendantUuid = entry.getKey();
            ActiveAppealWindow window = entry.getValue();
            LivingEntity defendant = resolveDefendant(server, window.casterUuid(), defendantUuid);
            // The window closes if the caster is offline or the defendant cannot be found or fails
            // the liveness checks.
            if (defendant == null) {
                expired.add(defendantUuid);
                continue;
            }

            // For example, a fresh window with 1200 remaining gives elapsed 0, and at 1 remaining
            // elapsed is 1199, so every roll tick in [0, 1200) is reached.
            int elapsed = APPEAL_WINDOW_TICKS - window.remainingTicks();
            if (!(defendant instanceof ServerPlayer) && window.mobAppealRollTick() >= 0
                    && elapsed == window.mobAppealRollTick()
                    && defendant.m_217043_().m_188500_() * 100.0 < MOB_APPEAL_CHANCE_PERCENT) {
                tryExecuteAppeal(defendant, window);
                // The mob's window closes after any roll that passes, whether or not the retrial
                // domain actually opens.
                expired.add(defendantUuid);
                continue;
            }

            // With 1 remaining, the window is dropped instead of reaching 0, so the window is
            // processed on 1200 calls in total.
            if (window.remainingTicks() <= 1) {
                expired.add(defendantUuid);
                continue;
            }

            activeWindowByDefendant.put(defendantUuid, new ActiveAppealWindow(
                    window.casterUuid(),
                    window.crimeChinese(),
                    window.remainingTicks() - 1,
                    window.mobAppealRollTick()));
        }

        for (UUID defendantUuid : expired) {
            activeWindowByDefendant.remove(defendantUuid);
        }
    }

    /**
     * @return true 表示已在本次聊天中成功发起上诉
     */
    public static boolean tryPlayerAppeal(ServerPlayer defendant, String message) {
        // Only a message that equals the appeal keyword after trimming counts; any other chat
        // returns false without a reply.
        if (defendant == null || message == null || !message.trim().equals("上诉")) {
            return false;
        }
        ActiveAppealWindow window = activeWindowByDefendant.get(defendant.m_20148_());
        if (window == null) {
            defendant.m_213846_(Component.m_237113_("当前无法发起上诉。")
                    .m_130940_(ChatFormatting.RED));
            return false;
        }
        return tryExecuteAppeal(defendant, window);
    }

    private static boolean tryExecuteAppeal(LivingEntity defendant, ActiveAppealWindow window) {
        if (!(defendant.m_9236_() instanceof ServerLevel defendantLevel)) {
            return false;
        }
        MinecraftServer server = defendantLevel.m_7654_();
        ServerPlayer caster = server.m_6846_().m_11259_(window.casterUuid());
        if (caster == null || !caster.m_6084_()) {
            if (defendant instanceof ServerPlayer playerDefendant) {
                playerDefendant.m_213846_(Component.m_237113_("上诉失败：审判者不在线。")
                        .m_130940_(ChatFormatting.RED));
            }
            return false;
        }
        // An appeal is refused while the caster is holding or casting a judgment domain, because
        // the retrial needs to open a new one.
        if (JudgmentDomainExpansion.getInstance().hasActiveCompletedDomain(caster)
                || JudgmentDomainExpansion.getInstance().isCasting(caster)) {
            if (defendant instanceof ServerPlayer playerDefendant) {
                playerDefendant.m_213846_(Component.m_237113_("上诉失败：审判者正在展开或维持领域。")
                        .m_130940_(ChatFormatting.RED));
            }
            return false;
        }

        // The window is removed only after the caster checks pass, so a player refused for those
        // reasons can try again while time remains; removing it before castAppealDomain means a
        // failed cast still uses up the appeal.
        activeWindowByDefendant.remove(defendant.m_20148_());

        JudgmentCrimeLibrary.CrimeEntry crime = resolveAppealCrime(window.crimeChinese());
        if (!JudgmentDomainExpansion.getInstance().castAppealDomain(caster, defendant, crime)) {
            if (defendant instanceof ServerPlayer playerDefendant) {
                playerDefendant.m_213846_(Component.m_237113_("上诉失败：无法展开重审领域。")
                        .m_130940_(ChatFormatting.RED));
            }
            return false;
        }
        broadcastAppealOpened(caster, defendant);
        return true;
    }

    private static JudgmentCrimeLibrary.CrimeEntry resolveAppealCrime(String crimeChinese) {
        if (crimeChinese == null || crimeChinese.isBlank()) {
            // Blank or missing crime names fall back to a generic retrial entry; otherwise the
            // stored name fills both fields of the entry.
            return new JudgmentCrimeLibrary.CrimeEntry("上诉重审", "Appeal Retrial");
        }
        return new JudgmentCrimeLibrary.CrimeEntry(crimeChinese, crimeChinese);
    }

    private static void broadcastAppealOpened(ServerPlayer caster, LivingEntity defendant) {
        Component message = Component.m_237113_("【上诉】被告发起上诉，诛伏赐死即刻重开，展开单人审理。")
                .m_130940_(ChatFormatting.GOLD);
        caster.m_213846_(message);
        // When the defendant is the caster, the message is sent only once.
        if (defendant instanceof ServerPlayer playerDefendant && !playerDefendant.m_20148_().equals(caster.m_20148_())) {
            playerDefendant.m_213846_(message);
        }
    }

    /** 撤销被告身上的死刑与没收效果。 */
    public static void revokeDomainPunishments(LivingEntity defendant) {
        // Null-safe; clears both the death-sentence effect and the confiscation effect from the
        // defendant.
        if (defendant == null) {
            return;
        }
        DeathSentenceEffect.remove(defendant);
        ConfiscationEffect.remove(defendant);
    }

    private static LivingEntity resolveDefendant(ServerPlayer caster, UUID defendantUuid) {
        return resolveDefendant(caster.f_8924_, caster.m_20148_(), defendantUuid);
    }

    private static LivingEntity resolveDefendant(MinecraftServer server, UUID casterUuid, UUID defendantUuid) {
        // The caster must be online, and the defendant is searched for through the caster's level,
        // so a defendant elsewhere resolves to null.
        ServerPlayer caster = server.m_6846_().m_11259_(casterUuid);
        if (caster == null) {
            return null;
        }
        // A caster who judged themselves resolves directly to the caster.
        if (caster.m_20148_().equals(defendantUuid)) {
            return caster;
        }
        // Requires a living entity that passes both state checks, or null is returned.
        if (caster.m_284548_().m_8791_(defendantUuid) instanceof LivingEntity living
                && living.m_6084_() && !living.m_213877_()) {
            return living;
        }
        return null;
    }

    /**
     * Pending appeal right: who may appeal and for which crime.
     */
    private record DeferredAppealCandidate(UUID defendantUuid, String crimeChinese) {
    }

    /**
     * Immutable snapshot that tick replaces each time; mobAppealRollTick is -1 for player
     * defendants.
     */
    private record ActiveAppealWindow(UUID casterUuid,
                                      String crimeChinese,
                                      int remainingTicks,
                                      int mobAppealRollTick) {
    }
}
