/*
 * Builds the three CMDCamera paths for the main 1-1 cabin scene as client commands and hands them
 * to a CmdCamScheduler whose per-command wait comes from ticksAfterCommand. setup must run first:
 * it records the cabin, Xiaoshizi and Kiro paths, each with three keyframes aimed by yaw and pitch
 * toward a look point, and ends by loading the cabin path. startPlayback then plays that loaded
 * path for 6 s and loads and plays the other two for 3 s each. All keyframe positions come from
 * offsets along the player's horizontal forward and right vectors.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.quest.mainline.MainQuestDefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 1-1 房屋 CMDCamera：黑屏下排好三组机位（不播放）。
 */
public final class MainQuest11CabinCmdCamClient {
	private static final Logger LOGGER = LogManager.getLogger();

	public static final String PATH_CABIN = "jjkz_main11_cabin";
	public static final String PATH_XIAOSHIZI = "jjkz_main11_xiaoshizi";
	public static final String PATH_KIRO = "jjkz_main11_kiro";

	/**
	 * 第一组：播放 6 秒。
	 */
	private static final String CAM_START_GROUP_1 = "cam start 6s";
	/**
	 * 第二、三组：各播放 3 秒。
	 */
	private static final String CAM_START_GROUP_23 = "cam start 3s";
	/** 关闭平滑起步。 */
	private static final String CAM_DISABLE_SMOOTH_START = "cam smooth_start false";

	/** cam save / cam load 之后等待的 client tick 数。 */
	private static final int TICKS_AFTER_LOAD = 5;
	/** 第一组开始播放后，到下一条指令前等待的 tick 数。 */
	private static final int TICKS_AFTER_START_GROUP_1 = 115;
	/** 第二、三组开始播放后，到下一条指令前等待的 tick 数。 */
	private static final int TICKS_AFTER_START_GROUP_23 = 55;

	/** 镜头滚转角。 */
	private static final float ROLL = 0f;

	/** 广角全景视野。 */
	private static final float FOV_WIDE = 80f;
	/** 第二机位视野。 */
	private static final float FOV_DEFAULT = 70f;
	/** 近景视野。 */
	private static final float FOV_NEAR = 58f;
	/** 小实子/Kiro 中景视野。 */
	private static final float FOV_FOCUS = 50f;
	/** 小实子/Kiro 特写视野。 */
	private static final float FOV_FOCUS_CLOSE = 42f;

	/**
	 * Each command waits the number of ticks that ticksAfterCommand returns for it before the next
	 * one runs.
	 */
	private static final CmdCamScheduler CAM = CmdCamScheduler.create(MainQuest11CabinCmdCamClient::ticksAfterCommand);

	private MainQuest11CabinCmdCamClient() {
	}

	/**
	 * 黑屏期间保存三组机位，但不开始播放。
	 */
	public static void setup(
			Vec3 playerPos,
			float playerYRot,
			Vec3 lookCenter,
			Vec3 xiaoshiziLook,
			Vec3 kiroLook
	) {
		// Both guards return before any command is queued, so the paths are not saved, and a later
		// startPlayback would load saved names that do not exist.
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null) {
			LOGGER.warn("[CMDCam] Main 1.1 cabin camera skipped: local player is null.");
			return;
		}
		if (!CmdCamScheduler.dispatcherReady()) {
			LOGGER.warn("[CMDCam] Main 1.1 cabin camera skipped: client command dispatcher not ready.");
			return;
		}

		// Forward and right are built from the player's yaw only, so pitch never tilts the
		// keyframe layout.
		Vec3 forward = horizontalForward(playerYRot);
		// Right is forward turned 90 degrees in the horizontal plane: yaw 0 gives forward (0,0,1)
		// and right (-1,0,0).
		Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
		Vec3 house = lookCenter;
		// The 1.6 block lift puts the last cabin keyframe near eye height.
		Vec3 playerLook = new Vec3(playerPos.f_82479_, playerPos.f_82480_ + 1.6D, playerPos.f_82481_);

		// Cabin keyframes: 16 blocks behind the look center and 10 up, then 10 behind, 6 to the
		// right and 3 up, then 3 blocks in front of the player's eye.
		Vec3 cabin1 = house.m_82546_(forward.m_82490_(16.0D)).m_82520_(0.0D, 10.0D, 0.0D);
		Vec3 cabin2 = house.m_82546_(forward.m_82490_(10.0D)).m_82549_(right.m_82490_(6.0D)).m_82520_(0.0D, 3.0D, 0.0D);
		Vec3 cabin3 = playerLook.m_82549_(forward.m_82490_(3.0D));

		List<String> commands = new ArrayList<>();
		commands.add("cam mode outside");
		commands.add("cam clear");
		commands.add(camAddLookingAt(cabin1, house, FOV_WIDE));
		commands.add(camAddLookingAt(cabin2, house, FOV_DEFAULT));
		commands.add(camAddLookingAt(cabin3, playerLook, FOV_NEAR));
		// Every path is cleared, filled and saved before the next one starts, because the same
		// working path is reused for all three.
		commands.add("cam save " + PATH_CABIN);

