package com.caldanor.jujutsukaisenzone.quest.mainline.main_1_1;

import com.caldanor.jujutsukaisenzone.cg.PlayerCgLock;
import com.caldanor.jujutsukaisenzone.entity.CutsceneActorEntity;
import com.caldanor.jujutsukaisenzone.network.NetworkSenders;
import com.caldanor.jujutsukaisenzone.network.packet.SyncQuestLetterboxS2CPacket;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Timed cabin conversation for Main 1.1: shows each dialog line in the letterbox for its
 * hold time (with gaps between lines) and drives the cabin actors' looks and gestures per line.
 */
public final class MainQuest11CabinTalk {

    public static final int LINE_TICKS = 70;
    /**
     * Blank ticks shown between two lines; none follow the last line.
     */
    public static final int GAP_TICKS = 10;

    private static final int VOICE_HOLD_TICKS = 10;

    /**
     * This array must be as long as LINE_HOLD_TICKS, because each caption index from that schedule
     * is used to index it.
     */
    public static final String[] DIALOG_KEYS = {
            "quest.jujutsukaisenzone.main_1_1.talk.1",
            "quest.jujutsukaisenzone.main_1_1.talk.2",
            "quest.jujutsukaisenzone.main_1_1.talk.3",
            "quest.jujutsukaisenzone.main_1_1.talk.4",
            "quest.jujutsukaisenzone.main_1_1.talk.5",
            "quest.jujutsukaisenzone.main_1_1.talk.6",
            "quest.jujutsukaisenzone.main_1_1.talk.7",
            "quest.jujutsukaisenzone.main_1_1.talk.8",
            "quest.jujutsukaisenzone.main_1_1.talk.9",
            "quest.jujutsukaisenzone.main_1_1.talk.10",
            "quest.jujutsukaisenzone.main_1_1.talk.11"};

    /**
     * The hold time of each line in ticks; these values alone set the whole timeline, including
     * when the midpoint actions fire.
     */
    private static final int[] LINE_HOLD_TICKS = {139, 43, 85, 111, 119, 70, 39, 175, 70, 36, 126};

    /**
     * This field must stay below LINE_HOLD_TICKS, because static fields initialise in order and
     * the sum reads that array.
     */
    private static final int DIALOG_END_TICKS = computeDialogEndTicks();

    /**
     * Each player has at most one session; a second start replaces it.
     */
    private static final Map<UUID, TalkSession> SESSIONS = new ConcurrentHashMap<>();

    private MainQuest11CabinTalk() {
    }

    public static boolean isRunning(ServerPlayer player) {
        return SESSIONS.containsKey(player.m_20148_());
    }

    /** Starts the conversation for {@code player} (replaces any prior session for the UUID). */
    public static void start(ServerPlayer player) {
        TalkSession session = new TalkSession();
        session.shownCaption = 0;
        SESSIONS.put(player.m_20148_(), session);
        // Lock the player's view onto the cabin actors.
        beginCgLook(player);
        showLine(player, 0);
        applyLineStart(player, 0);
    }

    /** Aborts without playing remaining lines. */
    public static void abort(ServerPlayer player) {
        // When no session is running, abort returns without sending a packet or touching the lock.
        if (SESSIONS.remove(player.m_20148_()) == null) {
            return;
        }
        // Clear the letterbox and release the CG lock.
        NetworkSenders.toPlayer(player, SyncQuestLetterboxS2CPacket.clear());
        PlayerCgLock.end(player);
    }

