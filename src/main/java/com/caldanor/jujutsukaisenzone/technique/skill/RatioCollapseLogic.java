/*
 * Flings nearby blocks as falling-block entities that hurt what they land on. Up to 8 break stacks
 * are taken first, and each adds one block to a base of 3. Blocks in a sphere around a point 1.5
 * blocks ahead of the eyes are collected and shuffled, then launched outward until the budget runs
 * out. If nothing can be launched, every consumed stack is returned. Otherwise, stacks beyond what
 * the launches used are refunded, and only the remainder is shown as spent.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.player.PlayerRatioBreakData;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeLogic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * 瓦落瓦落：
 * <ul>
 *   <li>按「击破」层数追加飞掷方块（每层 +1，上限见 {@link #MAX_BREAKS_CONSUMED}）。</li>
 *   <li>从视线前方周围挑选可破坏的方块掀起。</li>
 *   <li>飞块砸中实体时造成伤害。</li>
 * </ul>
 */
public final class RatioCollapseLogic {

	/**
	 * These launches cost no stacks: the refund treats the first 3 launched blocks as free.
	 */
	public static final int BASE_DEBRIS = 3;
	public static final int MAX_BREAKS_CONSUMED = 8;
	/**
	 * A radius of 4 scans offsets −4..4 on each axis, 729 positions, and keeps those within the
	 * sphere.
	 */
	public static final double BREAK_RADIUS = 4.0D;
	public static final float HURT_DAMAGE = 0.25F;
	public static final int HURT_MAX = 16;
	public static final double LAUNCH_SPEED = 0.55D;
	public static final double LAUNCH_UP = 0.42D;

	private RatioCollapseLogic() {
	}