		appendFocusGroup(commands, PATH_XIAOSHIZI, xiaoshiziLook, forward, right);
		appendFocusGroup(commands, PATH_KIRO, kiroLook, forward, right);
		// Loading the cabin path last leaves it active, so the first "cam start 6s" in
		// startPlayback plays group one.
		commands.add("cam load " + PATH_CABIN);
		CAM.replaceAndStart(commands);

		LOGGER.info("[CMDCam] Main 1.1 three camera groups saved during blackout.");
	}

	/**
	 * 黑屏结束后播放第一组，再串行播第二、三组。
	 */
	public static void startPlayback() {
		if (!CmdCamScheduler.dispatcherReady()) {
			LOGGER.warn("[CMDCam] Main 1.1 cabin camera start skipped: client command dispatcher not ready.");
			return;
		}
		QuestMissionBriefingOverlay.show(
				MainQuestDefs.MAIN_1_1.titleKey(),
				MainQuestDefs.MAIN_1_1.briefingOrgKey(),
				MainQuestDefs.MAIN_1_1.briefingLocationKey());
		// Timing traced through ticksAfterCommand: the 6 s start waits 115 ticks and the following
		// load waits 5, which is 120 ticks or 6 s at 20 ticks per second before the next start.
		// Each 3 s start is 55 + 5 = 60 ticks.
		CAM.replaceAndStart(
				CAM_DISABLE_SMOOTH_START,
				CAM_START_GROUP_1,
				"cam load " + PATH_XIAOSHIZI,
				CAM_START_GROUP_23,
				"cam load " + PATH_KIRO,
				CAM_START_GROUP_23
		);
		LOGGER.info("[CMDCam] Main 1.1 sequential three-group playback queued.");
	}

	/**
	 * Keyframes step closer to the look point, 3.2, 2.2 and then 1.5 blocks back, while the field
	 * of view narrows from 58 to 50 to 42.
	 */
	private static void appendFocusGroup(List<String> commands, String pathName, Vec3 look, Vec3 forward, Vec3 right) {
		Vec3 p1 = look.m_82546_(forward.m_82490_(3.2D)).m_82549_(right.m_82490_(1.4D)).m_82520_(0.0D, 1.1D, 0.0D);
		Vec3 p2 = look.m_82546_(forward.m_82490_(2.2D)).m_82520_(0.0D, 0.7D, 0.0D);
		Vec3 p3 = look.m_82546_(forward.m_82490_(1.5D)).m_82549_(right.m_82490_(-0.4D)).m_82520_(0.0D, 0.45D, 0.0D);
		commands.add("cam clear");
		commands.add(camAddLookingAt(p1, look, FOV_NEAR));
		commands.add(camAddLookingAt(p2, look, FOV_FOCUS));
		commands.add(camAddLookingAt(p3, look, FOV_FOCUS_CLOSE));
		commands.add("cam save " + pathName);
	}

	/**
	 * Save and load checks use prefixes because the path name follows them. Start checks use exact
	 * text, so a start string other than the two constants falls through to 1 tick.
	 */
	private static int ticksAfterCommand(String commandJustRun) {
		if (commandJustRun.startsWith("cam save ")) {
			return TICKS_AFTER_LOAD;
		}
		if (commandJustRun.equals(CAM_START_GROUP_1)) {
			return TICKS_AFTER_START_GROUP_1;
		}
		if (commandJustRun.equals(CAM_START_GROUP_23)) {
			return TICKS_AFTER_START_GROUP_23;
		}
		if (commandJustRun.startsWith("cam load ")) {
			return TICKS_AFTER_LOAD;
		}
		return 1;
	}

	/**
	 * Locale.ROOT keeps a dot as the decimal separator whatever the user's locale is. Positions
	 * get three decimals and angles one.
	 */
	private static String camAddLookingAt(Vec3 from, Vec3 to, float fov) {
		return String.format(
				Locale.ROOT,
				"cam add %.3f %.3f %.3f %.1f %.1f %.1f %.1f",
				from.f_82479_,
				from.f_82480_,
				from.f_82481_,
				yawToward(from, to),
				pitchToward(from, to),
				ROLL,
				fov
		);
	}

	private static Vec3 horizontalForward(float yRot) {
		double yawRad = Math.toRadians(yRot);
		return new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad));
	}

	/**
	 * Yaw 0 looks along +Z. A target at -X gives atan2(1, 0), which is 90 degrees.
	 */
	private static float yawToward(Vec3 from, Vec3 to) {
		double dx = to.f_82479_ - from.f_82479_;
		double dz = to.f_82481_ - from.f_82481_;
		return (float) Math.toDegrees(Math.atan2(-dx, dz));
	}

	/**
	 * Pitch is negated, so a target above the camera gives a negative value. A target 1 up and 1
	 * away gives -45.
	 */
	private static float pitchToward(Vec3 from, Vec3 to) {
		double dx = to.f_82479_ - from.f_82479_;
		double dy = to.f_82480_ - from.f_82480_;
		double dz = to.f_82481_ - from.f_82481_;
		double horiz = Math.sqrt(dx * dx + dz * dz);
		return (float) -Math.toDegrees(Math.atan2(dy, horiz));
	}
}
