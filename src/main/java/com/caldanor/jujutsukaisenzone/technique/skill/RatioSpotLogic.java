/*
 * Marks one random RatioBodyPart on a target as a weak spot, stored in its persistent data as
 * caster UUID, part name and expiry tick under a single key, so a target holds at most one spot.
 * resolveCrosshairTarget finds the aimed entity, and tryApplySpot writes the mark if the caster is
 * within APPLY_RANGE. tryBreakSpot requires the mark to be this attacker's and unexpired, and the
 * attacker's view ray to pass within HIT_RADIUS of the part's anchor. It then clears the mark,
 * raises the attacker's break count and, for non-torso parts, applies cut marks and severing.
 * tickSpotParticles expires the mark and draws its particles when called.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.player.PlayerRatioBreakData;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeLogic;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Ratio：七三弱点标记。
 * <p>在目标身上随机标记一处部位（{@link RatioBodyPart}），8 格内可施加。
 * 瞄准弱点部位的攻击会消耗标记、累计击破计数，并对非躯干部位累积切痕。
 * 标记到期或被击破后消失。
 */
public final class RatioSpotLogic {

    /** 弱点标记有效距离。 */
    public static final double APPLY_RANGE = 8.0;

    /** 弱点标记基础持续时间（tick）。 */
    public static final int SPOT_DURATION_TICKS = 160;

    /** 命中判定宽容半径：视线到弱点部位的最近距离不大于此值视为命中弱点。 */
    public static final double HIT_RADIUS = 0.55;

    /** 强制暴击基础倍率。 */
    public static final float FORCED_CRIT_MULT = 1.5f;

    /** 根数据键。 */
    private static final String TAG_ROOT = "jujutsukaisenzone_ratio_spot";
    /**
     * Keys inside the TAG_ROOT compound.
     */
    private static final String TAG_CASTER = "caster";
    private static final String TAG_PART = "part";
    private static final String TAG_EXPIRE = "expire";

    /** 击破弱点时累积切痕的基础值。 */
    public static final float BREAK_CUT_MARK_BASE = 12.0f;

    private RatioSpotLogic() {
    }

    // ==================== 起手 ====================

