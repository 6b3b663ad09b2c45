/*
 * Reads and writes main-quest progress, which is kept in two places. Server players use their
 * storage entry, and each server-side setter calls dirty after changing a field. Clients read from
 * the player's persistent tags instead, which applyClientSnapshot fills in from a tracked id and a
 * list of completed ids. status combines the completed set, the prerequisite and the tracked id to
 * classify a quest. Several per-quest flags and positions for main quests 11 to 13 sit next to
 * that progress, and clearAllProgress resets them together.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.quest.mainline.MainQuestDef;
import com.caldanor.jujutsukaisenzone.quest.mainline.MainQuestDefs;
import com.caldanor.jujutsukaisenzone.quest.mainline.MainQuestStatus;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Per-player main-quest progress (server-side storage; mirrored into client persistent data).
 */
public final class PlayerQuestData {
    private static final String CLIENT_TAG_TRACKED = "jujutsukaisenzone_tracked_main_quest";
    private static final String CLIENT_TAG_COMPLETED = "jujutsukaisenzone_completed_main_quests";

    private PlayerQuestData() {}

    public static boolean isBootstrapped(ServerPlayer player) {
        return data(player).mainQuestBootstrapped;
    }

    public static void setBootstrapped(ServerPlayer player, boolean value) {
        data(player).mainQuestBootstrapped = value;
        dirty(player);
    }

    /**
     * On the server this checks the live storage set. On a client it rebuilds the set from tags on
     * every call.
     */
    public static boolean isCompleted(Player player, String questId) {
        if (player instanceof ServerPlayer sp) {
            return data(sp).completedMainQuests.contains(questId);
        }
        return readClientCompleted(player).contains(questId);
    }

    public static Set<String> completedIds(Player player) {
        if (player instanceof ServerPlayer sp) {
            // On the server the result is a read-only view of the live set, so later calls to
            // markCompleted or clearCompleted show through it.
            return Collections.unmodifiableSet(data(sp).completedMainQuests);
        }
        return Collections.unmodifiableSet(readClientCompleted(player));
    }

    public static void markCompleted(ServerPlayer player, String questId) {
        // Null or blank ids are ignored, so they never reach the completed set or the client
        // snapshot.
        if (questId == null || questId.isBlank()) {
            return;
        }
        data(player).completedMainQuests.add(questId);
        dirty(player);
    }

    /** Removes a single step from the completed set. */
    public static void clearCompleted(ServerPlayer player, String questId) {
        data(player).completedMainQuests.remove(questId);
        dirty(player);
    }

    /** Wipes all main-quest progress and per-quest state. */
    public static void clearAllProgress(ServerPlayer player) {
        JjkzPlayerDataStorage.PlayerDataEntry entry = data(player);

        // Main quest tracking
        entry.completedMainQuests.clear();
        entry.trackedMainQuest = "";
        entry.mainQuestBootstrapped = false;

        // Main 11 state
        entry.main11IntroDone = false;
        entry.main11TalkDone = false;
        entry.main11Kitted = false;
        entry.main11CabinPos = null;

        entry.narrativeVillagePos = null;

        // Main 12 state
        entry.main12AmbushStarted = false;
        entry.main12AmbushOrigin = null;
        entry.main12DecorPlaced = false;
        entry.main12HealthLocked = false;

        // Main 13 state
        entry.main13PerformanceDone = false;

        dirty(player);
    }

    @Nullable
    public static String getTrackedId(Player player) {
        if (player instanceof ServerPlayer sp) {
            String id = data(sp).trackedMainQuest;
            // The storage keeps "" to mean nothing tracked (see setTrackedId), so both null and
            // blank become null here.
            return id == null || id.isBlank() ? null : id;
        }
        var tags = player.getPersistentData();
        String id = tags.m_128461_(CLIENT_TAG_TRACKED);
        // The client tag follows the same convention: a blank value means no tracked quest.
        return id.isBlank() ? null : id;
    }

    public static void setTrackedId(ServerPlayer player, @Nullable String questId) {
        // Null is stored as "" so that getTrackedId and the client snapshot can treat blank as
        // nothing tracked.
        data(player).trackedMainQuest = questId == null ? "" : questId;
        dirty(player);
    }

    public static boolean isMain11IntroDone(ServerPlayer player) {
        return data(player).main11IntroDone;
    }

    public static void setMain11IntroDone(ServerPlayer player, boolean value) {
        data(player).main11IntroDone = value;
        dirty(player);
    }

    public static boolean isMain11TalkDone(ServerPlayer player) {
        return data(player).main11TalkDone;
    }

    public static void setMain11TalkDone(ServerPlayer player, boolean value) {
        data(player).main11TalkDone = value;
        dirty(player);
    }

    public static boolean isMain11Kitted(ServerPlayer player) {
        return data(player).main11Kitted;
    }

    public static void setMain11Kitted(ServerPlayer player, boolean value) {
        data(player).main11Kitted = value;
        dirty(player);
    }

    @Nullable
    public static BlockPos getMain11CabinPos(ServerPlayer player) {
        return data(player).main11CabinPos;
    }

