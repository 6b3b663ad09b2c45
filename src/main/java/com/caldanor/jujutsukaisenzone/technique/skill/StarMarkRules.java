/*
 * Applies the lover star-mark rules each tick and handles the pull, gate and flight abilities.
 * `activatePull`, `activateGate` and `activateFixedGate` only record state in the caster's
 * persistent data; the gate activations also knock nearby marks apart once. `apply` then runs
 * every tick over the caster's resolved marks. It pulls same-type groups together, or toward the
 * caster during a pull. It then steers or slingshots inertial "balls", resolves ball collisions,
 * and inside any gate grants timed unlocks on contact while repelling or clamping marks that lack
 * them. State is spread across the caster's tags, per-entity tags, a static domain map keyed by
 * UUID and weak per-entity position maps for the Zeno clamp.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.player.PlayerStarMarkData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.player.StarMark;
import com.caldanor.jujutsukaisenzone.player.StarMarkType;
import com.caldanor.jujutsukaisenzone.technique.BarrierTechniqueServerLogic;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.se.SeMechanicRegistry;
import com.caldanor.jujutsukaisenzone.technique.se.ZenoWallSeMechanic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.mahoraga.MahoragaAdaptation;
import com.caldanor.jujutsukaisenzone.technique.skill.StarMarkSkillLogic.ResolvedMark;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 恋人星标的主动规则：牵引、禁行、两颗星标接触协同，以及每轮刷新的星标解锁。
 */
public final class StarMarkRules {

    /** 标记索敌半径。 */
    public static final double MARK_RANGE = 128.0D;

    /** 星标累积衰减周期 8 秒。 */
    public static final int STACK_DECAY_TICKS = 160;

    /** 本轮解锁 10 秒后失效。 */
    public static final int UNLOCK_DECAY_TICKS = 200;

    /** 牵引持续 5 秒。 */
    public static final int PULL_DURATION_TICKS = 100;

    /** 牵引作用范围。 */
    public static final double PULL_RANGE = 24.0D;

    /** 同属性星标协同吸引半径。 */
    private static final double ATTRACT_RANGE = 16.0D;

    /** 协同吸引基础加速度（格/tick²）；按距离衰减，距离很近时停止用力（避免挤成一点）。 */
    private static final double ATTRACT_IMPULSE = 0.010D;

    /** 空中星标在协同吸引中额外获得的水平推力（格/tick）。 */
    private static final double GUIDANCE_IMPULSE = 0.045D;

    /** 恋人临时领域内，惯性球被设定的最低水平巡航速度（格/tick）。 */
    private static final double DOMAIN_HOMING_SPEED = 0.60D;

    /** 惯性球 2.5 格内的同属性星标方块方可弹射。 */
    public static final double SLING_RANGE = 2.5D;

    /** 弹射时叠加到当前水平速度上的速度（格/tick）。 */
    public static final double SLING_BOOST = 0.6D;

    /** 弹射后水平速度上限（格/tick）。 */
    public static final double MAX_BALL_SPEED = 3.4D;

    /** 弹射上抬量（格/tick）。 */
    private static final double SLING_LIFT = 0.30D;

    /** 每个惯性球生命周期内最多被弹射的次数。 */
    public static final int SLING_MAX_PER_BALL = 2;

    /** 牵引朝向玩家的拉力加速度（格/tick²），强于协同吸引。 */
    private static final double PULL_IMPULSE = 0.070D;

    /** 禁行内未解锁的两颗星标在此距离内互相斥开。 */
    private static final double REPULSION_RANGE = 6.0D;

    /** 泽诺悖论：此距离内不允许任何向内位移。 */
    private static final double ZENO_CORE = 3.0D;

    /** 泽诺悖论：每 tick 向内最大位移量（格）。 */
    private static final double ZENO_INWARD_CAP = 0.20D;

    /** 泽诺悖论：位移余量的指数；1.0 即线性。 */
    private static final double ZENO_EXP = 1.0D;

    /** 泽诺悖论：单 tick 改正位移上限（格）。 */
    private static final double ZENO_MAX_CORRECT = 1.0D;

    /** 两颗星标的接触判定距离。 */
    private static final double CONTACT_RANGE = 2.5D;

    /** 协同成团的最小相对距离：低于它视为完全贴近、不再施力，避免星标被挤成一点。 */
    private static final double MIN_SEPARATION = 1.5D;

    /** 单次 tick 最多参与物理的标记数；超量时只按到术者距离取最近者。 */
    private static final int MAX_SIMULATED = 16;

    /** 结界为默认半径时的弹开冲量。 */
    private static final double BURST_IMPULSE_NEAR = 1.4D;

    /** 结界达到最大半径时的弹开冲量。 */
    private static final double BURST_IMPULSE_FAR = 0.6D;

    /** 弹开时的上抛量。 */
    private static final double BURST_LIFT = 0.42D;

    /** 星标累积的加算系数：弹开力度按 (1 + k×(累积-1)) 递增。 */
    private static final double BURST_STACK_BONUS = 0.25D;

    /** 禁行展开瞬间，两颗星标在此距离内才会弹开。 */
    private static final double BURST_RANGE = 4.0D;

    /** 对撞伤害系数：水平速度 × 系数 = 单方伤害。 */
    private static final double IMPACT_DAMAGE_PER_SPEED = 12.0D;

    /** 对撞造成伤害的最低水平速度。 */
    private static final double IMPACT_MIN_SPEED = 0.45D;

    /** 对撞判定时目标碰撞箱的外扩量。 */
    private static final double IMPACT_MARGIN = 0.35D;

    /** 同一惯性球两次对撞伤害的间隔（tick）。 */
    private static final int IMPACT_COOLDOWN_TICKS = 10;

    /** 被弹开者保持惯性球状态的时长（tick）。 */
    private static final int BURST_FLIGHT_TICKS = 40;

    /** 协同吸引的竖直分量比例。 */
    private static final double ATTRACT_VERTICAL_SCALE = 0.35D;

    /** 持久数据键。 */
    private static final String TAG_PULL_UNTIL = "jujutsukaisenzone_love_rendezvous_pull_until";
    private static final String TAG_GATE_ACTIVE = "jujutsukaisenzone_love_rendezvous_gate_active";
    private static final String TAG_GATE_ANCHOR = "jujutsukaisenzone_love_rendezvous_gate_anchor";
    private static final String KEY_ANCHOR_X = "x";
    private static final String TAG_GATE_UNLOCKS = "jujutsukaisenzone_love_rendezvous_gate_unlocks";
    private static final String KEY_ANCHOR_Y = "y";
    private static final String KEY_ANCHOR_Z = "z";
    private static final String KEY_ANCHOR_DIM = "dim";
    private static final String TAG_BURST_UNTIL = "jujutsukaisenzone_love_rendezvous_burst_until";

    /** 按距上次标记经过的衰减周期数递减累积，最少保留 1 层。 */
    public static int decayedStacks(StarMark mark, long now) {
        // Stacks lose one per full 160-tick period since the last marking, but never drop below 1.
        // For example, 4 stacks with 350 ticks elapsed lose 350/160 = 2 and give 2, while 1000
        // ticks elapsed would give max(1, 4 - 6) = 1.
        long elapsed = now - mark.lastMarkedAt();
        if (elapsed < STACK_DECAY_TICKS) {
            return mark.stacks();
        }
        return Math.max(1, mark.stacks() - (int) (elapsed / STACK_DECAY_TICKS));
    }

