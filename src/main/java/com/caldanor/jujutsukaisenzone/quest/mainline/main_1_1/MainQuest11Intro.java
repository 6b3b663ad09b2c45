/*
 * Runs the one-time opening of quest 1-1 for a player, driven by calls to tick. A per-player
 * Session steps through three timed blackout captions while the player is held in place and the
 * cabin site is chosen or placed. It then teleports the player, hands out the starter kit and
 * starts the camera playback, music and briefing. A second map counts down the camera lock, after
 * which the cabin talk runs until it ends and marks the talk done. startIfNeeded begins the
 * sequence and abort tears down any stage and clears the client overlays.
 */
package com.caldanor.jujutsukaisenzone.quest.mainline.main_1_1;

import com.caldanor.jujutsukaisenzone.cg.PlayerCgLock;
import com.caldanor.jujutsukaisenzone.locate.PlayerLocateGuidance;
import com.caldanor.jujutsukaisenzone.music.ModMusic;
import com.caldanor.jujutsukaisenzone.music.MusicPriority;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.network.NetworkSenders;
import com.caldanor.jujutsukaisenzone.network.packet.MainQuest11CabinCmdCamS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncQuestBlackoutS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncQuestLetterboxS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncQuestMissionBriefingS2CPacket;
import com.caldanor.jujutsukaisenzone.player.PlayerQuestData;
import com.caldanor.jujutsukaisenzone.quest.mainline.MainQuestDefs;
import com.caldanor.jujutsukaisenzone.quest.mainline.MainQuestLogic;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

/**
 * 黑屏字幕转场 -> 传送到小屋 -> 发放初始装备 -> 镜头回放与音乐 ->
 * 下发任务简报 -> 镜头锁定结束后进入小屋对话。
 */
public final class MainQuest11Intro {
	/** 每条字幕黑屏时长(tick) */
	public static final int LINE_TICKS = 45;
	/** 条与条之间黑屏歇口长度的tick数（5刻≈0.25s） */
	public static final int GAP_TICKS = 5;

	/** 浓黑段三条旁白 */
	public static final String[] BLACKOUT_KEYS = {
			"quest.jujutsukaisenzone.main_1_1.blackout.1",
			"quest.jujutsukaisenzone.main_1_1.blackout.2",
			"quest.jujutsukaisenzone.main_1_1.blackout.3"
	};

	/** 浓黑段总時長：三条字幕合計黑屏 + 条间歇口 */
	private static final int BLACKOUT_TICKS = BLACKOUT_KEYS.length * LINE_TICKS
			+ (BLACKOUT_KEYS.length - 1) * GAP_TICKS;
	/** 镜头锁定时长：12秒 */
	private static final int CAM_LOCK_TICKS = 240;
	private static final String CAM_START_MUSIC_ID = "leisurely_and_carefree";
	private static final float CAM_START_MUSIC_VOLUME = 0.3f;
	private static final int CAM_START_MUSIC_DURATION_MS = 90_000;
	private static final int CAM_START_MUSIC_FADE_IN_MS = 2_000;
	private static final int CAM_START_MUSIC_FADE_OUT_MS = 2_000;

	/**
	 * Keyed by player id; an entry exists only from startIfNeeded until finishBlackout or abort
	 * removes it.
	 */
	private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();
	/** 播放中+静止锁定中：剩余tick。 */
	private static final Map<UUID, Integer> CAM_UNLOCK_TICKS = new ConcurrentHashMap<>();

	private MainQuest11Intro() {
	}

	/**
	 * Mutable per-player progress. ticks counts from 0 and is compared against the caption
	 * schedule. shownCaption remembers the last caption sent so each change goes out once. The
	 * three nullable fields are filled by prepareWorld; cabinBounds stays null when a stored cabin
	 * position is reused.
	 */
	private static final class Session {
		int ticks;
		int shownCaption = -1;
		boolean worldReady;
		boolean camSetupSent;
		@Nullable BlockPos teleportPos;
		@Nullable Vec3 lookCenter;
		@Nullable BoundingBox cabinBounds;
	}

	/**
	 * True while any of the three stages is active, so callers can use it to avoid starting the
	 * intro twice or running other quest logic alongside it.
	 */
	public static boolean isRunning(ServerPlayer player) {
		UUID id = player.m_20148_();
		return SESSIONS.containsKey(id) || CAM_UNLOCK_TICKS.containsKey(id) || MainQuest11CabinTalk.isRunning(player);
	}

