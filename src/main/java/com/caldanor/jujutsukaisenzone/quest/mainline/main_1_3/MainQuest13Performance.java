/*
 * Runs a server-side, per-player cutscene for main quest 1-3 as a tick-driven phase machine, keyed
 * by player UUID in a static session map. startIfNeeded snapshots the player's position, yaw,
 * level, battle mode and nearby grade-3 curses, then tick advances the shared Session through
 * blackout, wake blink, Gojo's entrance and face close-up to the domain cast. Each tick also runs
 * the track music, the zeno wall, Gojo's swap lock and his look-back clip before the phase step.
 * abort undoes everything the performance changed, and the domain phase calls it just before
 * completing the quest.
 */
package com.caldanor.jujutsukaisenzone.quest.mainline.main_1_3;

import com.caldanor.jujutsukaisenzone.cg.PlayerCgLock;
import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.entity.CutsceneActorEntity;
import com.caldanor.jujutsukaisenzone.entity.GojoSatoruEntity;
import com.caldanor.jujutsukaisenzone.entity.Grade3CurseSpiritAEntity;
import com.caldanor.jujutsukaisenzone.music.ModMusic;
import com.caldanor.jujutsukaisenzone.music.MusicPriority;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.network.NetworkSenders;
import com.caldanor.jujutsukaisenzone.network.packet.MainQuest13CmdCamS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncCgLookClampS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncQuestCodCaptionsS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncQuestRedBlackoutS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncQuestWakeBlinkS2CPacket;
import com.caldanor.jujutsukaisenzone.player.PlayerQuestData;
import com.caldanor.jujutsukaisenzone.quest.mainline.MainQuestLogic;
import com.caldanor.jujutsukaisenzone.technique.TechniqueAtkObjShackle;
import com.caldanor.jujutsukaisenzone.technique.domain.DomainExpansionRouter;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public final class MainQuest13Performance {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final int BLACKOUT_TICKS = 40;
    /**
     * Caption shown over the red blackout; the key sits under main_1_2 but is played here.
     */
    private static final String BLACKOUT_CURSE_KEY = "quest.jujutsukaisenzone.main_1_2.blackout.1";
    /** Hold of the blackout caption (4s). */
    private static final int BLACKOUT_CURSE_HOLD_TICKS = 80;
    /**
     * Height above the player's standing position that the opening look-at aims at, so the camera
     * targets Gojo's head rather than his feet.
     */
    private static final double GOJO_LOOK_HEAD_Y = 1.4D;

    /**
     * Six caption keys played as one sequence; they pair by index with the delay and hold arrays
     * below, so all three must keep the same length.
     */
    private static final String[] GOJO_ENTER_DIALOG_KEYS = {
            "quest.jujutsukaisenzone.main_1_3.talk.1",
            "quest.jujutsukaisenzone.main_1_3.talk.2",
            "quest.jujutsukaisenzone.main_1_3.talk.3",
            "quest.jujutsukaisenzone.main_1_3.talk.4",
            "quest.jujutsukaisenzone.main_1_3.talk.5",
            "quest.jujutsukaisenzone.main_1_3.talk.6",
    };
    /**
     * Each hold value equals the next line's delay value; the first line has no delay and the last
     * holds for 80 ticks.
     */
    private static final int[] GOJO_ENTER_DIALOG_DELAYS = {0, 99, 48, 118, 177, 164};
    private static final int[] GOJO_ENTER_DIALOG_HOLDS = {99, 48, 118, 177, 164, 80};

    /** Back-view duration before the face close-up. */
    private static final int GOJO_BACK_VIEW_TICKS = 265;
    private static final int WAKE_BLINK_TICKS = 80;
    /** Delay before switching Gojo from stand-up to look-back clip (3s). */
    private static final int GOJO_LOOK_BACK_DELAY_TICKS = 60;
    /**
     * Gojo spawns this far in front of the player's captured facing, and the zeno wall center sits
     * halfway, at 1.1 blocks.
     */
    private static final double GOJO_FORWARD_DISTANCE = 2.2D;
    private static final double GOJO_SIDE_OFFSET = 0.0D;
    /**
     * Added to the player's captured yaw; at 0 Gojo's yaw equals the player's, so he faces the
     * same way the player does.
     */
    private static final float GOJO_FACE_PLAYER = 0.0F;
    /** Ticks between the blindfold clip start and the domain cast. */
    private static final int FACE_CLOSEUP_TICKS = 341;

    /**
     * Grade-3 curses inside the player's bounding box grown by this much are snapshotted at start
     * and later moved onto the wall ring.
     */
    private static final double FREEZE_RADIUS = 48.0D;
    /**
     * Horizontal radius of the zeno wall around the player-Gojo midpoint; living entities closer
     * than this are moved out to it.
     */
    private static final double ZENO_RANGE = 8.0D;
    /**
     * Horizontal speed given to living entities pushed out on the first wall enforcement only.
     */
    private static final double ZENO_BURST = 0.85D;
    private static final double CURSE_ARRANGE_RADIUS = 12.0D;
    /**
     * Growth of the AI Gojo's bounding box when picking mobs to purge once his domain has formed.
     */
    private static final double DOMAIN_FORMED_PURGE_RADIUS = 3.0D;
    /**
     * 100 ticks, about 5s at 20 ticks per second, counted from entering the DOMAIN phase.
     */
    private static final int DOMAIN_FORMED_PURGE_DELAY_TICKS = 100;
    private static final int GOJO_SWAP_LOCK_TICKS = 40;
    /**
     * Checked against the session's total tick count, so with the 40-tick blackout the music
     * starts 20 ticks into the wake blink.
     */
    private static final int TRACK_MUSIC_DELAY_TICKS = 60;
    private static final String TRACK_MUSIC_ID = "dj_boss";
    private static final float TRACK_MUSIC_VOLUME = 0.3F;
    private static final int TRACK_MUSIC_DURATION_MS = 60000;
    private static final int TRACK_MUSIC_FADE_IN_MS = 2000;
    private static final int TRACK_MUSIC_FADE_OUT_MS = 2000;

    /**
     * One session per player UUID; tick, isRunning and abort all look up by the same key, and
     * abort removes it.
     */
    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

    private MainQuest13Performance() {
    }

    public static boolean isRunning(ServerPlayer player) {
        return SESSIONS.containsKey(player.m_20148_());
    }

    /**
     * Starts only when main_1_3 is the tracked quest, is not completed, its performance flag is
     * unset and no session exists, so repeated calls are no-ops.
     */
    public static void startIfNeeded(ServerPlayer player) {
        if (!"main_1_3".equals(PlayerQuestData.getTrackedId(player))) {
            return;
        }
        if (PlayerQuestData.isCompleted(player, "main_1_3")) {
            return;
        }
        if (PlayerQuestData.isMain13PerformanceDone(player)) {
            return;
        }
        if (SESSIONS.containsKey(player.m_20148_())) {
            return;
        }

        // Context is captured before the session is stored, so the origin and curse snapshots
        // exist by the first tick.
        Session s = new Session();
        captureContext(player, s);
        SESSIONS.put(player.m_20148_(), s);

        // Sync cutscene baseline: battle mode + COD look + red tint + hard-canvas blackout.
        player.m_6915_();
        ModNetwork.sendPlayerInputLockSync(player, true);
        EpicFightCompat.setBattleMode(player, true);
        // Aims the player at where Gojo will appear before he exists, using the same placement
        // formula spawnGojo uses later.
        beginCgLookAtGojo(player, s);
        NetworkSenders.toPlayer(player, SyncQuestCodCaptionsS2CPacket.clearImmediate());
        NetworkSenders.toPlayer(player, SyncQuestRedBlackoutS2CPacket.show());
        NetworkSenders.toPlayer(player, SyncQuestCodCaptionsS2CPacket.playUniform(
                new String[]{BLACKOUT_CURSE_KEY},
                0,
                BLACKOUT_CURSE_HOLD_TICKS));
        // phaseStartTick is 0 here, so the blackout phase ends once ticks reaches 40.
        s.phase = Phase.BLACKOUT_HOLD;
        s.phaseStartTick = s.ticks;
        LOGGER.info("[Cutscene] Main 1.3 performance start for {} (battle mode + COD look + red->blackout).", player.m_7755_().getString());
    }

    /**
     * Also safe without a session: the client-side clears, input unlock and actor despawn are sent
     * regardless, and only the battle mode, curse and Gojo restores need the stored session.
     */
    public static void abort(ServerPlayer player) {
        // Removing first means tick finds no session afterwards, so nothing advances once abort
        // begins, even when called from inside a tick.
        Session s = SESSIONS.remove(player.m_20148_());
        EpicFightCompat.stopPlayerFellToTheGroundAnimation(player);
        PlayerCgLock.end(player);
        NetworkSenders.toPlayer(player, SyncQuestRedBlackoutS2CPacket.clear());
        NetworkSenders.toPlayer(player, SyncCgLookClampS2CPacket.clear());
        NetworkSenders.toPlayer(player, SyncQuestCodCaptionsS2CPacket.clearImmediate());
        NetworkSenders.toPlayer(player, SyncQuestWakeBlinkS2CPacket.clear());
        ModMusic.stopIf(player, MusicPriority.STORY, 0);
        ModNetwork.sendPlayerInputLockSync(player, false);
        player.m_6842_(false);
        MainQuest13Actors.despawnFor(player);
        if (s != null) {
            // Restores the battle mode the player had before the performance instead of turning it
            // off.
            EpicFightCompat.setBattleMode(player, s.wasEpicFightMode);
            unfreezeCurses(s);
            s.gojoSwapLock = false;
            // Re-enables AI on the spawned Gojo in case abort runs during the 40-tick swap lock.
            if (s.level != null && s.gojoEntityId != null && s.level.m_8791_(s.gojoEntityId) instanceof Mob gojo) {
                gojo.m_21557_(false);
            }
        }
    }

    /**
     * Does nothing for players without a session; otherwise holds the player still, counts one
     * tick, runs the helpers that work across phases, then the current phase's step.
     */
    public static void tick(ServerPlayer player) {
        Session s = SESSIONS.get(player.m_20148_());
        if (s == null) return;

        // Clears the player's motion and two movement input fields every tick so the player cannot
        // drift during the cutscene.
        player.m_20256_(Vec3.f_82478_);
        player.f_20902_ = 0F;
        player.f_20900_ = 0F;
        PlayerCgLock.tick(player);

        // ticks counts calls since start; it increments before any check, so the first tick sees
        // ticks == 1.
        s.ticks++;
        maybePlayTrackMusic(player, s);
        tickZenoWall(player, s);
        tickGojoSwapLock(s);
        tickGojoActorLookBack(player, s);

        switch (s.phase) {
            case BLACKOUT_HOLD -> tickBlackoutHold(player, s);
            case WAKE_BLINK -> tickWakeBlink(player, s);
            case GOJO_ENTER -> tickGojoEnter(player, s);
            case FACE_CLOSEUP -> tickFaceCloseup(player, s);
            case SWAP_MODEL -> tickSwapModel(player, s);
            case DOMAIN -> tickDomain(player, s);
        }
    }

    // Start the track music TRACK_MUSIC_DELAY_TICKS into the performance.
    private static void maybePlayTrackMusic(ServerPlayer player, Session s) {
        // trackMusicStarted makes this fire once per session, at the first tick where ticks
        // reaches 60.
        if (s.trackMusicStarted) return;
        if (s.ticks < TRACK_MUSIC_DELAY_TICKS) return;
        s.trackMusicStarted = true;
        ModMusic.play(player, TRACK_MUSIC_ID, MusicPriority.STORY, false,
                TRACK_MUSIC_FADE_IN_MS, TRACK_MUSIC_VOLUME,
                TRACK_MUSIC_DURATION_MS, TRACK_MUSIC_FADE_OUT_MS);
    }

    // Phase 2->3: Gojo appears with wake blink and back view.
    private static void tickBlackoutHold(ServerPlayer player, Session s) {
        // With phaseStartTick 0 this fires at ticks == 40, which also becomes Gojo's spawn tick.
        if (s.ticks - s.phaseStartTick < BLACKOUT_TICKS) return;
        spawnGojo(player, s);
        // spawnGojo clears running and has already aborted when the actor fails to spawn, so no
        // further steps may touch the player.
        if (!s.running) return;
        PlayerCgLock.pinOnly(player, s.originPos);
        CutsceneActorEntity gojo = MainQuest13Actors.actor(player, "gojo");
        double px = s.originPos.f_82479_;
        double pz = s.originPos.f_82481_;
        // Falls back to the captured origin if the actor lookup returns null, so the camera and
        // gojoFeetY still get values.
        double gy = gojo != null ? gojo.m_20186_() : s.originPos.f_82480_;
        double gx = gojo != null ? gojo.m_20185_() : px;
        double gz = gojo != null ? gojo.m_20189_() : pz;
        EpicFightCompat.playPlayerFellToTheGroundAnimation(player);
        // The back-view camera is placed from the player's origin toward Gojo's horizontal
        // position.
        NetworkSenders.toPlayer(player, MainQuest13CmdCamS2CPacket.backView(px, s.originPos.f_82480_, pz, gx, gz));
        s.gojoFeetY = gy;
        NetworkSenders.toPlayer(player, SyncQuestCodCaptionsS2CPacket.fadeAll());
        NetworkSenders.toPlayer(player, SyncQuestWakeBlinkS2CPacket.play());
        NetworkSenders.toPlayer(player, SyncQuestRedBlackoutS2CPacket.clear());
        advance(s, Phase.WAKE_BLINK);
        LOGGER.info("[Cutscene] Main 1.3 phase 3: Gojo enters (wake blink + back view).");
    }

    /**
     * Timeline: entered at tick 40, so the dialog starts and GOJO_ENTER begins at tick 120.
     */
    private static void tickWakeBlink(ServerPlayer player, Session s) {
        if (s.ticks - s.phaseStartTick < WAKE_BLINK_TICKS) return;
        // Gojo stays on stand-up; switch to look-back after GOJO_LOOK_BACK_DELAY_TICKS.
        playGojoEnterDialog(player);
        advance(s, Phase.GOJO_ENTER);
        LOGGER.info("[Cutscene] Main 1.3: wake blink done, COD dialog starts.");
    }

    private static void playGojoEnterDialog(ServerPlayer player) {
        NetworkSenders.toPlayer(player, SyncQuestCodCaptionsS2CPacket.play(
                GOJO_ENTER_DIALOG_KEYS,
                GOJO_ENTER_DIALOG_DELAYS,
                GOJO_ENTER_DIALOG_HOLDS));
    }

    private static void tickGojoEnter(ServerPlayer player, Session s) {
        // Entered at tick 120, so the face close-up starts at tick 385.
        if (s.ticks - s.phaseStartTick < GOJO_BACK_VIEW_TICKS) return;
        CutsceneActorEntity gojo = MainQuest13Actors.actor(player, "gojo");
        double gx = gojo != null ? gojo.m_20185_() : s.originPos.f_82479_;
        double gz = gojo != null ? gojo.m_20189_() : s.originPos.f_82481_;
        // Without an actor the close-up uses the origin position and the facing Gojo would have
        // had.
        float gYaw = gojo != null ? gojo.m_146908_() : s.originYaw + GOJO_FACE_PLAYER;
        NetworkSenders.toPlayer(player, MainQuest13CmdCamS2CPacket.faceCloseup(gx, s.gojoFeetY, gz, gYaw));
        advance(s, Phase.FACE_CLOSEUP);
        LOGGER.info("[Cutscene] Main 1.3 phase 4: face close-up.");
    }

    // Start Gojo's look-back clip after the 3s delay.
    private static void tickGojoActorLookBack(ServerPlayer player, Session s) {
        // Runs every tick outside the phase switch; pending is set by spawnGojo at tick 40, so the
        // clip switches at tick 100, during the wake blink.
        if (!s.gojoLookBackPending) return;
        if (s.ticks - s.gojoActorSpawnTick < GOJO_LOOK_BACK_DELAY_TICKS) return;
        s.gojoLookBackPending = false;
        CutsceneActorEntity gojo = MainQuest13Actors.actor(player, "gojo");
        // The pending flag is cleared before the lookup, so a missing actor skips the clip for
        // good rather than retrying.
        if (gojo == null) return;
        gojo.setClip("stand_up_and_protect_and_look_back", false);
        LOGGER.info("[Cutscene] Main 1.3: Gojo actor switched to look-back clip (3s after stand-up).");
    }

    // Close-up: start the blindfold clip, then build the domain once it has run.
    private static void tickFaceCloseup(ServerPlayer player, Session s) {
        // The first call only starts the clip and restarts the phase clock; advance set
        // phaseStartTick one tick earlier, so this moves it to the clip's actual start.
        if (!s.blindfoldStarted) {
            s.blindfoldStarted = true;
            CutsceneActorEntity gojo = MainQuest13Actors.actor(player, "gojo");
            if (gojo != null) {
                gojo.setClip("take_off_the_blindfold", false);
            }
            s.phaseStartTick = s.ticks;
            return;
        }
        // Close-up entered at 385, clip started at 386, so the domain is built at tick 727.
        if (s.ticks - s.phaseStartTick < FACE_CLOSEUP_TICKS) return;
        boolean built = buildDomain(player, s);
        if (built) {
            LOGGER.info("[Cutscene] Main 1.3 phase 5: real Unlimited Void domain cast started with talk 6.");
        } else {
            LOGGER.warn("[Cutscene] Main 1.3: domain build failed.");
            // Marking the purge done makes tickDomain end the performance on the next tick instead
            // of waiting for a domain that will not exist.
            s.domainPurgeDone = true;
        }
        // Advance even on failure so the build is not retried every tick. A failed build skips the
        // purge, so the domain phase ends the performance on its next tick.
        advance(s, Phase.DOMAIN);
    }

    private static void tickSwapModel(ServerPlayer player, Session s) {
        boolean built = buildDomain(player, s);
        if (built) {
            LOGGER.info("[Cutscene] Main 1.3 phase 5: real Unlimited Void domain built.");
        } else {
            LOGGER.warn("[Cutscene] Main 1.3: domain build failed.");
        }
        advance(s, Phase.DOMAIN);
    }

    /**
     * Once the purge is done, the done flag is set before abort so the performance cannot restart,
     * and the quest completes only after abort has released the cutscene state.
     */
    private static void tickDomain(ServerPlayer player, Session s) {
        tickDomainFormedPurge(s);
        // The purge is the performance's last step. Once it has run the performance is marked
        // done, so it never replays, the cutscene state is released and main 1-3 completes.
        if (s.domainPurgeDone) {
            PlayerQuestData.setMain13PerformanceDone(player, true);
            abort(player);
            MainQuestLogic.complete(player, "main_1_3", true);
        }
    }

    // Purge mobs near Gojo 5s into the domain phase once the domain is active.
    private static void tickDomainFormedPurge(Session s) {
        // Needs the AI Gojo's UUID from buildDomain. Until the router first reports that domain
        // active, this returns without marking anything, so the performance keeps waiting.
        if (s.domainPurgeDone) return;
        if (s.level == null || s.gojoEntityId == null) return;
        if (!DomainExpansionRouter.hasActiveDomain(s.gojoEntityId)) {
            // A domain that has already ended skips the purge so the performance can finish.
            if (s.domainSeenActive) s.domainPurgeDone = true;
            return;
        }
        s.domainSeenActive = true;
        // DOMAIN began at tick 727, so the purge fires at tick 827 if the domain is still active
        // then.
        if (s.ticks - s.phaseStartTick < DOMAIN_FORMED_PURGE_DELAY_TICKS) return;
        // If Gojo cannot be found as a living entity, the purge is retried on later ticks instead
        // of being marked done.
        if (!(s.level.m_8791_(s.gojoEntityId) instanceof LivingEntity gojo)) return;
        s.domainPurgeDone = true;
        // Everything living within 3 blocks of Gojo's box except Gojo himself and players is
        // purged, curses included.
        AABB box = gojo.m_20191_().m_82400_(DOMAIN_FORMED_PURGE_RADIUS);
        List<LivingEntity> list = s.level.m_45976_(LivingEntity.class, box);
        int purged = 0;
        for (LivingEntity t : list) {
            if (t == gojo) continue;
            if (t instanceof Player) continue;
            t.m_6074_();
            purged++;
        }
        if (purged > 0) {
            LOGGER.info("[Cutscene] Main 1.3 phase 7: domain-formed purge removed {} mob(s) within {} blocks.",
                    purged, DOMAIN_FORMED_PURGE_RADIUS);
        }
    }

    // Lock Gojo in place for 2s after switching to the real AI Gojo.
    private static void tickGojoSwapLock(Session s) {
        // Active for 40 ticks after buildDomain. Each tick AI stays off and Gojo is put back at
        // the lock position and angles, so nothing moves him during the swap.
        if (!s.gojoSwapLock) return;
        if (s.level == null || s.gojoEntityId == null || s.gojoLockPos == null) return;
        Mob gojo = s.level.m_8791_(s.gojoEntityId) instanceof Mob m ? m : null;
        // Locked at tick 727, AI turns back on when ticks reaches 767, well before the purge at
        // 827.
        if (s.ticks - s.gojoSwapLockStart >= GOJO_SWAP_LOCK_TICKS) {
            s.gojoSwapLock = false;
            if (gojo != null) {
                gojo.m_21557_(false);
            }
            return;
        }
        if (gojo == null) {
            return;
        }
        gojo.m_21557_(true);
        gojo.m_20256_(Vec3.f_82478_);
        gojo.f_19812_ = true;
        gojo.f_19864_ = true;
        gojo.m_6021_(s.gojoLockPos.f_82479_, s.gojoLockPos.f_82480_, s.gojoLockPos.f_82481_);
        gojo.m_146922_(s.gojoLockYaw);
        gojo.m_5618_(s.gojoLockYaw);
        gojo.m_5616_(s.gojoLockYaw);
        gojo.m_146926_(s.gojoLockPitch);
    }

    /**
     * Every phase's timer is relative to the tick it was entered, so advancing must always go
     * through here.
     */
    private static void advance(Session s, Phase next) {
        s.phase = next;
        s.phaseStartTick = s.ticks;
    }

    /**
     * Runs once at start; the origin and yaw here drive Gojo's spawn spot, the look target and the
     * fallback positions used later.
     */
    private static void captureContext(ServerPlayer player, Session s) {
        s.originPos = player.m_20182_();
        s.originYaw = player.m_146908_();
        s.level = player.m_284548_();
        s.wasEpicFightMode = EpicFightCompat.isBattleMode(player);
        rememberCurses(player, s);
    }

    /**
     * Each snapshot keeps the curse's UUID, no-AI flag, target UUID, motion and position so
     * unrestoreCurses can put them back later.
     */
    private static void rememberCurses(ServerPlayer player, Session s) {
        ServerLevel level = player.m_284548_();
        AABB box = player.m_20191_().m_82400_(FREEZE_RADIUS);
        List<Grade3CurseSpiritAEntity> curses = level.m_45976_(Grade3CurseSpiritAEntity.class, box);
        for (Grade3CurseSpiritAEntity c : curses) {
            FrozenCurse snap = new FrozenCurse(
                    c.m_20148_(),
                    c.m_21525_(),
                    c.m_5448_() == null ? null : c.m_5448_().m_20148_(),
                    c.m_20184_(),
                    c.m_20182_()
            );
            s.frozenCurses.add(snap);
        }
        // Phase 2->3 moves these curses to a ring on the player-Gojo midline.
        LOGGER.info("[Cutscene] Main 1.3 registered {} grade-3 curses.", s.frozenCurses.size());
    }

    /**
     * Restores every snapshotted curse still present as a Mob: its AI flag, its old target if that
     * entity is still a living entity in the level, its motion and its position.
     */
    private static void unrestoreCurses(Session s) {
        if (s == null || s.frozenCurses.isEmpty() || s.level == null) return;
        for (FrozenCurse snap : s.frozenCurses) {
            Entity raw = s.level.m_8791_(snap.entityId);
            if (!(raw instanceof Mob mob)) continue;
            mob.m_21557_(snap.noAi);
            // The target is cleared first so a curse whose old target is gone or not living ends
            // with none rather than the nearest-player target set at the wall ring.
            mob.m_6710_(null);
            if (snap.targetId != null) {
                Entity tgtRaw = s.level.m_8791_(snap.targetId);
                if (tgtRaw instanceof LivingEntity living) {
                    mob.m_6710_(living);
                }
            }
            mob.m_20256_(snap.deltaMovement);
            if (snap.originPos != null) {
                mob.m_6021_(snap.originPos.f_82479_, snap.originPos.f_82480_, snap.originPos.f_82481_);
            }
        }
        // Clearing the list and wallCenter stops the zeno wall and makes a second call a no-op.
        s.frozenCurses.clear();
        s.wallCenter = null;
    }

    // Move all surviving grade-3 curses onto a ring around the wall center, facing it.
    private static void arrangeCursesAroundWall(Session s, Vec3 center) {
        // Only curses still alive and not removed are spaced, so dead ones leave no gaps in the
        // ring.
        if (s.level == null || s.frozenCurses.isEmpty()) return;
        List<FrozenCurse> alive = new ArrayList<>();
        for (FrozenCurse snap : s.frozenCurses) {
            Entity raw = s.level.m_8791_(snap.entityId);
            if (raw instanceof Grade3CurseSpiritAEntity c && c.m_6084_() && !c.m_213877_()) {
                alive.add(snap);
            }
        }
        int n = alive.size();
        if (n == 0) return;
        // Angle of the vector from Gojo's spawn anchor to the wall center. With yaw 0 the center
        // is 1.1 blocks behind Gojo in z, so baseAngle is PI and the first curse lands 12 blocks
        // from the center on the player's side.
        double baseAngle = Math.atan2(center.f_82479_ - s.arrangeAnchorX, center.f_82481_ - s.arrangeAnchorZ);
        for (int i = 0; i < n; i++) {
            FrozenCurse snap = alive.get(i);
            Entity raw = s.level.m_8791_(snap.entityId);
            if (!(raw instanceof Grade3CurseSpiritAEntity c)) continue;
            // Curses are spread evenly: with n = 4 they sit PI/2 apart, each 12 blocks from the
            // center at the center's height.
            double angle = baseAngle + (Math.PI * 2.0D * i) / n;
            double dirX = -Math.sin(angle);
            double dirZ = Math.cos(angle);
            double x = center.f_82479_ + dirX * CURSE_ARRANGE_RADIUS;
            double z = center.f_82481_ + dirZ * CURSE_ARRANGE_RADIUS;
            c.m_6021_(x, center.f_82480_, z);
            c.m_20256_(Vec3.f_82478_);
            // Curse AI stays on at the wall ring.
            c.m_21557_(false);
            // Target the nearest player and look at the wall center.
            c.m_6710_(nearestPlayerForCurse(s, c, x, z));
            c.m_21563_().m_24946_(center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_);
        }
        LOGGER.info("[Cutscene] Main 1.3 arranged {} curses on the zeno wall ring (center={},{},{}).",
                n, center.f_82479_, center.f_82480_, center.f_82481_);
    }

    /**
     * Picks the player nearest to (x, z), measuring with each player's own height so only
     * horizontal distance counts; returns null when no player passes both status checks.
     */
    @Nullable
    private static Player nearestPlayerForCurse(Session s, Grade3CurseSpiritAEntity c, double x, double z) {
        if (s.level == null) return null;
        Player best = null;
        double bestSqr = Double.MAX_VALUE;
        for (Player p : s.level.m_6907_()) {
            if (!p.m_6084_() || p.m_5833_()) continue;
            double d = p.m_20275_(x, p.m_20186_(), z);
            if (d < bestSqr) {
                bestSqr = d;
                best = p;
            }
        }
        return best;
    }

    private static void unfreezeCurses(Session s) {
        unrestoreCurses(s);
    }

    // Per-tick zeno wall: push every non-whitelisted live LivingEntity outside ZENO_RANGE and discard projectiles.
    private static void tickZenoWall(ServerPlayer player, Session s) {
        enforceZenoWall(player, s, false);
    }

    // First wall enforcement: burst living entities outward at power 0.85.
    private static void burstZenoWall(ServerPlayer player, Session s) {
        enforceZenoWall(player, s, true);
    }

    /**
     * Does nothing until spawnGojo sets wallCenter and after unrestoreCurses clears it. Only
     * projectiles and living entities not on the whitelist are affected.
     */
    private static void enforceZenoWall(ServerPlayer player, Session s, boolean burst) {
        if (s.wallCenter == null || s.level == null) return;
        Vec3 c = s.wallCenter;
        // The query box is a point grown 10 blocks horizontally and 8 vertically; the exact circle
        // is applied by the distance check below, so box corners are ignored.
        AABB box = new AABB(c.f_82479_, c.f_82480_, c.f_82481_, c.f_82479_, c.f_82480_, c.f_82481_)
                .m_82377_(ZENO_RANGE + 2.0D, ZENO_RANGE, ZENO_RANGE + 2.0D);
        List<Entity> entities = s.level.m_45976_(Entity.class, box);
        for (Entity e : entities) {
            if (!e.m_6084_() || e.m_213877_()) continue;
            if (isZenoWhitelist(player, s, e)) continue;
            boolean isProjectile = e instanceof Projectile;
            boolean isLiving = e instanceof LivingEntity;
            if (!isProjectile && !isLiving) continue;
            double dx = e.m_20185_() - c.f_82479_;
            double dz = e.m_20189_() - c.f_82481_;
            double dist = Math.sqrt(dx * dx + dz * dz);
            // Only horizontal distance counts; entities at or beyond 8 blocks are left alone
            // whatever their height.
            if (dist >= ZENO_RANGE) continue;
            if (isProjectile) {
                // Projectiles inside the wall are discarded.
                e.m_146870_();
                continue;
            }
            double nx;
            double nz;
            // An entity sitting exactly on the center has no direction of its own, so it is pushed
            // along the player's facing instead of dividing by zero.
            if (dist < 1.0E-6D) {
                double yawRad = Math.toRadians(player.m_146908_());
                nx = -Math.sin(yawRad);
                nz = Math.cos(yawRad);
            } else {
                nx = dx / dist;
                nz = dz / dist;
            }
            // Moves the entity onto the ring at its own height; at dx 3, dz 4 the distance is 5,
            // the direction (0.6, 0.8), and it lands at center + (4.8, 6.4).
            e.m_6021_(c.f_82479_ + nx * ZENO_RANGE, e.m_20186_(), c.f_82481_ + nz * ZENO_RANGE);
            // The burst is given only on the first call, from spawnGojo; in that example the
            // velocity is (0.51, 0.2, 0.68). Later calls zero motion so pushed entities stay at
            // the edge.
            if (burst) {
                e.m_20334_(nx * ZENO_BURST, 0.2D, nz * ZENO_BURST);
            } else {
                e.m_20256_(Vec3.f_82478_);
            }
            e.f_19812_ = true;
            e.f_19864_ = true;
        }
    }

    /**
     * Exempts the player, any GojoSatoruEntity, the session's AI Gojo and the cutscene Gojo actor,
     * so the wall only pushes everything else.
     */
    private static boolean isZenoWhitelist(ServerPlayer player, Session s, Entity e) {
        if (e == player) return true;
        if (player.m_20148_().equals(e.m_20148_())) return true;
        if (e instanceof GojoSatoruEntity) return true;
        if (s.gojoEntityId != null && s.gojoEntityId.equals(e.m_20148_())) return true;
        CutsceneActorEntity gojo = MainQuest13Actors.actor(player, "gojo");
        if (gojo != null && e == gojo) return true;
        return false;
    }

    /**
     * Falls back to the player's live position if no origin was captured.
     */
    private static void beginCgLookAtGojo(ServerPlayer player, Session s) {
        Vec3 stand = s.originPos != null ? s.originPos : player.m_20182_();
        Vec3 lookTarget = predictedGojoLookTarget(s, stand);
        PlayerCgLock.beginLookAt(player, stand, lookTarget, 25F, 12F);
    }

    // Predicted Gojo anchor (same formula as spawnGojo) for the COD look-at axis.
    private static Vec3 predictedGojoLookTarget(Session s, Vec3 stand) {
        // Must match spawnGojo's placement or the opening look will aim away from where Gojo
        // appears. At yaw 90 the forward vector is (-1, 0), so the target is 2.2 blocks toward -x
        // and 1.4 above the origin; the side offset is 0, so the right vector adds nothing.
        float yaw = s.originYaw;
        double yawRad = Math.toRadians(yaw);
        double fwdX = -Math.sin(yawRad);
        double fwdZ = Math.cos(yawRad);
        double rightX = -fwdZ;
        double rightZ = fwdX;
        double gx = stand.f_82479_ + fwdX * GOJO_FORWARD_DISTANCE + rightX * GOJO_SIDE_OFFSET;
        double gz = stand.f_82481_ + fwdZ * GOJO_FORWARD_DISTANCE + rightZ * GOJO_SIDE_OFFSET;
        return new Vec3(gx, stand.f_82480_ + GOJO_LOOK_HEAD_Y, gz);
    }

    /**
     * On failure this aborts the whole performance and clears running for the caller. On success
     * it records the spawn tick, the ring anchor and the wall center, places the curses and pushes
     * everything out of the wall once.
     */
    private static void spawnGojo(ServerPlayer player, Session s) {
        Vec3 pos = s.originPos != null ? s.originPos : player.m_20182_();
        float yaw = s.originYaw;
        double yawRad = Math.toRadians(yaw);
        double fwdX = -Math.sin(yawRad);
        double fwdZ = Math.cos(yawRad);
        double rightX = -fwdZ;
        double rightZ = fwdX;
        double gx = pos.f_82479_ + fwdX * GOJO_FORWARD_DISTANCE + rightX * GOJO_SIDE_OFFSET;
        double gz = pos.f_82481_ + fwdZ * GOJO_FORWARD_DISTANCE + rightZ * GOJO_SIDE_OFFSET;
        float faceYaw = yaw + GOJO_FACE_PLAYER;
        CutsceneActorEntity gojo = MainQuest13Actors.spawnGojo(player, gx, pos.f_82480_, gz, faceYaw);
        if (gojo == null) {
            LOGGER.warn("[Cutscene] Main 1.3: Gojo actor spawn failed; aborting performance.");
            s.running = false;
            abort(player);
            return;
        }
        s.running = true;
        s.gojoFeetY = gojo.m_20186_();
        s.gojoYaw = faceYaw;
        s.gojoActorSpawnTick = s.ticks;
        s.gojoLookBackPending = true;
        s.arrangeAnchorX = gx;
        s.arrangeAnchorZ = gz;
        // Wall center is the horizontal midpoint of player and Gojo at the player's height: from
        // (10, 64, 10) with yaw 0, Gojo stands at z 12.2 and the center at (10, 64, 11.1).
        s.wallCenter = new Vec3((gx + pos.f_82479_) / 2.0D, pos.f_82480_, (gz + pos.f_82481_) / 2.0D);
        arrangeCursesAroundWall(s, s.wallCenter);
        burstZenoWall(player, s);
    }

    /**
     * Replaces the cutscene actor with an AI Gojo at the actor's position and yaw, or at the
     * origin and stored yaw without an actor, then casts his domain. It returns false on a missing
     * level or anchor, a failed spawn or a failed cast.
     */
    private static boolean buildDomain(ServerPlayer player, Session s) {
        if (s.level == null) return false;
        CutsceneActorEntity actor = MainQuest13Actors.actor(player, "gojo");
        Vec3 anchor = actor != null ? actor.m_20182_() : s.originPos;
        if (anchor == null) return false;
        float yaw = actor != null ? actor.m_146908_() : s.gojoYaw;
        if (actor != null) {
            // The actor is discarded before the AI spawn, so a failed spawn leaves neither entity.
            actor.m_146870_();
        }

        GojoSatoruEntity gojo = GojoSatoruEntity.spawnAt(s.level, anchor, yaw);
        if (gojo == null) {
            LOGGER.warn("[Cutscene] Main 1.3: Gojo AI entity spawn failed.");
            return false;
        }
        TechniqueAtkObjShackle.replace(gojo, "bl", Set.of(player.m_20148_()));
        gojo.playDomainGesture();
        // Hard-lock posture for the swap moment; AI is enabled after GOJO_SWAP_LOCK_TICKS.
        gojo.m_20256_(Vec3.f_82478_);
        // Lock state is set before the cast, so even when the cast fails Gojo stays locked for 40
        // ticks and abort can still find him by this UUID.
        s.gojoEntityId = gojo.m_20148_();
        s.gojoLockPos = anchor;
        s.gojoLockYaw = yaw;
        s.gojoLockPitch = gojo.m_146909_();
        s.gojoSwapLockStart = s.ticks;
        s.gojoSwapLock = true;

        boolean cast = gojo.castLimitlessDomain();
        if (!cast) {
            LOGGER.warn("[Cutscene] Main 1.3: AI Gojo failed to cast real Unlimited Void.");
            return false;
        }
        return true;
    }

    /**
     * Phases run in declaration order through advance.
     */
    private enum Phase {
        BLACKOUT_HOLD,
        WAKE_BLINK,
        GOJO_ENTER,
        FACE_CLOSEUP,
        SWAP_MODEL,
        DOMAIN
    }

    /**
     * Mutable per-player state, touched only by the static methods of this class, read and written
     * each tick.
     */
    private static final class Session {
        Phase phase = Phase.BLACKOUT_HOLD;
        /**
         * Tick counter used by every timer; phaseStartTick holds its value when the current phase
         * began.
         */
        int ticks;
        int phaseStartTick;
        /**
         * Set false only when the Gojo actor fails to spawn, which tells tickBlackoutHold to stop.
         */
        boolean running = true;
        boolean trackMusicStarted;
        boolean blindfoldStarted;
        @Nullable
        Vec3 originPos;
        float originYaw;
        /**
         * Height of the actor's feet at spawn, used for the close-up camera even if the actor
         * later disappears.
         */
        double gojoFeetY;
        float gojoYaw;
        int gojoActorSpawnTick;
        boolean gojoLookBackPending;
        @Nullable
        Vec3 wallCenter;
        /**
         * Gojo's spawn x and z, used as the reference direction for the curse ring.
         */
        double arrangeAnchorX;
        double arrangeAnchorZ;
        final List<FrozenCurse> frozenCurses = new ArrayList<>();
        @Nullable
        ServerLevel level;
        @Nullable
        UUID gojoEntityId;
        boolean gojoSwapLock;
        int gojoSwapLockStart;
        @Nullable
        Vec3 gojoLockPos;
        float gojoLockYaw;
        float gojoLockPitch;
        boolean domainPurgeDone;
        /**
         * Set once the router has reported the domain active, so a later inactive report means the
         * domain ended rather than never started.
         */
        boolean domainSeenActive;
        boolean wasEpicFightMode;
    }

    /**
     * Snapshot of one grade-3 curse taken at start, holding what unrestoreCurses puts back.
     */
    private record FrozenCurse(UUID entityId, boolean noAi, @Nullable UUID targetId,
                               Vec3 deltaMovement, @Nullable Vec3 originPos) {
    }
}
