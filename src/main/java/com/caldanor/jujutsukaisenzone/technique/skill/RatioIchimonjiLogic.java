/*
 * Runs a multi-segment slash as a per-player session stored in a concurrent map keyed by UUID.
 * tryBegin takes up to 4 break stacks, sizes the session from the held weapon, starts the
 * animation and lands the first segment at once. The server-side end-of-tick handler lands each
 * later segment once game time reaches the scheduled tick. It drops the session when the segments
 * run out, or when the player is dead, a spectator or no longer on the ratio technique. While a
 * session exists, isSlashing is true and a new tryBegin is refused. clear and clearAll drop
 * sessions without landing the remaining segments.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.player.PlayerRatioBreakData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.registry.ModItemTags;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 一文字斩：动画由 EpicFightCompat 播放；本逻辑每 tick 推进命中判定。
 * <ul>
 *   <li>持任意武器；利器（见 ModItemTags.isSharpWeapon）多 1 段且间隔更短。</li>
 *   <li>每段对前方扇形范围内的目标各造成一次伤害。</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RatioIchimonjiLogic {

	public static final float DAMAGE_PER_HIT = 0.25F;
	public static final double RANGE = 3.5D;
	public static final double HALF_WIDTH = 1.35D;
	/**
	 * Each stack consumed adds one segment. A sharp weapon with 4 stacks gives 3 + 4 = 7 segments.
	 */
	public static final int MAX_BREAKS_CONSUMED = 4;

	/** 基础段数；利器多 1 段 */
	public static final int BASE_HITS_BLUNT = 2;
	public static final int BASE_HITS_SHARP = 3;
	/** 相邻两段间隔（游戏刻），钝器略慢 */
	public static final int INTERVAL_BLUNT = 4;
	public static final int INTERVAL_SHARP = 3;

	/**
	 * At most one session per player, since a new one is only stored after isSlashing returns
	 * false.
	 */
	private static final Map<UUID, SlashSession> SESSIONS = new ConcurrentHashMap<>();

	private RatioIchimonjiLogic() {
	}

	public static boolean isSlashing(ServerPlayer player) {
		return SESSIONS.containsKey(player.m_20148_());
	}

	/**
	 * Returns false only when a session is already running, and in that case it takes no stacks.
	 */
	public static boolean tryBegin(ServerPlayer player) {
		if (isSlashing(player)) {
			player.m_5661_(Component.m_237113_("一文字斩进行中")
					.m_130940_(ChatFormatting.YELLOW), true);
			return false;
		}

		boolean sharp = ModItemTags.isSharpWeapon(player.m_21205_());
		int consumed = PlayerRatioBreakData.consume(player, MAX_BREAKS_CONSUMED);
		int baseHits = sharp ? BASE_HITS_SHARP : BASE_HITS_BLUNT;
		int hits = baseHits + consumed;
		int interval = sharp ? INTERVAL_SHARP : INTERVAL_BLUNT;
		long now = player.m_9236_().m_46467_();
		SESSIONS.put(player.m_20148_(), new SlashSession(hits, interval, now, sharp));

		EpicFightCompat.playSlashKai2Animation(player);
		player.m_5661_(Component.m_237113_("一文字斩 ×" + hits + " 段"
				+ (consumed > 0 ? "（击破 -" + consumed + "）" : "")
				+ (sharp ? " · 利器" : ""))
				.m_130940_(ChatFormatting.GOLD), true);

		// 立即打出第一段，其余段由 tick 推进
		performHit(player, SESSIONS.get(player.m_20148_()));
		SlashSession after = SESSIONS.get(player.m_20148_());
		if (after != null && after.hitsRemaining <= 0) {
			SESSIONS.remove(player.m_20148_());
		}
		return true;
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Segments advance only in the END phase and only on the server side.
		if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
			return;
		}
		if (!(event.player instanceof ServerPlayer player)) {
			return;
		}
		SlashSession session = SESSIONS.get(player.m_20148_());
		if (session == null) {
			return;
		}
		// Cancelling here drops the remaining segments, and the break stacks already taken are not
		// returned.
		if (!player.m_6084_()
				|| player.m_5833_()
				|| !PlayerTechniqueData.isRatio(player)) {
			SESSIONS.remove(player.m_20148_());
			return;
		}
		long now = player.m_9236_().m_46467_();
		if (now < session.nextHitGameTime) {
			return;
		}
		// A session stored with no segments left is removed without landing a hit.
		if (session.hitsRemaining <= 0) {
			SESSIONS.remove(player.m_20148_());
			return;
		}
		performHit(player, session);
		if (session.hitsRemaining <= 0) {
			SESSIONS.remove(player.m_20148_());
		}
	}

	/**
	 * The segment counter is decremented before targets are searched. The next hit is scheduled
	 * from the current game time, not from the previous schedule, so a late tick pushes every
	 * later segment back.
	 */
	private static void performHit(ServerPlayer player, SlashSession session) {
		session.hitsRemaining--;
		session.nextHitGameTime = player.m_9236_().m_46467_() + session.intervalTicks;

		ServerLevel level = player.m_284548_();
		Vec3 eye = player.m_146892_();
		Vec3 look = player.m_20154_().m_82541_();
		// A shorter, flatter box than the dash strike: 3.5 blocks forward and 0.6 vertically.
		AABB aabb = player.m_20191_()
				.m_82369_(look.m_82490_(RANGE))
				.m_82377_(HALF_WIDTH, 0.6D, HALF_WIDTH);

		int hitCount = 0;
		for (LivingEntity living : level.m_6443_(LivingEntity.class, aabb, entity ->
				entity.m_6084_()
						&& !entity.m_213877_()
						&& entity.m_6097_()
						&& !entity.m_20148_().equals(player.m_20148_())
						&& !entity.m_5833_()
						&& entity.m_6087_())) {
			Vec3 to = living.m_146892_().m_82546_(eye);
			double dist = to.m_82553_();
			if (dist < 0.01D || dist > RANGE + living.m_20205_()) {
				continue;
			}
			// A dot product below 0.45 excludes targets more than about 63° off the look
			// direction. This cone is narrower than the dash strike's 0.35.
			if (to.m_82541_().m_82526_(look) < 0.45D) {
				continue;
			}
			// Each target in range is damaged at most once per segment, with no knockback. Across
			// 7 segments one target can therefore be hit 7 times.
			if (TechniqueDamageSources.deal(living, player,
					SkillUpgradeLogic.scaleRatio(player, "ratio", "ratio_ichimonji", DAMAGE_PER_HIT),
					SkillDamageType.MARTIAL, "ratio_ichimonji")) {
				hitCount++;
			}
		}

		// The effects appear 0.65 × 3.5 = 2.275 blocks ahead of the eyes.
		Vec3 tip = eye.m_82549_(look.m_82490_(RANGE * 0.65D));
		level.m_8767_(ParticleTypes.f_123766_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
		level.m_8767_(ParticleTypes.f_123797_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 6, 0.25D, 0.15D, 0.25D, 0.02D);
		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_12317_, SoundSource.PLAYERS, 0.7F,
				session.sharp ? 1.15F : 0.95F);

		if (hitCount <= 0 && session.hitsRemaining == 0) {
			// 无命中，保留视觉反馈即可
		}
	}

	/**
	 * Removes only the session. Any animation already started is left alone.
	 */
	public static void clear(ServerPlayer player) {
		SESSIONS.remove(player.m_20148_());
	}

	public static void clearAll() {
		SESSIONS.clear();
	}

	/**
	 * Mutable per-player state: hitsRemaining and nextHitGameTime change with every segment, while
	 * the interval and the sharp flag stay fixed for the session.
	 */
	private static final class SlashSession {
		private int hitsRemaining;
		private final int intervalTicks;
		private long nextHitGameTime;
		private final boolean sharp;

		private SlashSession(int hits, int intervalTicks, long now, boolean sharp) {
			this.hitsRemaining = hits;
			this.intervalTicks = intervalTicks;
			// The first-segment call in tryBegin resets this value to the same now + interval,
			// because it runs on the same tick.
			this.nextHitGameTime = now + intervalTicks;
			this.sharp = sharp;
		}
	}
}
