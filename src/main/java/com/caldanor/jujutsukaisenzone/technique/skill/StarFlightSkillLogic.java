/*
 * Runs a flight over several ticks in which a player dashes through a chain of star marks and
 * finally rams a fully stacked marked target. pickTarget chooses the destination, and cast builds
 * the list of legs (optional stopover stars from planChain, then the target) and registers a
 * Flight in the shared FLIGHTS map. tick, called once per tick, moves the player one step along
 * the current leg. Entities on the path take damage and knockback once per flight, and each
 * stopover reached raises the final ram multiplier. A flight ends in arrive or abort, which both
 * remove the map entry, so isFlying and pickTarget see only live flights.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.player.PlayerStarMarkData;
import com.caldanor.jujutsukaisenzone.player.StarMark;
import com.caldanor.jujutsukaisenzone.player.StarMarkType;
import com.caldanor.jujutsukaisenzone.technique.SkillDamageResolver;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 画星：飞行，穿越——沿星标记逐段飞行，路过的实体受路径伤害与击退，
 * 终点冲撞目标并引爆其身上的标记。
 */
public final class StarFlightSkillLogic {

    /** 瞄准选取范围。 */
    public static final double CAST_RANGE = 20.0;
    /** 终点冲撞基础倍率。 */
    public static final float RAM_DAMAGE = 0.6F;
    /** 每经停一颗星的加成。 */
    public static final double PASS_BONUS_PER_STAR = 0.4;
    /** 经停加成上限。 */
    public static final double PASS_BONUS_CAP = 2.0;
    /** 路径击退强度。 */
    private static final double PATH_KNOCK = 0.8;
    /** 飞行路径伤害倍率。 */
    public static final float PATH_DAMAGE = 0.30f;
    /** 路径碰撞半径。 */
    private static final double PATH_RADIUS = 1.5;
    /** 到点判定距离。 */
    private static final double ARRIVE_DISTANCE = 1.6;
    /** 单段飞行步数下限/上限（tick）。 */
    private static final int MIN_FLIGHT_TICKS = 4;
    private static final int MAX_FLIGHT_TICKS = 16;
    /** 距离换算单段步数时的除数。 */
    private static final double TICKS_PER_BLOCK = 1.25;
    /** 单段飞行超时（tick），超时即中断。 */
    private static final int FLIGHT_TIMEOUT_TICKS = 32;
    /** 飞行尾迹粒子大小。 */
    private static final float TRAIL_SCALE = 0.4f;

    /**
     * @param mark        目标标记。
     * @param entity      目标实体。
     */
    public record Target(StarMark mark, LivingEntity entity) {
    }

    /** 飞行计划的一段：星 + 该星所在实体（{@code null} = 方块星）。 */
    private record Leg(StarMark mark, @Nullable Entity entity) {
    }

    /**
     * Mutable progress of one player's flight. The legs list is fixed at cast, and the counters
     * below are advanced only by tick, beginLeg, advance and resolveLeg.
     */
    private static final class Flight {
        private final List<Leg> legs;
        /** 最后一段的目标实体，路径碰撞时排除。 */
        private final int finalEntityId;
        /** 路径伤害每实体每次飞行只结算一次。 */
        private final Set<Integer> rammed = new HashSet<>();
        /**
         * Position in legs of the leg being flown; it is only incremented from non-final legs, so
         * it never runs past the last entry.
         */
        private int index;
        /**
         * Number of stopovers actually reached; skipped stars do not count, and this feeds
         * damageScale at arrival.
         */
        private int passes;
        /**
         * Steps left in the current leg, set by beginLeg from flightTicks and decremented once per
         * moving tick.
         */
        private int remaining;
        /**
         * Blocks moved per tick on this leg, computed as the leg distance divided by its tick
         * count.
         */
        private double step;
        /**
         * Game time after which tick aborts the flight; it is reset to now + 32 at the start of
         * every leg, so it limits each leg rather than the whole flight.
         */
        private long deadline;

        private Flight(List<Leg> legs, int finalEntityId, long now) {
            this.legs = legs;
            this.finalEntityId = finalEntityId;
            this.deadline = now + FLIGHT_TIMEOUT_TICKS;
        }
    }

