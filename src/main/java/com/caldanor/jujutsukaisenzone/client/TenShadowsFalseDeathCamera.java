/*
 * Runs a client-only free-flying camera. activateAt creates a local marker above a victim's eyes
 * and makes it the view entity. At the end of each client tick, the handler moves and turns that
 * marker from keys and mouse while pinning the player's own rotation. The camera-angle event then
 * forces the rendered yaw and pitch to the tracked values. All state is static and shared by these
 * handlers. deactivate gives the view back to the player and clears the session, and the tick
 * handler calls it when the player is gone.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side free cam for <b>Ten Shadows: False Death</b>.
 *
 * <p>Locks the player's body rotation and spawns a client {@link Marker} as the camera entity
 * so the view moves independently.
 */
@Mod.EventBusSubscriber(
        modid = "jujutsukaisenzone",
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT
)
public final class TenShadowsFalseDeathCamera {

    /** Base free-roam speed in blocks/tick. Ctrl doubles it. */
    private static final double MOVE_SPEED = 0.45D;
    /**
     * Example: 0.45 × 2 gives 0.9 blocks per tick while either fast key is held.
     */
    private static final double FAST_MULTIPLIER = 2.0D;

    /**
     * Read by both event handlers; camYaw and camPitch are the view angles, while bodyYaw and
     * bodyPitch hold the player's rotation captured at activation.
     */
    private static boolean active;
    private static Marker cameraEntity;
    private static float camYaw;
    private static float camPitch;
    private static float bodyYaw;
    private static float bodyPitch;
    /**
     * Last cursor position, meaningful only while mouseInitialized is true; clearing that flag
     * makes the next tick re-seed the baseline instead of applying a jump.
     */
    private static double lastMouseX;
    private static double lastMouseY;
    private static boolean mouseInitialized;

    private TenShadowsFalseDeathCamera() {
    }

    public static boolean isActive() {
        return active;
    }

