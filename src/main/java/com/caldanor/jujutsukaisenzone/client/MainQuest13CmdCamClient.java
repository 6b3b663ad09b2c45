/*
 * Queues the two CMDCamera passes of the main 1-3 cutscene, each as one replaceAndStart batch with
 * a 1 tick gap between commands. setupBackView adds two keyframes that move from the player's feet
 * toward Gojo while aiming at him. setupFaceCloseup places a fixed spot 3.2 blocks in front of
 * Gojo, adds six keyframes that sweep left and right, then returns to his face. Each batch turns
 * smooth start off and then plays for 18 s. backViewTicks and faceCloseupTicks expose separate
 * tick lengths for callers.
 */
package com.caldanor.jujutsukaisenzone.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 1-3 过场的 CMDCamera，分为两段：
 * <ol>
 *   <li><b>背影段</b>：从玩家位置的低机位向悟的方向推进。</li>
 *   <li><b>正脸段</b>：在悟正前方的机位左右扫视，再回到正面特写。</li>
 * </ol>
 */
public final class MainQuest13CmdCamClient {
	private static final Logger LOGGER = LogManager.getLogger();

	private static final String CAM_DISABLE_SMOOTH_START = "cam smooth_start false";
	private static final String CAM_START_BACK = "cam start 18s";
	private static final String CAM_START_FACE = "cam start 18s";
	private static final float FOV_BACK = 60.0F;
	private static final float FOV_FACE = 42.0F;
	private static final float ROLL = 0f;

	/** 背影段总时长（tick）。 */
	private static final int BACK_VIEW_TICKS = 345;
	/** 正脸段总时长（tick）。 */
	private static final int FACE_CLOSEUP_TICKS = 341;

	/**
	 * Every command, start included, is followed by the same 1 tick wait.
	 */
	private static final CmdCamScheduler CAM = CmdCamScheduler.create(MainQuest13CmdCamClient::ticksAfterCommand);

	private MainQuest13CmdCamClient() {
	}

	/**
	 * 背影段：从玩家脚边的低机位向悟的方向推进，镜头始终看向悟。
	 */
	public static void setupBackView(double px, double playerFeetY, double pz, double gojoX, double gojoZ) {
		if (!ready()) {
			return;
		}
		// The first keyframe is at the player's position, 0.55 above the feet. The second is 22%
		// of the way toward Gojo horizontally: player x 0 and Gojo x 10 give 2.2.
		double c1x = px;
		double c1y = playerFeetY + 0.55D;
		double c1z = pz;
		double c2x = px + (gojoX - px) * 0.22D;
		double c2z = pz + (gojoZ - pz) * 0.22D;
		double c2y = playerFeetY + 0.65D;
		// Smooth start is turned off in the same batch, just before start, so it applies to this
		// playback.
		CAM.replaceAndStart(
				"cam mode outside",
				"cam clear",
				camAddLookingAt(c1x, c1y, c1z, gojoX, playerFeetY + 1.25D, gojoZ, FOV_BACK),
				camAddLookingAt(c2x, c2y, c2z, gojoX, playerFeetY + 1.15D, gojoZ, FOV_BACK),
				CAM_DISABLE_SMOOTH_START,
				CAM_START_BACK
		);
		LOGGER.info("[CMDCam] Main 1.3 back-view camera queued.");
	}