	public static boolean tryCast(ServerPlayer player) {
		if (!(player.m_9236_() instanceof ServerLevel level)) {
			return false;
		}

		// Stacks are taken before the scan, which is why every failure path below has to add them
		// back.
		int consumed = PlayerRatioBreakData.consume(player, MAX_BREAKS_CONSUMED);
		int debrisCount = BASE_DEBRIS + consumed;

		BlockPos origin = BlockPos.m_274446_(player.m_146892_().m_82549_(player.m_20154_().m_82490_(1.5D)));
		List<BlockPos> candidates = collectLaunchable(level, player, origin, BREAK_RADIUS);
		if (candidates.isEmpty()) {
			if (consumed > 0) {
				PlayerRatioBreakData.add(player, consumed);
			}
			player.m_5661_(Component.m_237113_("附近没有可切削的方块")
					.m_130940_(ChatFormatting.YELLOW), true);
			return false;
		}

		// Shuffling makes the chosen subset random whenever there are more candidates than the
		// budget.
		Collections.shuffle(candidates);
		int launched = 0;
		Vec3 center = Vec3.m_82512_(origin);
		for (BlockPos pos : candidates) {
			if (launched >= debrisCount) {
				break;
			}
			// The block state is read and checked again at launch time instead of reusing the scan
			// result.
			BlockState state = level.m_8055_(pos);
			if (!isLaunchable(level, player, pos, state)) {
				continue;
			}
			// The falling entity may be null. That block is then skipped without using up budget.
			FallingBlockEntity flying = FallingBlockEntity.m_201971_(level, pos, state);
			if (flying == null) {
				continue;
			}
			flying.f_31943_ = false;
			// Marks the entity as debris and stores the caster's UUID in its persistent data under
			// these keys.
			flying.getPersistentData().m_128379_("jujutsukaisenzone_ratio_debris", true);
			flying.getPersistentData().m_128362_("jujutsukaisenzone_ratio_debris_caster", player.m_20148_());
			float hurt = SkillUpgradeLogic.scaleRatio(player, "ratio", "ratio_collapse", HURT_DAMAGE);
			// Hurt damage is scaled per distance fallen and capped at 16.
			flying.m_149656_(hurt, HURT_MAX);
			flying.m_20256_(randomLaunch(level, center, Vec3.m_82512_(pos)));
			launched++;
		}

		if (launched <= 0) {
			if (consumed > 0) {
				PlayerRatioBreakData.add(player, consumed);
			}
			player.m_5661_(Component.m_237113_("瓦落瓦落未能掀起方块")
					.m_130940_(ChatFormatting.YELLOW), true);
			return false;
		}

		// Example: 5 consumed, 8 debris, 4 launched gives 8 − max(4, 3) = 4 refunded, and 1 shown as
		// spent.
		int unusedBreakBudget = Math.max(0, debrisCount - Math.max(launched, BASE_DEBRIS));
		if (unusedBreakBudget > 0 && consumed > 0) {
			int refund = Math.min(unusedBreakBudget, consumed);
			PlayerRatioBreakData.add(player, refund);
			consumed -= refund;
		}

		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_11913_, SoundSource.PLAYERS, 0.55F, 1.25F);
		level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_, center.f_82481_, 24, 1.2D, 0.8D, 1.2D, 0.05D);

		player.m_5661_(Component.m_237113_("瓦落瓦落 ×" + launched
				+ (consumed > 0 ? "（击破 -" + consumed + "）" : ""))
				.m_130940_(ChatFormatting.GOLD), true);
		return true;
	}

	/**
	 * Scans every block in the sphere of the given radius around origin and returns the launchable
	 * ones in scan order. The radius is rounded up for the loop bounds.
	 */
	private static List<BlockPos> collectLaunchable(ServerLevel level, ServerPlayer player, BlockPos origin, double radius) {
		List<BlockPos> list = new ArrayList<>();
		int r = Mth.m_14165_(radius);
		double radiusSqr = radius * radius;
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		for (int dx = -r; dx <= r; dx++) {
			for (int dy = -r; dy <= r; dy++) {
				for (int dz = -r; dz <= r; dz++) {
					if (dx * dx + dy * dy + dz * dz > radiusSqr) {
						continue;
					}
					cursor.m_122178_(origin.m_123341_() + dx, origin.m_123342_() + dy, origin.m_123343_() + dz);
					BlockState state = level.m_8055_(cursor);
					if (isLaunchable(level, player, cursor, state)) {
						// The cursor is reused for every position, so an immutable copy is stored.
						// Otherwise every entry would be the same moving position.
						list.add(cursor.m_7949_());
					}
				}
			}
		}
		return list;
	}

	private static boolean isLaunchable(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
		if (state.m_60795_() || !state.m_60819_().m_76178_() || state.m_155947_()) {
			return false;
		}
		float hardness = state.m_60800_(level, pos);
		// The hardness cap here is 50, much higher than the 5 used by the dash strike. Negative
		// hardness is rejected as unbreakable.
		if (hardness < 0.0F || hardness > 50.0F) {
			return false;
		}
		return player.m_142265_(level, pos);
	}

	/**
	 * Points the launch horizontally away from the origin centre. A block within 0.2 of it
	 * horizontally gets a random direction instead, which avoids dividing by a near-zero length.
	 */
	private static Vec3 randomLaunch(ServerLevel level, Vec3 center, Vec3 blockCenter) {
		Vec3 offset = blockCenter.m_82546_(center);
		double horiz = offset.m_165924_();
		Vec3 dir;
		if (horiz < 0.2D) {
			double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
			dir = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
		} else {
			dir = new Vec3(offset.f_82479_ / horiz, 0.0D, offset.f_82481_ / horiz);
		}
		double spread = 0.22D;
		// The speed ranges from 0.4125 to 0.6875. Each horizontal axis also gets ±0.22 of jitter,
		// and the upward speed ranges from 0.47 to 0.67.
		double speed = LAUNCH_SPEED * (0.75D + level.f_46441_.m_188500_() * 0.5D);
		return new Vec3(
				dir.f_82479_ * speed + Mth.m_216263_(level.f_46441_, -spread, spread),
				LAUNCH_UP + Mth.m_216263_(level.f_46441_, 0.05D, 0.25D),
				dir.f_82481_ * speed + Mth.m_216263_(level.f_46441_, -spread, spread)
		);
	}
}
