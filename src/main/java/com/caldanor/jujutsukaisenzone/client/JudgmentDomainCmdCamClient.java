/*
 * Builds and plays a two-path CMDCam camera sequence for the judgment domain through one shared
 * CmdCamScheduler. scheduleCameraPerformance resets the static flags and starts a 60-tick
 * countdown. beginCameraSetup then queues commands that record path A above the domain centre and
 * path B beside the local player. tryEnqueuePlayback appends the playback commands only when two
 * conditions hold: onCamCommandRan has set pathsReady on seeing the cam save of path B, and
 * tickPlaybackCountdown has run the delay down to zero. Whichever of these happens last triggers
 * playback. ticksAfterCommand supplies the wait after each command, for example 60 ticks after A's
 * 3-second playback starts and before B is loaded.
 */
package com.caldanor.jujutsukaisenzone.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 必中领域展开后的 CMDCam 串联镜头（{@link CmdCamScheduler}）。
 *
 * <p>命令顺序：
 * <ul>
 *   <li>{@code cam mode outside}，{@code cam clear}</li>
 *   <li>A：领域中心上方 20 格与 2 格俯拍两帧</li>
 *   <li>A：{@code cam save judgment_domain_cameraA}，{@code cam clear}</li>
 *   <li>B：玩家左侧 10 格与 2 格，每帧朝向玩家胸前</li>
 *   <li>B：{@code cam save judgment_domain_cameraB}，{@code cam clear}</li>
 *   <li>路径保存完毕且延迟结束后，A 路径 {@code cam start 3s}</li>
 *   <li>随后 B 路径 {@code cam start 2s}</li>
 * </ul>
 */
public final class JudgmentDomainCmdCamClient {

    private static final Logger LOGGER = LogManager.getLogger();

    /** cam save 与 cam load A 之后等待的 tick 数，再执行下一条 */
    private static final int TICKS_AFTER_LOAD_CAMERA_A = 5;
    /** A 路径 cam start 3s 之后等待的 tick 数，再加载 B */
    private static final int TICKS_AFTER_START_CAMERA_A_PLAYBACK = 60;
    /**
     * Wait after loading path B, before its cam start 2s runs.
     */
    private static final int TICKS_AFTER_LOAD_CAMERA_B = 5;
    /** 开始设置镜头后，等待多少 tick 再播放 A 路径 */
    private static final int TICKS_BEFORE_PLAYBACK = 60;

    /**
     * Names under which the two paths are saved and later loaded. onCamCommandRan and
     * ticksAfterCommand match command text built from these same constants.
     */
    public static final String CMDCAM_PATH_A_NAME = "judgment_domain_cameraA";
    public static final String CMDCAM_PATH_B_NAME = "judgment_domain_cameraB";

    /**
     * Exact strings: ticksAfterCommand compares with equals, so the 60-tick wait applies only to
     * this literal text.
     */
    private static final String CAM_START_PLAYBACK_A = "cam start 3s";
    private static final String CAM_START_PLAYBACK_B = "cam start 2s";

    /** A 路径相对领域中心的高度 */
    private static final double HEIGHT_HIGH = 20D;
    private static final double HEIGHT_LOW = 2D;
    /** B 路径镜头与注视点相对玩家脚下的高度 */
    private static final double PLAYER_CAMERA_HEIGHT_OFFSET = 1.5D;
    /** B 路径镜头到玩家左侧的距离：远景与近景 */
    private static final double LEFT_DIST_FAR = 10D;
    private static final double LEFT_DIST_NEAR = 2D;

    /**
     * A pitch of 90 degrees points straight down in Minecraft's convention, so both A frames look
     * down on the domain centre.
     */
    private static final float PITCH_DOWN = 90F;

    private static final float CAMERA_A_YAW = 0F;
    private static final float ROLL = 0F;
    private static final float FOV_DEFAULT = 70F;

    /**
     * ticksAfterCommand is passed as the delay function, onCamCommandRan to afterEach and
     * tickPlaybackCountdown to beforeEachTick; all three read or write the static fields below.
     */
    private static final CmdCamScheduler CAM = CmdCamScheduler.create(JudgmentDomainCmdCamClient::ticksAfterCommand)
            .afterEach(JudgmentDomainCmdCamClient::onCamCommandRan)
            .beforeEachTick(JudgmentDomainCmdCamClient::tickPlaybackCountdown);

