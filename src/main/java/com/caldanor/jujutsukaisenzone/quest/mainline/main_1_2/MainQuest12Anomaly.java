/*
 * Runs the scripted "main_1_2" sequence for each player. It finds and pins a village, waits for
 * the player to step inside it, and then runs a timed exploration with captions and collaborator
 * ticks. After that it starts an ambush that ends when the player flees far enough or drops to the
 * locked health floor. Per-player progress lives in an in-memory Session keyed by UUID. The ambush
 * start, its origin and the health lock are also written to PlayerQuestData, so startIfNeeded can
 * rebuild an ambush after a reconnect. The tick method is the per-tick entry point, and the hurt
 * and death hooks clamp health while the lock applies.
 */
package com.caldanor.jujutsukaisenzone.quest.mainline.main_1_2;

import com.caldanor.jujutsukaisenzone.api.screen.ScreenShakeKind;
import com.caldanor.jujutsukaisenzone.entity.Grade3CurseSpiritAEntity;
import com.caldanor.jujutsukaisenzone.locate.StructureLocateTarget;
import com.caldanor.jujutsukaisenzone.locate.StructureLocator;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.network.NetworkSenders;
import com.caldanor.jujutsukaisenzone.network.packet.SyncQuestCodCaptionsS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncQuestMain12BloodSkyS2CPacket;
import com.caldanor.jujutsukaisenzone.player.PlayerQuestData;
import com.caldanor.jujutsukaisenzone.quest.mainline.MainQuestLogic;
import com.caldanor.jujutsukaisenzone.quest.mainline.NarrativeVillage;
import com.caldanor.jujutsukaisenzone.registry.ModEntities;
import com.caldanor.jujutsukaisenzone.registry.ModSounds;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** 统一驱动 main_1_2：进村 → 独白 → 陷阱 → 熄烛 → 2400 tick 后 30 只咒灵围攻并不可击败。 */
public final class MainQuest12Anomaly {
    /**
     * Compared against Session.exploreTicks, which rises by one per tickExplore call, so the
     * ambush begins on the 2400th exploring tick.
     */
    public static final int EXPLORE_TICKS = 2400;
    public static final int GHOST_AMBIENT_STINGER_SEC = 56;
    /**
     * Splits the exploration: before this tick, crossing the abandon line abandons the quest, and
     * from it onward the player is pulled back and torch snuffing runs. The ghost sound and blood
     * sky fire exactly when exploreTicks equals this value.
     */
    public static final int GHOST_AMBIENT_START_TICKS = 1280;
    /**
     * Duration and peak angle of the single screen shake sent when the ambush begins.
     */
    private static final int AMBUSH_SCREEN_SHAKE_TICKS = 12;
    private static final float AMBUSH_SCREEN_SHAKE_MAX_DEG = 10f;
    /**
     * Cap on successful spawns, not attempts; with SPAWN_ATTEMPTS limiting the loop, fewer may
     * appear if placements keep failing.
     */
    public static final int MAX_SPAWN = 30;
    /**
     * Delay between the immediate fall-down sound and the scheduled squeeze-and-pop sound on
     * completion.
     */
    private static final int FALL_DOWN_TICKS = 27;
    /**
     * Ring radius range for spawns; each attempt lerps a random fraction between these two values.
     */
    public static final double SPAWN_MIN_DIST = 12.0;
    public static final double SPAWN_MAX_DIST = 18.0;
    /**
     * Horizontal distance from ambushOrigin that completes the quest; tickAmbush compares squared
     * values, so the threshold is 1600.
     */
    public static final double FLEE_DISTANCE = 40.0;
    /**
     * Health floor used by the lock; hurt handling, death prevention and the per-tick clamp all
     * hold the player at this value.
     */
    public static final float LOCK_HEALTH = 1.0f;
    /** 放弃距离在村子半对角线之外额外留出的缓冲(方块) */
    public static final double ABANDON_GRACE_BLOCKS = 48.0;
    /** 探索阶段放弃距离的下限(方块)，无 bounds 时直接使用 */
    public static final double ABANDON_MIN_DISTANCE = 80.0;
    /** 拉回落点到村心的距离占「放弃距离」的比例；略小于放弃线避免边界抖动 */
    private static final double PULL_BACK_INNER_RATIO = 0.82;
    /** 拉回触发后的冷却 tick */
    private static final int PULL_BACK_COOLDOWN_TICKS = 10;
    /**
     * Returned by objectiveKeyOverride in place of the normal objective text.
     */
    public static final String OBJECTIVE_EXPLORE = "quest.jujutsukaisenzone.main_1_2.objective.explore";
    public static final String OBJECTIVE_FLEE = "quest.jujutsukaisenzone.main_1_2.objective.flee";

