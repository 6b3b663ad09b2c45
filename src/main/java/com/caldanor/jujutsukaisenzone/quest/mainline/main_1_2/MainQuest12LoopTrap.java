/*
 * Keeps a short trail of each player's recent positions and, once the explore counter passes
 * planned thresholds, teleports the player back onto an earlier trail point, turns their view and
 * sends them a caption. tick is the only entry point, and each call does three things in order: it
 * samples the trail, plans the triggers (only once), then runs a series of gates before tryRewind.
 * Per-player state lives in a concurrent map keyed by UUID and stays there until one of the clear
 * overloads removes it. The caller supplies exploreTicks, so the thresholds count whatever that
 * counter measures.
 */
package com.caldanor.jujutsukaisenzone.quest.mainline.main_1_2;

import com.caldanor.jujutsukaisenzone.network.NetworkSenders;
import com.caldanor.jujutsukaisenzone.network.packet.SyncQuestCodCaptionsS2CPacket;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * “Lost in a Village”: after a short grace period, the player will occasionally be
 * yanked onto an already walked path — a position replayed from the trail-history buffer,
 * facing a different direction.
 */
public final class MainQuest12LoopTrap
{
    private MainQuest12LoopTrap() {}

    /**
     * Samples are taken only on every 10th tick of the player's own tickCount. This means the 12
     * slots span at least 120 ticks of movement, and longer when still samples are skipped.
     */
    private static final int SAMPLE_INTERVAL = 10;
    private static final int TRAIL_CAPACITY = 12;
    /** Maximum number of rewind triggers for one quest. */
    private static final int MAX_TRIGGERS = 2;
    /** The explore tick from which the first trigger may occur (30 seconds). */
    private static final int FIRST_TRIGGER_TICK = 600;
    /** The explore tick from which the second trigger may occur (75 seconds). */
    private static final int SECOND_TRIGGER_TICK = 1500;
    /** “Minimum actual movement” between two samples to prevent AFK players from filling the trail history. */
    private static final double SAMPLE_MIN_MOVE = 1.0;
    /** Jump at least this many blocks horizontally. */
    private static final double MIN_REWIND_DISTANCE = 4.0;
    /**
     * A rewind goes this many samples back from the newest one. Because of this, tick waits until
     * trailCount reaches REWIND_MIN + 1 = 5.
     */
    private static final int REWIND_MIN = 4;
    private static final int REWIND_MAX = 8;

    private static final int LINE_HOLD_TICKS = 70;
    private static final String[] LOOP_KEYS = {
            "quest.jujutsukaisenzone.main_1_2.loop.1",
            "quest.jujutsukaisenzone.main_1_2.loop.2"
    };

    /**
     * Each entry is created lazily in tick. It keeps its trigger count until clear is called,
     * which caps a player at plannedTriggers rewinds.
     */
    private static final Map<UUID, TrapState> STATES = new ConcurrentHashMap<>();

    /**
     * The three trail arrays form one parallel ring buffer. trailWrite is the next slot to fill
     * and trailCount is capped at TRAIL_CAPACITY. lastSampleX and lastSampleZ hold the last stored
     * sample, not the last tick.
     */
    private static final class TrapState
    {
        final double[] trailX = new double[TRAIL_CAPACITY];
        final double[] trailY = new double[TRAIL_CAPACITY];
        final double[] trailZ = new double[TRAIL_CAPACITY];
        int trailWrite;
        int trailCount;
        int triggers;
        boolean planned;
        int plannedTriggers;
        final int[] plannedTriggerTicks = new int[MAX_TRIGGERS];
        double lastSampleX;
        double lastSampleZ;
        boolean hasSample;
    }

    public static void clear(ServerPlayer sp)
    {
        STATES.remove(sp.getUUID());
    }

    public static void clear(UUID playerId)
    {
        STATES.remove(playerId);
    }

    /** `villageCenter == null` means no distance limit from the village is applied to the rewind target. */
    public static void tick(
            ServerPlayer sp,
            int exploreTicks,
            @Nullable Vec3 villageCenter,
            double abandonDistance)
    {
        TrapState state = STATES.computeIfAbsent(sp.getUUID(), uuid -> new TrapState());
        sampleTrail(sp, state);
        planTriggers(sp, state);
        // Once every planned trigger has fired, tick only keeps sampling.
        if (state.triggers >= state.plannedTriggers)
            return;
        // The threshold is indexed by the number of triggers already fired, so the second rewind
        // waits for SECOND_TRIGGER_TICK.
        if (exploreTicks < state.plannedTriggerTicks[state.triggers])
            return;
        if (state.trailCount < REWIND_MIN + 1)
            return;
        // A failed rewind does not use up the trigger, so it is retried on later calls.
        if (!tryRewind(sp, state, villageCenter, abandonDistance))
            return;
        state.triggers++;
        playLoopLine(sp);
    }

