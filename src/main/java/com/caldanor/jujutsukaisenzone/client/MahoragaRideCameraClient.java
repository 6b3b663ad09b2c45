/*
 * Adds a small sway to camera pitch, roll and yaw, scaled by speed, while the local player rides a
 * live MahoragaEntity in ride mode. It runs on every camera-angle computation. It skips when
 * mc.m_91104_() is true, and when the mount's speed is below MIN_SPEED while the player's f_20900_
 * and f_20902_ are both under 0.05 in magnitude.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.entity.MahoragaEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * マハラガ騎乗時、移動速度に応じてカメラに微小な揺れを加える。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class MahoragaRideCameraClient {

    private static final float MAX_PITCH_DEG = 0.7F;
    private static final float MAX_ROLL_DEG = 0.35F;
    private static final float MAX_YAW_DEG = 0.28F;
    private static final float STEP_RATE = 0.42F;
    private static final double MIN_SPEED = 0.02D;

    private MahoragaRideCameraClient() {
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91104_()) {
            return;
        }
        LocalPlayer player = mc.f_91074_;
        if (player == null || !(player.m_20202_() instanceof MahoragaEntity mahoraga)) {
            return;
        }
        if (!mahoraga.m_6084_() || !mahoraga.isRideMode()) {
            return;
        }

        double speed = mahoraga.m_20184_().m_165924_();
        if (speed < MIN_SPEED && Math.abs(player.f_20900_) < 0.05F && Math.abs(player.f_20902_) < 0.05F) {
            return;
        }

        // strength is clamp(max(speed, 0.08) / 0.22, 0.25, 1). Speed 0.11 gives 0.5, speed 0.22 or
        // more gives 1, and any speed of 0.08 or less gives about 0.36.
        float strength = Mth.m_14036_((float)(Math.max(speed, 0.08D) / 0.22D), 0.25F, 1.0F);
        // Adding the partial tick to the mount's tick count moves the sway smoothly between ticks.
        // Roll and yaw use half the frequency, so they do not move in lockstep with pitch.
        float phase = (mahoraga.f_19797_ + (float)event.getPartialTick()) * STEP_RATE;

        float pitch = Mth.m_14031_(phase) * MAX_PITCH_DEG * strength;
        float roll = Mth.m_14031_(phase * 0.5F + 0.7F) * MAX_ROLL_DEG * strength;
        float yaw = Mth.m_14089_(phase * 0.5F) * MAX_YAW_DEG * strength;

        // The clamp to ±89.9 stops the added offset from pushing the view past vertical; roll and
        // yaw are left unclamped.
        event.setPitch(Mth.m_14036_(event.getPitch() + pitch, -89.9F, 89.9F));
        event.setRoll(event.getRoll() + roll);
        event.setYaw(event.getYaw() + yaw);
    }
}
