/*
 * Drives the mainline quest flow for one server player: which quest is tracked, when it completes,
 * and what the client is told. Per-player state lives in PlayerQuestData, and each method that
 * changes it calls syncProgress afterwards so the client's tracker and completed list match.
 * Tracking a quest starts that id's scripted stage, if it has one, and then ensureLocateForTracked
 * starts structure guidance. Completing a quest clears its guidance, untracks it and tracks the
 * next definition. Guidance is normally cleared only when the session's target is the quest's own
 * locate target; bootstrap and dropping a stale tracked id clear it unconditionally.
 */
package com.caldanor.jujutsukaisenzone.quest.mainline;

import com.caldanor.jujutsukaisenzone.locate.PlayerLocateGuidance;
import com.caldanor.jujutsukaisenzone.locate.StructureLocateTarget;
import com.caldanor.jujutsukaisenzone.network.NetworkSenders;
import com.caldanor.jujutsukaisenzone.network.packet.OpenMainQuestJoinOfferS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncQuestMissionBriefingS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncQuestProgressS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncQuestTrackS2CPacket;
import com.caldanor.jujutsukaisenzone.player.PlayerQuestData;
import com.caldanor.jujutsukaisenzone.quest.mainline.main_1_1.MainQuest11Intro;
import com.caldanor.jujutsukaisenzone.quest.mainline.main_1_1.MainQuest11VillageClear;
import com.caldanor.jujutsukaisenzone.quest.mainline.main_1_1.MainQuest11VillageNightApproach;
import com.caldanor.jujutsukaisenzone.quest.mainline.main_1_2.MainQuest12Anomaly;
import com.caldanor.jujutsukaisenzone.quest.mainline.main_1_3.MainQuest13Performance;

import java.util.ArrayList;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** 主线任务：标记、完成、同步、推进。 */
public final class MainQuestLogic {

    /**
     * Static helpers only.
     */
    private MainQuestLogic() {
    }

    /** 未初始化时显示加入提示；否则补全进行中脚本与定位。 */
    public static void bootstrapIfNeeded(ServerPlayer player) {
        // Players not yet bootstrapped get pruning, a sync, cleared guidance and the join offer
        // packet, but no script start or locate; nothing in this method marks them bootstrapped.
        if (!PlayerQuestData.isBootstrapped(player)) {
            dropStaleQuestProgress(player);
            syncProgress(player);
            PlayerLocateGuidance.clearSilent(player);
            com.caldanor.jujutsukaisenzone.network.NetworkSenders.toPlayer(player, OpenMainQuestJoinOfferS2CPacket.firstJoin(player));
            return;
        }
        // Guidance is cleared first, so the ensureLocateForTracked call at the end rebuilds a
        // session for the tracked quest alone.
        dropStaleQuestProgress(player);
        syncProgress(player);
        PlayerLocateGuidance.clearSilent(player);
        String tracked = PlayerQuestData.getTrackedId(player);
        // Tracked is a single id, so at most one of these three starters runs.
        if ("main_1_1".equals(tracked)) {
            MainQuest11Intro.startIfNeeded(player);
        }
        if ("main_1_2".equals(tracked)) {
            MainQuest12Anomaly.startIfNeeded(player);
        }
        if ("main_1_3".equals(tracked)) {
            MainQuest13Performance.startIfNeeded(player);
        }
        // Passing false keeps guidance restored at bootstrap silent.
        ensureLocateForTracked(player, false);
    }