    /**
     * Sent as one caption batch on entering exploration; delays and holds are built per index in
     * playMonologueQueue.
     */
    private static final String[] MONOLOGUE_KEYS = {
            "quest.jujutsukaisenzone.main_1_2.monologue.1",
            "quest.jujutsukaisenzone.main_1_2.monologue.2",
            "quest.jujutsukaisenzone.main_1_2.monologue.3",
            "quest.jujutsukaisenzone.main_1_2.monologue.4",
            "quest.jujutsukaisenzone.main_1_2.monologue.5"
    };
    /**
     * Single caption sent together with the blood sky at the ghost-ambient tick.
     */
    private static final String BLOOD_SKY_LINE_KEY = "quest.jujutsukaisenzone.main_1_2.blood_sky.1";
    /** 拉回时依次播放的台词，每句只播一次 */
    private static final String[] PULL_BACK_KEYS = {
            "quest.jujutsukaisenzone.main_1_2.pull_back.1",
            "quest.jujutsukaisenzone.main_1_2.pull_back.2"
    };
    /**
     * Order is significant: playAmbushQueue pairs each index with a fixed delay and hold, so
     * reordering or adding keys needs matching array changes.
     */
    private static final String[] AMBUSH_KEYS = {
            "quest.jujutsukaisenzone.main_1_2.ambush.1",
            "quest.jujutsukaisenzone.main_1_2.ambush.roar.1",
            "quest.jujutsukaisenzone.main_1_2.ambush.2",
            "quest.jujutsukaisenzone.main_1_2.ambush.roar.2"
    };
    /** 单条独白显示时长(约 3.5s) */
    private static final int LINE_TICKS = 70;
    /** 独白队列相邻间隔(约 0.5s) */
    private static final int GAP_TICKS = 10;
    /**
     * Extra wait before the last monologue line, used instead of the regular 80-tick gap.
     */
    private static final int TAIL_LINE_DELAY_TICKS = 200;
    /** 两句紧接着出现时的间隔(略紧于 {@link #GAP_TICKS}) */
    private static final int MULTI_SPEAKER_GAP_TICKS = 8;
    /** 单批次最多尝试刷怪次数，避免长期占用主线程 */
    private static final int SPAWN_ATTEMPTS = 96;

    /**
     * In-memory only, so a server restart loses sessions; startIfNeeded recovers ambush progress
     * from persisted player data.
     */
    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

    /**
     * Phases only move forward: WAIT_ENTER to EXPLORE on entering the bounds, and EXPLORE to
     * AMBUSH when the timer ends; a restored ambush starts directly in AMBUSH.
     */
    private enum Phase {
        /** 等待进入村子 BB */
        WAIT_ENTER,
        /** 探索：字幕独白 + 村内触发器 */
        EXPLORE,
        /** 咒灵围攻 — 不可击败，走够 FLEE_DISTANCE 即完成 */
        AMBUSH
    }