    /** 禁行半径与结界半径一致。 */
    public static double gateRadius(ServerPlayer owner) {
        // Every gate radius check in this class comes through here, so both gate kinds always
        // share the barrier radius.
        return BarrierTechniqueServerLogic.staticGetBarrierRadius(owner);
    }

    private StarMarkRules() {
    }

    /**
     * 发动牵引：5 秒内把所选属性的星标拉向术者。
     */
    public static void activatePull(ServerPlayer player) {
        StarMarkType selected = PlayerStarMarkData.getSelected(player);
        int targets = PlayerStarMarkData.countOfType(player, selected);
        // Stores an absolute end tick rather than a countdown, and `isPullActive` compares it
        // strictly against the current tick. Re-activating resets the end to now + 100 instead of
        // extending it.
        player.getPersistentData().m_128356_(TAG_PULL_UNTIL, gameTime(player) + PULL_DURATION_TICKS);
        player.m_5661_(Component.m_237113_("★牵引 · 以 " + selected.displayName()
                + " 为引，" + targets + " 个目标正被拉向你（5 秒）"), true);
    }

    /** 发动禁行的「跟随」模式：以术者为圆心。 */
    public static void activateGate(ServerPlayer player) {
        // Clearing all stored grants first means every new gate starts a fresh unlock round.
        resetGateUnlocks(player);
        player.getPersistentData().m_128379_(TAG_GATE_ACTIVE, true);
        int kicked = burstNeighbors(player);
        player.m_5661_(Component.m_237113_("★禁行 · 星域展开，半径 "
                + (int) gateRadius(player) + " 格内之星必须逐级经过才能靠近下一颗（Ctrl+技能键解除）" + burstNote(kicked)), true);
    }

    /**
     * 将原地禁行固定在术者当前位置，不再随术者移动。
     */
    public static void activateFixedGate(ServerPlayer player) {
        resetGateUnlocks(player);
        // The anchor copies the caster's position once, so the fixed gate stays put afterwards.
        // Activating it leaves the following flag untouched, so both gates can be active at once.
        Vec3 anchor = player.m_20182_();
        CompoundTag tag = new CompoundTag();
        tag.m_128347_(KEY_ANCHOR_X, anchor.f_82479_);
        tag.m_128347_(KEY_ANCHOR_Y, anchor.f_82480_);
        tag.m_128347_(KEY_ANCHOR_Z, anchor.f_82481_);
        // The dimension id is saved as text; `fixedGateCenter` drops the anchor as soon as the
        // caster is in a different dimension.
        tag.m_128359_(KEY_ANCHOR_DIM, player.m_9236_().m_46472_().m_135782_().toString());
        player.getPersistentData().m_128365_(TAG_GATE_ANCHOR, tag);
        int kicked = burstNeighbors(player);
        player.m_5661_(Component.m_237113_("★禁行 · 原地星域展开，半径 " + (int) gateRadius(player)
                + " 格内之星必须逐级经过才能靠近下一颗（锚定此处不随你移动，Ctrl+技能键解除）" + burstNote(kicked)), true);
    }

    /**
     * 禁行展开瞬间：结界内彼此贴近、且尚未解锁对方属性的星标互相弹开，
     * 冲量随结界半径增大而减弱；返回被弹开的数量。
     */
    private static int burstNeighbors(ServerPlayer player) {
        // Pairs each mark with every later mark once, so each unordered pair is tested a single
        // time.
        List<ResolvedMark> marks = StarMarkSkillLogic.resolveAll(player);
        if (marks.size() < 2) {
            return 0;
        }
        // The burst measures "inside a gate" against the caster's current position as the only
        // center, with the current gate radius.
        List<Vec3> centers = List.of(player.m_20182_());
        double radius = gateRadius(player);
        double radiusSq = radius * radius;
        double baseImpulse = burstImpulse(radius);
        int kicked = 0;
        long now = player.m_9236_().m_46467_();
        for (int i = 0; i < marks.size(); i++) {
            ResolvedMark a = marks.get(i);
            for (int j = i + 1; j < marks.size(); j++) {
                ResolvedMark b = marks.get(j);
                // A pair needs at least one mobile mark; two block marks never interact here.
                if (!a.mark().mobile() && !b.mark().mobile()) {
                    continue; // 两颗方块星标互不弹开。
                }
                double contact = a.position().m_82554_(b.position());
                if (contact > BURST_RANGE) {
                    continue;
                }
                // 接触双方至少一方正处结界内。
                if (!withinAnyGate(centers, a.position(), radiusSq)
                        && !withinAnyGate(centers, b.position(), radiusSq)) {
                    continue;
                }
                // 同为生物或同为方块时，最大生命值更高者为发射方；否则方块一方为发射方。
                ResolvedMark shooter;
                ResolvedMark mover;
                // Reaching this branch with equal mobility means both marks are mobile. The one
                // with higher max health shoots and the other moves: 40 against 20 makes the
                // 20-health mark the mover. Equal values, including two non-living entities at 0,
                // skip the pair.
                if (a.mark().mobile() == b.mark().mobile()) {
                    double lifeA = lifePoints(a);
                    double lifeB = lifePoints(b);
                    if (lifeA == lifeB) {
                        continue;
                    }
                    shooter = lifeA > lifeB ? a : b;
                    mover = lifeA > lifeB ? b : a;
                } else {
                    // Mixed pairs always make the block mark the shooter and the mobile mark the
                    // mover.
                    shooter = a.mark().mobile() ? b : a;
                    mover = a.mark().mobile() ? a : b;
                }
                // The check uses the mover's current unlock mask. A mover that has already
                // unlocked the shooter's type stays put.
                if (shooter.mark().type().isUnlockedIn(unlockMaskOf(player, mover.mark()))) {
                    continue; // 已解锁发射方属性的星标不被弹开。
                }
                // Uses the raw stored stacks, not `decayedStacks`; 3 stacks give 1.5 times the
                // base impulse.
                double impulse = baseImpulse * burstStackScale(mover.mark().stacks());
                push(mover.entity(), burstKick(shooter.position(), mover.position(), impulse),
                        player, true, "love_rendezvous_star_gate");
                // A mobile mark with no resolved entity is skipped by `push` and gets no ball tag,
                // yet it still counts toward `kicked`.
                if (mover.entity() != null) {
                    markAsBall(mover.entity(), now + BURST_FLIGHT_TICKS);
                }
                // Counts kicked pairs, so one mover pushed by two different shooters adds 2.
                kicked++;
            }
        }
        return kicked;
    }

    /**
     * 星标飞行攻击命中：被命中者按满累积的最大冲量弹开，并标记为惯性球。
     */
    public static void flightKick(ServerPlayer owner, @Nullable Entity mover, Vec3 from) {
        if (mover == null || mover.m_213877_() || !mover.m_6084_()) {
            return;
        }
        // Always the strongest burst: 1.4 times the 5-stack scale of 2.0 gives 2.8 horizontally,
        // plus the fixed 0.42 lift from `burstKick`.
        double impulse = BURST_IMPULSE_NEAR * burstStackScale(5);
        push(mover, burstKick(from, mover.m_20182_(), impulse), owner, true, "love_rendezvous_star_flight");
        // The target becomes a ball for 40 ticks, which lets it collide, home or slingshot in
        // `apply`.
        markAsBall(mover, gameTime(owner) + BURST_FLIGHT_TICKS);
    }

    /** 冲撞命中：仅推开，不标记为惯性球。 */
    public static void flightRam(ServerPlayer owner, @Nullable Entity target, Vec3 from, double impulse) {
        if (target == null || target.m_213877_() || !target.m_6084_()) {
            return;
        }
        // The caller supplies the impulse, and no ball tag is set, so a ram alone never starts
        // collisions or slings.
        push(target, burstKick(from, target.m_20182_(), impulse), owner, true, "love_rendezvous_star_flight");
    }