    /**
     * Returns false and changes nothing for unknown, LOCKED or COMPLETED quests; re-tracking the
     * quest already tracked passes and re-runs the sync, script start and locate steps.
     */
    public static boolean track(ServerPlayer player, String questId, boolean announce) {
        MainQuestDef def = MainQuestDefs.byId(questId);
        if (def == null) {
            if (announce) {
                player.m_213846_(Component.m_237115_("message.jujutsukaisenzone.quest.unknown"));
            }
            return false;
        }
        MainQuestStatus status = PlayerQuestData.status(player, def);
        if (status == MainQuestStatus.LOCKED) {
            if (announce) {
                player.m_213846_(Component.m_237115_("message.jujutsukaisenzone.quest.locked"));
            }
            return false;
        }
        if (status == MainQuestStatus.COMPLETED) {
            if (announce) {
                player.m_213846_(Component.m_237115_("message.jujutsukaisenzone.quest.already_completed"));
            }
            return false;
        }

        // When switching, only the previous quest's own guidance is dropped; re-tracking the same
        // id keeps the running session.
        String previous = PlayerQuestData.getTrackedId(player);
        if (previous != null && !previous.equals(def.id())) {
            clearLocateIfOwnedByQuest(player, previous);
        }

        PlayerQuestData.setTrackedId(player, def.id());
        syncProgress(player);
        // Scripts start before ensureLocateForTracked because, for main_1_1, guidance is
        // suppressed while MainQuest11Intro is running.
        if ("main_1_1".equals(def.id())) {
            MainQuest11Intro.startIfNeeded(player);
        }
        if ("main_1_2".equals(def.id())) {
            MainQuest12Anomaly.startIfNeeded(player);
        }
        if ("main_1_3".equals(def.id())) {
            MainQuest13Performance.startIfNeeded(player);
        }
        ensureLocateForTracked(player, announce);
        // For main_1_1 with its intro not done, the briefing is skipped here.
        if (announce && !shouldDeferMissionBriefing(player, def)) {
            sendMissionBriefing(player, def);
        }
        if (announce) {
            player.m_213846_(Component.m_237110_("message.jujutsukaisenzone.quest.tracking", Component.m_237115_(def.titleKey())));
        }
        return true;
    }

    /**
     * Builds the briefing packet from the definition's title, organisation and location keys.
     */
    public static void sendMissionBriefing(ServerPlayer player, MainQuestDef def) {
        com.caldanor.jujutsukaisenzone.network.NetworkSenders.toPlayer(player, SyncQuestMissionBriefingS2CPacket.show(
                def.titleKey(),
                def.briefingOrgKey(),
                def.briefingLocationKey()));
    }

    /**
     * True only for main_1_1 while its intro flag is unset.
     */
    private static boolean shouldDeferMissionBriefing(ServerPlayer player, MainQuestDef def) {
        return "main_1_1".equals(def.id()) && !PlayerQuestData.isMain11IntroDone(player);
    }

    /**
     * Aborts every scripted stage, not only the tracked quest's, and clears night-approach state;
     * completed records are kept.
     */
    public static void untrack(ServerPlayer player, boolean announce) {
        String tracked = PlayerQuestData.getTrackedId(player);
        if (tracked == null) {
            if (announce) {
                player.m_213846_(Component.m_237115_("message.jujutsukaisenzone.quest.not_tracking"));
            }
            return;
        }
        clearLocateIfOwnedByQuest(player, tracked);
        MainQuest11Intro.abort(player);
        MainQuest12Anomaly.abort(player);
        MainQuest13Performance.abort(player);
        MainQuest11VillageNightApproach.clear(player);
        PlayerQuestData.setTrackedId(player, null);
        syncProgress(player);
        if (announce) {
            player.m_213846_(Component.m_237115_("message.jujutsukaisenzone.quest.untracked"));
        }
    }

    /** 定位到达时调用：完成绑定结构的任务并推进后续任务。 */
    public static boolean onLocateArrived(ServerPlayer player, String locateTargetId) {
        // Returns true only when the arrival matches the tracked quest's locate target; e.g.
        // arriving at a different target id returns false with no change.
        String tracked = PlayerQuestData.getTrackedId(player);
        if (tracked == null) {
            return false;
        }
        MainQuestDef def = MainQuestDefs.byId(tracked);
        if (def == null || !def.hasLocateTarget()) {
            return false;
        }
        if (def.locateTarget() == null || !def.locateTarget().id().equals(locateTargetId)) {
            return false;
        }
        // The night-approach hook runs before complete, while main_1_1 is still tracked.
        if ("main_1_1".equals(def.id())) {
            MainQuest11VillageNightApproach.onArrived(player);
        }
        // complete also announces and auto-tracks the next quest.
        complete(player, def.id(), true);
        return true;
    }

    /** 当前是否正追踪某定位目标。 */
    public static boolean isTrackingLocateTarget(ServerPlayer player, String locateTargetId) {
        // Same match as onLocateArrived, without side effects.
        String tracked = PlayerQuestData.getTrackedId(player);
        if (tracked == null) {
            return false;
        }
        MainQuestDef def = MainQuestDefs.byId(tracked);
        return def != null && def.hasLocateTarget()
                && def.locateTarget() != null
                && def.locateTarget().id().equals(locateTargetId);
    }