	/**
	 * 正脸段：机位在悟正前方，左右扫视后回到正面特写。
	 */
	public static void setupFaceCloseup(double gojoX, double gojoFeetY, double gojoZ, float yaw) {
		if (!ready()) {
			return;
		}
		// This is the same forward formula as elsewhere: yaw 0 gives (0, 1) in x and z, so the
		// camera sits 3.2 blocks along +Z from Gojo.
		double yawRad = Math.toRadians(yaw);
		double fwdX = -Math.sin(yawRad);
		double fwdZ = Math.cos(yawRad);
		double cx = gojoX + fwdX * 3.2D;
		double cz = gojoZ + fwdZ * 3.2D;
		double cy = gojoFeetY + 1.35D;
		double lookY = gojoFeetY + 1.55D;
		// faceYaw points back at Gojo. In the yaw 0 case it is ±180, looking along -Z.
		float faceYaw = wrapYaw(yawToward(cx, cz, gojoX, gojoZ));
		float facePitch = pitchToward(cx, cy, cz, gojoX, lookY, gojoZ);
		float sweepYaw = 55.0F;
		float sweepPitch = 5.0F;
		float fovSweep = 56.0F;
		float fovReturn = 48.0F;
		double lift = 0.12D;
		// Keyframe order: the face, a 0.12 lift, 55 degrees one way and then the other with 5
		// degrees more pitch at fov 56, 12 degrees off at fov 48, then the face again at fov 42.
		CAM.replaceAndStart(
				"cam mode outside",
				"cam clear",
				camAdd(cx, cy, cz, faceYaw, facePitch, FOV_FACE),
				camAdd(cx, cy + lift, cz, faceYaw, facePitch, FOV_FACE),
				camAdd(cx, cy + lift, cz, wrapYaw(faceYaw - sweepYaw), facePitch + sweepPitch, fovSweep),
				camAdd(cx, cy + lift, cz, wrapYaw(faceYaw + sweepYaw), facePitch + sweepPitch, fovSweep),
				camAdd(cx, cy + lift, cz, wrapYaw(faceYaw - 12.0F), facePitch, fovReturn),
				camAdd(cx, cy + lift, cz, faceYaw, facePitch, FOV_FACE),
				CAM_DISABLE_SMOOTH_START,
				CAM_START_FACE
		);
		LOGGER.info("[CMDCam] Main 1.3 face close-up camera queued.");
	}

	/** 正脸段持续的 tick 数。 */
	public static int faceCloseupTicks() {
		return FACE_CLOSEUP_TICKS;
	}

	/** 背影段持续的 tick 数。 */
	public static int backViewTicks() {
		return BACK_VIEW_TICKS;
	}

	/**
	 * This returns false with a warning when there is no local player or the client command
	 * dispatcher is not ready. Callers then queue nothing.
	 */
	private static boolean ready() {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null) {
			LOGGER.warn("[CMDCam] Main 1.3 camera skipped: local player is null.");
			return false;
		}
		if (!CmdCamScheduler.dispatcherReady()) {
			LOGGER.warn("[CMDCam] Main 1.3 camera skipped: client command dispatcher not ready.");
			return false;
		}
		return true;
	}

	/**
	 * 每条指令之后统一间隔 1 tick。
	 */
	private static int ticksAfterCommand(String commandJustRun) {
		return 1;
	}

	private static String camAddLookingAt(double fromX, double fromY, double fromZ, double toX, double toY, double toZ, float fov) {
		return camAdd(fromX, fromY, fromZ,
				yawToward(fromX, fromZ, toX, toZ),
				pitchToward(fromX, fromY, fromZ, toX, toY, toZ),
				fov);
	}

	private static String camAdd(double x, double y, double z, float yaw, float pitch, float fov) {
		return String.format(
				Locale.ROOT,
				"cam add %.3f %.3f %.3f %.1f %.1f %.1f %.1f",
				x,
				y,
				z,
				yaw,
				pitch,
				ROLL,
				fov
		);
	}

	/**
	 * The Java % keeps the sign, so one correction is enough to bring the result into -180..180.
	 * For example, 170 + 55 = 225 becomes -135.
	 */
	private static float wrapYaw(float yaw) {
		float wrapped = yaw % 360.0F;
		if (wrapped > 180.0F) {
			wrapped -= 360.0F;
		} else if (wrapped < -180.0F) {
			wrapped += 360.0F;
		}
		return wrapped;
	}

	private static float yawToward(double fromX, double fromZ, double toX, double toZ) {
		double dx = toX - fromX;
		double dz = toZ - fromZ;
		return (float) Math.toDegrees(Math.atan2(-dx, dz));
	}

	private static float pitchToward(double fromX, double fromY, double fromZ, double toX, double toY, double toZ) {
		double dx = toX - fromX;
		double dy = toY - fromY;
		double dz = toZ - fromZ;
		double horiz = Math.sqrt(dx * dx + dz * dz);
		return (float) -Math.toDegrees(Math.atan2(dy, horiz));
	}
}