	/** 首次进入时播放黑屏前奏；前奏已完成但对话未完成时直接进入小屋对话。 */
	public static void startIfNeeded(ServerPlayer player) {
		// A finished talk means the whole intro is done, so nothing restarts it.
		if (isRunning(player) || PlayerQuestData.isMain11TalkDone(player)) {
			return;
		}
		PlayerLocateGuidance.clearSilent(player);
		// Resuming after the blackout already completed skips straight to the talk, with no second
		// teleport or kit.
		if (PlayerQuestData.isMain11IntroDone(player)) {
			MainQuest11CabinTalk.start(player);
			return;
		}
		Session session = new Session();
		// The first caption is sent right here and recorded, so the first tick (ticks 0, index 0)
		// sees no change and does not resend it.
		session.shownCaption = 0;
		SESSIONS.put(player.m_20148_(), session);
		player.m_6915_();
		ModNetwork.sendPlayerInputLockSync(player, true);
		showBlackoutLine(player, 0);
		holdInPlace(player);
	}

	/** 中断前奏、镜头锁定与小屋对话，并清理客户端的画面、音乐与输入锁定状态。 */
	public static void abort(ServerPlayer player) {
		UUID id = player.m_20148_();
		boolean intro = SESSIONS.remove(id) != null;
		boolean cam = CAM_UNLOCK_TICKS.remove(id) != null;
		// Read before MainQuest11CabinTalk.abort runs, so it still reflects whether the talk was
		// active.
		boolean talk = MainQuest11CabinTalk.isRunning(player);

		MainQuest11CabinTalk.abort(player);
		PlayerCgLock.end(player);

		// The client-side clears below are only sent when some stage was actually active; the talk
		// abort and CG lock end above run regardless.
		if (!intro && !cam && !talk) {
			return;
		}
		NetworkSenders.toPlayer(player, SyncQuestBlackoutS2CPacket.clear());
		NetworkSenders.toPlayer(player, SyncQuestLetterboxS2CPacket.clear());
		NetworkSenders.toPlayer(player, SyncQuestMissionBriefingS2CPacket.clear());
		ModMusic.stopIf(player, MusicPriority.STORY, 0);
		ModNetwork.sendPlayerInputLockSync(player, false);
	}

	public static void tick(ServerPlayer player) {
		Session session = SESSIONS.get(player.m_20148_());
		if (session != null) {
			holdInPlace(player);
			// prepareWorld always sets worldReady, so cabin lookup or placement happens only on
			// the first tick.
			if (!session.worldReady) {
				prepareWorld(player, session);
			}
			if (session.worldReady && !session.camSetupSent) {
				sendCabinCamSetup(player, session);
				session.camSetupSent = true;
			}

			int captionIndex = captionIndexForTick(session.ticks, BLACKOUT_KEYS.length);
			if (captionIndex != session.shownCaption) {
				session.shownCaption = captionIndex;
				if (captionIndex >= 0) {
					showBlackoutLine(player, captionIndex);
				} else {
					NetworkSenders.toPlayer(player, new SyncQuestBlackoutS2CPacket(true, ""));
				}
			}

			session.ticks++;
			// worldReady is already true from the first tick, so this fires when ticks reaches
			// BLACKOUT_TICKS.
			if (session.ticks >= BLACKOUT_TICKS && session.worldReady) {
				finishBlackout(player, session);
			}
			return;
		}
		// Camera-lock stage: the entry starts at CAM_LOCK_TICKS and drops by one per tick; when it
		// reads 1 the talk starts instead, so the lock lasts that many ticks.
		Integer camLeft = CAM_UNLOCK_TICKS.get(player.m_20148_());
		if (camLeft != null) {
			PlayerCgLock.tick(player);
			if (camLeft <= 1) {
				CAM_UNLOCK_TICKS.remove(player.m_20148_());
				MainQuest11CabinTalk.start(player);
				return;
			}
			CAM_UNLOCK_TICKS.put(player.m_20148_(), camLeft - 1);
			return;
		}
		if (MainQuest11CabinTalk.isRunning(player)) {
			MainQuest11CabinTalk.tick(player);
			// Ending the talk releases the CG lock, saves completion and refreshes location
			// guidance for the tracked quest.
			if (!MainQuest11CabinTalk.isRunning(player)) {
				PlayerCgLock.end(player);
				PlayerQuestData.setMain11TalkDone(player, true);
				MainQuestLogic.ensureLocateForTracked(player, true);
			}
		}
	}

