/*
 * Drives a ranged caster with technique stats against a live target. Every tick it turns to face
 * the target. At most once per CAST_INTERVAL_TICKS it picks a Limitless cast by distance: far, mid
 * or close. Each band tries casts in a fixed priority order and stops at the first that reports
 * success. No decision is made while a purple-shift event, a remote-murasaki charge or a pending
 * domain cast is running. Only the LOOK flag is claimed, so goals that move the mob can run
 * alongside it.
 */
package com.caldanor.jujutsukaisenzone.entity.ai;

import com.caldanor.jujutsukaisenzone.entity.GojoSatoruEntity;
import com.caldanor.jujutsukaisenzone.entity.combat.AiLimitlessCasts;
import com.caldanor.jujutsukaisenzone.entity.combat.AiTechniqueStats;
import com.caldanor.jujutsukaisenzone.event.LimitlessPurpleShiftSpecialEvents;
import com.caldanor.jujutsukaisenzone.player.PlayerDomainModeData;
import com.caldanor.jujutsukaisenzone.technique.domain.DomainExpansionRouter;
import com.caldanor.jujutsukaisenzone.technique.domain.LimitlessDomainExpansion;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/** Gojo（Limitless）战斗目标：按与目标的距离分为远 / 中 / 近三段选择术式。 */
public class GojoSatoruLimitlessCombatGoal extends Goal {

    /** 两次施术决策之间的间隔 tick。 */
    private static final int CAST_INTERVAL_TICKS = 20;
    /** 距离 ≤ 8 格为近战，8-18 格为中距离，> 18 格为远程。 */
    private static final double RANGE_CLOSE = 8.0;
    /**
     * The bands are distance ≤ 8 (close), 8 < distance ≤ 18 (mid) and > 18 (far). A target at
     * exactly 18.0 is mid-range.
     */
    private static final double RANGE_MID = 18.0;

    private final GojoSatoruEntity gojo;
    /**
     * This holds the value of gojo.f_19797_ from which the next decision is allowed. m_8056_
     * resets it to 0, so the first tick after starting decides at once.
     */
    private int nextCastTick;

    public GojoSatoruLimitlessCombatGoal(GojoSatoruEntity gojo) {
        this.gojo = gojo;
        this.m_7021_(EnumSet.of(Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return AiTechniqueStats.has(gojo)
                && gojo.m_5448_() != null
                && gojo.m_5448_().m_6084_();
    }

    @Override
    public boolean m_8045_() {
        return this.m_8036_();
    }

    @Override
    public void m_8056_() {
        this.nextCastTick = 0;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = gojo.m_5448_();
        if (target == null) {
            return;
        }
        // Looking at the target comes before the busy check, so the mob keeps facing it while a
        // cast is in progress.
        gojo.m_21563_().m_24960_(target, 30f, 30f);
        if (isBusy()) {
            return;
        }
        if (gojo.f_19797_ < nextCastTick) {
            return;
        }
        // The next slot is booked before the attempt, so a tick where every cast fails still waits
        // the full 20 ticks.
        nextCastTick = gojo.f_19797_ + CAST_INTERVAL_TICKS;
        this.tryCastAt(target);
    }

    private boolean isBusy() {
        if (LimitlessPurpleShiftSpecialEvents.isActive(gojo)) {
            return true;
        }
        if (AiLimitlessCasts.isRemoteMurasakiCharging(gojo)) {
            return true;
        }
        return LimitlessDomainExpansion.getInstance().isCastingPending(gojo.m_20148_());
    }

    private void tryCastAt(LivingEntity target) {
        double dist = gojo.m_20270_(target);
        Vec3 aim = target.m_146892_();

        // Example: at distance 25, remote murasaki is tried first if ready. Failing that, an OPEN
        // domain is tried (skipped if one is already active), then blue with the flag true.
        if (dist > RANGE_MID) {
            if (AiLimitlessCasts.isReady(gojo, "limitless_remote_murasaki")
                    && AiLimitlessCasts.tryBeginRemoteMurasaki(gojo)) {
                return;
            }

            if (this.tryDomainIfFar(dist)) {
                return;
            }
            if (AiLimitlessCasts.tryCastBlue(gojo, aim, true)) {
                return;
            }
        } else if (dist > RANGE_CLOSE) {
            // Purple is only tried when a random boolean comes up true. Otherwise red with false
            // is tried, then blue.
            if (gojo.m_217043_().m_188499_() && AiLimitlessCasts.tryCastPurple(gojo)) {
                return;
            }
            if (AiLimitlessCasts.tryCastRed(gojo, false)) {
                return;
            }
            if (AiLimitlessCasts.tryCastBlue(gojo, aim, false)) {
                return;
            }
            // From here dist ≤ 18, so tryDomainIfFar picks NORMAL mode. The result is ignored
            // because nothing follows it.
            this.tryDomainIfFar(dist);
        } else {
            // A 1-in-4 roll gates purple shift. After that come red with true, an INSTANT domain
            // gated by a random boolean, and finally blue.
            if (gojo.m_217043_().m_188503_(4) == 0 && AiLimitlessCasts.tryCastPurpleShift(gojo)) {
                return;
            }
            if (AiLimitlessCasts.tryCastRed(gojo, true)) {
                return;
            }
            if (gojo.m_217043_().m_188499_()
                    && AiLimitlessCasts.tryCastDomain(gojo, PlayerDomainModeData.Mode.INSTANT)) {
                return;
            }
            AiLimitlessCasts.tryCastBlue(gojo, aim, false);
        }
    }

    private boolean tryDomainIfFar(double dist) {
        // Returns false without casting while a domain is active, so the far branch falls through
        // to blue.
        if (DomainExpansionRouter.hasActiveDomain(gojo.m_20148_())) {
            return false;
        }
        PlayerDomainModeData.Mode mode = dist > RANGE_MID ? PlayerDomainModeData.Mode.OPEN : PlayerDomainModeData.Mode.NORMAL;
        return AiLimitlessCasts.tryCastDomain(gojo, mode);
    }
}
