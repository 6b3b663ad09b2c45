/*
 * Builds a three-point camera path from the player's position and facing and queues the cam
 * commands through CmdCamScheduler to save it. Playback then starts only after two things: the
 * save command has run, and a 60-tick countdown has ended. Two callbacks share the static flags.
 * onCamCommandRan marks the save, and tickCamStartCountdown counts down. Whichever finishes last
 * calls tryEnqueuePlayback, which appends load and start just once.
 */
package com.caldanor.jujutsukaisenzone.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds the shrine domain cinematic (/cam) on the client via CmdCamScheduler.
 */
public final class ShrineDomainCmdCamClient {
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * The delay used after the save command and after loading this path; every other command waits
     * 1 tick.
     */
    private static final int TICKS_AFTER_LOAD_CAMERA = 5;
    /**
     * 60 ticks at 50 ms is 3 s, which matches the countdown log message.
     */
    private static final int TICKS_BEFORE_CAM_START = 60;
    public static final String CMDCAM_PATH_NAME = "shrine_domain_camera";

    private static final String CAM_START_PLAYBACK = "cam start 2s";
    private static final String CAM_DISABLE_SMOOTH_START = "cam smooth_start false";

    private static final float SHRINE_CAM_YAW = 180f;
    private static final double FORWARD_DIST_NEAR = 3.0;
    private static final double FORWARD_DIST_FAR = 12.0;
    private static final double HEIGHT_HIGH = 7.0;
    private static final double HEIGHT_LOW = 1.0;

    private static final float PITCH_HIGH = -18f;
    private static final float PITCH_NEAR = 0f;
    private static final float PITCH_FAR = 0f;
    private static final float ROLL = 0f;

    private static final float FOV_DEFAULT = 70f;
    private static final float FOV_ZOOM_IN = 65f;
    private static final float FOV_ZOOM_OUT = 100f;

    /**
     * ticksAfterCommand sets the wait after each command, afterEach watches for the save, and
     * beforeEachTick drives the countdown.
     */
    private static final CmdCamScheduler CAM = CmdCamScheduler.create(ShrineDomainCmdCamClient::ticksAfterCommand)
            .afterEach(ShrineDomainCmdCamClient::onCamCommandRan)
            .beforeEachTick(ShrineDomainCmdCamClient::tickCamStartCountdown);

    private static int camStartDelayTicks;
    private static boolean pathSaved;
    private static boolean playbackTriggered;
    /**
     * Read by camAddWithOrientation, so it must be set before the cam add strings are built.
     */
    private static float camYaw = SHRINE_CAM_YAW;

    private ShrineDomainCmdCamClient() {
    }

    public static void applyCameraPathSetup(double px, double py, double pz, float yRot) {
        Minecraft mc = Minecraft.m_91087_();
        // Returns with no state change when f_91074_ is null.
        if (mc.f_91074_ == null) {
            return;
        }
        if (!CmdCamScheduler.dispatcherReady()) {
            LOGGER.warn("[CMDCam] Client command dispatcher not ready; skipped shrine domain camera setup.");
            return;
        }

        // Resetting all three lets a repeated setup restart the countdown and trigger playback
        // again.
        camStartDelayTicks = TICKS_BEFORE_CAM_START;
        pathSaved = false;
        playbackTriggered = false;

        Vec3 forward = horizontalForward(yRot);
        camYaw = yRot + SHRINE_CAM_YAW;

        // With yRot 0, forward is (0,0,1): point 1 is (px, py+7, pz+3), point 2 is (px, py+1,
        // pz+3) and point 3 is (px, py+1, pz+12).
        double x1 = px + forward.f_82479_ * FORWARD_DIST_NEAR;
        double y1 = py + HEIGHT_HIGH;
        double z1 = pz + forward.f_82481_ * FORWARD_DIST_NEAR;

        double x2 = px + forward.f_82479_ * FORWARD_DIST_NEAR;
        double y2 = py + HEIGHT_LOW;
        double z2 = pz + forward.f_82481_ * FORWARD_DIST_NEAR;

        double x3 = px + forward.f_82479_ * FORWARD_DIST_FAR;
        double y3 = py + HEIGHT_LOW;
        double z3 = pz + forward.f_82481_ * FORWARD_DIST_FAR;

        // Clears any existing path, adds the three keyframes, saves them under the path name, then
        // clears again; playback loads the saved copy.
        CAM.replaceAndStart(
                "cam mode outside",
                "cam clear",
                camAddWithOrientation(x1, y1, z1, PITCH_HIGH, FOV_DEFAULT),
                camAddWithOrientation(x2, y2, z2, PITCH_NEAR, FOV_ZOOM_IN),
                camAddWithOrientation(x3, y3, z3, PITCH_FAR, FOV_ZOOM_OUT),
                "cam save " + CMDCAM_PATH_NAME,
                "cam clear");

        LOGGER.info("[CMDCam] Shrine domain: setup started, playback in {} ticks.", TICKS_BEFORE_CAM_START);
    }

    private static void onCamCommandRan(String cmd) {
        // Requires an exact string match with the save command built in applyCameraPathSetup.
        if (cmd.equals("cam save " + CMDCAM_PATH_NAME)) {
            pathSaved = true;
            tryEnqueuePlayback();
        }
    }

    private static void tickCamStartCountdown() {
        // A value of 0 means the countdown is idle; starting from 60, the 60th tick decrements it
        // to 0 and tries playback.
        if (camStartDelayTicks <= 0) {
            return;
        }
        camStartDelayTicks--;
        if (camStartDelayTicks > 0) {
            return;
        }
        LOGGER.info("[CMDCam] Shrine domain: 3s elapsed since barrier complete.");
        tryEnqueuePlayback();
    }

    private static void tryEnqueuePlayback() {
        // Runs at most once per setup and needs both the saved path and a finished countdown.
        if (playbackTriggered
                || !pathSaved
                || camStartDelayTicks > 0) {
            return;
        }
        playbackTriggered = true;
        CAM.append(
                "cam load " + CMDCAM_PATH_NAME,
                CAM_DISABLE_SMOOTH_START,
                CAM_START_PLAYBACK);
    }

    private static String camAddWithOrientation(double x, double y, double z,
                                                float pitch, float fov) {
        // Locale.ROOT keeps '.' as the decimal separator whatever the user's locale; coordinates
        // use 3 decimals and angles and FOV use 1.
        return String.format(Locale.ROOT,
                "cam add %.3f %.3f %.3f %.1f %.1f %.1f %.1f",
                x, y, z, camYaw, pitch, ROLL, fov);
    }

    private static Vec3 horizontalForward(float yRot) {
        // Yaw 90 gives (-1,0,0); only the horizontal direction is kept, with y always 0.
        double yawRad = Math.toRadians(yRot);
        return new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad));
    }

    private static int ticksAfterCommand(String commandJustRun) {
        // Matches any save name, not just this path.
        if (commandJustRun.startsWith("cam save ")) {
            return TICKS_AFTER_LOAD_CAMERA;
        }
        if (commandJustRun.startsWith("cam load " + CMDCAM_PATH_NAME)) {
            return TICKS_AFTER_LOAD_CAMERA;
        }
        return 1;
    }
}
