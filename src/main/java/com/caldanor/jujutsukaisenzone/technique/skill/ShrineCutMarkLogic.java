/*
 * Turns a Kai or Hachi hit into cut marks on one severable body part, either the part nearest the
 * hit point or a random one. The actual marking is handed to DismembermentSystem.applyCutMarks
 * with a base value for each technique. The torso is never chosen because SEVERABLE lists only the
 * head and the four limbs.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.dismemberment.DismembermentSystem;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 开/八岐·斩击伤痕规则：按命中点就近（或随机）的可断肢部位点伤痕。
 */
public final class ShrineCutMarkLogic {

    /** 开：基础伤痕值。 */
    public static final float KAI_BASE = 5.0F;
    /** 八岐（普通）：基础伤痕值。 */
    public static final float HACHI_BASE = 3.0F;
    /** 八岐·领域斩击：与普通八岐相同。 */
    public static final float DOMAIN_SLASH_BASE = 3.0F;
    /** 八岐·领域全面斩击：同开。 */
    public static final float DOMAIN_POWER_SLASH_BASE = KAI_BASE;

    /** 可断肢部位（不含躯干）。 */
    private static final RatioBodyPart[] SEVERABLE = {
            RatioBodyPart.HEAD, RatioBodyPart.LEFT_ARM, RatioBodyPart.RIGHT_ARM,
            RatioBodyPart.LEFT_LEG, RatioBodyPart.RIGHT_LEG};

    private ShrineCutMarkLogic() {
    }

    /** 命中点最近的可断肢部位（以各部位锚点距离判定）。 */
    public static RatioBodyPart locatePartFromHit(LivingEntity target, Vec3 hitCenter) {
        // HEAD is the starting value, but any part whose measure is below Double.MAX_VALUE
        // replaces it. A later part wins only with a strictly smaller value, so ties keep the
        // earlier part in SEVERABLE order.
        RatioBodyPart best = RatioBodyPart.HEAD;
        double bestDist = Double.MAX_VALUE;
        for (RatioBodyPart part : SEVERABLE) {
            double d = part.worldAnchor(target).m_82557_(hitCenter);
            if (d < bestDist) {
                bestDist = d;
                best = part;
            }
        }
        return best;
    }

    /** 随机可断肢部位。 */
    public static RatioBodyPart randomSeverablePart(RandomSource random) {
        // The bound is the array length, so the drawn index always falls among the five listed
        // parts.
        return SEVERABLE[random.m_188503_(SEVERABLE.length)];
    }

    /** 开命中结算：按命中点就近的部位点伤痕。 */
    public static int applyFromKaiHit(@Nullable LivingEntity attacker, LivingEntity victim,
            Vec3 hitCenter, float damageDealt) {
        // A null victim or hit point returns 0 without marking anything; attacker may be null and
        // is passed through unchanged.
        if (victim == null || hitCenter == null) {
            return 0;
        }
        RatioBodyPart part = locatePartFromHit(victim, hitCenter);
        return DismembermentSystem.applyCutMarks(attacker, victim, part, KAI_BASE, damageDealt);
    }

    /** 随机可断肢部位点伤痕（base 传入）。 */
    public static int applyRandomLimb(@Nullable LivingEntity attacker, LivingEntity victim,
            float base, float damageDealt) {
        // Unlike the Kai path, a victim that fails the liveness check is also skipped and returns
        // 0.
        if (victim == null || !victim.m_6084_()) {
            return 0;
        }
        RatioBodyPart part = randomSeverablePart(victim.m_217043_());
        return DismembermentSystem.applyCutMarks(attacker, victim, part, base, damageDealt);
    }
}