    /** 播放前剩余的延迟 tick */
    private static int playbackDelayTicks;
    /** cam save B 已执行，路径 A/B 皆已保存 */
    private static boolean pathsReady;
    /**
     * Set once the playback commands are appended, so the second trigger's call to
     * tryEnqueuePlayback does nothing.
     */
    private static boolean playbackTriggered;

    private JudgmentDomainCmdCamClient() {
    }

    /**
     * 写入以领域中心与本地玩家为锚点的 A/B 镜头路径，并在延迟结束后播放。
     */
    public static void scheduleCameraPerformance(BlockPos domainCenter) {
        // All three fields are reset before any command is queued, so flags left by a previous
        // performance cannot trigger playback early; CAM.clear() also drops commands still pending
        // from it.
        playbackDelayTicks = TICKS_BEFORE_PLAYBACK;
        pathsReady = false;
        playbackTriggered = false;
        CAM.clear();
        beginCameraSetup(domainCenter);
        LOGGER.info("[CMDCam] Judgment domain: setup started, playback in {} ticks.", TICKS_BEFORE_PLAYBACK);
    }

    private static void onCamCommandRan(String cmd) {
        if (cmd.equals("cam save " + CMDCAM_PATH_B_NAME)) {
            pathsReady = true;
            tryEnqueuePlayback();
        }
    }

    private static void tickPlaybackCountdown() {
        // Zero means the countdown has already finished, so nothing more happens here.
        if (playbackDelayTicks <= 0) {
            return;
        }
        playbackDelayTicks--;
        // Only the call that takes the count from 1 to 0 goes on: starting from 60, the 60th call
        // reaches the log line.
        if (playbackDelayTicks > 0) {
            return;
        }
        LOGGER.info("[CMDCam] Judgment domain: 3s elapsed since barrier complete.");
        tryEnqueuePlayback();
    }

    private static void tryEnqueuePlayback() {
        // Three guards: no duplicates, both paths saved, countdown finished. Example: if save B
        // runs at tick 12, the call from onCamCommandRan returns here, and the countdown's call at
        // tick 60 appends the commands.
        if (playbackTriggered || !pathsReady || playbackDelayTicks > 0) {
            return;
        }
        playbackTriggered = true;
        // Load then start for A, then load then start for B; ticksAfterCommand spaces them 5, 60
        // and 5 ticks apart, so B starts after A's 3 s run.
        CAM.append(
                "cam load " + CMDCAM_PATH_A_NAME,
                CAM_START_PLAYBACK_A,
                "cam load " + CMDCAM_PATH_B_NAME,
                CAM_START_PLAYBACK_B
        );
    }

    private static void beginCameraSetup(BlockPos center) {
        Minecraft mc = Minecraft.m_91087_();
        // Returning here leaves pathsReady false, so the countdown still runs but playback is
        // never appended.
        if (mc.f_91074_ == null) {
            LOGGER.warn("[CMDCam] Judgment domain camera setup skipped: local player is null.");
            return;
        }

        if (!CmdCamScheduler.dispatcherReady()) {
            LOGGER.warn("[CMDCam] Client command dispatcher not ready; skipped judgment domain camera setup.");
            return;
        }

        // 镜头期间隐藏聊天框
        JudgmentDomainChatHudSuppressor.startHideForJudgmentDomainCamera();

        double px = mc.f_91074_.m_20185_();
        double py = mc.f_91074_.m_20186_();
        double pz = mc.f_91074_.m_20189_();
        float yRot = mc.f_91074_.m_146908_();

        double lookX = px;
        double lookY = py + PLAYER_CAMERA_HEIGHT_OFFSET;
        double lookZ = pz;

        // X and Z get half a block to centre the camera over the block; Y uses the block
        // coordinate plus the height offset.
        double cx = center.m_123341_() + 0.5D;
        double cz = center.m_123343_() + 0.5D;
        double a1y = center.m_123342_() + HEIGHT_HIGH;
        double a2y = center.m_123342_() + HEIGHT_LOW;

        // B：沿玩家朝向的左侧 10/2 格，高度与注视点相同
        Vec3 left = horizontalLeft(yRot);
        double b1x = px + left.f_82479_ * LEFT_DIST_FAR;
        double b1z = pz + left.f_82481_ * LEFT_DIST_FAR;
        double b1y = py + PLAYER_CAMERA_HEIGHT_OFFSET;
        double b2x = px + left.f_82479_ * LEFT_DIST_NEAR;
        double b2z = pz + left.f_82481_ * LEFT_DIST_NEAR;
        double b2y = py + PLAYER_CAMERA_HEIGHT_OFFSET;

        // Example: yRot 0 puts b1 at player + (10, 1.5, 0) and b2 at player + (2, 1.5, 0); both
        // get yaw 90 and pitch 0, facing back toward -X at the player's chest.
        float b1Yaw = yawToward(b1x, b1y, b1z, lookX, lookY, lookZ);
        float b1Pitch = pitchToward(b1x, b1y, b1z, lookX, lookY, lookZ);
        float b2Yaw = yawToward(b2x, b2y, b2z, lookX, lookY, lookZ);
        float b2Pitch = pitchToward(b2x, b2y, b2z, lookX, lookY, lookZ);

        // The camera list is cleared before each path, so each save holds only its own two points;
        // the trailing clear leaves the list empty after B is saved.
        CAM.replaceAndStart(
                "cam mode outside",
                "cam clear",
                camAddWithOrientation(cx, a1y, cz, CAMERA_A_YAW, PITCH_DOWN, FOV_DEFAULT),
                camAddWithOrientation(cx, a2y, cz, CAMERA_A_YAW, PITCH_DOWN, FOV_DEFAULT),
                "cam save " + CMDCAM_PATH_A_NAME,
                "cam clear",
                camAddWithOrientation(b1x, b1y, b1z, b1Yaw, b1Pitch, FOV_DEFAULT),
                camAddWithOrientation(b2x, b2y, b2z, b2Yaw, b2Pitch, FOV_DEFAULT),
                "cam save " + CMDCAM_PATH_B_NAME,
                "cam clear"
        );
    }

