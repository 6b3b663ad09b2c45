/*
 * Performs a forward dash strike, once the gate in RatioOvertimeLogic allows it. Living entities
 * in a box stretched along the look direction, and inside a forward cone, take the main damage and
 * knockback. Blocks along the same ray are broken by smashBlocks. Entities near the tip of the
 * path that the first pass did not damage take a smaller impact hit. The caster then lunges
 * forward, the efficiency buff starts through PlayerRatioOvertimeData, and the counts are
 * reported. The UUID set shared by the two damage passes keeps one target from taking both
 * damages.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.player.PlayerRatioOvertimeData;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 无可谅解：
 * <ul>
 *   <li>仅加班时段（夜晚）、已立约且未违约时可用。</li>
 *   <li>朝前方突进，沿途伤害并击退，路径上的方块按硬度破坏。</li>
 *   <li>施放后施加工作效率 Buff。</li>
 * </ul>
 */
public final class RatioAbsolutionLogic {

	/**
	 * Base value passed through SkillUpgradeLogic.scaleRatio before each hit, so the actual damage
	 * depends on the caster's upgrades.
	 */
	public static final float DAMAGE = 0.9F;
	public static final float IMPACT_DAMAGE = 0.3F;
	/**
	 * Sets the box length, the distance cutoff and the block-ray length. It also places the impact
	 * tip at 0.85 × 8 = 6.8 blocks ahead of the eyes.
	 */
	public static final double RANGE = 8.0D;
	public static final double HALF_WIDTH = 1.2D;
	public static final double KNOCKBACK = 1.35D;
	public static final double LAUNCH_Y = 0.45D;

	/**
	 * Caps the blocks broken per cast. The ray takes at most 14 samples, so this cap can actually
	 * cut it short.
	 */
	public static final int MAX_BLOCK_BREAKS = 12;
	/**
	 * Blocks harder than this, and blocks with negative (unbreakable) hardness, are skipped by
	 * smashBlocks.
	 */
	public static final float MAX_BLOCK_HARDNESS = 5.0F;

	private RatioAbsolutionLogic() {
	}