    /**
     * Shared state across all players, keyed by player UUID. An entry exists from cast until
     * arrive or abort, and pickTarget refuses to start a second flight while one is present.
     */
    private static final Map<UUID, Flight> FLIGHTS = new HashMap<>();

    private StarFlightSkillLogic() {
    }

    /** target 的星未在 caster 的初始解锁掩码中即为跨序（克制）。 */
    public static boolean isCounter(@Nullable StarMarkType caster, @Nullable StarMarkType target) {
        // Both types must be non-null; the result is true only when target's type is absent from
        // caster's initial unlock mask.
        return caster != null && target != null
                && !target.isUnlockedIn(caster.initialUnlockMask());
    }

    /** 是否处于飞行中。 */
    public static boolean isFlying(ServerPlayer player) {
        return FLIGHTS.containsKey(player.m_20148_());
    }

    /** 选取飞行目标：范围内星位叠满的活体标记，准星所指优先，其次取最近；
     *  未选中时提示原因。 */
    @Nullable
    public static Target pickTarget(ServerPlayer player) {
        if (FLIGHTS.containsKey(player.m_20148_())) {
            notifyPlayer(player, "★飞行，穿越 · 你正在穿越途中");
            return null;
        }
        // 须先在自己身上有标记。
        if (PlayerStarMarkData.findTarget(player, StarMarkSkillLogic.markOfEntity(player, player)) == null) {
            notifyPlayer(player, "★飞行，穿越 · 需要先有一颗属于自己的标记（Shift + 技能键打在自己身上）");
            return null;
        }
        List<StarMarkSkillLogic.ResolvedMark> resolved = StarMarkSkillLogic.resolveAll(player);
        // sticky is only used as a tiebreak bias; the candidate itself must still pass the stack
        // and range checks below.
        StarMark sticky = StarMarkSkillLogic.pickMarkedTarget(player);
        long gameTime = player.m_9236_().m_46467_();
        Vec3 eye = player.m_20182_();
        int charged = 0;
        // 只选叠满的标记：准星所指优先，同类取最近。
        Target picked = null;
        double pickedDist = Double.MAX_VALUE;
        boolean pickedSticky = false;
        for (StarMarkSkillLogic.ResolvedMark r : resolved) {
            Entity entity = r.entity();
            if (!(entity instanceof LivingEntity le) || entity == player || !le.m_6084_()) {
                continue;
            }
            StarMark mark = r.mark();
            // Stacks are measured after decay at the current game time, so a mark that was full
            // earlier can drop out.
            if (StarMarkRules.decayedStacks(mark, gameTime) < 5) {
                continue; // 未叠满 5 层不可飞向
            }
            // charged is counted before the range check, which lets the failure message tell "none
            // fully stacked" apart from "all beyond 20 blocks".
            charged++;
            double dist = eye.m_82554_(r.position());
            if (dist > CAST_RANGE) {
                continue;
            }
            boolean isSticky = sticky != null && sticky.sameTargetAs(mark);
            // A sticky candidate always beats a non-sticky one, and within the same class the
            // closer one wins. Example: a non-sticky mark at 5 blocks is replaced by a sticky one
            // at 18, and a later non-sticky one at 3 cannot displace it.
            boolean better = picked == null
                    || (!pickedSticky && isSticky)
                    || (pickedSticky == isSticky && dist < pickedDist);
            if (better) {
                picked = new Target(mark, le);
                pickedDist = dist;
                pickedSticky = isSticky;
            }
        }
        if (picked != null) {
            return picked;
        }
        if (charged == 0) {
            notifyPlayer(player, "★飞行，穿越 · 没有星位叠满（5 级）的实体标记");
        } else {
            notifyPlayer(player, "★飞行，穿越 · 星位叠满的目标都在 20 格之外");
        }
        return null;
    }