    public static void tick(ServerPlayer player) {
        TalkSession session = SESSIONS.get(player.m_20148_());
        if (session == null) {
            return;
        }
        // Keep the CG lock applied while the conversation runs.
        PlayerCgLock.tick(player);

        int captionIndex = captionIndexForTick(session.ticks);
        if (captionIndex != session.shownCaption) {
            session.shownCaption = captionIndex;
            // Any change of caption resets the midpoint flag, so each line gets at most one
            // midpoint action.
            session.midApplied = false;
            if (captionIndex >= 0) {
                showLine(player, captionIndex);
                applyLineStart(player, captionIndex);
            } else {
                // During a gap the letterbox stays open but empty, where clear() would close it.
                NetworkSenders.toPlayer(player, new SyncQuestLetterboxS2CPacket(true, ""));
            }
        } else if (captionIndex >= 0) {
            int into = intoLineForTick(session.ticks);
            int hold = LINE_HOLD_TICKS[captionIndex];
            if (!session.midApplied && into >= hold / 2 && into < hold) {
                session.midApplied = true;
                applyLineMid(player, captionIndex);
            }
        }

        session.ticks++;
        // The session ends after tick 1112, during which the last line (ticks 987–1112) was still
        // shown.
        if (session.ticks >= DIALOG_END_TICKS) {
            SESSIONS.remove(player.m_20148_());
            // Conversation finished: clear the letterbox and unlock the player.
            NetworkSenders.toPlayer(player, SyncQuestLetterboxS2CPacket.clear());
            PlayerCgLock.end(player);
        }
    }

    /** Locks the player's view toward the cabin actors (midpoint of both heads when both exist). */
    private static void beginCgLook(ServerPlayer player) {
        CutsceneActorEntity kiro = MainQuest11CabinActors.actor(player, "kiro");
        CutsceneActorEntity shi = MainQuest11CabinActors.actor(player, "xiaoshizi");
        Vec3 eyes = player.m_20182_().m_82520_(0.0, player.m_20192_(), 0.0);
        Vec3 target;
        // The target is the average of the two head points; for example, head heights of 65.4 and
        // 65.0 give 65.2.
        if (kiro != null && shi != null) {
            Vec3 kiroHead = kiro.m_20182_().m_82520_(0.0, 1.4, 0.0);
            Vec3 shiHead = shi.m_20182_().m_82520_(0.0, 1.0, 0.0);
            target = kiroHead.m_82549_(shiHead).m_82490_(0.5);
        } else if (kiro != null) {
            target = kiro.m_20182_().m_82520_(0.0, 1.4, 0.0);
        } else if (shi != null) {
            target = shi.m_20182_().m_82520_(0.0, 1.0, 0.0);
        } else {
            // With neither actor loaded, the target is the eye point plus m_20154_.
            target = eyes.m_82549_(player.m_20154_());
        }
        PlayerCgLock.beginLookAt(player, player.m_20182_(), target, 25f, 12f);
    }

    private static void showLine(ServerPlayer player, int index) {
        NetworkSenders.toPlayer(player, new SyncQuestLetterboxS2CPacket(true, DIALOG_KEYS[index]));
    }

    /**
     * The sum is every hold plus one gap between each pair of lines: 1013 + 10 × 10 = 1113.
     */
    private static int computeDialogEndTicks() {
        int total = 0;
        for (int i = 0; i < LINE_HOLD_TICKS.length; i++) {
            total += LINE_HOLD_TICKS[i];
            if (i < LINE_HOLD_TICKS.length - 1) {
                total += GAP_TICKS;
            }
        }
        return total;
    }

    private static int captionIndexForTick(int ticks) {
        int remaining = ticks;
        for (int i = 0; i < LINE_HOLD_TICKS.length; i++) {
            int hold = LINE_HOLD_TICKS[i];
            if (remaining < hold) {
                return i;
            }
            remaining -= hold;
            // Ticks past the end of the schedule stay on the last line instead of falling into a
            // gap.
            if (i == LINE_HOLD_TICKS.length - 1) {
                return i;
            }
            if (remaining < GAP_TICKS) {
                return -1;
            }
            remaining -= GAP_TICKS;
        }
        return LINE_HOLD_TICKS.length - 1;
    }