	/**
	 * Returns true only when the cast went through. It returns false when the gate fails or the
	 * player is not in a server level, and then there are no hits, no lunge and no buff.
	 */
	public static boolean tryCast(ServerPlayer player) {
		// The failure message follows a fixed order: no vow first, then a broken vow, and
		// otherwise the time-of-day message. So the night-only text appears only when both vow
		// checks pass.
		if (!RatioOvertimeLogic.canUseAbsolution(player)) {
			if (!RatioOvertimeLogic.hasVowUnlocked(player)) {
				player.m_5661_(Component.m_237113_("尚未立下加班契约")
						.m_130940_(ChatFormatting.YELLOW), true);
			} else if (PlayerRatioOvertimeData.isVowBroken(player)) {
				player.m_5661_(Component.m_237113_("今日已违约，无法使用无可谅解")
						.m_130940_(ChatFormatting.YELLOW), true);
			} else {
				player.m_5661_(Component.m_237113_("仅加班时段（夜晚）可用")
						.m_130940_(ChatFormatting.YELLOW), true);
			}
			return false;
		}

		if (!(player.m_9236_() instanceof ServerLevel level)) {
			return false;
		}

		Vec3 eye = player.m_146892_();
		Vec3 look = player.m_20154_().m_82541_();
		// The player's box is extended 8 blocks toward the look vector, then widened by 1.2 on
		// each horizontal side and by 0.8 vertically. The box is only a coarse pre-filter.
		AABB aabb = player.m_20191_()
				.m_82369_(look.m_82490_(RANGE))
				.m_82377_(HALF_WIDTH, 0.8D, HALF_WIDTH);

		Set<UUID> hit = new HashSet<>();
		int livingHits = 0;
		for (LivingEntity living : level.m_6443_(LivingEntity.class, aabb, entity ->
				entity.m_6084_()
						&& !entity.m_213877_()
						&& entity.m_6097_()
						&& !entity.m_20148_().equals(player.m_20148_())
						&& !entity.m_5833_()
						&& entity.m_6087_())) {
			Vec3 to = living.m_146892_().m_82546_(eye);
			double dist = to.m_82553_();
			// The cutoff grows with target width. A 0.6-wide target counts up to 8.6 blocks away.
			// Near-zero distances are skipped so that normalizing the offset never divides by
			// almost nothing.
			if (dist < 0.01D || dist > RANGE + living.m_20205_()) {
				continue;
			}
			// A dot product below 0.35 means the target's eyes lie more than about 69.5° off the
			// look direction.
			if (to.m_82541_().m_82526_(look) < 0.35D) {
				continue;
			}
			// The knockback, the counter and the hit set change only when deal reports success. A
			// target whose damage was rejected can therefore still be caught by the impact pass.
			if (TechniqueDamageSources.deal(living, player,
					SkillUpgradeLogic.scaleRatio(player, "ratio", "ratio_absolution", DAMAGE),
					SkillDamageType.MARTIAL, "ratio_absolution")) {
				livingHits++;
				hit.add(living.m_20148_());
				// Knockback is added to the target's current velocity: 1.35 along the look
				// direction plus 0.45 upward.
				Vec3 kb = look.m_82490_(KNOCKBACK).m_82520_(0.0D, LAUNCH_Y, 0.0D);
				living.m_20256_(living.m_20184_().m_82549_(kb));
				living.f_19864_ = true;
			}
		}

		// Blocks are broken after the main pass and before the tip check, so targets are chosen
		// before any walls are cleared.
		int blocksBroken = smashBlocks(player, level, eye, look);
		Vec3 tip = eye.m_82549_(look.m_82490_(RANGE * 0.85D));
		// A cube 3.2 blocks wide centred on the tip.
		AABB tipBox = new AABB(tip, tip).m_82400_(1.6D);
		int impactHits = 0;
		for (LivingEntity living : level.m_6443_(LivingEntity.class, tipBox, entity ->
				entity.m_6084_()
						&& !entity.m_213877_()
						&& entity.m_6097_()
						&& !entity.m_20148_().equals(player.m_20148_())
						&& !hit.contains(entity.m_20148_()))) {
			if (TechniqueDamageSources.deal(living, player,
					SkillUpgradeLogic.scaleRatio(player, "ratio", "ratio_absolution", IMPACT_DAMAGE),
					SkillDamageType.MARTIAL, "ratio_absolution")) {
				impactHits++;
				living.m_20256_(living.m_20184_().m_82549_(look.m_82490_(0.55D).m_82520_(0.0D, 0.25D, 0.0D)));
				living.f_19864_ = true;
			}
		}

		// The caster's lunge, 0.9 along the look direction plus 0.15 upward, is applied whether or
		// not anything was hit.
		player.m_20256_(player.m_20184_().m_82549_(look.m_82490_(0.9D).m_82520_(0.0D, 0.15D, 0.0D)));
		player.f_19864_ = true;

		PlayerRatioOvertimeData.startEfficiency(player);

		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_11668_, SoundSource.PLAYERS, 0.7F, 0.75F);
		level.m_8767_(ParticleTypes.f_123813_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 3, 0.4D, 0.3D, 0.4D, 0.01D);
		// Each count appears only when it is non-zero. Two hits, no impacts and three blocks give
		// "无可谅解！ 命中2 破块3 · 工作效率".
		player.m_5661_(Component.m_237113_("无可谅解！"
						+ (livingHits > 0 ? " 命中" + livingHits : "")
						+ (impactHits > 0 ? " 撞击" + impactHits : "")
						+ (blocksBroken > 0 ? " 破块" + blocksBroken : "")
						+ " · 工作效率")
				.m_130940_(ChatFormatting.GOLD), true);
		return true;
	}

	/**
	 * Samples the ray at t = 0.5, 1.05, … 7.65, which is 14 points, and stops early after 12
	 * breaks. A block sampled twice is skipped the second time because it is already air.
	 */
	private static int smashBlocks(ServerPlayer player, ServerLevel level, Vec3 eye, Vec3 look) {
		int broken = 0;
		for (double t = 0.5D; t <= RANGE && broken < MAX_BLOCK_BREAKS; t += 0.55D) {
			BlockPos pos = BlockPos.m_274446_(eye.m_82549_(look.m_82490_(t)));
			BlockState state = level.m_8055_(pos);
			// Air, blocks holding fluid, and blocks with a block entity are never broken.
			if (state.m_60795_() || !state.m_60819_().m_76178_() || state.m_155947_()) {
				continue;
			}
			float hardness = state.m_60800_(level, pos);
			if (hardness < 0.0F || hardness > MAX_BLOCK_HARDNESS) {
				continue;
			}
			if (!player.m_142265_(level, pos)) {
				continue;
			}
			// Only a destroy call that reports success counts toward the result and the cap.
			if (level.m_46953_(pos, true, player)) {
				broken++;
			}
		}
		return broken;
	}
}