    /**
     * Sets the flight end tick and clears the sling history, so each new kick allows the full two
     * slingshots again.
     */
    private static void markAsBall(Entity entity, long until) {
        CompoundTag data = entity.getPersistentData();
        data.m_128356_(TAG_BURST_UNTIL, until);
        data.m_128473_(TAG_SLING_USED);
    }

    private static String burstNote(int kicked) {
        // Gives an empty suffix when nothing was kicked, so the activation message only mentions a
        // burst that happened.
        return kicked == 0 ? "" : "；冲击弹开 " + kicked + " 颗";
    }

    /** 惯性球上次造成对撞伤害的 tick。 */
    private static final String TAG_IMPACT_AT = "jujutsukaisenzone_love_rendezvous_impact_at";

    /** 惯性球本次飞行中已借用过的弹射方块位置。 */
    private static final String TAG_SLING_USED = "jujutsukaisenzone_love_rendezvous_sling_used";

    /**
     * 对撞：惯性球本 tick 的位移线段若穿过另一星标生物，双方各受与水平速度成正比的伤害，归属术者。
     */
    private static void resolveImpacts(ServerPlayer owner, List<ResolvedMark> marks) {
        // A collision needs a ball and a second mark, so fewer than two marks cannot collide.
        if (marks.size() < 2) {
            return;
        }
        long now = owner.m_9236_().m_46467_();
        // Only living entities whose flight end tick is still in the future act as balls; every
        // other mark can only be struck.
        for (ResolvedMark ballMark : marks) {
            Entity ball = ballMark.entity();
            if (!(ball instanceof LivingEntity ballLiving)) {
                continue;
            }
            if (ball.getPersistentData().m_128454_(TAG_BURST_UNTIL) <= now) {
                continue; // 非惯性球不参与。
            }
            // 恋人临时领域内的对撞会引爆被撞者的标记。
            boolean detonating = isRendezvousDomainActive(owner) && insideRendezvousDomain(owner, ball.m_20182_());
            // Damage scales linearly above 0.45 blocks per tick: a speed of 0.8 deals 0.8 × 12 =
            // 9.6 to both the victim and the ball.
            double speed = horizontalSpeed(ball);
            if (speed < IMPACT_MIN_SPEED) {
                continue;
            }
            long last = ball.getPersistentData().m_128454_(TAG_IMPACT_AT);
            // A ball that hit at tick 100 cannot hit again until tick 110.
            if (last + IMPACT_COOLDOWN_TICKS > now) {
                continue; // 刚撞过，冷却中。
            }
            Vec3 head = ball.m_20182_();
            // Approximates last tick's position by subtracting the current velocity. The segment
            // from tail to head is tested against each candidate's box grown by 0.35, which
            // catches fast balls that pass through a target in one step.
            Vec3 tail = head.m_82546_(ball.m_20184_());
            for (ResolvedMark other : marks) {
                if (other.entity() == null || other.entity() == ball || !(other.entity() instanceof LivingEntity)) {
                    continue;
                }
                if (other.entity().m_20191_().m_82400_(IMPACT_MARGIN).m_82371_(tail, head).isEmpty()) {
                    continue;
                }
                LivingEntity victim = (LivingEntity) other.entity();
                float damage = (float) (speed * IMPACT_DAMAGE_PER_SPEED);
                // Both sides take the same damage credited to the caster; `dealt` is true if
                // either hit landed.
                boolean dealt = TechniqueDamageSources.dealCrit(victim, owner, damage, "love_rendezvous_star_mark");
                dealt |= TechniqueDamageSources.dealCrit(ballLiving, owner, damage,
                        "love_rendezvous_star_mark"); // 撞击者同样受伤。
                // The cooldown is stamped even when neither damage call reports success.
                ball.getPersistentData().m_128356_(TAG_IMPACT_AT, now);
                // Inside the domain, the victim's mark detonates if it is still registered. The
                // ball's flight tag is cleared, so it stops homing and colliding.
                if (detonating) {
                    detonateIfMarked(owner, other);
                    ball.getPersistentData().m_128473_(TAG_BURST_UNTIL);
                }
                if (dealt) {
                    owner.m_5661_(Component.m_237113_("★撞击 · " + ballMark.mark().type().displayName()
                            + " ⇄ " + other.mark().type().displayName() + " 各受 " + Math.round(damage)
                            + " 伤害" + (detonating ? "，「爱与幽会」引爆该标记并传染" : "")), true);
                }
                // A ball hits at most one victim per tick, the first in list order whose box it
                // crosses.
                break;
            }
        }
    }

    /**
     * 仅当该标记仍在术者的标记表中时引爆。
     */
    private static void detonateIfMarked(ServerPlayer owner, ResolvedMark mark) {
        // A mark that has already left the caster's table is not detonated.
        if (PlayerStarMarkData.findTarget(owner, mark.mark()) == null) {
            return;
        }
        StarMarkDetonation.detonate(owner, mark.mark(), mark.position());
    }

    /** 实体的水平速度大小。 */
    private static double horizontalSpeed(Entity entity) {
        Vec3 velocity = entity.m_20184_();
        return Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
    }

    /** 半径→弹开冲量：默认半径时最大，随半径增大线性减到最小。 */
    private static double burstImpulse(double radius) {
        double radiusMin = BarrierTechniqueServerLogic.staticGetDefaultRadius();
        double radiusMax = BarrierTechniqueServerLogic.staticGetMaxRadius();
        if (radiusMax <= radiusMin) {
            // A degenerate radius range (max not above default) falls back to the strongest
            // impulse.
            return BURST_IMPULSE_NEAR;
        }
        // Maps the radius linearly between the default and max radius and clamps it to 0–1.
        // Assuming a default of 10 and a max of 30, a radius of 20 gives progress 0.5 and an
        // impulse of 0.6 + 0.8 × 0.5 = 1.0. Radii below the default stay at 1.4.
        double progress = Math.max(0.0D, Math.min(1.0D, (radiusMax - radius) / (radiusMax - radiusMin)));
        return BURST_IMPULSE_FAR + (BURST_IMPULSE_NEAR - BURST_IMPULSE_FAR) * progress;
    }

    /** 星标累积（1～5）每多 1 层，弹开力度多加 BONUS 倍。 */
    private static double burstStackScale(int stacks) {
        // Stacks are clamped to 1–5, so the scale runs from 1.0 at 1 stack to 2.0 at 5 stacks in
        // steps of 0.25.
        int clamped = Math.max(1, Math.min(5, stacks));
        return 1.0D + BURST_STACK_BONUS * (clamped - 1);
    }

    /** 弹开速度：从 from 指向 to 的水平方向，叠加统一上抛。 */
    private static Vec3 burstKick(Vec3 from, Vec3 to, double impulse) {
        // Only the horizontal offset sets the direction. From (0,0,0) to (3,5,4) with impulse 1.4
        // the result is (0.84, 0.42, 1.12), since the lift is fixed and not scaled by the impulse.
        Vec3 flat = new Vec3(to.f_82479_ - from.f_82479_, 0.0D, to.f_82481_ - from.f_82481_);
        // Coincident points on the horizontal plane fall back to +x instead of normalising a zero
        // vector.
        Vec3 dir = flat.m_82556_() < 1.0E-8D ? new Vec3(1.0D, 0.0D, 0.0D) : flat.m_82541_();
        return dir.m_82490_(impulse).m_82520_(0.0D, BURST_LIFT, 0.0D);
    }