    /**
     * 沿玩家视线查找准星所指的存活生物。
     */
    public static LivingEntity resolveCrosshairTarget(ServerPlayer player, double maxDistance) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(maxDistance));
        // The search box is the player's box swept maxDistance along the look and grown by 1 on
        // every side. The squared maxDistance is passed as the limit.
        AABB searchBox = player.m_20191_().m_82369_(look.m_82490_(maxDistance)).m_82400_(1.0);
        EntityHitResult hit = ProjectileUtil.m_37287_(player, eye, end, searchBox,
                entity -> entity instanceof LivingEntity candidate
                        && candidate.m_6084_()
                        && !candidate.m_213877_()
                        && !candidate.m_20148_().equals(player.m_20148_())
                        && candidate.m_6097_()
                        && !candidate.m_5833_()
                        && entity.m_6087_(),
                maxDistance * maxDistance);
        if (hit != null && hit.m_82443_() instanceof LivingEntity living) {
            return living;
        }
        return null;
    }

    /**
     * 在目标身上随机标记一处弱点部位。
     */
    public static boolean tryApplySpot(ServerPlayer caster, LivingEntity target) {
        if (target == null || !target.m_6084_() || target.m_213877_()) {
            return false;
        }
        // Distances are compared squared: 8 blocks becomes 64.
        if (caster.m_20280_(target) > APPLY_RANGE * APPLY_RANGE) {
            caster.m_5661_(
                    Component.m_237113_("目标太远").m_130940_(ChatFormatting.YELLOW), true);
            return false;
        }

        // Replaces any existing spot on the target, including another caster's.
        RatioBodyPart part = RatioBodyPart.random(caster.m_217043_());
        // Expiry is 160 ticks plus 20 per ratio_mark step; for example, 2 steps give 200.
        long expire = caster.m_9236_().m_46467_() + spotDurationTicks(caster);

        CompoundTag spot = new CompoundTag();
        spot.m_128362_(TAG_CASTER, caster.m_20148_());
        spot.m_128359_(TAG_PART, part.name());
        spot.m_128356_(TAG_EXPIRE, expire);
        target.getPersistentData().m_128365_(TAG_ROOT, spot);

        caster.m_5661_(
                Component.m_237113_("七三弱点：" + part.displayName())
                        .m_130940_(ChatFormatting.GOLD), true);
        spawnSpotBurst((ServerLevel) target.m_9236_(), part.worldAnchor(target));
        return true;
    }

    // ==================== 查询 ====================

    public static boolean hasActiveSpot(LivingEntity target, UUID casterUuid, long now) {
        // Another caster's spot returns false but is left in place. An expired spot is removed
        // here as a side effect; the expiry tick itself still counts as active.
        CompoundTag spot = getSpotTag(target);
        if (spot == null) {
            return false;
        }
        if (!casterUuid.equals(spot.m_128342_(TAG_CASTER))) {
            return false;
        }
        if (now > spot.m_128454_(TAG_EXPIRE)) {
            clearSpot(target);
            return false;
        }
        return true;
    }

    public static RatioBodyPart getPart(LivingEntity target) {
        CompoundTag spot = getSpotTag(target);
        if (spot == null) {
            return null;
        }
        // Returns null when the target has no spot tag.
        return RatioBodyPart.byName(spot.m_128461_(TAG_PART));
    }

    public static void clearSpot(LivingEntity target) {
        target.getPersistentData().m_128473_(TAG_ROOT);
    }

    /**
     * 判断攻击是否（几乎）命中了弱点部位——基于玩家视线方向。
     * <p>取玩家视线到弱点部位的最近点距离，不大于 {@link #HIT_RADIUS} 视为命中。
     */
    public static boolean isAimingAtSpot(Player attacker, LivingEntity target) {
        // Uses the attacker's current view, not where the blow landed, and checks neither owner
        // nor expiry. along is the distance along the unit look to the point nearest the anchor.
        // For example, an anchor 3 blocks ahead and 0.4 off-axis gives 0.16 ≤ 0.3025, which is a
        // hit.
        RatioBodyPart part = getPart(target);
        if (part == null) {
            return false;
        }
        Vec3 spot = part.worldAnchor(target);
        Vec3 eye = attacker.m_146892_();
        Vec3 look = attacker.m_20154_().m_82541_();
        Vec3 toSpot = spot.m_82546_(eye);
        double along = toSpot.m_82526_(look);
        if (along < 0.0) {
            return false; // 弱点在身后
        }
        // 只看前方 10 格内
        if (along > 10.0) {
            return false;
        }
        Vec3 closest = eye.m_82549_(look.m_82490_(along));
        return closest.m_82557_(spot) <= HIT_RADIUS * HIT_RADIUS;
    }

    /**
     * 攻击命中弱点：消耗标记、累计击破计数、累积切痕并触发特效。
     *
     * @return 是否成功攻破
     */
    public static boolean tryBreakSpot(ServerPlayer attacker, LivingEntity target, float hitDamage) {
        // Ownership and expiry are checked before aim, and the first check may clear an expired
        // mark. The part is read before clearSpot because clearing removes it.
        long now = attacker.m_9236_().m_46467_();
        if (!hasActiveSpot(target, attacker.m_20148_(), now)) {
            return false;
        }
        if (!isAimingAtSpot(attacker, target)) {
            return false;
        }
        RatioBodyPart part = getPart(target);
        clearSpot(target);

        // 累计弱点击破计数
        int breaks = PlayerRatioBreakData.add(attacker, 1);

        // 非躯干部位：累积切痕，并尝试断肢
        String severNote = "";
        // Torso breaks only raise the count. Other parts get cut marks from BREAK_CUT_MARK_BASE
        // and hitDamage, then a sever attempt. The note reports a sever, the marks added against
        // the cap, or that none were added.
        if (part != null && part != RatioBodyPart.TORSO) {
            int added = com.caldanor.jujutsukaisenzone.dismemberment.DismembermentSystem.applyCutMarks(
                    attacker, target, part, BREAK_CUT_MARK_BASE, hitDamage);
            boolean severed = com.caldanor.jujutsukaisenzone.dismemberment.DismembermentSystem
                    .trySever(attacker, target, part);
            int marks = com.caldanor.jujutsukaisenzone.dismemberment.DismembermentSystem
                    .getCutMarks(target, part);
            int cap = com.caldanor.jujutsukaisenzone.dismemberment.DismembermentSystem.cutMarkCap(target);
            if (severed) {
                severNote = " · 断肢！";
            } else if (added > 0) {
                severNote = " · 切痕 +" + added + "（" + marks + "/" + cap + "）";
            } else {
                severNote = " · 切痕被防住";
            }
        }

        attacker.m_5661_(
                Component.m_237113_("弱点击破！" + (part != null ? part.displayName() : "")
                        + "  计数 " + breaks + "/8" + severNote)
                        .m_130940_(ChatFormatting.RED), true);
        if (target.m_9236_() instanceof ServerLevel sl && part != null) {
            spawnSpotBurst(sl, part.worldAnchor(target));
        }
        return true;
    }

    /** 旧版兼容。 */
    @Deprecated
    public static boolean tryBreakSpot(ServerPlayer attacker, LivingEntity target) {
        // Delegates with hitDamage 0.
        return tryBreakSpot(attacker, target, 0.0f);
    }

    public static int spotDurationTicks(ServerPlayer caster) {
        return RatioSpotLogic.SPOT_DURATION_TICKS + 20 * SkillUpgradeLogic.upgradeSteps(caster, "ratio", "ratio_mark");
    }

    /**
     * Multiplier is 1.5 plus 0.05 per ratio_mark step; for example, 4 steps give 1.7.
     */
    public static float forcedCritMult(ServerPlayer caster) {
        return FORCED_CRIT_MULT + 0.05f * SkillUpgradeLogic.upgradeSteps(caster, "ratio", "ratio_mark");
    }

    /** 旧版兼容（已废弃）。 */
    @Deprecated
    public static float resolveSpotBreak(ServerPlayer attacker, LivingEntity target, float currentDamage) {
        // Returns forcedCritMult after a successful break and 1.0 otherwise; currentDamage is not
        // used.
        return tryBreakSpot(attacker, target) ? forcedCritMult(attacker) : 1.0f;
    }

    /** 每 4 tick 在弱点位置刷新粒子；标记过期则清除。 */
    public static void tickSpotParticles(LivingEntity target) {
        // Expiry is checked every call, but particles appear only when the game time is a multiple
        // of 4.
        CompoundTag spot = getSpotTag(target);
        if (spot == null) {
            return;
        }
        long now = target.m_9236_().m_46467_();
        if (now > spot.m_128454_(TAG_EXPIRE)) {
            clearSpot(target);
            return;
        }
        if ((now % 4L) != 0L) {
            return;
        }
        if (target.m_9236_() instanceof ServerLevel sl) {
            RatioBodyPart part = RatioBodyPart.byName(spot.m_128461_(TAG_PART));
            Vec3 pos = part.worldAnchor(target);
            sl.m_8767_(ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
            sl.m_8767_(ParticleTypes.f_175830_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, 0.05, 0.05, 0.05, 0.0);
        }
    }

    // ==================== 内部 ====================

    private static CompoundTag getSpotTag(LivingEntity target) {
        // Null instead of an empty compound when the root key is absent; callers treat that as "no
        // spot".
        CompoundTag data = target.getPersistentData();
        if (!data.m_128441_(TAG_ROOT)) {
            return null;
        }
        return data.m_128469_(TAG_ROOT);
    }

    /**
     * Draws one particle of the first type and a spread of 12 of the second at the anchor; used on
     * apply and on break.
     */
    private static void spawnSpotBurst(ServerLevel level, Vec3 pos) {
        level.m_8767_(ParticleTypes.f_123747_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 12, 0.15, 0.15, 0.15, 0.02);
    }
}