    /**
     * Mutable per-player state, touched only from the static methods here and removed on abort,
     * completion or abandonment.
     */
    private static final class Session {
        Phase phase = Phase.WAIT_ENTER;
        @Nullable BoundingBox villageBounds;
        /** 村子足迹中心(XZ)，探索阶段固定不随玩家移动，用于拉回与放弃判定 */
        @Nullable Vec3 villageCenter;
        /**
         * Stays at the minimum until bindVillageCenter derives it from the bounds.
         */
        double abandonDistance = ABANDON_MIN_DISTANCE;
        /**
         * Reset to zero by beginExplore and drives every timed step of exploration.
         */
        int exploreTicks;
        /**
         * Also gates torch snuffing during the ambush; a session rebuilt from saved data starts
         * false, so snuffing does not resume after a reconnect.
         */
        boolean ghostAmbientPlayed;
        /** 拉回冷却：>0 表示刚弹回，暂不再判定 */
        int pullBackCooldown;
        /** 已播过的拉回台词 bit 集（PULL_BACK_KEYS 下标） */
        int pullBackLinesPlayed;
        boolean monologueFinished;
        /**
         * Centre of the flee circle, taken from the player's position when the ambush starts.
         */
        @Nullable Vec3 ambushOrigin;
        boolean healthLocked;
        /**
         * Set whenever the lock activates during the ambush; the next tickAmbush completes the
         * quest.
         */
        boolean pendingComplete;
    }

    private MainQuest12Anomaly() {
    }

    /**
     * Reflects only the in-memory session, not persisted progress.
     */
    public static boolean isRunning(ServerPlayer player) {
        return SESSIONS.containsKey(player.getUUID());
    }

    public static boolean isExplorePhase(ServerPlayer player) {
        Session s = SESSIONS.get(player.getUUID());
        return s != null && s.phase == Phase.EXPLORE;
    }

    /**
     * The persisted flag wins, so the lock keeps applying after the session has been removed, for
     * example after completion writes it.
     */
    public static boolean isHealthLocked(ServerPlayer player) {
        if (PlayerQuestData.isMain12HealthLocked(player)) {
            return true;
        }
        Session s = SESSIONS.get(player.getUUID());
        return s != null && s.phase == Phase.AMBUSH && s.healthLocked;
    }

    /** main_1_2 当前目标条覆盖：围攻阶段显示逃离，否则显示探索。 */
    @Nullable
    public static String objectiveKeyOverride(ServerPlayer player) {
        // Without a session, for example before the first tick after login, it falls back on the
        // persisted ambush flag.
        if (!"main_1_2".equals(PlayerQuestData.getTrackedId(player))) return null;
        Session s = SESSIONS.get(player.getUUID());
        if (s == null) {
            return PlayerQuestData.isMain12AmbushStarted(player) ? OBJECTIVE_FLEE : OBJECTIVE_EXPLORE;
        }
        return s.phase == Phase.AMBUSH ? OBJECTIVE_FLEE : OBJECTIVE_EXPLORE;
    }

    /**
     * No-op unless the quest is tracked, not yet completed and has no session.
     */
    public static void startIfNeeded(ServerPlayer player) {
        if (!"main_1_2".equals(PlayerQuestData.getTrackedId(player))) return;
        if (PlayerQuestData.isCompleted(player, "main_1_2")) return;
        if (SESSIONS.containsKey(player.getUUID())) return;
        Session s = new Session();
        // Rebuilds an ambush session from saved data instead of replaying exploration.
        if (PlayerQuestData.isMain12AmbushStarted(player)) {
            s.phase = Phase.AMBUSH;
            BlockPos origin = PlayerQuestData.getMain12AmbushOrigin(player);
            // The saved block position is centred with +0.5 on X and Z; without one, the current
            // position becomes the new flee origin.
            s.ambushOrigin = origin != null
                    ? new Vec3(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5)
                    : player.position();
            s.villageBounds = resolveVillageBounds(player).orElse(null);
            // A lock that was already saved means the player already hit the floor, so the next
            // tickAmbush completes at once.
            if (PlayerQuestData.isMain12HealthLocked(player)) {
                s.healthLocked = true;
                s.pendingComplete = true;
            }
        } else {
            s.phase = Phase.WAIT_ENTER;
            s.villageBounds = resolveVillageBounds(player).orElse(null);
            // Starts exploration immediately if the player is already inside the village, rather
            // than waiting a tick.
            if (s.villageBounds != null && isInside(player, s.villageBounds)) {
                beginExplore(player, s);
            }
        }
        // Stored only after it is fully set up, so other callers never see a half-built session.
        SESSIONS.put(player.getUUID(), s);
        MainQuestLogic.syncTrackHud(player);
    }