    /**
     * Locale.ROOT keeps '.' as the decimal separator whatever the user's locale, e.g. cam add
     * 10.500 84.000 -3.500 0.0 90.0 0.0 70.0; coordinates get three decimals, and angles and fov
     * get one.
     */
    private static String camAddWithOrientation(double x, double y, double z, float yaw, float pitch, float fov) {
        return String.format(Locale.ROOT, "cam add %.3f %.3f %.3f %.1f %.1f %.1f %.1f",
                x, y, z, yaw, pitch, ROLL, fov);
    }

    private static Vec3 horizontalLeft(float yRot) {
        // Shifts the facing yaw by -90 degrees and applies Minecraft's forward formula (-sin, 0,
        // cos). Example: yRot 0 faces +Z, yawRad is -90 degrees, and the result is (1, 0, 0), i.e.
        // +X.
        double yawRad = Math.toRadians(yRot - 90F);
        return new Vec3(-Math.sin(yawRad), 0D, Math.cos(yawRad));
    }

    private static float yawToward(double fromX, double fromY, double fromZ, double toX, double toY, double toZ) {
        double dx = toX - fromX;
        double dz = toZ - fromZ;
        // Yaw in Minecraft's convention: 0 faces +Z and 90 faces -X. Example: from x=10 to x=0
        // with equal z, dx=-10 and dz=0, so atan2(10, 0) gives 90.
        return (float) Math.toDegrees(Math.atan2(-dx, dz));
    }

    private static float pitchToward(double fromX, double fromY, double fromZ, double toX, double toY, double toZ) {
        double dx = toX - fromX;
        double dy = toY - fromY;
        double dz = toZ - fromZ;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // Negated because positive pitch looks down; a target 1 block up and 1 block away
        // horizontally gives -45.
        return (float) -Math.toDegrees(Math.atan2(dy, horiz));
    }

    private static int ticksAfterCommand(String commandJustRun) {
        // Checks run in order. A cam save of either path waits 5 ticks, cam start 3s waits 60 and
        // either load waits 5; anything else, including cam start 2s, waits 1.
        if (commandJustRun.startsWith("cam save ")) {
            return TICKS_AFTER_LOAD_CAMERA_A;
        }
        if (commandJustRun.equals(CAM_START_PLAYBACK_A)) {
            return TICKS_AFTER_START_CAMERA_A_PLAYBACK;
        }
        if (commandJustRun.startsWith("cam load " + CMDCAM_PATH_A_NAME)) {
            return TICKS_AFTER_LOAD_CAMERA_A;
        }
        if (commandJustRun.startsWith("cam load " + CMDCAM_PATH_B_NAME)) {
            return TICKS_AFTER_LOAD_CAMERA_B;
        }
        return 1;
    }
}