	private static void showBlackoutLine(ServerPlayer player, int index) {
		NetworkSenders.toPlayer(player, new SyncQuestBlackoutS2CPacket(true, BLACKOUT_KEYS[index]));
	}

	/**
	 * 反推当前出现条数。{@code ticks / (LINE_TICKS + GAP_TICKS)}
	 * 得当前条下标；{@code ticks % (LINE_TICKS + GAP_TICKS)} ≥ {@link #LINE_TICKS}
	 * 即落在某条之后的歇口黑屏段，返回 -1。最末条越界则夹回 {@code lineCount-1}。
	 */
	private static int captionIndexForTick(int ticks, int lineCount) {
		// cycle is 50 ticks. Example: ticks 160 gives index 3, which is past the last line and is
		// clamped to 2, so the final caption stays up until the blackout ends.
		int cycle = LINE_TICKS + GAP_TICKS;
		int index = ticks / cycle;
		int into = ticks % cycle;
		if (index >= lineCount) {
			return lineCount - 1;
		}
		if (into >= LINE_TICKS) {
			return -1;
		}
		return index;
	}

	/**
	 * Reuses a cabin position saved on the player if there is one; otherwise places a cabin near
	 * the player and saves its interior. If placement returns null the player's own position
	 * becomes the destination.
	 */
	private static void prepareWorld(ServerPlayer player, Session session) {
		ServerLevel level = player.m_284548_();
		BlockPos stored = PlayerQuestData.getMain11CabinPos(player);
		if (stored != null) {
			session.teleportPos = stored;
			session.lookCenter = Vec3.m_82512_(stored);
		} else {
			SurvivalCabinPlacer.PlaceResult placed = SurvivalCabinPlacer.placeNear(level, player.m_20183_());
			if (placed != null) {
				PlayerQuestData.setMain11CabinPos(player, placed.interior());
				session.teleportPos = placed.interior();
				session.lookCenter = placed.lookCenter();
				session.cabinBounds = placed.bounds();
			}
		}
		session.worldReady = true;
		if (session.teleportPos == null) {
			session.teleportPos = player.m_20183_();
		}
	}

	/**
	 * The session is removed first so later ticks fall through to the camera-lock branch.
	 */
	private static void finishBlackout(ServerPlayer player, Session session) {
		SESSIONS.remove(player.m_20148_());

		BlockPos dest = session.teleportPos != null ? session.teleportPos : player.m_20183_();
		player.m_6021_(dest.m_123341_() + 0.5, dest.m_123342_(), dest.m_123343_() + 0.5);

		// force is true, so the kit is given unless diamond armor is already worn or carried.
		grantStarterKitIfNeeded(player, true);

		PlayerQuestData.setMain11IntroDone(player, true);
		player.f_36095_.m_38946_();

		MainQuest11CabinActors.spawnForCamStart(player, session.cabinBounds, session.teleportPos);
		NetworkSenders.toPlayer(player, MainQuest11CabinCmdCamS2CPacket.startPlayback());
		ModMusic.play(player, CAM_START_MUSIC_ID, MusicPriority.STORY, false,
				CAM_START_MUSIC_FADE_IN_MS, CAM_START_MUSIC_VOLUME,
				CAM_START_MUSIC_DURATION_MS, CAM_START_MUSIC_FADE_OUT_MS);

		NetworkSenders.toPlayer(player, SyncQuestBlackoutS2CPacket.clear());
		MainQuestLogic.sendMissionBriefing(player, MainQuestDefs.MAIN_1_1);
		// Pins the player where the teleport left them for the camera stage that the following
		// line starts timing.
		PlayerCgLock.pinOnly(player, player.m_20182_());
		CAM_UNLOCK_TICKS.put(player.m_20148_(), CAM_LOCK_TICKS);
	}