    /** 开始飞行：先经停跳点链上的星，最后飞向目标。 */
    public static void cast(ServerPlayer player, Target target) {
        LivingEntity targetEntity = target.entity();
        // Rejects a target that fails the liveness check or whose level key differs from the
        // caster's.
        if (!targetEntity.m_6084_()
                || !targetEntity.m_9236_().m_46472_().equals(player.m_9236_().m_46472_())) {
            notifyPlayer(player, "★飞行，穿越 · 目标已失");
            return;
        }
        // 跳点需已解锁且身处己方星门内。
        int springMask = 0;
        // The unlock mask is read before deactivateGate runs, so the gate check sees the gate as
        // it was at cast time; the gate is switched off in every case.
        if (isChainUnlocked(player) && StarMarkRules.insideOwnGate(player)) {
            StarMark own = PlayerStarMarkData.findTarget(player, StarMarkSkillLogic.markOfEntity(player, player));
            if (own != null) {
                springMask = StarMarkRules.unlockMaskOf(player, own);
            }
        }
        StarMarkRules.deactivateGate(player);
        List<Leg> plan = new ArrayList<>();
        // With a zero mask, the plan is just the single final leg and no stopover message is
        // shown.
        if (springMask != 0) {
            plan.addAll(planChain(player, springMask, target.mark()));
        }
        plan.add(new Leg(target.mark(), targetEntity));
        // The final target's id is stored so ramPath never applies path damage to it; it is hit
        // only at arrival.
        Flight flight = new Flight(plan, targetEntity.m_19879_(), player.m_9236_().m_46467_());
        FLIGHTS.put(player.m_20148_(), flight);
        // The flight must be in the map and its index at 0 before beginLeg, which sizes the first
        // leg from the player's current position.
        beginLeg(player, flight, player.m_20182_());
        EpicFightCompat.playFlyingTurnAnimation(player);
        String targetName = targetEntity.m_7755_().getString();
        notifyPlayer(player, plan.size() > 1
                ? "★飞行，穿越 · 依次穿越 " + (plan.size() - 1) + " 颗星，最后向 " + targetName + " 飞去"
                : "★飞行，穿越 · 向 " + targetName + " 飞去");
    }

    /** 跳点链规划：按星位序号依次取掩码中的每种星，选离上一站最近、
     *  且在 {@value CAST_RANGE} 格内的标记；排除自身以及与终点同一目标的标记。 */
    private static List<Leg> planChain(ServerPlayer player, int springMask, StarMark finalMark) {
        List<StarMarkSkillLogic.ResolvedMark> resolved = StarMarkSkillLogic.resolveAll(player);
        List<Leg> chain = new ArrayList<>();
        Vec3 from = player.m_20182_();
        // Bit i of springMask selects StarMarkType.values()[i], and types are visited in ascending
        // ordinal order. Example: mask 0b101 tries type 0 first, then type 2.
        for (int ordinalIndex = 0; ordinalIndex < StarMarkType.count(); ordinalIndex++) {
            if ((springMask & (1 << ordinalIndex)) == 0) {
                continue;
            }
            StarMarkType type = StarMarkType.values()[ordinalIndex];
            StarMarkSkillLogic.ResolvedMark best = null;
            double bestDist = Double.MAX_VALUE;
            for (StarMarkSkillLogic.ResolvedMark r : resolved) {
                // Marks on the caster, and marks on the same target as the final leg, are excluded
                // so the chain never stops at either end point.
                if (r.mark().type() != type || r.entity() == player
                        || r.mark().sameTargetAs(finalMark)) {
                    continue;
                }
                double dist = from.m_82554_(r.position());
                // Distance is measured from the previous chosen stop, not from the player. The
                // strict comparison keeps the first of equally near marks.
                if (dist > CAST_RANGE || dist >= bestDist) {
                    continue;
                }
                best = r;
                bestDist = dist;
            }
            // A type with no candidate within range is simply left out, and the next search starts
            // from the same point.
            if (best != null) {
                chain.add(new Leg(best.mark(), best.entity()));
                from = best.position();
            }
        }
        return chain;
    }

    /** 跳点是否已解锁（独立子节点）。 */
    private static boolean isChainUnlocked(ServerPlayer player) {
        return SkillUnlockLogic.isSkillUnlockedById(player, "love_rendezvous",
                "love_rendezvous_star_chain");
    }