    /**
     * Unknown ids and already-completed ids return without effect, so repeated calls are harmless.
     */
    public static void complete(ServerPlayer player, String questId, boolean announce) {
        MainQuestDef def = MainQuestDefs.byId(questId);
        if (def == null) {
            return;
        }
        if (PlayerQuestData.isCompleted(player, questId)) {
            return;
        }

        // Marked first so the completion hook and the sync below already see it complete.
        PlayerQuestData.markCompleted(player, questId);
        if ("main_1_2".equals(questId)) {
            MainQuest12Anomaly.onCompleted(player);
        }
        // Only the tracked quest is untracked; completing some other quest leaves tracking as it
        // was.
        if (questId.equals(PlayerQuestData.getTrackedId(player))) {
            clearLocateIfOwnedByQuest(player, questId);
            PlayerQuestData.setTrackedId(player, null);
        }
        syncProgress(player);

        if (announce) {
            player.m_213846_(Component.m_237110_("message.jujutsukaisenzone.quest.completed", Component.m_237115_(def.titleKey())));
        }

        // track may still refuse the successor if it reports LOCKED, and then nothing is tracked
        // when the completed quest was the tracked one.
        MainQuestDef next = MainQuestDefs.nextAfter(questId);
        if (next != null && !PlayerQuestData.isCompleted(player, next.id())) {
            track(player, next.id(), announce);
        }
    }

    /**
     * Clears the tracked quest's guidance, aborts all scripts, wipes progress, then re-runs
     * bootstrapIfNeeded; which branch that takes depends on the bootstrap flag after
     * clearAllProgress.
     */
    public static void resetAll(ServerPlayer player) {
        String tracked = PlayerQuestData.getTrackedId(player);
        if (tracked != null) {
            clearLocateIfOwnedByQuest(player, tracked);
        }
        MainQuest11Intro.abort(player);
        MainQuest12Anomaly.abort(player);
        MainQuest13Performance.abort(player);
        MainQuest11VillageNightApproach.clear(player);
        PlayerQuestData.clearAllProgress(player);
        syncProgress(player);
        bootstrapIfNeeded(player);
    }

    /** 确保当前任务所需结构定位已启动。 */
    public static void ensureLocateForTracked(ServerPlayer player, boolean announce) {
        String tracked = PlayerQuestData.getTrackedId(player);
        if (tracked == null) {
            return;
        }
        // While the main_1_1 intro runs or its talk step is not done, no guidance starts, and an
        // existing NEAREST_VILLAGE session is dropped so no village navigation shows early.
        if ("main_1_1".equals(tracked)
                && (MainQuest11Intro.isRunning(player) || !PlayerQuestData.isMain11TalkDone(player))) {
            PlayerLocateGuidance.Session session = PlayerLocateGuidance.get(player);
            if (session != null
                    && StructureLocateTarget.NEAREST_VILLAGE.id().equals(session.targetId())) {
                PlayerLocateGuidance.clearSilent(player);
            }
            return;
        }
        MainQuestDef def = MainQuestDefs.byId(tracked);
        // Quests without a locate target leave any current session untouched.
        if (def == null || !def.hasLocateTarget() || def.locateTarget() == null) {
            return;
        }
        StructureLocateTarget target = def.locateTarget();
        // Village targets go through pinning so the destination stays fixed; other targets use
        // start, and for main_1_1 a successful start also runs clearNearestVillage.
        boolean villageNav = StructureLocateTarget.NEAREST_VILLAGE.id().equals(target.id());
        if (villageNav) {
            ensurePinnedVillageNavigate(player, target, announce, tracked);
            return;
        }
        if (PlayerLocateGuidance.start(player, target, announce) && "main_1_1".equals(tracked)) {
            MainQuest11VillageClear.clearNearestVillage(player);
        }
    }