    /**
     * Clears client effects and collaborators even without a session; unlike onCompleted it leaves
     * the persisted ambush and decor flags untouched.
     */
    public static void abort(ServerPlayer player) {
        clearBloodSky(player);
        MainQuest12LoopTrap.clear(player);
        MainQuest12VillageTriggers.clear(player);
        Session removed = SESSIONS.remove(player.getUUID());
        if (removed != null) {
            clearMonologue(player, removed, true);
        }
    }

    /** 主线通关后收尾：停血云/回环/台词队列，并清掉 {@link PlayerQuestData} 上的围攻进度。 */
    public static void onCompleted(ServerPlayer player) {
        // Tears down effects first, then saves the session's lock to player data before clearing
        // the ambush progress.
        clearBloodSky(player);
        MainQuest12LoopTrap.clear(player);
        MainQuest12VillageTriggers.clear(player);
        Session removed = SESSIONS.remove(player.getUUID());
        if (removed != null) {
            clearMonologue(player, removed, true);
            if (removed.healthLocked) {
                PlayerQuestData.setMain12HealthLocked(player, true);
            }
        }
        PlayerQuestData.clearMain12Ambush(player);
        // Resetting the decor flag lets a later run of this quest place the village decor and loot
        // again.
        PlayerQuestData.setMain12DecorPlaced(player, false);
        playCompleteSounds(player);
    }

    private static void clearBloodSky(ServerPlayer player) {
        NetworkSenders.toPlayer(player, SyncQuestMain12BloodSkyS2CPacket.clear());
    }

    /**
     * The second sound is scheduled through a TickTask and looks the player up again by UUID, so
     * it is skipped if the player has left.
     */
    private static void playCompleteSounds(ServerPlayer player) {
        player.playNotifySound(ModSounds.QUEST_FALL_DOWN.get(), SoundSource.MASTER, 1f, 1f);
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        UUID uuid = player.getUUID();
        server.tell(new TickTask(server.getTickCount() + FALL_DOWN_TICKS, () -> {
            ServerPlayer p = server.getPlayerList().getPlayer(uuid);
            if (p != null) {
                p.playNotifySound(ModSounds.QUEST_SQUEEZE_AND_POP.get(), SoundSource.MASTER, 1f, 1f);
            }
        }));
    }

    /**
     * Lazily creates the session on the first tick, so no separate start call is needed after
     * login or tracking.
     */
    public static void tick(ServerPlayer player) {
        if (!"main_1_2".equals(PlayerQuestData.getTrackedId(player))) return;
        if (PlayerQuestData.isCompleted(player, "main_1_2")) return;

        Session s = SESSIONS.get(player.getUUID());
        if (s == null) {
            startIfNeeded(player);
            s = SESSIONS.get(player.getUUID());
            if (s == null) return;
        }

        // While no village has been found, lookup is retried only every 40 ticks because structure
        // location is costly.
        if (s.villageBounds == null && player.tickCount % 40 == 0) {
            s.villageBounds = resolveVillageBounds(player).orElse(null);
        }

        switch (s.phase) {
            case WAIT_ENTER -> tickWaitEnter(player, s);
            case EXPLORE -> tickExplore(player, s);
            case AMBUSH -> tickAmbush(player, s);
        }
    }

    /** 受伤时把血量封顶在 LOCK_HEALTH，返回实际应扣除的伤害 */
    public static float onLockedOrAmbushHurt(ServerPlayer player, float amount) {
        boolean locked = isHealthLocked(player);
        Session s = SESSIONS.get(player.getUUID());
        boolean ambush = s != null && s.phase == Phase.AMBUSH;
        if (!locked && !ambush) return amount;

        float hp = player.getHealth();
        if (ambush && !locked && hp > LOCK_HEALTH) {
            float after = hp - amount;
            if (after <= LOCK_HEALTH) {
                activateHealthLock(player, s);
                return Math.max(0f, hp - LOCK_HEALTH);
            }
            return amount;
        }

        // Reached when already locked, or when in the ambush with health already at or below the
        // floor.
        activateHealthLock(player, s);
        if (hp <= LOCK_HEALTH) return 0f;
        return Math.min(amount, Math.max(0f, hp - LOCK_HEALTH));
    }