    /** 每 tick 推进当前航段并处理路径碰撞；无飞行时不动作。 */
    public static void tick(ServerPlayer player) {
        // Does nothing for players without a flight, so this can be called on every player every
        // tick.
        Flight flight = FLIGHTS.get(player.m_20148_());
        if (flight == null) {
            return;
        }
        ServerLevel level = player.m_284548_();
        long gameTime = level.m_46467_();
        // Checked first, so a dead player or one past the leg deadline (or failing the other
        // status check) ends the flight before any movement.
        if (gameTime > flight.deadline || !player.m_6084_() || player.m_5833_()) {
            abort(player, "穿越中断");
            return;
        }
        // The final leg differs throughout: losing it aborts the flight, while losing a stopover
        // only skips ahead.
        boolean isFinal = flight.index == flight.legs.size() - 1;
        Leg leg = flight.legs.get(flight.index);
        Vec3 anchor = legAnchor(level, leg, isFinal);
        if (anchor == null) {
            if (isFinal) {
                abort(player, "目标已失，穿越中断");
            } else {
                advance(player, flight, "★" + leg.mark().type().starName() + " 已失，跳过");
            }
            return;
        }
        Vec3 from = player.m_20182_();
        Vec3 toTarget = anchor.m_82546_(from);
        double dist = toTarget.m_82553_();
        // Arrival is tested before movement, so a leg whose anchor is already within 1.6 blocks
        // resolves without taking a step.
        if (dist <= ARRIVE_DISTANCE) {
            resolveLeg(player, flight, anchor, isFinal);
            return;
        }
        // A leg anchor more than 40 blocks away is treated as escaped: the final leg aborts and a
        // stopover is skipped.
        if (dist > CAST_RANGE * 2) {
            if (isFinal) {
                abort(player, "目标跑得太远，穿越中断");
            } else {
                advance(player, flight, "★" + leg.mark().type().starName() + " 已跑远，跳过");
            }
            return;
        }
        // When the steps run out, the final leg still resolves as an arrival wherever the player
        // is, while a stopover that was not reached is skipped and does not count as a pass.
        if (flight.remaining <= 0) {
            if (isFinal) {
                resolveLeg(player, flight, anchor, true);
            } else {
                advance(player, flight, "★" + leg.mark().type().starName() + " 未及穿越，跳过");
            }
            return;
        }
        // The step is capped at the remaining distance so the player never overshoots. Example:
        // with step 1.875 and dist 1.7, the player lands exactly on the anchor.
        Vec3 next = from.m_82549_(toTarget.m_82490_(Math.min(flight.step, dist) / dist));
        player.m_7618_(EntityAnchorArgument.Anchor.EYES, anchor);
        player.m_6021_(next.f_82479_, next.f_82480_, next.f_82481_);
        player.m_183634_();
        // Collision is swept over the segment just travelled, using the position from before the
        // move.
        ramPath(player, flight, from, next);
        StarMarkSkillLogic.spawnSpark(level, player.m_20182_().m_82520_(0, 1.0, 0), leg.mark().type(), TRAIL_SCALE);
        flight.remaining--;
    }

    /** 航段落点：终段取实体位置，其余取标记锚点；{@code null} = 已失效。 */
    @Nullable
    private static Vec3 legAnchor(ServerLevel level, Leg leg, boolean isFinal) {
        Entity entity = leg.entity();
        if (entity != null) {
            if (entity.m_213877_() || !entity.m_6084_()) {
                return null;
            }
            // The final leg homes on the entity's position, while stopovers use the mark's own
            // anchor on that entity.
            return isFinal ? entity.m_20182_() : StarMarkSkillLogic.anchorOf(leg.mark(), entity);
        }
        BlockPos pos = leg.mark().pos();
        // A block star is lost when its position fails the level's load check or the block there
        // fails the state check.
        if (!level.m_46749_(pos) || level.m_8055_(pos).m_60795_()) {
            return null;
        }
        return StarMarkSkillLogic.anchorOf(leg.mark(), null);
    }

    /** 开始当前航段：按距离计算步数与每步长度，并重置超时。 */
    private static void beginLeg(ServerPlayer player, Flight flight, Vec3 from) {
        Leg leg = flight.legs.get(flight.index);
        boolean isFinal = flight.index == flight.legs.size() - 1;
        Vec3 anchor = legAnchor(player.m_284548_(), leg, isFinal);
        // A lost anchor gives distance 0, which still yields 4 ticks with step 0; the next tick
        // then skips or aborts that leg.
        double distance = anchor == null ? 0 : from.m_82554_(anchor);
        int ticks = flightTicks(distance);
        flight.remaining = ticks;
        // ticks is at least 4, so this division never divides by zero.
        flight.step = distance / ticks;
        flight.deadline = player.m_9236_().m_46467_() + FLIGHT_TIMEOUT_TICKS;
    }