    public static void setMain11CabinPos(ServerPlayer player, @Nullable BlockPos pos) {
        data(player).main11CabinPos = pos == null ? null : pos.m_7949_();
        dirty(player);
    }

    @Nullable
    public static BlockPos getNarrativeVillagePos(ServerPlayer player) {
        return data(player).narrativeVillagePos;
    }

    public static void setNarrativeVillagePos(ServerPlayer player, @Nullable BlockPos pos) {
        data(player).narrativeVillagePos = pos == null ? null : pos.m_7949_();
        dirty(player);
    }

    public static boolean isMain12AmbushStarted(ServerPlayer player) {
        return data(player).main12AmbushStarted;
    }

    public static void setMain12AmbushStarted(ServerPlayer player, boolean value) {
        data(player).main12AmbushStarted = value;
        dirty(player);
    }

    @Nullable
    public static BlockPos getMain12AmbushOrigin(ServerPlayer player) {
        return data(player).main12AmbushOrigin;
    }

    public static void setMain12AmbushOrigin(ServerPlayer player, @Nullable BlockPos pos) {
        data(player).main12AmbushOrigin = pos == null ? null : pos.m_7949_();
        dirty(player);
    }

    /**
     * Resets the start flag and the origin together, so the ambush is never left marked as started
     * with no origin.
     */
    public static void clearMain12Ambush(ServerPlayer player) {
        var entry = data(player);
        entry.main12AmbushStarted = false;
        entry.main12AmbushOrigin = null;
        dirty(player);
    }

    public static boolean isMain12DecorPlaced(ServerPlayer player) {
        return data(player).main12DecorPlaced;
    }

    public static void setMain12DecorPlaced(ServerPlayer player, boolean value) {
        data(player).main12DecorPlaced = value;
        dirty(player);
    }

    public static boolean isMain12HealthLocked(ServerPlayer player) {
        return data(player).main12HealthLocked;
    }

    public static void setMain12HealthLocked(ServerPlayer player, boolean value) {
        data(player).main12HealthLocked = value;
        dirty(player);
    }

    public static boolean isMain13PerformanceDone(ServerPlayer player) {
        return data(player).main13PerformanceDone;
    }

    public static void setMain13PerformanceDone(ServerPlayer player, boolean value) {
        data(player).main13PerformanceDone = value;
        dirty(player);
    }

    /**
     * Writes the tracked id (null as "") and replaces the whole completed list rather than merging
     * into it. Null and blank ids are dropped, in line with markCompleted.
     */
    public static void applyClientSnapshot(Player player, @Nullable String trackedId, Collection<String> completed) {
        CompoundTag tag = player.getPersistentData();
        tag.m_128359_(CLIENT_TAG_TRACKED, trackedId == null ? "" : trackedId);
        ListTag list = new ListTag();
        for (String id : completed) {
            if (id != null && !id.isBlank()) {
                list.add(StringTag.m_129297_(id));
            }
        }
        tag.m_128365_(CLIENT_TAG_COMPLETED, list);
    }

    public static boolean isPrerequisiteMet(Player player, MainQuestDef def) {
        String prereq = def.prerequisiteId();
        // A quest with no prerequisite is always unlocked.
        if (prereq == null || prereq.isBlank()) {
            return true;
        }
        return isCompleted(player, prereq);
    }

    /**
     * Checks run in a fixed order: completed, then locked, then tracked, then available. A
     * completed quest reports COMPLETED even if it is still the tracked one, and a tracked quest
     * whose prerequisite is not met reports LOCKED.
     */
    public static MainQuestStatus status(Player player, MainQuestDef def) {
        if (isCompleted(player, def.id())) {
            return MainQuestStatus.COMPLETED;
        }
        if (!isPrerequisiteMet(player, def)) {
            return MainQuestStatus.LOCKED;
        }
        String tracked = getTrackedId(player);
        if (def.id().equals(tracked)) {
            return MainQuestStatus.TRACKED;
        }
        return MainQuestStatus.AVAILABLE;
    }

    public static MainQuestStatus status(Player player, String questId) {
        MainQuestDef def = MainQuestDefs.byId(questId);
        // An id with no definition is reported as LOCKED rather than failing.
        if (def == null) {
            return MainQuestStatus.LOCKED;
        }
        return status(player, def);
    }

    private static Set<String> readClientCompleted(Player player) {
        // A LinkedHashSet keeps the order of the stored list and collapses duplicate ids.
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        ListTag list = player.getPersistentData().m_128437_(CLIENT_TAG_COMPLETED, 8);
        for (int i = 0; i < list.size(); i++) {
            String id = list.m_128778_(i);
            if (id != null && !id.isBlank()) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static JjkzPlayerDataStorage.PlayerDataEntry data(ServerPlayer player) {
        return JjkzPlayerDataStorage.get(player).getOrCreate(player);
    }

    private static void dirty(ServerPlayer player) {
        JjkzPlayerDataStorage.get(player).m_77762_();
    }
}