    /** 不可击败：濒死不死，保留 1 血 */
    public static boolean preventDeath(ServerPlayer player) {
        // Returning true tells the caller to cancel the death; health is raised back to the floor
        // if it fell below.
        if (!isHealthLocked(player)) return false;
        if (player.getHealth() < LOCK_HEALTH) {
            player.setHealth(LOCK_HEALTH);
        }
        return true;
    }

    public static void tickHealthLock(ServerPlayer player) {
        if (!isHealthLocked(player)) return;
        if (player.getHealth() < LOCK_HEALTH) {
            player.setHealth(LOCK_HEALTH);
        }
    }

    /**
     * The persisted flag is always set, but the session flags only during the ambush; the hurt
     * hook may pass a null session.
     */
    private static void activateHealthLock(ServerPlayer player, @Nullable Session session) {
        PlayerQuestData.setMain12HealthLocked(player, true);
        if (session != null && session.phase == Phase.AMBUSH) {
            session.healthLocked = true;
            session.pendingComplete = true;
        }
    }

    private static void tickWaitEnter(ServerPlayer player, Session s) {
        if (s.villageBounds == null) return;
        if (isInside(player, s.villageBounds)) {
            beginExplore(player, s);
            MainQuestLogic.syncTrackHud(player);
        }
    }

    /**
     * Runs once per server tick while exploring and decides between abandoning, pulling back,
     * snuffing, the one-shot blood sky and the switch to the ambush.
     */
    private static void tickExplore(ServerPlayer player, Session s) {
        s.exploreTicks++;
        if (s.pullBackCooldown > 0) {
            s.pullBackCooldown--;
        }

        // 超过放弃距离：鬼声开始前放弃任务，之后拉回村心附近
        if (s.villageCenter != null && horizontalDistance(player, s.villageCenter) > s.abandonDistance) {
            // Leaving early counts as giving up; after the ghost sound the player can no longer
            // escape and is pulled back instead.
            if (s.exploreTicks < GHOST_AMBIENT_START_TICKS) {
                abandonExplore(player, s);
                return;
            }
            pullBackToVillage(player, s);
        }
        // LoopTrap and VillageTriggers are ticked even on a tick where a pull-back happened.
        MainQuest12LoopTrap.tick(player, s.exploreTicks, s.villageCenter, s.abandonDistance);
        MainQuest12VillageTriggers.tick(player, s.exploreTicks);

        if (s.exploreTicks >= GHOST_AMBIENT_START_TICKS) {
            MainQuest12TorchSnuff.tick(player, s.villageBounds);
        }

        // The equality test together with the flag makes the sound, blood sky and caption fire
        // once.
        if (!s.ghostAmbientPlayed && s.exploreTicks == GHOST_AMBIENT_START_TICKS) {
            s.ghostAmbientPlayed = true;
            player.playNotifySound(ModSounds.QUEST_MAIN_1_2_GHOST_AMBIENT.get(), SoundSource.MASTER, 1f, 1f);
            NetworkSenders.toPlayer(player, SyncQuestMain12BloodSkyS2CPacket.show());
            NetworkSenders.toPlayer(
                    player,
                    SyncQuestCodCaptionsS2CPacket.playUniform(
                            new String[]{BLOOD_SKY_LINE_KEY},
                            0,
                            LINE_TICKS
                    )
            );
        }

        // Switching the phase here means tickExplore is not called again for this session.
        if (s.exploreTicks >= EXPLORE_TICKS) {
            beginAmbush(player, s);
        }
    }

    /** 把玩家沿村心方向等比拉回到放弃线以内，清零速度并播放拉回台词。 */
    private static void pullBackToVillage(ServerPlayer player, Session s) {
        // The cooldown stops repeated teleports while the player is still past the line, and the
        // tiny-distance guard avoids dividing by zero.
        if (s.villageCenter == null || s.pullBackCooldown > 0) return;

        Vec3 c = s.villageCenter;
        double dx = player.getX() - c.x;
        double dz = player.getZ() - c.z;
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 1.0e-4) return;

