/*
 * Keeps the local player's view direction within a box around a base yaw and pitch while active.
 * set stores the base angles and the half-widths, and when activating it snaps the player to the
 * base. consumeTurn takes raw turn deltas for that player, scales and clamps them, and returns
 * true so the caller can skip its own turning. All state is static and shared, and clear only
 * drops the active flag, so the last base and limits stay stored.
 */
package com.caldanor.jujutsukaisenzone.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public final class CgLookClampController {
    private static boolean active;
    private static float baseYaw;
    private static float basePitch;
    private static float yawHalf;
    private static float pitchHalf;

    private CgLookClampController() {
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * yawLimit and pitchLimit are half-widths on each side of the base. For example, base yaw 90
     * with yawLimit 30 holds yaw within 60..120.
     */
    public static void set(boolean isActive, float yaw, float pitch, float yawLimit, float pitchLimit) {
        active = isActive;
        baseYaw = yaw;
        basePitch = pitch;
        yawHalf = yawLimit;
        pitchHalf = pitchLimit;
        if (active) {
            snapToBase();
        }
    }

    public static void clear() {
        active = false;
    }

    /**
     * Returns false when inactive or when entity is not the current f_91074_, which leaves the
     * turn to the caller.
     */
    public static boolean consumeTurn(Entity entity, double yaw, double pitch) {
        if (!active || Minecraft.m_91087_().f_91074_ == null || Minecraft.m_91087_().f_91074_ != entity) {
            return false;
        }

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Raw deltas are scaled by 0.15 before clamping, so a delta of 100 adds 15.
        float addYaw = (float) yaw * 0.15F;
        float addPitch = (float) pitch * 0.15F;

        float clampedYaw = clampYaw(player.m_146908_() + addYaw);
        float clampedPitch = clampPitch(player.m_146909_() + addPitch);

        // Only the part of the turn that survived clamping is added to f_19859_ and f_19860_, so
        // they shift by the same amount as the clamped angles.
        float appliedYaw = clampedYaw - player.m_146908_();
        float appliedPitch = clampedPitch - player.m_146909_();

        player.m_146922_(clampedYaw);
        player.m_146926_(clampedPitch);
        player.f_19859_ += appliedYaw;
        player.f_19860_ += appliedPitch;
        return true;
    }

    private static void snapToBase() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return;
        }
        player.m_146922_(baseYaw);
        player.m_146926_(basePitch);
        player.f_19859_ = baseYaw;
        player.f_19860_ = basePitch;
    }

    private static float clampYaw(float yaw) {
        // Only the offset from baseYaw, after Mth.m_14177_, is bounded by -yawHalf and yawHalf; it
        // is then added back to baseYaw.
        float delta = Mth.m_14036_(Mth.m_14177_(yaw - baseYaw), -yawHalf, yawHalf);
        return baseYaw + delta;
    }

    private static float clampPitch(float pitch) {
        float delta = Mth.m_14036_(Mth.m_14177_(pitch - basePitch), -pitchHalf, pitchHalf);
        return basePitch + delta;
    }
}