    /** 最近村庄只锁定一次，之后导航固定目标。 */
    private static void ensurePinnedVillageNavigate(ServerPlayer player, StructureLocateTarget target,
            boolean announce, String tracked) {
        // Resolves the destination in order: the stored pin, else an existing village session's
        // position adopted as the pin, else a fresh search whose result is pinned.
        BlockPos pinned = NarrativeVillage.pinnedPos(player);
        PlayerLocateGuidance.Session existing = PlayerLocateGuidance.get(player);
        if (pinned == null && existing != null
                && StructureLocateTarget.NEAREST_VILLAGE.id().equals(existing.targetId())) {
            pinned = existing.targetPos();
            NarrativeVillage.pin(player, pinned);
        }
        if (pinned != null) {
            // Session already on the pin: return so guidance is not restarted and
            // clearNarrativeVillage does not run again.
            if (existing != null && StructureLocateTarget.NEAREST_VILLAGE.id().equals(existing.targetId())
                    && pinned.equals(existing.targetPos())) {
                return;
            }
            if (PlayerLocateGuidance.startFixed(player, target, pinned, announce) && "main_1_1".equals(tracked)) {
                MainQuest11VillageClear.clearNarrativeVillage(player);
            }
            return;
        }
        // Example: no pin and no session, so start locates a village, its position is pinned, and
        // the next call finds a matching session and returns at once.
        if (PlayerLocateGuidance.start(player, target, announce)) {
            PlayerLocateGuidance.Session session = PlayerLocateGuidance.get(player);
            if (session != null) {
                NarrativeVillage.pin(player, session.targetPos());
            }
            if ("main_1_1".equals(tracked)) {
                MainQuest11VillageClear.clearNarrativeVillage(player);
            }
        }
    }

    /**
     * Sends the tracker first, then the progress packet; a null tracked id goes out as the empty
     * string and completed ids as a new list.
     */
    public static void syncProgress(ServerPlayer player) {
        syncTrackHud(player);
        String tracked = PlayerQuestData.getTrackedId(player);
        com.caldanor.jujutsukaisenzone.network.NetworkSenders.toPlayer(player, new SyncQuestProgressS2CPacket(
                tracked == null ? "" : tracked,
                new ArrayList<>(PlayerQuestData.completedIds(player))));
    }

    /** 追踪栏：已追踪且未完成的主线任务显示标题与目标，否则清空。 */
    public static void syncTrackHud(ServerPlayer player) {
        // No tracked quest means the tracker is cleared.
        String tracked = PlayerQuestData.getTrackedId(player);
        if (tracked == null) {
            com.caldanor.jujutsukaisenzone.network.NetworkSenders.toPlayer(player, SyncQuestTrackS2CPacket.clear());
            return;
        }
        MainQuestDef def = MainQuestDefs.byId(tracked);
        // An unknown or already-completed tracked id also clears the tracker rather than showing
        // it.
        if (def == null || PlayerQuestData.isCompleted(player, tracked)) {
            com.caldanor.jujutsukaisenzone.network.NetworkSenders.toPlayer(player, SyncQuestTrackS2CPacket.clear());
            return;
        }
        String objectiveKey = def.objectiveKey();
        // MainQuest12Anomaly's override replaces the objective whenever it returns non-null,
        // whichever quest is tracked.
        String phaseObjective = MainQuest12Anomaly.objectiveKeyOverride(player);
        if (phaseObjective != null) {
            objectiveKey = phaseObjective;
        }
        // Title and objective are resolved into plain strings on the server before sending.
        com.caldanor.jujutsukaisenzone.network.NetworkSenders.toPlayer(player, new SyncQuestTrackS2CPacket(
                true,
                def.id(),
                Component.m_237115_(def.titleKey()).getString(),
                Component.m_237115_(objectiveKey).getString()));
    }

    /**
     * Removes a tracked id and any completed ids that no longer have a definition.
     */
    private static void dropStaleQuestProgress(ServerPlayer player) {
        String tracked = PlayerQuestData.getTrackedId(player);
        if (tracked != null && MainQuestDefs.byId(tracked) == null) {
            PlayerLocateGuidance.clearSilent(player);
            PlayerQuestData.setTrackedId(player, null);
        }
        // Iterates over a copy so clearCompleted can remove entries without disturbing the loop.
        for (String id : new ArrayList<>(PlayerQuestData.completedIds(player))) {
            if (MainQuestDefs.byId(id) == null) {
                PlayerQuestData.clearCompleted(player, id);
            }
        }
    }

    /**
     * Does nothing for quests without a locate target, and leaves a session for any other target
     * running.
     */
    private static void clearLocateIfOwnedByQuest(ServerPlayer player, @Nullable String questId) {
        MainQuestDef def = MainQuestDefs.byId(questId);
        if (def == null || !def.hasLocateTarget() || def.locateTarget() == null) {
            return;
        }
        PlayerLocateGuidance.Session session = PlayerLocateGuidance.get(player);
        if (session != null && def.locateTarget().id().equals(session.targetId())) {
            PlayerLocateGuidance.clearSilent(player);
        }
    }
}