    /** Enter false-death camera one block above the entity's eye position (client marker only). */
    public static void activateAt(Entity victim) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || victim == null) {
            return;
        }
        // Tearing down any existing session first means repeated calls replace the marker instead
        // of leaving an old one as the view.
        deactivate();

        Marker marker = EntityType.f_147036_.m_20615_(mc.f_91073_);
        if (marker == null) {
            return;
        }

        Vec3 eye = victim.m_146892_();
        marker.m_6034_(eye.f_82479_, eye.f_82480_ + 1.0D, eye.f_82481_);
        // Copying the fresh position into the previous-position fields stops the first rendered
        // frame from interpolating from the marker's default spot.
        marker.f_19854_ = marker.m_20185_();
        marker.f_19855_ = marker.m_20186_();
        marker.f_19856_ = marker.m_20189_();
        camYaw = victim.m_146908_();
        // The camera keeps the victim's facing but starts tilted 30 degrees downward.
        camPitch = 30.0F;
        bodyYaw = victim.m_146908_();
        bodyPitch = victim.m_146909_();
        marker.m_146922_(camYaw);
        marker.m_146926_(camPitch);
        marker.f_19859_ = camYaw;
        marker.f_19860_ = camPitch;

        cameraEntity = marker;
        mouseInitialized = false;
        active = true;
        mc.m_91118_(marker);
    }

    public static void deactivate() {
        Minecraft mc = Minecraft.m_91087_();
        // The view is handed back only if the marker is still the camera, so anything else that
        // has since taken the view is left alone.
        if (cameraEntity != null && mc.m_91288_() == cameraEntity) {
            mc.m_91118_(mc.f_91074_);
        }
        cameraEntity = null;
        active = false;
        mouseInitialized = false;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Work happens only in the END phase and only during a session with a live marker.
        if (event.phase != TickEvent.Phase.END || !active || cameraEntity == null) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            deactivate();
            return;
        }

        // Keep the body's rotation locked.
        mc.f_91074_.m_146922_(bodyYaw);
        mc.f_91074_.m_146926_(bodyPitch);
        // The previous rotation is pinned as well, so the body does not swing while rendering
        // interpolates.
        mc.f_91074_.f_19859_ = bodyYaw;
        mc.f_91074_.f_19860_ = bodyPitch;

        // While a screen is open the camera freezes, and the mouse baseline is dropped so cursor
        // movement made inside the screen is not applied afterwards.
        if (mc.f_91080_ != null) {
            mouseInitialized = false;
            return;
        }

        long window = mc.m_91268_().m_85439_();
        // Direction comes from yaw only, so movement stays horizontal whatever the pitch; at yaw
        // 0, forward is (0, 1) in X/Z and right is (-1, 0).
        float yawRad = camYaw * ((float) Math.PI / 180F);
        double forwardX = -Mth.m_14031_(yawRad);
        double forwardZ = Mth.m_14089_(yawRad);
        double rightX = -forwardZ;
        double rightZ = forwardX;
        double speed = MOVE_SPEED;
        if (InputConstants.m_84830_(window, 341) || InputConstants.m_84830_(window, 345)) {
            speed *= FAST_MULTIPLIER;
        }

        double x = cameraEntity.m_20185_();
        double y = cameraEntity.m_20186_();
        double z = cameraEntity.m_20189_();
        if (InputConstants.m_84830_(window, 87)) {
            x += forwardX * speed;
            z += forwardZ * speed;
        }
        if (InputConstants.m_84830_(window, 83)) {
            x -= forwardX * speed;
            z -= forwardZ * speed;
        }
        if (InputConstants.m_84830_(window, 65)) {
            x -= rightX * speed;
            z -= rightZ * speed;
        }
        if (InputConstants.m_84830_(window, 68)) {
            x += rightX * speed;
            z += rightZ * speed;
        }
        // Vertical moves go straight up or down by the same speed, independent of facing.
        if (InputConstants.m_84830_(window, 32)) {
            y += speed;
        }
        if (InputConstants.m_84830_(window, 340) || InputConstants.m_84830_(window, 344)) {
            y -= speed;
        }

        double mx = mc.f_91067_.m_91589_();
        double my = mc.f_91067_.m_91594_();
        if (!mouseInitialized) {
            lastMouseX = mx;
            lastMouseY = my;
            mouseInitialized = true;
        } else {
            double dx = mx - lastMouseX;
            double dy = my - lastMouseY;
            lastMouseX = mx;
            lastMouseY = my;

            // Example: an option value of 0.5 gives 0.5×0.6+0.2 = 0.5, cubed 0.125, times 1.2 =
            // 0.15 degrees per pixel, so a 10-pixel move turns 1.5 degrees; pitch is clamped to
            // ±90 so the view cannot flip over.
            double sens = mc.f_91066_.m_231964_().m_231551_() * 0.6D + 0.2D;
            double scale = sens * sens * sens * 8.0D * 0.15D;
            camYaw += (float) (dx * scale);
            camPitch = Mth.m_14036_(camPitch + (float) (dy * scale), -90.0F, 90.0F);
        }

        // The previous position and rotation are saved before the move, so rendering interpolates
        // from last tick's state to the new one.
        cameraEntity.f_19854_ = cameraEntity.m_20185_();
        cameraEntity.f_19855_ = cameraEntity.m_20186_();
        cameraEntity.f_19856_ = cameraEntity.m_20189_();
        cameraEntity.f_19859_ = cameraEntity.m_146908_();
        cameraEntity.f_19860_ = cameraEntity.m_146909_();
        cameraEntity.m_6034_(x, y, z);
        cameraEntity.m_146922_(camYaw);
        cameraEntity.m_146926_(camPitch);
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (!active) {
            return;
        }
        // Overrides the angles the view would otherwise take each frame, with roll forced to zero.
        event.setYaw(camYaw);
        event.setPitch(camPitch);
        event.setRoll(0.0F);
    }
}