    private static double lifePoints(ResolvedMark mark) {
        // Block marks, null entities and other non-living entities count as 0 health.
        return mark.entity() instanceof LivingEntity living ? living.m_21233_() : 0.0D;
    }

    public static boolean isPullActive(ServerPlayer player) {
        // Expires at exactly the stored tick; a cleared tag reads as no pull.
        return player.getPersistentData().m_128454_(TAG_PULL_UNTIL) > gameTime(player);
    }

    public static boolean isGateActive(ServerPlayer player) {
        // Reports the following gate only; the fixed gate is checked through its anchor.
        return player.getPersistentData().m_128471_(TAG_GATE_ACTIVE);
    }

    public static boolean isFixedGateActive(ServerPlayer player) {
        return fixedGateCenter(player) != null;
    }

    @Nullable
    private static Vec3 fixedGateCenter(ServerPlayer player) {
        // Reading the center has a side effect: a dimension mismatch deletes the anchor, so the
        // fixed gate does not come back after returning.
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(TAG_GATE_ANCHOR)) {
            return null;
        }
        CompoundTag tag = data.m_128469_(TAG_GATE_ANCHOR);
        String currentDim = player.m_9236_().m_46472_().m_135782_().toString();
        if (!tag.m_128461_(KEY_ANCHOR_DIM).equals(currentDim)) {
            data.m_128473_(TAG_GATE_ANCHOR);
            return null;
        }
        return new Vec3(tag.m_128459_(KEY_ANCHOR_X), tag.m_128459_(KEY_ANCHOR_Y), tag.m_128459_(KEY_ANCHOR_Z));
    }

    /** 关闭牵引；返回原先是否在生效。 */
    public static boolean clearPull(ServerPlayer player) {
        // Reads the state before deleting the tag, so callers learn whether the pull was still
        // running.
        boolean active = isPullActive(player);
        player.getPersistentData().m_128473_(TAG_PULL_UNTIL);
        return active;
    }

    /** 关闭禁行；返回原先是否在生效。 */
    public static boolean deactivateGate(ServerPlayer player) {
        // Both gates close together, and the unlock round resets with them.
        boolean active = isGateActive(player) || isFixedGateActive(player);
        player.getPersistentData().m_128473_(TAG_GATE_ACTIVE);
        player.getPersistentData().m_128473_(TAG_GATE_ANCHOR);
        resetGateUnlocks(player);
        return active;
    }

    /**
     * 术者自身是否位于自己任一已展开的禁行之内。
     */
    public static boolean insideOwnGate(ServerPlayer player) {
        // A following gate is centered on the caster, so this is true whenever it is active.
        // `gateCenters` may still return nothing if the technique has changed.
        if (!isGateActive(player) && !isFixedGateActive(player)) {
            return false;
        }
        Vec3 pos = player.m_20182_();
        double radius = gateRadius(player);
        return withinAnyGate(gateCenters(player, pos), pos, radius * radius);
    }

    // ------------------------------------------------------------------ 恋人临时领域

    /** 恋人临时领域的圆心与半径。 */
    private record RendezvousDomain(Vec3 center, double radius) {
    }

    /**
     * Lives only in memory, keyed by player UUID; an entry stays until it is deactivated or the
     * technique check removes it.
     */
    private static final Map<UUID, RendezvousDomain> RENDEZVOUS_DOMAINS = new ConcurrentHashMap<>();

    public static void activateRendezvousDomain(ServerPlayer owner, Vec3 center, double radius) {
        // Replaces any earlier domain for the same caster.
        RENDEZVOUS_DOMAINS.put(owner.m_20148_(), new RendezvousDomain(center, radius));
    }

    public static void deactivateRendezvousDomain(ServerPlayer owner) {
        RENDEZVOUS_DOMAINS.remove(owner.m_20148_());
    }

    public static boolean isRendezvousDomainActive(ServerPlayer owner) {
        if (!RENDEZVOUS_DOMAINS.containsKey(owner.m_20148_())) {
            return false;
        }
        // Dropping the entry here means a caster who switched techniques loses the domain the
        // first time anything asks about it.
        if (!PlayerTechniqueData.isLoveRendezvous(owner)) {
            deactivateRendezvousDomain(owner); // 术式已不再是恋人，领域随之关闭。
            return false;
        }
        return true;
    }

    public static boolean insideRendezvousDomain(ServerPlayer owner, Vec3 pos) {
        RendezvousDomain domain = RENDEZVOUS_DOMAINS.get(owner.m_20148_());
        if (domain == null) {
            return false;
        }
        // Inclusive 3D sphere test against the stored center and radius.
        return pos.m_82557_(domain.center()) <= domain.radius() * domain.radius();
    }

    private static void resetGateUnlocks(ServerPlayer player) {
        player.getPersistentData().m_128473_(TAG_GATE_UNLOCKS);
    }

    // ------------------------------------------------------------------ 解锁（每 tick 刷新）

    /** 标记当前的解锁位掩码：初始解锁加上仍未过期的授予。 */
    public static int unlockMaskOf(ServerPlayer player, StarMark mark) {
        // Combines this mark's stored expiry ticks with the current game tick.
        return effectiveMask(mark, expiryOf(player, mark), gameTime(player));
    }

    private static long[] expiryOf(ServerPlayer player, StarMark mark) {
        // Always returns an array sized to the number of types. Missing or shorter stored data
        // leaves zeros, which mean no grant.
        CompoundTag store = player.getPersistentData().m_128469_(TAG_GATE_UNLOCKS);
        long[] expiry = new long[StarMarkType.count()];
        long[] stored = store.m_128467_(unlockKey(mark));
        System.arraycopy(stored, 0, expiry, 0, Math.min(stored.length, expiry.length));
        return expiry;
    }

    /** 初始解锁掩码叠加到期时间晚于 now 的授予。 */
    private static int effectiveMask(StarMark mark, @Nullable long[] expiry, long now) {
        // Starts from the type's initial mask and adds each type whose expiry is still in the
        // future. An expiry of 300 counts at tick 250 but not at tick 300.
        int mask = mark.type().initialUnlockMask();
        if (expiry == null) {
            return mask;
        }
        for (StarMarkType type : StarMarkType.values()) {
            if (expiry[type.ordinal()] > now) {
                mask |= 1 << type.ordinal();
            }
        }
        return mask;
    }

    /**
     * Any nonzero entry counts, including expired ones. This keeps expired grants stored until the
     * gate round is reset.
     */
    private static boolean hasAnyGrant(long[] expiry) {
        for (long value : expiry) {
            if (value != 0L) {
                return true;
            }
        }
        return false;
    }

    private static String unlockKey(StarMark mark) {
        // Block marks are keyed by packed position and entity marks by entity id, so each mark has
        // its own expiry array.
        return mark.kind() == StarMark.Kind.BLOCK ? "b" + mark.pos().m_121878_() : "e" + mark.entityId();
    }

    /** 附加在提示中的术者自身标记解锁进度；自身未被标记时为空串。 */
    public static String unlockStatus(ServerPlayer owner) {
        // Finds the caster's own mark in their table and lists its currently unlocked types.
        StarMark own = PlayerStarMarkData.findTarget(owner, StarMarkSkillLogic.markOfEntity(owner, owner));
        return own == null ? "" : "；自身标记本轮已解锁 " + starNames(unlockMaskOf(owner, own));
    }

    // ------------------------------------------------------------------ 统一主 tick

    /**
     * 每 tick 的统一力学：同属性协同吸引与牵引、领域追踪或方块弹射、对撞，
     * 以及禁行内的过境解锁与未解锁星标的斥开。
     */
    public static void apply(ServerPlayer owner, List<ResolvedMark> marks) {
        // Runs once per tick for one caster. Attraction and gate rules use at most 16 marks, but
        // ball steering and collisions see the full list.
        ServerLevel level = owner.m_284548_();
        long now = level.m_46467_();
        Vec3 ownerPos = owner.m_20182_();
        List<Vec3> gateCenters = gateCenters(owner, ownerPos);
        // With no marks there is nothing to move, but the gate rings still need to be drawn.
        if (marks.isEmpty()) {
            // 无星可物理，但禁行环照常绘制。
            renderGates(level, owner, gateCenters, now);
            return;
        }

        // 粒子每 5 tick 绘制一次。
        boolean render = now % 5L == 0L;
        StarMarkType selected = PlayerStarMarkData.getSelected(owner);
        boolean pulling = isPullActive(owner);

        // When over the cap, sorts a copy by squared distance to the caster and keeps the 16
        // nearest; the caller's list is left unsorted.
        List<ResolvedMark> simulated = marks;
        if (marks.size() > MAX_SIMULATED) {
            simulated = new ArrayList<>(marks);
            simulated.sort(Comparator.comparingDouble(candidate -> candidate.position().m_82557_(ownerPos)));
            simulated = simulated.subList(0, MAX_SIMULATED);
        }

        // An `EnumMap` walks the groups in type declaration order.
        Map<StarMarkType, List<ResolvedMark>> groups = new EnumMap<>(StarMarkType.class);
        for (ResolvedMark mark : simulated) {
            groups.computeIfAbsent(mark.mark().type(), key -> new ArrayList<>()).add(mark);
        }

        for (Map.Entry<StarMarkType, List<ResolvedMark>> entry : groups.entrySet()) {
            List<ResolvedMark> group = entry.getValue();
            boolean pullThisGroup = pulling && entry.getKey() == selected;
            // A lone mark has no centroid to move toward, so it is skipped unless its type is
            // being pulled.
            if (group.size() < 2 && !pullThisGroup) {
                continue; // 落单的星没有同类可吸引，但仍受牵引。
            }
            // During a pull the selected group aims one block above the caster's feet; otherwise
            // each group aims at its own centroid.
            Vec3 attractor = pullThisGroup ? ownerPos.m_82520_(0.0D, 1.0D, 0.0D) : centroid(group);
            double strength = pullThisGroup ? PULL_IMPULSE : ATTRACT_IMPULSE;
            double range = pullThisGroup ? PULL_RANGE : ATTRACT_RANGE;
            double verticalScale = pullThisGroup ? 1.0D : ATTRACT_VERTICAL_SCALE;
            for (ResolvedMark member : group) {
                Vec3 pos = member.position();
                double distance = pos.m_82554_(attractor);
                if (distance < 1.0E-4D || distance > range) {
                    continue;
                }
                // 协同吸引在过近时停止施力；牵引不受此限。
                if (!pullThisGroup && distance < MIN_SEPARATION) {
                    continue;
                }
                // 越近力度越大（0.35～1.35 倍）。
                double falloff = 1.0D - Math.min(1.0D, distance / range);
                Vec3 dir = attractor.m_82546_(pos).m_82490_(1.0D / distance);
                double memberStrength = strength;
                double memberVertical = verticalScale;
                // An airborne mark in a plain attraction at 8 of 16 blocks gets (0.010 + 0.045) ×
                // 0.85 ≈ 0.047 horizontally and no vertical part. A grounded one gets 0.0085, with
                // its vertical part scaled by 0.35.
                if (!pullThisGroup && isAirborne(member)) {
                    memberStrength += GUIDANCE_IMPULSE;
                    memberVertical = 0.0D; // 空中星标只做水平推动。
                }
                Vec3 impulse = dir.m_82490_(memberStrength * (0.35D + falloff)).m_82542_(1.0D, memberVertical, 1.0D);
                // Passing false keeps the caster from being moved by their own attraction or pull,
                // even when marked.
                push(member.entity(), impulse, owner, false,
                        pullThisGroup ? "love_rendezvous_star_pull" : "love_rendezvous_star_mark");
                if (render && pullThisGroup) {
                    StarMarkSkillLogic.spawnLine(level, pos, attractor, entry.getKey());
                }
            }
        }
        // 恋人临时领域优先接管惯性球；否则在解锁弹射技能后尝试方块弹射。
        if (isRendezvousDomainActive(owner)) {
            homeBalls(owner, marks);
        } else if (isSlingUnlocked(owner)) {
            slingBalls(owner, marks);
        }
        // Collisions run after all velocity changes of this tick, so homing and sling speeds
        // already count toward damage.
        resolveImpacts(owner, marks);

        // Without any gate there are no unlocks or repulsion to compute; rings are only drawn for
        // existing gates.
        if (gateCenters.isEmpty()) {
            return;
        }
        double radius = gateRadius(owner);
        double radiusSq = radius * radius;
        // 装备泽诺之墙时改用其外推冲量，否则使用绝对位置钳制。
        ZenoWallSeMechanic zenoPush = SeMechanicRegistry.findEquipped(owner, ZenoWallSeMechanic.class).orElse(null);

        // 步骤 1：读取本 tick 起始时各标记的解锁到期时间。
        Map<StarMark, long[]> unlocks = new HashMap<>();
        for (ResolvedMark resolved : simulated) {
            unlocks.put(resolved.mark(), expiryOf(owner, resolved.mark()));
        }

        // 步骤 2：两两判定过境解锁，并斥开尚未解锁对方属性的生物星标。
        Map<StarMark, Integer> gains = new LinkedHashMap<>();
        int passedMask = 0;
        for (int i = 0; i < simulated.size(); i++) {
            ResolvedMark a = simulated.get(i);
            for (int j = i + 1; j < simulated.size(); j++) {
                ResolvedMark b = simulated.get(j);
                if (!a.mark().mobile() && !b.mark().mobile()) {
                    continue; // 两颗方块星标互不接触。
                }
                Vec3 posA = a.position();
                Vec3 posB = b.position();
                // 任一方在禁行内即生效。
                if (!withinAnyGate(gateCenters, posA, radiusSq) && !withinAnyGate(gateCenters, posB, radiusSq)) {
                    continue;
                }
                double distance = posA.m_82554_(posB);
                // A contact counts as a pass for a side only if that side has already unlocked the
                // other side's type. The pass then adds the other type and its two neighbours to
                // the passing side's grants.
                if (distance <= CONTACT_RANGE) { // 过境：已解锁对方属性者，再解锁对方属性相邻的星。
                    boolean passedA = b.mark().type().isUnlockedIn(effectiveMask(a.mark(), unlocks.get(a.mark()), now));
                    boolean passedB = a.mark().type().isUnlockedIn(effectiveMask(b.mark(), unlocks.get(b.mark()), now));
                    if (passedA) {
                        passedMask |= 1 << a.mark().type().ordinal();
                        mergeUnlock(gains, unlocks, a.mark(), b.mark().type(), now);
                    }
                    if (passedB) {
                        passedMask |= 1 << b.mark().type().ordinal();
                        mergeUnlock(gains, unlocks, b.mark(), a.mark().type(), now);
                    }
                }
                // Worked out after this pair's grants, so a contact that just unlocked the
                // partner's type stops the repulsion in the same tick. Block marks are never
                // moved.
                boolean pushA = a.mark().mobile() && !b.mark().type().isUnlockedIn(effectiveMask(a.mark(), unlocks.get(a.mark()), now));
                boolean pushB = b.mark().mobile() && !a.mark().type().isUnlockedIn(effectiveMask(b.mark(), unlocks.get(b.mark()), now));
                if (!pushA && !pushB) {
                    continue;
                }
                if (distance > REPULSION_RANGE) {
                    continue;
                }
                Vec3 dir;
                if (distance < 1.0E-4D) {
                    dir = new Vec3(1.0D, 0.0D, 0.0D); // 恰好重合：给个固定斥向，避免 NaN。
                    distance = 1.0E-4D;
                } else {
                    // The direction points from B toward A: a positive scale pushes A away from B,
                    // and a negative scale pushes B away from A.
                    dir = posA.m_82546_(posB).m_82490_(1.0D / distance);
                }
                // With the Zeno wall mechanic equipped, the mechanic's outward impulse replaces
                // the position clamp entirely for this pair.
                if (zenoPush != null) {
                    double strength = zenoPush.outwardImpulse();
                    if (pushA) {
                        push(a.entity(), dir.m_82490_(strength), owner, zenoPush.pushesOwner(), "love_rendezvous_star_gate");
                    }
                    if (pushB) {
                        push(b.entity(), dir.m_82490_(-strength), owner, zenoPush.pushesOwner(), "love_rendezvous_star_gate");
                    }
                    continue;
                }
                if (pushA) {
                    // Without the mechanic, the position clamp limits inward motion based on how
                    // close the pair already is.
                    zenoWall(a.entity(), dir, distance, now);
                }
                if (pushB) {
                    zenoWall(b.entity(), dir.m_82490_(-1.0D), distance, now);
                }
            }
        }

        // 步骤 3：写回解锁状态并提示新增解锁。
        flushUnlocks(owner, unlocks, gains, passedMask);
        renderGates(level, owner, gateCenters, now);
    }

    /** 禁行环粒子：每 5 tick 在每个禁行圆心绘制一次。 */
    private static void renderGates(ServerLevel level, ServerPlayer owner, List<Vec3> gateCenters, long now) {
        // Same five-tick cadence as the other particles in `apply`.
        if (gateCenters.isEmpty() || now % 5L != 0L) {
            return;
        }
        StarMarkType selected = PlayerStarMarkData.getSelected(owner);
        double radius = gateRadius(owner);
        for (Vec3 center : gateCenters) {
            StarMarkSkillLogic.spawnRing(level, center, radius, selected);
        }
    }

    /** 全部已展开的禁行圆心（跟随与定点可并存）。 */
    private static List<Vec3> gateCenters(ServerPlayer owner, Vec3 ownerPos) {
        // Also shuts both gates if the caster no longer has this technique, so every caller of
        // `apply` enforces that.
        if (!PlayerTechniqueData.isLoveRendezvous(owner)) {
            deactivateGate(owner); // 术式已不再是恋人，禁行随之关闭。
            return List.of();
        }
        boolean following = isGateActive(owner);
        Vec3 fixed = fixedGateCenter(owner);
        if (fixed == null) {
            return following ? List.of(ownerPos) : List.of();
        }
        // The following center comes first when both gates are active.
        return following ? List.of(ownerPos, fixed) : List.of(fixed);
    }

    /**
     * Inclusive test: a position exactly on a gate's edge counts as inside.
     */
    private static boolean withinAnyGate(List<Vec3> centers, Vec3 pos, double radiusSq) {
        for (Vec3 center : centers) {
            if (pos.m_82557_(center) <= radiusSq) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null array means the mark was not among the simulated marks this tick, so nothing is
     * granted.
     */
    private static void mergeUnlock(Map<StarMark, Integer> gains, Map<StarMark, long[]> unlocks,
                                    StarMark mark, StarMarkType contacted, long now) {
        long[] expiry = unlocks.get(mark);
        if (expiry == null) {
            return;
        }
        int before = effectiveMask(mark, expiry, now);
        grantUnlock(expiry, contacted, mark.type().initialUnlockMask(), now);
        // Only bits that were not effective before are reported. Re-touching an already unlocked
        // type adds nothing to `gains`.
        int gained = effectiveMask(mark, expiry, now) & ~before;
        if (gained != 0) {
            gains.merge(mark, gained, (left, right) -> left | right);
        }
    }

    /** 授予接触属性及其相邻两种属性的解锁；已初始解锁或已有授予记录的位不变。 */
    private static void grantUnlock(long[] expiry, StarMarkType contacted, int initialMask, long now) {
        // Neighbours are clamped at the ends: contacting ordinal 0 grants bits 0 and 1, and
        // contacting the last type grants it and the one before.
        int first = Math.max(0, contacted.ordinal() - 1);
        int last = Math.min(StarMarkType.count() - 1, contacted.ordinal() + 1);
        for (int bit = first; bit <= last; bit++) {
            // Any bit that was ever granted in this round, even after it expires, is skipped. It
            // can be granted again only after a gate activation or deactivation clears the store.
            if ((initialMask & (1 << bit)) != 0 || expiry[bit] != 0L) {
                continue;
            }
            // A fresh grant lasts 200 ticks from the contact tick.
            expiry[bit] = now + UNLOCK_DECAY_TICKS;
        }
    }

    /**
     * 把解锁到期时间写回持久数据（有授予则写入，无授予则移除），有新增解锁时提示术者。
     */
    private static void flushUnlocks(ServerPlayer owner, Map<StarMark, long[]> unlocks,
                                     Map<StarMark, Integer> gains, int passedMask) {
        CompoundTag data = owner.getPersistentData();
        // Reuses the stored compound when there is one. Keys of marks outside this tick's
        // simulated set are left untouched.
        CompoundTag store = data.m_128441_(TAG_GATE_UNLOCKS)
                ? data.m_128469_(TAG_GATE_UNLOCKS) : new CompoundTag();
        boolean dirty = false;
        for (Map.Entry<StarMark, long[]> entry : unlocks.entrySet()) {
            String key = unlockKey(entry.getKey());
            if (hasAnyGrant(entry.getValue())) {
                // Writes an array only when it differs from the stored copy, so unchanged ticks do
                // not rewrite the tag.
                if (!Arrays.equals(store.m_128467_(key), entry.getValue())) {
                    store.m_128388_(key, entry.getValue());
                    dirty = true;
                }
            } else if (store.m_128441_(key)) {
                store.m_128473_(key);
                dirty = true;
            }
        }
        if (dirty) {
            data.m_128365_(TAG_GATE_UNLOCKS, store);
        }
        // Ticks with contacts but no new unlock send no message.
        if (gains.isEmpty()) {
            return;
        }
        owner.m_5661_(Component.m_237113_("★经过 " + starNames(passedMask) + " · " + gainText(gains)
                + "（10 秒）"), true);
    }

    private static String gainText(Map<StarMark, Integer> gains) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<StarMark, Integer> entry : gains.entrySet()) {
            if (builder.length() > 0) {
                builder.append(" ｜ ");
            }
            // Lists each gaining mark's type followed by the types it newly unlocked, in `gains`
            // insertion order.
            builder.append(entry.getKey().type().displayName()).append(" 解锁 ").append(starNames(entry.getValue()));
        }
        return builder.toString();
    }

    private static String starNames(int mask) {
        StringBuilder builder = new StringBuilder();
        for (StarMarkType type : StarMarkType.values()) {
            // Names appear in type declaration order, joined by the Chinese enumeration comma; an
            // empty mask gives an empty string.
            if (type.isUnlockedIn(mask)) {
                if (builder.length() > 0) {
                    builder.append('、');
                }
                builder.append(type.displayName());
            }
        }
        return builder.toString();
    }

    private static Vec3 centroid(List<ResolvedMark> group) {
        double x = 0.0D;
        double y = 0.0D;
        double z = 0.0D;
        for (ResolvedMark member : group) {
            x += member.position().f_82479_;
            y += member.position().f_82480_;
            z += member.position().f_82481_;
        }
        // Groups are built by adding members, so the size is never zero here.
        double size = group.size();
        return new Vec3(x / size, y / size, z / size);
    }

    private static boolean isAirborne(ResolvedMark mark) {
        // A mark with no entity, such as a block mark, is never treated as airborne.
        return mark.entity() != null && !mark.entity().m_20096_();
    }

    // ------------------------------------------------------------------ 恋人临时领域：惯性球追踪

    /**
     * 领域内追踪：仍在惯性飞行中的星标生物把水平速度转向最近的其他星标生物，
     * 速度不低于 {@value #DOMAIN_HOMING_SPEED} 格/tick；竖直分量不变。
     */
    private static void homeBalls(ServerPlayer owner, List<ResolvedMark> marks) {
        long now = owner.m_9236_().m_46467_();
        for (ResolvedMark ball : marks) {
            Entity entity = ball.entity();
            // Only living balls that are still in flight and inside the domain are steered.
            if (!(entity instanceof LivingEntity)
                    || entity.getPersistentData().m_128454_(TAG_BURST_UNTIL) <= now
                    || !insideRendezvousDomain(owner, entity.m_20182_())) {
                continue;
            }
            // Picks the nearest other living mark by squared distance, whether or not that mark is
            // itself a ball.
            ResolvedMark goal = nearestStrikeable(ball, marks);
            if (goal == null) {
                continue;
            }
            Vec3 to = goal.position().m_82546_(entity.m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0.0D, to.f_82481_);
            double length = flat.m_82553_();
            if (length < 1.0E-6D) {
                continue; // 已在正上/正下方，不改方向。
            }
            Vec3 direction = flat.m_82490_(1.0D / length);
            Vec3 velocity = entity.m_20184_();
            // The horizontal speed is kept but never below 0.6: a ball moving at 0.3 is raised to
            // 0.6, while one at 1.2 keeps 1.2 in the new direction.
            double speed = Math.max(Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_),
                    DOMAIN_HOMING_SPEED);
            // Vertical velocity is kept unchanged. The three fields after this are set exactly as
            // `push` sets them.
            entity.m_20334_(direction.f_82479_ * speed, velocity.f_82480_, direction.f_82481_ * speed);
            entity.f_19864_ = true;
            entity.f_19812_ = true;
            entity.f_19789_ = 0.0F;
        }
    }

    /** 距 {@code ball} 最近的其他星标生物。 */
    @Nullable
    private static ResolvedMark nearestStrikeable(ResolvedMark ball, List<ResolvedMark> marks) {
        return nearestStrikeableFrom(ball.position(), ball.entity(), marks);
    }

    /** 距 {@code origin} 最近的星标生物（排除 {@code exclude}）。 */
    @Nullable
    private static ResolvedMark nearestStrikeableFrom(Vec3 origin, @Nullable Entity exclude, List<ResolvedMark> marks) {
        ResolvedMark nearest = null;
        double best = Double.MAX_VALUE;
        for (ResolvedMark other : marks) {
            if (other.entity() == exclude || !(other.entity() instanceof LivingEntity)) {
                continue;
            }
            double distance = other.position().m_82557_(origin);
            if (distance < best) {
                best = distance;
                nearest = other;
            }
        }
        return nearest;
    }

    // ------------------------------------------------------------------ 星标弹射

    private static boolean isSlingUnlocked(ServerPlayer owner) {
        // Slingshots run only after this skill is unlocked for the caster.
        return SkillUnlockLogic.isSkillUnlockedById(owner, "love_rendezvous", "love_rendezvous_star_sling");
    }

    /**
     * 方块弹射：惯性球经过同属性星标方块时加速并转向下一颗星标生物，续航刷新；
     * 每颗球最多弹射 {@value #SLING_MAX_PER_BALL} 次，同一方块不借两次。
     */
    private static void slingBalls(ServerPlayer owner, List<ResolvedMark> marks) {
        long now = owner.m_9236_().m_46467_();
        for (ResolvedMark ballMark : marks) {
            Entity ball = ballMark.entity();
            if (!(ball instanceof LivingEntity)) {
                continue;
            }
            CompoundTag data = ball.getPersistentData();
            if (data.m_128454_(TAG_BURST_UNTIL) <= now) {
                continue;
            }
            // The tag holds the packed positions of blocks already used; two entries end
            // slingshots for this flight.
            long[] used = data.m_128467_(TAG_SLING_USED);
            if (used.length >= SLING_MAX_PER_BALL) {
                continue;
            }
            // Only a block mark of the ball's own type can act as a slingshot.
            ResolvedMark well = nearestGravityWell(ballMark, marks);
            if (well == null) {
                continue;
            }
            // The block's packed position identifies it, so the same block cannot be reused within
            // one flight.
            long wellKey = well.mark().pos().m_121878_();
            if (containsLong(used, wellKey)) {
                continue; // 同一方块不借两次。
            }
            Vec3 direction = slingExit(ballMark, well, marks);
            if (direction == null) {
                continue; // 无方向可去，不盲射。
            }
            Vec3 velocity = ball.m_20184_();
            // Adds 0.6 to the horizontal speed and caps it at 3.4: 1.0 becomes 1.6, while 3.0
            // would reach 3.6 and is capped at 3.4.
            double speed = Math.min(horizontalSpeed(ball) + SLING_BOOST, MAX_BALL_SPEED);
            // The lift is added to the current vertical velocity, not set outright.
            ball.m_20334_(direction.f_82479_ * speed, velocity.f_82480_ + SLING_LIFT, direction.f_82481_ * speed);
            ball.f_19864_ = true;
            ball.f_19812_ = true;
            ball.f_19789_ = 0.0F;

            data.m_128388_(TAG_SLING_USED, appendLong(used, wellKey));
            // Each slingshot refreshes the flight to 40 ticks from now, which keeps the ball
            // eligible for collisions.
            data.m_128356_(TAG_BURST_UNTIL, now + BURST_FLIGHT_TICKS);
            owner.m_5661_(Component.m_237113_("★引力弹弓 · 借「" + well.mark().type().displayName()
                    + "」方块加速至 " + Math.round(speed * 100.0D) / 100.0D + " 格/刻，续航刷新（"
                    + (used.length + 1) + "/" + SLING_MAX_PER_BALL + "）"), true);
        }
    }

    /** 距 {@code ball} {@value #SLING_RANGE} 格内最近的同属性星标方块。 */
    @Nullable
    private static ResolvedMark nearestGravityWell(ResolvedMark ball, List<ResolvedMark> marks) {
        ResolvedMark nearest = null;
        // Starting at the squared range means only blocks strictly closer than 2.5 blocks qualify.
        double best = SLING_RANGE * SLING_RANGE;
        for (ResolvedMark other : marks) {
            if (other.mark().kind() != StarMark.Kind.BLOCK || other.mark().type() != ball.mark().type()) {
                continue;
            }
            double distance = other.position().m_82557_(ball.position());
            if (distance < best) {
                best = distance;
                nearest = other;
            }
        }
        return nearest;
    }

    /**
     * 弹射出射方向：优先指向距方块最近的其他星标生物，否则沿球当前的水平速度；都没有时返回 null。
     */
    @Nullable
    private static Vec3 slingExit(ResolvedMark ball, ResolvedMark well, List<ResolvedMark> marks) {
        // Aims from the block's position, not the ball's, and leaves out the ball itself.
        ResolvedMark next = nearestStrikeableFrom(well.position(), ball.entity(), marks);
        if (next != null) {
            Vec3 to = next.position().m_82546_(well.position());
            Vec3 flat = new Vec3(to.f_82479_, 0.0D, to.f_82481_);
            // A target straight above or below the block has no horizontal direction, so the
            // ball's own heading is used instead.
            if (flat.m_82556_() > 1.0E-6D) {
                return flat.m_82541_();
            }
        }
        Entity entity = ball.entity();
        if (entity == null) {
            return null;
        }
        Vec3 velocity = entity.m_20184_();
        Vec3 flat = new Vec3(velocity.f_82479_, 0.0D, velocity.f_82481_);
        // Returning null makes `slingBalls` skip the ball, so a ball with no horizontal motion and
        // no target is never launched.
        return flat.m_82556_() > 1.0E-6D ? flat.m_82541_() : null;
    }

    private static boolean containsLong(long[] values, long target) {
        for (long value : values) {
            if (value == target) {
                return true;
            }
        }
        return false;
    }

    private static long[] appendLong(long[] values, long value) {
        // Builds a new array one longer, since the tag stores arrays and not growable lists.
        long[] grown = Arrays.copyOf(values, values.length + 1);
        grown[values.length] = value;
        return grown;
    }

    // ------------------------------------------------------------------ 泽诺悖论

    /** 每个实体上一 tick 与本 tick 钳制后的位置，以及最近一次记录的 tick。 */
    private static final Map<Entity, Vec3> ZENO_PREV = new WeakHashMap<>();
    private static final Map<Entity, Vec3> ZENO_CUR = new WeakHashMap<>();
    private static final Map<Entity, Long> ZENO_TICK = new WeakHashMap<>();

    /** 每 tick 允许的向内位移：核心距离内为 0，到斥开距离时线性增至上限。 */
    private static double zenoInwardCap(double distance) {
        // Allowed inward motion per tick: none within 3 blocks, rising linearly to 0.2 at 6. At a
        // distance of 4.5, u is 0.5 and the cap is 0.1.
        if (distance <= ZENO_CORE) {
            return 0.0D;
        }
        double u = Math.min(1.0D, (distance - ZENO_CORE) / (REPULSION_RANGE - ZENO_CORE));
        return ZENO_INWARD_CAP * Math.pow(u, ZENO_EXP);
    }

    /**
     * 泽诺之墙：与上一 tick 的最终位置比较，沿 {@code outward} 的水平方向向内位移超出允许量的部分
     * 被直接改正回去（单 tick 至多 {@value #ZENO_MAX_CORRECT} 格）。创造/旁观玩家、惯性球与星标飞行中的玩家不受限。
     */
    private static void zenoWall(@Nullable Entity entity, Vec3 outward, double distance, long now) {
        if (entity == null || entity.m_213877_() || !entity.m_6084_()) {
            return;
        }
        // A successful adaptation returns before the baseline bookkeeping, so that entity's stored
        // positions are not updated this tick.
        if (entity instanceof LivingEntity living && MahoragaAdaptation.tryEngage(living, "love_rendezvous_star_gate")) {
            return;
        }
        // 每 tick 首次处理时，把上一 tick 的最终位置记为比较基准。
        Long recorded = ZENO_TICK.get(entity);
        // The baseline rolls over once per tick. Several pairs clamping the same entity in one
        // tick all compare against the same previous position.
        if (recorded == null || recorded != now) {
            Vec3 lastFinal = ZENO_CUR.get(entity);
            if (lastFinal != null) {
                ZENO_PREV.put(entity, lastFinal);
            }
            ZENO_TICK.put(entity, now);
        }
        Vec3 current = entity.m_20182_();
        // Defaults to the unclamped position, and the finally block records it even on the early
        // returns below. Exempt entities still refresh their baseline for later ticks.
        Vec3 settled = current;
        try {
            if (entity instanceof Player player && (player.m_5833_() || player.m_7500_())) {
                return;
            }
            if (entity.getPersistentData().m_128454_(TAG_BURST_UNTIL) > now) {
                return; // 惯性球不受钳制。
            }
            if (entity instanceof ServerPlayer flyingPlayer && StarFlightSkillLogic.isFlying(flyingPlayer)) {
                return;
            }
            Vec3 previous = ZENO_PREV.get(entity);
            if (previous == null) {
                return; // 首个 tick 没有比较基准。
            }
            Vec3 flat = new Vec3(outward.f_82479_, 0.0D, outward.f_82481_);
            double length = flat.m_82553_();
            if (length < 1.0E-6D) {
                return;
            }
            flat = flat.m_82490_(1.0D / length);
            // Inward motion is the negative of the displacement along the outward direction. From
            // (0,64,0) to (0.5,64,0) with outward (-1,0,0), inward is 0.5; at a distance of 4.5,
            // 0.1 is allowed and 0.4 is pushed back, leaving x at 0.1.
            double inward = -current.m_82546_(previous).m_82526_(flat);
            double allowed = zenoInwardCap(distance);
            if (inward <= allowed) {
                return;
            }
            // No more than one block is corrected per tick, so a large jump is only partly undone.
            double correct = Math.min(inward - allowed, ZENO_MAX_CORRECT);
            Vec3 corrected = current.m_82549_(flat.m_82490_(correct));
            // Server players and other entities are moved through different calls to the corrected
            // position.
            if (entity instanceof ServerPlayer sp) {
                sp.m_6021_(corrected.f_82479_, corrected.f_82480_, corrected.f_82481_);
            } else {
                entity.m_6034_(corrected.f_82479_, corrected.f_82480_, corrected.f_82481_);
                entity.f_19812_ = true;
            }
            settled = corrected;
        } finally {
            ZENO_CUR.put(entity, settled);
        }
    }

    private static void push(@Nullable Entity entity, Vec3 impulse, ServerPlayer owner, boolean allowOwner) {
        push(entity, impulse, owner, allowOwner, null);
    }

    /** 给实体叠加速度；创造/旁观玩家不受影响，魔虚罗适应成功时也不施力。 */
    private static void push(@Nullable Entity entity, Vec3 impulse, ServerPlayer owner, boolean allowOwner,
                             @Nullable String narrativeMemberId) {
        // Null entities, and entities that fail either of the two state checks, are ignored.
        if (entity == null || entity.m_213877_() || !entity.m_6084_()) {
            return;
        }
        // The caster is pushed only when the caller allows it, as burst kicks and flight hits do.
        if (entity == owner && !allowOwner) {
            return;
        }
        if (entity instanceof Player player && (player.m_5833_() || player.m_7500_())) {
            return;
        }
        // An adaptation check runs only when a narrative id is passed; success cancels the push
        // entirely.
        if (narrativeMemberId != null && entity instanceof LivingEntity living
                && MahoragaAdaptation.tryEngage(living, narrativeMemberId)) {
            return;
        }
        // The impulse is added to the current velocity, so pushes from several pairs in one tick
        // stack up.
        entity.m_20256_(entity.m_20184_().m_82549_(impulse));
        entity.f_19864_ = true;
        entity.f_19812_ = true;
        entity.f_19789_ = 0.0F;
    }

    private static long gameTime(ServerPlayer player) {
        // Every expiry and flight tag in this class is compared against this world game time.
        return player.m_9236_().m_46467_();
    }
}
