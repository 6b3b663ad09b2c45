package com.caldanor.jujutsukaisenzone.dismemberment;

import com.caldanor.jujutsukaisenzone.compat.McgDismembermentCompat;
import com.caldanor.jujutsukaisenzone.compat.McgPresence;
import com.caldanor.jujutsukaisenzone.heaven.HeavenBalance;
import com.caldanor.jujutsukaisenzone.technique.SkillDefenseResolver;
import com.caldanor.jujutsukaisenzone.technique.se.CutMarkBaseBonusSeMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.CutMarkCapBonusSeMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.CutMarkInflictBonusSeMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.CutMarkRecoverySeMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.DismembermentBleedImmuneSeMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.SeMechanicRegistry;
import com.caldanor.jujutsukaisenzone.technique.skill.RatioBodyPart;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import java.util.Optional;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Public facade for the cut-mark stacking / dismemberment pipeline.
 *
 * Damage accrues cut-mark stacks onto specific body parts (left arm, right leg, ...). When a
 * part's stack pool reaches its cap, the part can be severed through the MCG dismemberment compat.
 * Marks also decay over time.
 */
public final class DismembermentSystem {
    /** Minimum cap when an entity has very low max health. */
    public static final int CUT_MARK_CAP_MIN = 8;
    /** Default maximum cap; an SE cap bonus may raise it. */
    public static final int CUT_MARK_CAP_MAX = 64;
    /** Each point of max health contributes this many cap points. */
    public static final float CUT_MARK_CAP_PER_MAX_HEALTH = 0.4f;

    /**
     * Conversion rate: cut marks added per damage point dealt.
     */
    public static final float CUT_MARKS_PER_DAMAGE = 0.15f;
    /** Decay cadence in ticks. One default decay pulse removes one mark from every active part. */
    public static final int CUT_MARK_DECAY_INTERVAL_TICKS = 40;

    private DismembermentSystem() {}

    /** Effective cut-mark cap for the target, after HP scaling and SE bonuses. */
    public static int cutMarkCap(LivingEntity target) {
        if (target == null) return CUT_MARK_CAP_MIN;
        float maxHp = target.m_21233_();
        // Cap grows with max health: 100 max health gives 40, 10 gives 4 (raised to the minimum of
        // 8), and 200 gives 80 (cut to 64 without a bonus).
        int fromHealth = Mth.m_14167_(maxHp * CUT_MARK_CAP_PER_MAX_HEALTH);
        int hardMax = CUT_MARK_CAP_MAX;
        Optional<CutMarkCapBonusSeMechanic> bonus = HeavenBalance.findActive(
                target, CutMarkCapBonusSeMechanic.class);
        if (bonus.isPresent()) {
            fromHealth += Mth.m_14167_(maxHp * bonus.get().extraCapPerMaxHealth());
            // The SE bonus can only raise the upper bound, never lower it below CUT_MARK_CAP_MAX.
            hardMax = Math.max(hardMax, bonus.get().softCapMax());
        }
        return Mth.m_14045_(fromHealth, CUT_MARK_CAP_MIN, hardMax);
    }

    /** Current cut-mark stacks recorded on the given part. Returns 0 for the torso. */
    public static int getCutMarks(LivingEntity target, RatioBodyPart part) {
        return CutMarkData.get(target, part);
    }

    /** True when the part currently holds at least its cap of cut-mark stacks. */
    public static boolean isCutMarkFull(LivingEntity target, RatioBodyPart part) {
        if (target == null || part == null || part == RatioBodyPart.TORSO) return false;
        return getCutMarks(target, part) >= cutMarkCap(target);
    }

