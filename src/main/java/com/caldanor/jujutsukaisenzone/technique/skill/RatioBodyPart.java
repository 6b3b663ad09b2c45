/*
 * Maps six body parts to points on a living entity. Each part's height is a fraction of the
 * entity's height, and its sideways and depth offsets are fractions of half its width. The offset
 * is rotated by the entity's yaw and added to its position. random picks a part uniformly, and
 * byName parses a stored constant name with TORSO as the fallback.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** 身体部位（按相对高度与体宽映射到世界坐标）。 */
public enum RatioBodyPart {
	HEAD("头", 0.92D, 0.0D, 0.0D),
	TORSO("躯干", 0.55D, 0.0D, 0.0D),
	LEFT_ARM("左臂", 0.60D, 0.55D, 0.0D),
	RIGHT_ARM("右臂", 0.60D, -0.55D, 0.0D),
	LEFT_LEG("左腿", 0.18D, 0.25D, 0.0D),
	RIGHT_LEG("右腿", 0.18D, -0.25D, 0.0D);

	private final String displayName;
	/** 相对总高的高度比例 */
	private final double heightRatio;
	/** 相对半身宽的横向偏移比例（正为左、负为右） */
	private final double lateralRatio;
	/** 相对半身宽的纵深偏移比例（前后） */
	private final double depthRatio;

	RatioBodyPart(String displayName, double heightRatio, double lateralRatio, double depthRatio) {
		this.displayName = displayName;
		this.heightRatio = heightRatio;
		this.lateralRatio = lateralRatio;
		this.depthRatio = depthRatio;
	}

	public String displayName() {
		return displayName;
	}

	/**
	 * Each of the six parts has probability 1/6.
	 */
	public static RatioBodyPart random(RandomSource random) {
		RatioBodyPart[] values = values();
		return values[random.m_188503_(values.length)];
	}

	/**
	 * Only exact constant names such as "LEFT_ARM" parse. Display names like "左臂", as well as
	 * null, blank or unknown text, all fall back to TORSO.
	 */
	public static RatioBodyPart byName(String name) {
		if (name == null || name.isBlank()) {
			return TORSO;
		}
		try {
			return RatioBodyPart.valueOf(name);
		} catch (IllegalArgumentException ignored) {
			return TORSO;
		}
	}

	/** 根据目标朝向与体型，换算该部位的世界坐标。 */
	public Vec3 worldAnchor(LivingEntity target) {
		double width = target.m_20205_();
		double height = target.m_20206_();
		// Example: a target 0.6 wide and 1.8 tall with the arm part's lateral ratio of 0.55 gives
		// localX = 0.165. At yaw 0 the anchor sits 0.165 along X and 1.08 above the base. Every
		// depth ratio is 0, so localZ is always 0.
		double localX = lateralRatio * width * 0.5D;
		double localZ = depthRatio * width * 0.5D;
		float yawRad = (float) Math.toRadians(target.m_146908_());
		double cos = Math.cos(yawRad);
		double sin = Math.sin(yawRad);
		double worldX = localX * cos - localZ * sin;
		double worldZ = localX * sin + localZ * cos;
		return new Vec3(
				target.m_20185_() + worldX,
				target.m_20186_() + height * heightRatio,
				target.m_20189_() + worldZ
		);
	}
}
