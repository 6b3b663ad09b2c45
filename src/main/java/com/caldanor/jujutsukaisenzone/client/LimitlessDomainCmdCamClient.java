/*
 * Builds the CMDCam command sequence for the limitless domain scene from the user entity's
 * position. Two paths are built, saved under fixed names, then loaded and played one after the
 * other. applyCameraPathASetup checks the local player and the dispatcher, then hands the whole
 * list to the CmdCamScheduler created with ticksAfterCommand as its per-command delay callback.
 */
package com.caldanor.jujutsukaisenzone.client;

import net.minecraft.client.Minecraft;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LimitlessDomainCmdCamClient {

    private static final Logger LOGGER = LogManager.getLogger();

    private static final int TICKS_AFTER_LOAD_CAMERA_A = 5;
    /**
     * 4 * 20 = 80 ticks, matching the 4-second "cam start 4s", so path B is loaded only after path
     * A's playback time has passed.
     */
    private static final int TICKS_AFTER_START_CAMERA_A_PLAYBACK = 4 * 20;
    private static final int TICKS_AFTER_LOAD_CAMERA_B = 5;

    public static final String CMDCAM_PATH_A_NAME = "limitless_domain_cameraA";
    public static final String CMDCAM_PATH_B_NAME = "limitless_domain_cameraB";

    private static final String CAM_START_PLAYBACK_A = "cam start 4s";
    private static final String CAM_START_PLAYBACK_B = "cam start 6s";

    private static final float CAMERA_A_POINT2_YAW = 180.0F;
    private static final float CAMERA_A_POINT2_PITCH = 0.0F;
    private static final float CAMERA_B_POINT2_YAW = 90.0F;
    private static final float CAMERA_B_POINT2_PITCH = 0.0F;

    private static final CmdCamScheduler CAM =
            CmdCamScheduler.create(LimitlessDomainCmdCamClient::ticksAfterCommand);

    private LimitlessDomainCmdCamClient() {}

    public static void applyCameraPathASetup(double userEntityPosX, double userEntityPosY, double userEntityPosZ) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        if (!CmdCamScheduler.dispatcherReady()) {
            LOGGER.warn("[CMDCam] Client command dispatcher not ready; skipped limitless domain camera setup.");
            return;
        }

        // Path A runs from 1 to 15 blocks toward -Z at a height of 1.5. Path B's two points share
        // one spot (5 blocks +X, 18 blocks -Z), so B turns in place to yaw 90 instead of moving.
        // Only the second point of each path gives angles.
        double a1x = userEntityPosX;
        double a1y = userEntityPosY + 1.5;
        double a1z = userEntityPosZ - 1.0;
        double a2x = userEntityPosX;
        double a2y = userEntityPosY + 1.5;
        double a2z = userEntityPosZ - 15.0;

        double b1x = userEntityPosX + 5.0;
        double b1y = userEntityPosY + 1.5;
        double b1z = userEntityPosZ - 18.0;

        // The order matters: each path is cleared, added and saved in turn, then cleared again
        // before the loads, and playback of A starts before B is loaded.
        CAM.replaceAndStart(
                "cam mode outside",
                "cam clear",
                "cam add " + a1x + " " + a1y + " " + a1z,
                "cam add " + a2x + " " + a2y + " " + a2z + " " + CAMERA_A_POINT2_YAW + " " + CAMERA_A_POINT2_PITCH,
                "cam save " + CMDCAM_PATH_A_NAME,
                "cam clear",
                "cam add " + b1x + " " + b1y + " " + b1z,
                "cam add " + b1x + " " + b1y + " " + b1z + " " + CAMERA_B_POINT2_YAW + " " + CAMERA_B_POINT2_PITCH,
                "cam save " + CMDCAM_PATH_B_NAME,
                "cam clear",
                "cam load " + CMDCAM_PATH_A_NAME,
                CAM_START_PLAYBACK_A,
                "cam load " + CMDCAM_PATH_B_NAME,
                CAM_START_PLAYBACK_B);
    }

    /**
     * Example: "cam save limitless_domain_cameraA" returns 5, "cam start 4s" returns 80, and
     * either "cam load" returns 5; "cam start 6s" and all other commands return 1.
     */
    private static int ticksAfterCommand(String commandJustRun) {
        if (commandJustRun.startsWith("cam save ")) {
            return TICKS_AFTER_LOAD_CAMERA_A;
        }
        if (commandJustRun.equals(CAM_START_PLAYBACK_A)) {
            return TICKS_AFTER_START_CAMERA_A_PLAYBACK;
        }
        if (commandJustRun.startsWith("cam load " + CMDCAM_PATH_A_NAME)) {
            return TICKS_AFTER_LOAD_CAMERA_B;
        }
        if (commandJustRun.startsWith("cam load " + CMDCAM_PATH_B_NAME)) {
            return TICKS_AFTER_LOAD_CAMERA_B;
        }
        return 1;
    }
}
