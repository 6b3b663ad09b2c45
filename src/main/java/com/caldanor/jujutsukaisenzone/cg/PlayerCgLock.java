/*
 * Keeps per-player lock sessions in a concurrent map keyed by UUID, each holding a fixed standing
 * position. pinOnly and begin both store a session and tell the client to lock input. pinOnly
 * clears any look clamp and snaps the player at once, while begin teleports through the connection
 * with a yaw and pitch and sends the clamp ranges. The player stays held only while tick is called
 * for them every tick. end removes the session and releases the client lock.
 */
package com.caldanor.jujutsukaisenzone.cg;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.network.NetworkSenders;
import com.caldanor.jujutsukaisenzone.network.packet.SyncCgLookClampS2CPacket;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Server: pins the player in place; horizontal yaw / vertical pitch ranges clamped on the client ({@link SyncCgLookClampS2CPacket}).
 */
public final class PlayerCgLock {
    private PlayerCgLock() {}

    /**
     * Default half-ranges in degrees for callers of begin; nothing in this class applies them on
     * its own.
     */
    public static final float DEFAULT_YAW_HALF = 25f;
    public static final float DEFAULT_PITCH_HALF = 12f;

    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

    public static boolean isActive(ServerPlayer player) {
        return SESSIONS.containsKey(player.m_20148_());
    }

    /** Pins the player in place without clamping the look direction. */
    public static void pinOnly(ServerPlayer player, Vec3 standPos) {
        // A second call for the same player replaces the earlier session's position.
        SESSIONS.put(player.m_20148_(), new Session(standPos.f_82479_, standPos.f_82480_, standPos.f_82481_));
        ModNetwork.sendPlayerInputLockSync(player, true);
        NetworkSenders.toPlayer(player, SyncCgLookClampS2CPacket.clear());
        snapPos(player);
    }

    /**
     * Angles are measured from standPos raised by the player's m_20192_() value, not from where
     * the player currently stands.
     */
    public static void beginLookAt(ServerPlayer player, Vec3 standPos, Vec3 lookTarget, float yawHalf, float pitchHalf) {
        Vec3 eyes = new Vec3(standPos.f_82479_, standPos.f_82480_ + player.m_20192_(), standPos.f_82481_);
        float[] look = lookAngles(eyes, lookTarget);
        begin(player, standPos, look[0], look[1], yawHalf, pitchHalf);
    }

    public static void begin(
            ServerPlayer player,
            Vec3 standPos,
            float yaw,
            float pitch,
            float yawHalf,
            float pitchHalf
    ) {
        SESSIONS.put(player.m_20148_(), new Session(standPos.f_82479_, standPos.f_82480_, standPos.f_82481_));
        ModNetwork.sendPlayerInputLockSync(player, true);
        player.f_8906_.m_9774_(standPos.f_82479_, standPos.f_82480_, standPos.f_82481_, yaw, pitch);
        NetworkSenders.toPlayer(player, new SyncCgLookClampS2CPacket(true, yaw, pitch, yawHalf, pitchHalf));
    }

    public static void tick(ServerPlayer player) {
        Session session = SESSIONS.get(player.m_20148_());
        if (session == null) {
            return;
        }
        snapPos(player);
    }

    public static void end(ServerPlayer player) {
        // Without an active session nothing is sent, so a repeated call does not send the clear
        // and unlock packets a second time.
        if (SESSIONS.remove(player.m_20148_()) == null) {
            return;
        }
        NetworkSenders.toPlayer(player, SyncCgLookClampS2CPacket.clear());
        ModNetwork.sendPlayerInputLockSync(player, false);
    }

    /** Minecraft yaw/pitch facing from eye to target. */
    public static float[] lookAngles(Vec3 from, Vec3 to) {
        Vec3 delta = to.m_82546_(from);
        double horiz = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        // Yaw is the angle of (dz, dx) in degrees minus 90, then wrapped. A target along +Z gives
        // 90 - 90 = 0, and one along +X gives 0 - 90 = -90. Pitch is the negated elevation, so a
        // target 1 up and 1 across gives -45.
        float yaw = Mth.m_14177_((float) (Mth.m_14136_(delta.f_82481_, delta.f_82479_) * (180.0 / Math.PI)) - 90.0f);
        float pitch = Mth.m_14177_((float) -(Mth.m_14136_(delta.f_82480_, horiz) * (180.0 / Math.PI)));
        return new float[]{yaw, pitch};
    }

    private static void snapPos(ServerPlayer player) {
        Session session = SESSIONS.get(player.m_20148_());
        if (session == null) {
            return;
        }
        // Velocity, f_20900_ and f_20902_ are zeroed before the position is reset, so the player
        // does not carry motion away from the stored spot between ticks.
        player.m_20256_(Vec3.f_82478_);
        player.f_20900_ = 0f;
        player.f_20902_ = 0f;
        player.m_6034_(session.x, session.y, session.z);
    }

    private record Session(double x, double y, double z) {}
}