    private static void planTriggers(ServerPlayer sp, TrapState state)
    {
        if (state.planned)
            return;
        state.planned = true;
        // Half of the quests get one trigger and the rest get two. With one trigger the second
        // slot is filled with Integer.MAX_VALUE.
        state.plannedTriggers = sp.getRandom().nextBoolean() ? 1 : MAX_TRIGGERS;
        state.plannedTriggerTicks[0] = FIRST_TRIGGER_TICK;
        state.plannedTriggerTicks[1] = state.plannedTriggers >= 2
                ? SECOND_TRIGGER_TICK
                : Integer.MAX_VALUE;
    }

    private static void sampleTrail(ServerPlayer sp, TrapState state)
    {
        if (sp.tickCount % SAMPLE_INTERVAL != 0)
            return;
        double px = sp.getX();
        double pz = sp.getZ();
        if (state.hasSample)
        {
            double dx = px - state.lastSampleX;
            double dz = pz - state.lastSampleZ;
            // Samples that moved less than 1 block horizontally are dropped and Y is ignored.
            // Because the reference point updates only when a sample is stored, slow drift adds up
            // until it passes the limit.
            if (dx * dx + dz * dz < SAMPLE_MIN_MOVE * SAMPLE_MIN_MOVE)
                return;
        }
        Vec3 pos = sp.position();
        state.trailX[state.trailWrite] = pos.x;
        state.trailY[state.trailWrite] = pos.y;
        state.trailZ[state.trailWrite] = pos.z;
        // Once the buffer is full, this wraps onto the oldest entry and overwrites it.
        state.trailWrite = (state.trailWrite + 1) % TRAIL_CAPACITY;
        if (state.trailCount < TRAIL_CAPACITY)
            state.trailCount++;
        state.lastSampleX = px;
        state.lastSampleZ = pz;
        state.hasSample = true;
    }

    private static boolean tryRewind(
            ServerPlayer sp,
            TrapState state,
            @Nullable Vec3 villageCenter,
            double abandonDistance)
    {
        // The newest sample sits at trailWrite - 1. For example, with trailCount 12 the result is
        // available = min(8, 11) = 8 and minBack = 4, so backSteps falls in 4..8. With trailCount
        // 5 both bounds are 4.
        int available = Math.min(REWIND_MAX, state.trailCount - 1);
        int minBack = Math.min(REWIND_MIN, available);
        if (available < 1)
            return false;
        int backSteps = Mth.nextInt(sp.getRandom(), minBack, available);
        // floorMod keeps the index non-negative. For example, trailWrite 2 and backSteps 5 give
        // -4, which maps to slot 8.
        int writeIndex = Math.floorMod(state.trailWrite - 1 - backSteps, TRAIL_CAPACITY);
        double tx = state.trailX[writeIndex];
        double ty = state.trailY[writeIndex];
        double tz = state.trailZ[writeIndex];

        double dx = tx - sp.getX();
        double dz = tz - sp.getZ();
        // Targets less than 4 blocks away horizontally are rejected, with squared distances
        // compared.
        if (dx * dx + dz * dz < MIN_REWIND_DISTANCE * MIN_REWIND_DISTANCE)
            return false;

        if (villageCenter != null)
        {
            double vdx = tx - villageCenter.x;
            double vdz = tz - villageCenter.z;
            // A point farther than abandonDistance from the village centre, measured horizontally,
            // is rejected.
            if (vdx * vdx + vdz * vdz > abandonDistance * abandonDistance)
                return false;
        }

        ServerLevel level = sp.serverLevel();
        int bx = Mth.floor(tx);
        int bz = Mth.floor(tz);
        int topY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
        // The player lands at the higher of the recorded Y and the column's current heightmap top.
        double y = Math.max(ty, topY);
        // The view turns by 90 or 180 degrees, chosen at random.
        float yaw = sp.getYRot() + (sp.getRandom().nextBoolean() ? 90F : 180F);
        sp.teleportTo(level, tx, y, tz, yaw, sp.getXRot());
        sp.setYRot(yaw);
        sp.setYHeadRot(yaw);
        // After setting body and head yaw, this brings the connection's tracked position in line
        // with the teleport.
        sp.connection.resetPosition();
        return true;
    }

    private static void playLoopLine(ServerPlayer sp)
    {
        // One of the two loop caption keys is chosen at random and sent to this player only.
        String key = LOOP_KEYS[sp.getRandom().nextInt(LOOP_KEYS.length)];
        NetworkSenders.toPlayer(sp, SyncQuestCodCaptionsS2CPacket.playUniform(
                new String[]{key}, 0, LINE_HOLD_TICKS));
    }
}