    /**
     * Add cut-mark stacks to a specific part after a hit. Returns
     * the number of marks actually applied (after cap, missing-part, and armour / martial reduction).
     */
    public static int applyCutMarks(
            @Nullable LivingEntity attacker,
            LivingEntity target,
            RatioBodyPart part,
            float baseMarks,
            float damageDealt) {
        if (target == null || part == null || !target.m_6084_()
                || part == RatioBodyPart.TORSO) return 0;
        // A part already missing collects no stacks.
        if (isMissing(target, part)) return 0;
        // Negative base marks and negative damage both count as zero, so a hit can never remove
        // stacks.
        float effectiveBase = Math.max(0f, baseMarks);
        if (attacker instanceof Player attackerPlayer) {
            Optional<CutMarkBaseBonusSeMechanic> baseBonus = SeMechanicRegistry.findEquipped(
                    attackerPlayer, CutMarkBaseBonusSeMechanic.class);
            if (baseBonus.isPresent()) {
                effectiveBase += Math.max(0f, baseBonus.get().bonusBaseMarks());
            }
        }
        // Example: base 1 plus 20 damage gives 1 + 20 * 0.15 = 4.0 raw marks.
        float raw = effectiveBase + Math.max(0f, damageDealt) * CUT_MARKS_PER_DAMAGE;
        if (raw <= 0f) return 0;
        double armor = SkillDefenseResolver.armorReduction(target, attacker);
        double martial = SkillDefenseResolver.resistanceReduction(target, SkillDamageType.MARTIAL, attacker);
        // Armour and martial resistance stack multiplicatively: 0.25 and 0.2 give 0.75 * 0.8 =
        // 0.6. The clamp keeps the result between the resolver's floor and 1.
        double multiplier = (1.0D - armor) * (1.0D - martial);
        multiplier = Math.max(SkillDefenseResolver.multiplierFloor(), Math.min(1.0D, multiplier));
        float addF = raw * (float) multiplier;
        if (attacker instanceof Player attackerPlayer) {
            Optional<CutMarkInflictBonusSeMechanic> inflict = SeMechanicRegistry.findEquipped(
                    attackerPlayer, CutMarkInflictBonusSeMechanic.class);
            if (inflict.isPresent()) {
                // Applied after the defence clamp, so this bonus can push marks past the
                // undefended amount. A multiplier of zero cancels the hit.
                addF *= Math.max(0f, inflict.get().inflictMultiplier());
            }
        }
        int add = Mth.m_14143_(addF);
        if (add <= 0) return 0;
        int cap = cutMarkCap(target);
        int current = CutMarkData.get(target, part);
        // A part already at or over the cap receives nothing. This can happen when the cap has
        // dropped with max health.
        int room = Math.max(0, cap - current);
        int applied = Math.min(add, room);
        if (applied <= 0) return 0;
        CutMarkData.set(target, part, current + applied);
        return applied;
    }

    /**
     * If the part's stack pool is full, sever it; otherwise no-op.
     */
    public static boolean trySever(@Nullable LivingEntity attacker, LivingEntity target, RatioBodyPart part) {
        if (target == null || part == null || !target.m_6084_()) return false;
        if (part == RatioBodyPart.TORSO) return false;
        if (!isCutMarkFull(target, part)) return false;
        // Without MCG, a full part stays at its cap and is never severed.
        if (!McgPresence.isLoaded()) return false;
        // Bleed immunity does not stop the sever. It only suppresses the bleed.
        boolean startBleed = !isBleedImmune(target);
        if (!McgDismembermentCompat.sever(target, part, startBleed)) return false;
        // Marks are cleared only after the compat reports success, so a failed sever keeps the
        // full pool for the next attempt.
        CutMarkData.set(target, part, 0);
        HeavenBalance.onCurseSpiritSevered(target);
        return true;
    }

    /** Overload without an attacker. */
    @Deprecated
    public static boolean trySever(LivingEntity target, RatioBodyPart part) {
        return trySever(null, target, part);
    }

    /** True when the MCG dismemberment compat reports this part as missing on the target. */
    public static boolean isMissing(LivingEntity target, RatioBodyPart part) {
        if (target == null || part == null) return false;
        if (!McgPresence.isLoaded()) return false;
        return McgDismembermentCompat.isMissing(target, part);
    }

    public static boolean isBleedImmune(LivingEntity target) {
        return HeavenBalance.findActive(target, DismembermentBleedImmuneSeMechanic.class).isPresent();
    }

    /** Periodic decay tick: every {@code CUT_MARK_DECAY_INTERVAL_TICKS} ticks, decrement every
        nonzero stack by one. An SE recovery bonus can change the interval and amount. */
    public static void tickDecay(LivingEntity living) {
        // Decay runs only on the server.
        if (living == null || living.m_9236_().f_46443_) return;
        // Returns early before the SE lookup for entities that carry no marks.
        if (!CutMarkData.hasAny(living)) return;
        int interval = CUT_MARK_DECAY_INTERVAL_TICKS;
        int amount = 1;
        Optional<CutMarkRecoverySeMechanic> recovery = HeavenBalance.findActive(
                living, CutMarkRecoverySeMechanic.class);
        if (recovery.isPresent()) {
            // Both values are held at 1 or more. This prevents modulo by zero and a decay that
            // never removes anything.
            interval = Math.max(1, recovery.get().decayIntervalTicks());
            amount = Math.max(1, recovery.get().decayAmount());
        }
        // Decay is aligned to multiples of the interval on f_19797_, not to when a mark was added.
        // With the defaults, 10 marks on a part take 10 pulses, roughly 400 ticks.
        if (living.f_19797_ % interval != 0) return;
        CutMarkData.decayAll(living, amount);
    }
}