    private static void advance(ServerPlayer player, Flight flight, @Nullable String note) {
        // Only called for non-final legs, so the incremented index still points at a valid leg.
        flight.index++;
        beginLeg(player, flight, player.m_20182_());
        if (note != null) {
            notifyPlayer(player, note);
        }
    }

    /** 到点结算：最后一段为终点，其余为经停站。 */
    private static void resolveLeg(ServerPlayer player, Flight flight, Vec3 anchor, boolean isFinal) {
        Leg leg = flight.legs.get(flight.index);
        if (isFinal) {
            // The final leg always carries the target entity from cast; the abort branch covers a
            // final leg without a living entity.
            if (leg.entity() instanceof LivingEntity finalTarget) {
                arrive(player, finalTarget, flight.passes);
            } else {
                abort(player, "目标已失，穿越中断");
            }
            return;
        }
        // 经停站：计数、放出爆裂粒子，进入下一段。
        flight.passes++;
        StarMarkSkillLogic.spawnBurst(player.m_284548_(), anchor, leg.mark().type(), 2.0);
        notifyPlayer(player, "★穿越 · " + leg.mark().type().displayName() + "（第 " + flight.passes
                + " 颗）踢击 " + Math.round(damageScale(flight.passes) * 100) + "%");
        advance(player, flight, null);
    }

    /** 路径碰撞：路过的每个实体只结算一次，活体受路径伤害，并被击退。 */
    private static void ramPath(ServerPlayer player, Flight flight, Vec3 from, Vec3 to) {
        // The box spans both ends of the step and is widened by 1.5 on every side, so entities
        // just beside the line are hit too.
        AABB path = new AABB(from, to).m_82400_(PATH_RADIUS);
        List<Entity> targets = player.m_284548_().m_6249_(player, path,
                entity -> entity.m_6084_() && entity.m_19879_() != flight.finalEntityId);
        for (Entity entity : targets) {
            // rammed lives for the whole flight, so an entity crossed on several legs is damaged
            // and knocked back only once.
            if (!flight.rammed.add(entity.m_19879_())) {
                continue;
            }
            // Non-living entities are not damaged, but they are still pushed by flightRam.
            if (entity instanceof LivingEntity living) {
                float pathRatio = SkillUpgradeLogic.scaleRatio(player, "love_rendezvous",
                        "love_rendezvous_star_flight", PATH_DAMAGE);
                TechniqueDamageSources.deal(living, player, pathRatio, SkillDamageType.MARTIAL, "love_rendezvous_star_flight");
            }
            StarMarkRules.flightRam(player, entity, from, PATH_KNOCK);
        }
    }

    /** 穿越倍率：1 + 0.4 × 经停数，加成封顶 2.0。 */
    private static double damageScale(int passes) {
        // Example: 3 passes give 1 + 1.2 = 2.2, and 6 passes give 1 + min(2.4, 2.0) = 3.0, the
        // maximum.
        return 1.0 + Math.min(passes * 0.4, 2.0);
    }

