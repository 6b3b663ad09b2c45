/*
 * Pulls world time toward night as the player nears the narrative village during 1-1 guidance. On
 * the first qualifying tick a State records the starting distance, the current day time, and the
 * forward target of time-of-day 18000. Each later tick maps distance covered to a desired time and
 * moves the clock forward by a capped step. Close to the target, or when onArrived is called,
 * ensureNight jumps straight to that night time. clear drops the State when the quest or target
 * changes.
 */
package com.caldanor.jujutsukaisenzone.quest.mainline.main_1_1;

import com.caldanor.jujutsukaisenzone.locate.PlayerLocateGuidance;
import com.caldanor.jujutsukaisenzone.locate.StructureLocateTarget;
import com.caldanor.jujutsukaisenzone.player.PlayerQuestData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/** 1-1：小屋对话后，引导期内把世界时间推进到夜晚。 */
public final class MainQuest11VillageNightApproach {
	private static final long TARGET_TOD = 18000L;
	private static final long NIGHT_START = 13000L;
	private static final long NIGHT_END = 23000L;
	private static final long MAX_STEP = 18L;
	/**
	 * Per-tick time advance is capped at MAX_STEP, raised to NEAR_ARRIVE_STEP once progress
	 * reaches 0.88 so night can catch up near the end.
	 */
	private static final long NEAR_ARRIVE_STEP = 120L;

	/**
	 * One fixed timeline per player, created on first use and kept until clear.
	 */
	private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

	private MainQuest11VillageNightApproach() {
	}

	public static void tick(ServerPlayer player) {
		if (!"main_1_1".equals(PlayerQuestData.getTrackedId(player))) {
			clear(player);
			return;
		}
		if (PlayerQuestData.isCompleted(player, "main_1_1")) {
			clear(player);
			return;
		}
		// During the intro, before the talk, or outside the dimension compared against below, the
		// tick returns without clearing, so a saved timeline survives these pauses.
		if (MainQuest11Intro.isRunning(player) || !PlayerQuestData.isMain11TalkDone(player)) {
			return;
		}
		if (player.m_9236_().m_46472_() != Level.f_46428_) {
			return;
		}
		PlayerLocateGuidance.Session session = PlayerLocateGuidance.get(player);
		if (session == null || !StructureLocateTarget.NEAREST_VILLAGE.id().equals(session.targetId())) {
			clear(player);
			return;
		}

		ServerLevel level = player.m_284548_();
		double remaining = horizontalDistance(player, session.targetPos());
		double arrive = session.arriveDistance();
		State state = STATES.computeIfAbsent(player.m_20148_(),
				id -> createState(level, remaining, arrive));
		// Example: initial distance 508, arrive 8 gives span 500; at remaining 258 progress is
		// 0.5, so with start 1000 and end 18000 the desired time is 9500.
		double span = Math.max(8.0, state.initialDist - arrive);
		double progress = 1.0 - Mth.m_14008_((remaining - arrive) / span, 0.0, 1.0);
		long desired = state.startDayTime
				+ Math.round((state.endDayTime - state.startDayTime) * progress);

		long current = level.m_46468_();
		// Time only ever moves forward; walking away lowers desired but does not rewind the clock.
		if (desired > current) {
			long cap = progress >= 0.88 ? NEAR_ARRIVE_STEP : MAX_STEP;
			level.m_8615_(current + Math.min(cap, desired - current));
		}
		// Within 1.25 times the arrive distance the gradual approach is skipped and night is
		// forced.
		if (remaining <= arrive * 1.25) {
			ensureNight(level);
		}
	}

	public static void onArrived(ServerPlayer player) {
		if (player.m_9236_().m_46472_() == Level.f_46428_) {
			ensureNight(player.m_284548_());
		}
		clear(player);
	}

	public static void clear(ServerPlayer player) {
		STATES.remove(player.m_20148_());
	}

	private static State createState(ServerLevel level, double remaining, double arrive) {
		long start = level.m_46468_();
		long tod = Math.floorMod(start, 24000L);
		long ticksToTarget = ticksForwardToTarget(tod);
		// Keeps the starting distance at least 8 blocks beyond arrive, so the span used in tick is
		// never below 8.
		double initial = Math.max(remaining, arrive + 8.0);
		return new State(initial, start, start + ticksToTarget);
	}

	/** 往前（天亮→天黑方向）走到18000的tick数；已在夜里且已过18000则为0。 */
	private static long ticksForwardToTarget(long tod) {
		// Example: tod 6000 needs 12000 ticks; tod 20000 is already night past the target, so 0;
		// tod 23500 is outside the night window and wraps forward 18500.
		if (tod >= NIGHT_START && tod < NIGHT_END) {
			return tod < TARGET_TOD ? TARGET_TOD - tod : 0L;
		}
		return Math.floorMod(TARGET_TOD - tod, 24000L);
	}

	/**
	 * Same rule as ticksForwardToTarget but applied at once; night already past the target is left
	 * alone.
	 */
	private static void ensureNight(ServerLevel level) {
		long current = level.m_46468_();
		long tod = Math.floorMod(current, 24000L);
		if (tod >= NIGHT_START && tod < NIGHT_END) {
			if (tod < TARGET_TOD) {
				level.m_8615_(current + (TARGET_TOD - tod));
			}
			return;
		}
		level.m_8615_(current + Math.floorMod(TARGET_TOD - tod, 24000L));
	}

	/**
	 * Ignores height and measures to the center of the target block.
	 */
	private static double horizontalDistance(ServerPlayer player, BlockPos target) {
		double dx = player.m_20185_() - (target.m_123341_() + 0.5);
		double dz = player.m_20189_() - (target.m_123343_() + 0.5);
		return Math.sqrt(dx * dx + dz * dz);
	}

	private record State(double initialDist, long startDayTime, long endDayTime) {
	}
}
