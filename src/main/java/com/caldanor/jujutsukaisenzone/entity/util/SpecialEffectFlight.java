/*
 * Moves special-effect entities each tick in one of two ways: in a straight line with an optional
 * distance limit (LinearMotion through tickLinear), or by a fixed per-tick vector (VelocityMotion
 * through tickVelocity). Both tick methods return ABORT_CHUNK_UNLOADED without moving when the
 * level check on the entity's position fails, and both call applyFlightPose before moving. The
 * motion objects carry state between ticks and can be written to and read back from a CompoundTag.
 */
package com.caldanor.jujutsukaisenzone.entity.util;

import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class SpecialEffectFlight {

	/**
	 * CONTINUING means the full per-tick distance was covered. STOPPED means a step callback
	 * returned true.
	 */
	public enum Result {
		CONTINUING,
		ARRIVED,
		ABORT_CHUNK_UNLOADED,
		STOPPED
	}

	@FunctionalInterface
	public interface StepCallback {
		/**
		 * Returning true ends tickLinear with STOPPED, except on the final segment up to maxRange,
		 * where the result is ignored.
		 */
		boolean onStep(SpecialEffectEntity entity, Vec3 from, Vec3 to);
	}

	public static final class LinearMotion {

		private Vec3 direction;

		private double speedPerTick;

		private double traveled;

		private double maxRange;

		public LinearMotion(Vec3 direction, double speedPerTick, double maxRange) {
			this.direction = normalizeDirection(direction);
			this.speedPerTick = Math.max(0.0D, speedPerTick);
			this.traveled = 0.0D;
			// A range of zero, below zero or NaN means no limit. It is stored as positive
			// infinity, so hasMaxRange reports false.
			this.maxRange = maxRange > 0.0D ? maxRange : Double.POSITIVE_INFINITY;
		}

		public static LinearMotion unlimited(Vec3 direction, double speedPerTick) {
			return new LinearMotion(direction, speedPerTick, Double.POSITIVE_INFINITY);
		}

		public Vec3 direction() { return direction; }

		public void setDirection(Vec3 direction) { this.direction = normalizeDirection(direction); }

		public double speedPerTick() { return speedPerTick; }

		public void setSpeedPerTick(double speedPerTick) { this.speedPerTick = Math.max(0.0D, speedPerTick); }

		public double traveled() { return traveled; }

		public void setTraveled(double traveled) { this.traveled = Math.max(0.0D, traveled); }

		public double maxRange() { return maxRange; }

		public void setMaxRange(double maxRange) { this.maxRange = maxRange > 0.0D ? maxRange : Double.POSITIVE_INFINITY; }

		public boolean hasMaxRange() { return Double.isFinite(this.maxRange); }

		public void writeToNbt(CompoundTag tag) {
			tag.m_128347_("DirX", direction.f_82479_);
			tag.m_128347_("DirY", direction.f_82480_);
			tag.m_128347_("DirZ", direction.f_82481_);
			tag.m_128347_("Speed", this.speedPerTick);
			tag.m_128347_("Traveled", this.traveled);
			tag.m_128347_("MaxRange", this.maxRange);
		}

		public static LinearMotion readFromNbt(CompoundTag tag) {
			final Vec3 dir = new Vec3(tag.m_128459_("DirX"), tag.m_128459_("DirY"), tag.m_128459_("DirZ"));
			final double speed = tag.m_128459_("Speed");
			// If the m_128441_ check fails for MaxRange, the range is unlimited; a stored value of
			// zero or less also becomes unlimited through the constructor.
			final double maxRange = tag.m_128441_("MaxRange") ? tag.m_128459_("MaxRange") : Double.POSITIVE_INFINITY;
			LinearMotion motion = new LinearMotion(dir, speed, maxRange);
			// Traveled is assigned directly, so a stored value is not clamped the way setTraveled
			// would clamp it.
			motion.traveled = tag.m_128459_("Traveled");
			return motion;
		}

	}

	public static final class VelocityMotion {

		private Vec3 velocity;

		public VelocityMotion(Vec3 velocity) {
			this.velocity = velocity;
		}

		public Vec3 velocity() { return velocity; }

		public void setVelocity(Vec3 velocity) { this.velocity = velocity; }

		public void writeToNbt(CompoundTag tag) {
			tag.m_128347_("VelX", velocity.f_82479_);
			tag.m_128347_("VelY", velocity.f_82480_);
			tag.m_128347_("VelZ", velocity.f_82481_);
		}

		public static VelocityMotion readFromNbt(CompoundTag tag) {
			return new VelocityMotion(new Vec3(
					tag.m_128459_("VelX"),
					tag.m_128459_("VelY"),
					tag.m_128459_("VelZ")
			));
		}

	}

	private SpecialEffectFlight() {
	}

	public static void applyFlightPose(SpecialEffectEntity entity) {
		entity.m_20242_(true);
	}

	public static Result tickLinear(SpecialEffectEntity entity, LinearMotion motion, @Nullable StepCallback callback) {
		if (!entity.m_9236_().m_46805_(entity.m_20183_())) {
			return Result.ABORT_CHUNK_UNLOADED;
		}

		applyFlightPose(entity);
		entity.m_20256_(Vec3.f_82478_);

		// Advance in steps of at most one block so the callback sees every segment
		double remainingDist = motion.speedPerTick();
		while (remainingDist > 0.0D) {
			// Example with no range: speed 2.5 gives segments of 1, 1 and 0.5, each followed by
			// the callback. Speed 0 skips the loop and returns CONTINUING.
			final double step = Math.min(remainingDist, 1.0D);
			final double nextTraveled = motion.traveled() + step;

			// Example: with traveled 9.2 and maxRange 10, the next segment would reach 10.2, so
			// the entity moves only 0.8, traveled becomes 10 and ARRIVED is returned. If traveled
			// is already 10, nothing moves.
			if (motion.hasMaxRange() && nextTraveled >= motion.maxRange()) {
				final double finalDist = motion.maxRange() - motion.traveled();
				if (finalDist > 0.0D) {
					final Vec3 from = entity.m_20182_();
					final Vec3 to = from.m_82549_(motion.direction().m_82490_(finalDist));
					moveTo(entity, to);
					motion.setTraveled(motion.maxRange());

					invokeStepCallback(callback, entity, from, to);
				}

				return Result.ARRIVED;
			}

			final Vec3 from = entity.m_20182_();
			final Vec3 to = from.m_82549_(motion.direction().m_82490_(step));
			moveTo(entity, to);
			motion.setTraveled(nextTraveled);
			remainingDist -= step;

			// The move and the new distance are committed before the callback runs, so a STOPPED
			// result still leaves the entity at the end of the segment.
			if (invokeStepCallback(callback, entity, from, to)) {
				return Result.STOPPED;
			}
		}

		return Result.CONTINUING;
	}

	public static Result tickVelocity(SpecialEffectEntity entity, VelocityMotion motion) {
		if (!entity.m_9236_().m_46805_(entity.m_20183_())) {
			return Result.ABORT_CHUNK_UNLOADED;
		}

		tickVelocityUnbounded(entity, motion.velocity());
		return Result.CONTINUING;
	}

	public static void tickVelocityUnbounded(SpecialEffectEntity entity, Vec3 velocity) {
		applyFlightPose(entity);
		entity.m_20256_(velocity);
		// Adds the whole velocity to the current position once per call, with no range, no step
		// splitting and no callback.
		entity.m_146884_(entity.m_20182_().m_82549_(velocity));
	}

	private static void moveTo(SpecialEffectEntity entity, Vec3 pos) {
		entity.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
	}

	private static boolean invokeStepCallback(@Nullable StepCallback callback, SpecialEffectEntity entity, Vec3 from, Vec3 to) {
		return callback != null && callback.onStep(entity, from, to);
	}

	private static Vec3 normalizeDirection(Vec3 direction) {
		// A vector whose m_82556_ is below 1e-8 falls back to (0, 0, 1), so a zero direction still
		// gives the entity a heading.
		if (direction.m_82556_() < 1e-8D) {
			return new Vec3(0.0D, 0.0D, 1.0D);
		}

		return direction.m_82541_();
	}

}