    /** 抵达终点：目标身上有自己的标记则引爆并冲撞，再叠加当前选中的印记，
     *  与自身标记跨序时弹飞目标；没有标记则只冲撞。 */
    private static void arrive(ServerPlayer player, LivingEntity target, int passes) {
        // The flight entry is removed first, so later ticks stop moving the player even though the
        // rest of this method runs.
        FLIGHTS.remove(player.m_20148_());
        EpicFightCompat.stopFlyingTurnAnimation(player);
        EpicFightCompat.playFlyingTurnKickAnimation(player);
        player.m_20256_(Vec3.f_82478_);
        player.m_183634_();
        // The ram ratio is the base 0.6 times the pass scale, for example 0.6 × 2.2 = 1.32 after
        // three stopovers, before the upgrade scaling.
        float slashRatio = SkillUpgradeLogic.scaleRatio(player, "love_rendezvous",
                "love_rendezvous_star_flight", (float) (RAM_DAMAGE * damageScale(passes)));
        String name = target.m_7755_().getString();
        StarMark strike = PlayerStarMarkData.findTarget(player, StarMarkSkillLogic.markOfEntity(player, target));
        // Without the caster's mark on the target there is no detonation, selected mark or kick,
        // only the ram.
        if (strike == null) {
            boolean slashed = TechniqueDamageSources.deal(target, player, slashRatio, SkillDamageType.MARTIAL, "love_rendezvous_star_flight");
            notifyPlayer(player, "★飞行，穿越 · " + name
                    + (slashed ? " 冲撞 " + SkillDamageResolver.martialRatioText(slashRatio) : " 已被拦下"));
            return;
        }
        Vec3 hit = StarMarkSkillLogic.anchorOf(strike, target);
        // Order is detonate, then ram damage, then apply the selected mark, so the new mark is
        // placed after the detonation has resolved.
        StarMarkDetonation.Result detonated = StarMarkDetonation.detonate(player, strike, hit);
        boolean struck = TechniqueDamageSources.deal(target, player, slashRatio, SkillDamageType.MARTIAL, "love_rendezvous_star_flight");
        StarMarkType selected = applySelectedMark(player, target);
        StarMark selfMark = PlayerStarMarkData.findTarget(player, StarMarkSkillLogic.markOfEntity(player, player));
        // The kick needs the caster's own mark, checked again here, and fires only when the newly
        // applied type is cross-order against it per isCounter.
        boolean cross = selfMark != null && isCounter(selfMark.type(), selected);
        if (cross) {
            StarMarkRules.flightKick(player, target, player.m_20182_());
        }
        StringBuilder message = new StringBuilder("★飞行，穿越 · ").append(name).append("：");
        if (passes > 0) {
            message.append("穿越 ").append(passes).append(" 颗（").append(Math.round(damageScale(passes) * 100)).append("%）；");
        }
        message.append(strike.type().displayName()).append(" 引爆");
        if (detonated.damaged()) {
            message.append(" 单体 ").append(SkillDamageResolver.ratioText(1.1f));
        }
        if (struck) {
            message.append("；冲撞 ").append(SkillDamageResolver.martialRatioText(slashRatio));
        }
        message.append("；").append(selected.displayName()).append(" 印记叠加");
        if (selfMark == null) {
            message.append("（自身标记已失，未弹飞）");
        } else {
            message.append(cross ? "，与 " + selfMark.type().displayName() + " 跨序 · 弹飞" : "，与 " + selfMark.type().displayName() + " 非跨序 · 未弹飞");
        }
        if (detonated.affected() > 0) {
            message.append("；波及 ").append(detonated.affected());
        }
        if (detonated.spread() > 0) {
            message.append("，传染 ").append(detonated.spread());
        }
        if (detonated.evicted() > 0) {
            message.append("，顶掉最旧 ").append(detonated.evicted());
        }
        notifyPlayer(player, message.toString());
    }

    /** 给目标打上当前选中的星标记，返回该星种。 */
    private static StarMarkType applySelectedMark(ServerPlayer player, LivingEntity target) {
        StarMarkType selected = PlayerStarMarkData.getSelected(player);
        PlayerStarMarkData.put(player, StarMarkSkillLogic.markOfEntity(player, target, selected));
        return selected;
    }

    private static void abort(ServerPlayer player, String reason) {
        FLIGHTS.remove(player.m_20148_());
        EpicFightCompat.stopFlyingTurnAnimation(player);
        notifyPlayer(player, "★飞行，穿越 · " + reason);
    }

    /** 距离 → 单段步数，限定在 4–16 tick。 */
    private static int flightTicks(double distance) {
        int ticks = (int) Math.round(distance / TICKS_PER_BLOCK);
        // Example: 10 blocks → round(8.0) = 8 ticks; 2 blocks → 2 raised to 4; 30 blocks → 24
        // lowered to 16.
        return Math.max(MIN_FLIGHT_TICKS, Math.min(MAX_FLIGHT_TICKS, ticks));
    }

    private static void notifyPlayer(ServerPlayer player, String message) {
        player.m_5661_(Component.m_237113_(message), true);
    }
}