    /**
     * Returns the offset into the current line. It does not test for gaps (tick 139 gives −10), so
     * it is only meaningful when captionIndexForTick is not −1, which is the only case in which
     * tick calls it.
     */
    private static int intoLineForTick(int ticks) {
        int remaining = ticks;
        for (int i = 0; i < LINE_HOLD_TICKS.length; i++) {
            int hold = LINE_HOLD_TICKS[i];
            if (remaining < hold) {
                return remaining;
            }
            remaining -= hold;
            if (i == LINE_HOLD_TICKS.length - 1) {
                return hold;
            }
            remaining -= GAP_TICKS;
        }
        return 0;
    }

    /** Per-line actor looks and gestures applied when a line is shown. */
    private static void applyLineStart(ServerPlayer player, int index) {
        CutsceneActorEntity kiro = MainQuest11CabinActors.actor(player, "kiro");
        CutsceneActorEntity shi = MainQuest11CabinActors.actor(player, "xiaoshizi");
        Vec3 playerEyes = player.m_20182_().m_82520_(0.0, player.m_20192_(), 0.0);
        switch (index) {
            case 0 -> {
                if (kiro != null) {
                    kiro.setClip("geo_human_entity_stand_idle", true);
                    kiro.lookAt(playerEyes);
                }
            }
            case 1 -> {
                // Xiaoshizi looks at kiro's head only when both actors exist; the midpoint of this
                // line turns her back to her rest yaw.
                if (shi != null && kiro != null) shi.lookAt(kiro.m_20182_().m_82520_(0.0, 1.4, 0.0));
            }
            case 2 -> {
                if (kiro != null && shi != null) kiro.lookAt(shi.m_20182_().m_82520_(0.0, 1.0, 0.0));
            }
            case 3 -> {
                if (shi != null) {
                    shi.lookAt(playerEyes);
                    shi.playOnceThen("xiaoshizi_sitting_on_thebed_lookdown", "xiaoshizi_sitting_on_thebed",
                            true, 122);
                }
            }
            case 4 -> {
                if (kiro != null && shi != null) {
                    kiro.lookAt(shi.m_20182_().m_82520_(0.0, 1.0, 0.0));
                    // Kiro first faces xiaoshizi's head here, and halfway through this line he
                    // turns to the player.
                    kiro.playOnceThen("reach_out_your_hand", "geo_human_entity_stand_idle", true, 80);
                }
            }
            case 6 -> {
                if (shi != null) {
                    shi.playOnceThen("xiaoshizi_sitting_on_thebed_nod", "xiaoshizi_sitting_on_thebed", true, 81);
                }
            }
            case 10 -> {
                if (shi != null) {
                    shi.playOnceThen("xiaoshizi_sitting_on_thebed_wave", "xiaoshizi_sitting_on_thebed", true,
                            80);
                }
            }
            default -> {
            }
        }
    }

    /** Actions applied halfway through a line's hold. */
    private static void applyLineMid(ServerPlayer player, int index) {
        CutsceneActorEntity kiro = MainQuest11CabinActors.actor(player, "kiro");
        CutsceneActorEntity shi = MainQuest11CabinActors.actor(player, "xiaoshizi");
        Vec3 playerEyes = player.m_20182_().m_82520_(0.0, player.m_20192_(), 0.0);
        switch (index) {
            case 1 -> {
                // The rest yaw falls back to 0 when none was recorded.
                if (shi != null) shi.lookYaw(MainQuest11CabinActors.xiaoshiziRestYaw(player));
            }
            case 4 -> {
                if (kiro != null) kiro.lookAt(playerEyes);
            }
            default -> {
            }
        }
    }

    /**
     * Only tick changes this session after start; ticks counts the ticks handled since the session
     * began.
     */
    private static final class TalkSession {
        int ticks;
        /**
         * The −1 default is overwritten by start, which sets it to 0.
         */
        int shownCaption = -1;

        boolean midApplied;
    }
}