	/**
	 * Sends the client the spots the cabin camera needs: the player's block-center standing spot,
	 * a look center, and the two actor look points. A missing look center falls back to one block
	 * above the player, and a missing actor point falls back to the look center.
	 */
	private static void sendCabinCamSetup(ServerPlayer player, Session session) {
		BlockPos dest = session.teleportPos != null ? session.teleportPos : player.m_20183_();
		Vec3 playerPos = new Vec3(dest.m_123341_() + 0.5, dest.m_123342_(), dest.m_123343_() + 0.5);
		Vec3 lookCenter = session.lookCenter != null
				? session.lookCenter
				: new Vec3(playerPos.f_82479_, playerPos.f_82480_ + 1.0, playerPos.f_82481_);
		ServerLevel level = player.m_284548_();
		Vec3 xiaoshiziLook = MainQuest11CabinActors.xiaoshiziLookPos(level, session.cabinBounds, session.teleportPos);
		Vec3 kiroLook = MainQuest11CabinActors.kiroLookPos(level, session.cabinBounds, session.teleportPos);
		if (xiaoshiziLook == null) {
			xiaoshiziLook = lookCenter;
		}
		if (kiroLook == null) {
			kiroLook = lookCenter;
		}
		NetworkSenders.toPlayer(player, MainQuest11CabinCmdCamS2CPacket.setup(
				playerPos,
				player.m_146908_(),
				lookCenter,
				xiaoshiziLook,
				kiroLook));
	}

	/**
	 * Zeroes velocity and re-issues the player's current coordinates and rotation each tick,
	 * keeping them still through the blackout.
	 */
	private static void holdInPlace(ServerPlayer player) {
		player.m_20256_(Vec3.f_82478_);
		player.f_19864_ = true;
		player.f_8906_.m_9774_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
				player.m_146908_(), player.m_146909_());
	}

	public static void grantStarterKitIfNeeded(ServerPlayer player) {
		grantStarterKitIfNeeded(player, false);
	}

	/**
	 * Any diamond armor, worn or in the inventory, only sets the kitted flag and gives nothing.
	 * Otherwise the kit is given when forced, when the kitted flag is already set, or once the
	 * intro is done; with none of these true the call does nothing.
	 */
	public static void grantStarterKitIfNeeded(ServerPlayer player, boolean force) {
		if (hasAnyDiamondArmor(player)) {
			PlayerQuestData.setMain11Kitted(player, true);
			return;
		}
		if (force || PlayerQuestData.isMain11Kitted(player) || PlayerQuestData.isMain11IntroDone(player)) {
			giveStarterKit(player);
			PlayerQuestData.setMain11Kitted(player, true);
			player.f_36095_.m_38946_();
		}
	}

	private static boolean hasAnyDiamondArmor(ServerPlayer player) {
		return isDiamondArmor(player.m_6844_(EquipmentSlot.HEAD))
				|| isDiamondArmor(player.m_6844_(EquipmentSlot.CHEST))
				|| isDiamondArmor(player.m_6844_(EquipmentSlot.LEGS))
				|| isDiamondArmor(player.m_6844_(EquipmentSlot.FEET))
				|| hasDiamondArmorInInventory(player);
	}

	private static boolean hasDiamondArmorInInventory(ServerPlayer player) {
		for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
			if (isDiamondArmor(player.m_150109_().m_8020_(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Empty stacks never count; these are the same four items that giveStarterKit puts into the
	 * head, chest, legs and feet slots.
	 */
	private static boolean isDiamondArmor(ItemStack stack) {
		return !stack.m_41619_()
				&& (stack.m_150930_(Items.f_42472_)
				|| stack.m_150930_(Items.f_42473_)
				|| stack.m_150930_(Items.f_42474_)
				|| stack.m_150930_(Items.f_42475_));
	}

	private static void giveStarterKit(ServerPlayer player) {
		equip(player, EquipmentSlot.HEAD, new ItemStack(Items.f_42472_));
		equip(player, EquipmentSlot.CHEST, new ItemStack(Items.f_42473_));
		equip(player, EquipmentSlot.LEGS, new ItemStack(Items.f_42474_));
		equip(player, EquipmentSlot.FEET, new ItemStack(Items.f_42475_));
		give(player, new ItemStack(Items.f_42388_));
		give(player, new ItemStack(Items.f_42411_));
		give(player, new ItemStack(Items.f_42412_, 64));
		give(player, new ItemStack(Items.f_42580_, 16));
		give(player, new ItemStack(Items.f_42447_));
		give(player, new ItemStack(Items.f_42000_, 32));
		give(player, new ItemStack(Items.f_42616_, 16));
	}

	/**
	 * Whatever was in the slot is moved into the inventory instead of being overwritten.
	 */
	private static void equip(ServerPlayer player, EquipmentSlot slot, ItemStack stack) {
		ItemStack old = player.m_6844_(slot);
		player.m_8061_(slot, stack);
		if (!old.m_41619_()) {
			give(player, old);
		}
	}

	private static void give(ServerPlayer player, ItemStack stack) {
		player.m_150109_().m_150079_(stack);
	}
}