        // 保持方向，等比收缩到放弃线内
        double targetDist = s.abandonDistance * PULL_BACK_INNER_RATIO;
        double scale = targetDist / dist;
        double nx = c.x + dx * scale;
        double nz = c.z + dz * scale;

        ServerLevel level = player.serverLevel();
        int ix = Mth.floor(nx);
        int iz = Mth.floor(nz);
        // The heightmap gives the first free Y above the surface, and taking the max with the
        // current Y avoids dropping the player below that surface.
        int groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ix, iz);
        double ny = Math.max(player.getY(), groundY);
        player.teleportTo(nx, ny, nz);
        // Clearing velocity and marking hurtMarked pushes the stop to the client, and
        // resetPosition re-bases the connection's movement tracking on the new spot.
        player.setDeltaMovement(0, 0, 0);
        player.hurtMarked = true;
        player.connection.resetPosition();

        s.pullBackCooldown = PULL_BACK_COOLDOWN_TICKS;
        playPullBackLine(player, s);
    }

    /** 播放下一句尚未播过的拉回台词；全部播完后不再播 */
    private static void playPullBackLine(ServerPlayer player, Session s) {
        for (int i = 0; i < PULL_BACK_KEYS.length; i++) {
            int bit = 1 << i;
            if ((s.pullBackLinesPlayed & bit) == 0) {
                s.pullBackLinesPlayed |= bit;
                NetworkSenders.toPlayer(
                        player,
                        SyncQuestCodCaptionsS2CPacket.playUniform(
                                new String[]{PULL_BACK_KEYS[i]},
                                0,
                                LINE_TICKS
                        )
                );
                return;
            }
        }
    }

    /** 离开村子放弃：清掉回环/触发器/独白，解除任务 */
    private static void abandonExplore(ServerPlayer player, Session s) {
        // Removing the session and untracking the quest means tick's first guard returns
        // afterwards, so the session is not rebuilt.
        clearBloodSky(player);
        MainQuest12LoopTrap.clear(player);
        MainQuest12VillageTriggers.clear(player);
        clearMonologue(player, s, true);
        SESSIONS.remove(player.getUUID());
        MainQuestLogic.untrack(player, false);
        player.sendSystemMessage(
                Component.translatable("message.jujutsukaisenzone.quest.main_1_2.abandoned"));
    }

    private static void tickAmbush(ServerPlayer player, Session s) {
        // Snuffing continues in the ambush only if this session played the ghost ambient.
        if (s.ghostAmbientPlayed) {
            MainQuest12TorchSnuff.tick(player, s.villageBounds);
        }
        tickHealthLock(player);

        // A lock set by the hurt hook is turned into completion here, on the following tick.
        if (s.pendingComplete) {
            activateHealthLock(player, s);
            MainQuestLogic.complete(player, "main_1_2", true);
            return;
        }

        // Also catches health that reached the floor without going through the hurt hook.
        if (player.getHealth() <= LOCK_HEALTH) {
            activateHealthLock(player, s);
            player.setHealth(LOCK_HEALTH);
            MainQuestLogic.complete(player, "main_1_2", true);
            return;
        }

        if (s.ambushOrigin != null) {
            double dx = player.getX() - s.ambushOrigin.x;
            double dz = player.getZ() - s.ambushOrigin.z;
            if (dx * dx + dz * dz >= FLEE_DISTANCE * FLEE_DISTANCE) {
                MainQuestLogic.complete(player, "main_1_2", true);
            }
        }
    }

    /**
     * Resets the timer, fixes the centre and abandon line, places decor once, starts the monologue
     * and arms the triggers.
     */
    private static void beginExplore(ServerPlayer player, Session s) {
        s.phase = Phase.EXPLORE;
        s.exploreTicks = 0;
        bindVillageCenter(s);

        // Decor and loot are written into the world once, guarded by a persisted flag, and require
        // known bounds.
        if (!PlayerQuestData.isMain12DecorPlaced(player) && s.villageBounds != null) {
            ServerLevel level = player.serverLevel();
            MainQuest12VillageDecor.place(level, s.villageBounds);
            MainQuest12VillageLoot.place(level, s.villageBounds);
            PlayerQuestData.setMain12DecorPlaced(player, true);
        }

        playMonologueQueue(player, s);
        // Triggers need both bounds and centre, so they stay unarmed when no village was found.
        if (s.villageBounds != null && s.villageCenter != null) {
            MainQuest12VillageTriggers.begin(player, s.villageBounds, s.villageCenter);
        }
    }

    /** 由村子 BB 推算村心与放弃距离；无 bounds 时村心为空，放弃线=ABANDON_MIN_DISTANCE */
    private static void bindVillageCenter(Session s) {
        if (s.villageBounds == null) {
            s.villageCenter = null;
            s.abandonDistance = ABANDON_MIN_DISTANCE;
            return;
        }
        BoundingBox b = s.villageBounds;
        // The +1 accounts for inclusive maximum block coordinates, placing the centre between
        // block edges.
        double cx = (b.minX() + b.maxX() + 1) * 0.5;
        double cz = (b.minZ() + b.maxZ() + 1) * 0.5;
        // Y is set to 0 because only X and Z are used in distance checks.
        s.villageCenter = new Vec3(cx, 0, cz);

        // 取 BB XZ 半对角线 + 缓冲，至少为 ABANDON_MIN_DISTANCE
        double halfX = (b.maxX() - b.minX() + 1) * 0.5;
        double halfZ = (b.maxZ() - b.minZ() + 1) * 0.5;
        double halfDiag = Math.sqrt(halfX * halfX + halfZ * halfZ);
        s.abandonDistance = Math.max(ABANDON_MIN_DISTANCE, halfDiag + ABANDON_GRACE_BLOCKS);
    }

    private static double horizontalDistance(ServerPlayer player, Vec3 center) {
        double dx = player.getX() - center.x;
        double dz = player.getZ() - center.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Exploration effects are cleared before the phase changes, so their captions and trap effects
     * do not overlap the ambush.
     */
    private static void beginAmbush(ServerPlayer player, Session s) {
        MainQuest12LoopTrap.clear(player);
        MainQuest12VillageTriggers.clear(player);
        clearMonologue(player, s, true);
        s.phase = Phase.AMBUSH;
        s.ambushOrigin = player.position();
        // The lock starts off; it turns on only once damage or health reaches the floor.
        s.healthLocked = false;
        // 持久化围攻状态与起点，重进后可恢复围攻阶段
        PlayerQuestData.setMain12AmbushStarted(player, true);
        PlayerQuestData.setMain12AmbushOrigin(player, BlockPos.containing(s.ambushOrigin));
        ModNetwork.sendScreenShake(player, ScreenShakeKind.SINGLE, AMBUSH_SCREEN_SHAKE_TICKS, AMBUSH_SCREEN_SHAKE_MAX_DEG);
        spawnGrade3Around(player);
        playAmbushQueue(player);
        MainQuestLogic.syncTrackHud(player);
    }

    /** 探索期独白：首句立即出现，其余每句间隔 80 tick，末句延后 200 tick；每句显示 80 tick */
    private static void playMonologueQueue(ServerPlayer player, Session s) {
        s.monologueFinished = true;
        // Each gap is 80 ticks, and every line is held for that same 80 ticks, not LINE_TICKS,
        // giving delays [0, 80, 80, 80, 200].
        int gap = GAP_TICKS + LINE_TICKS;
        int tail = MONOLOGUE_KEYS.length - 1;
        int[] delays = new int[MONOLOGUE_KEYS.length];
        int[] holds = new int[MONOLOGUE_KEYS.length];
        for (int i = 0; i < MONOLOGUE_KEYS.length; i++) {
            delays[i] = (i == 0) ? 0 : ((i == tail) ? TAIL_LINE_DELAY_TICKS : gap);
            holds[i] = gap;
        }
        NetworkSenders.toPlayer(player,
                SyncQuestCodCaptionsS2CPacket.play(MONOLOGUE_KEYS, delays, holds));
    }

    /** 围攻开场字幕队列：四句依次出现，台词与长啸两两紧接 */
    private static void playAmbushQueue(ServerPlayer player) {
        // With beat 80, the delays are [0, 8, 72, 8] and the holds [80, 72, 80, 70], pairing each
        // line with its roar 8 ticks apart.
        int beat = GAP_TICKS + LINE_TICKS;
        NetworkSenders.toPlayer(player,
                SyncQuestCodCaptionsS2CPacket.play(
                        AMBUSH_KEYS,
                        new int[]{0, MULTI_SPEAKER_GAP_TICKS, beat - MULTI_SPEAKER_GAP_TICKS, MULTI_SPEAKER_GAP_TICKS},
                        new int[]{beat, beat - MULTI_SPEAKER_GAP_TICKS, beat, LINE_TICKS}
                ));
    }

    /**
     * Immediate clearing removes captions at once, while the other path fades them; every caller
     * in this class passes true.
     */
    private static void clearMonologue(ServerPlayer player, Session s, boolean immediate) {
        s.monologueFinished = true;
        NetworkSenders.toPlayer(player,
                immediate ? SyncQuestCodCaptionsS2CPacket.clearImmediate() : SyncQuestCodCaptionsS2CPacket.fadeAll());
    }

    /**
     * Tries random points on a 12 to 18 block ring at surface height, dropping candidates that
     * collide or are obstructed. Each kept spirit is made persistent and set to target the player,
     * and only successful adds count towards MAX_SPAWN.
     */
    private static void spawnGrade3Around(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        int spawned = 0;
        for (int a = 0; a < SPAWN_ATTEMPTS && spawned < MAX_SPAWN; a++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            double dist = Mth.lerp(level.random.nextDouble(), SPAWN_MIN_DIST, SPAWN_MAX_DIST);
            // Coordinates are floored to a block, then moveTo adds 0.5 to stand the spirit in the
            // block centre.
            int x = Mth.floor(player.getX() + Math.cos(angle) * dist);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * dist);
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);

            Grade3CurseSpiritAEntity spirit = ModEntities.GRADE_3_CURSE_SPIRIT_A.get().create(level);
            if (spirit == null) continue;
            spirit.moveTo(x + 0.5, y, z + 0.5, level.random.nextFloat() * 360f, 0f);
            if (!level.noCollision(spirit) || !spirit.checkSpawnObstruction(level)) {
                spirit.discard();
                continue;
            }

            DifficultyInstance diff = level.getCurrentDifficultyAt(pos);
            // EVENT is the spawn type, and no spawn group data or NBT is passed.
            spirit.finalizeSpawn(level, diff, MobSpawnType.EVENT, null, null);
            spirit.setPersistenceRequired();
            spirit.setTarget(player);
            if (level.addFreshEntity(spirit)) {
                spawned++;
            }
        }
    }

    /**
     * A pinned village is reused first; otherwise the nearest village within the search limit is
     * located and pinned, so later calls resolve the same one. The result can still be empty.
     */
    private static Optional<BoundingBox> resolveVillageBounds(ServerPlayer player) {
        Optional<BoundingBox> pinned = NarrativeVillage.resolveBounds(player);
        if (pinned.isPresent()) {
            return pinned;
        }
        ServerLevel level = player.serverLevel();
        Optional<BlockPos> found =
                StructureLocator.findNearest(level, player.blockPosition(), StructureLocateTarget.NEAREST_VILLAGE, 100);
        if (found.isEmpty()) {
            return Optional.empty();
        }
        NarrativeVillage.pin(player, found.get());
        return NarrativeVillage.resolveBounds(player);
    }

    private static boolean isInside(ServerPlayer player, BoundingBox bb) {
        // BoundingBox maxima are inclusive block indices, so +1 covers the whole last block; Y is
        // checked too, so the player must be within the box's height range.
        AABB area = new AABB(
                bb.minX(), bb.minY(), bb.minZ(),
                bb.maxX() + 1.0, bb.maxY() + 1.0, bb.maxZ() + 1.0
        );
        return area.contains(player.getX(), player.getY(), player.getZ());
    }
}
