package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.player.JudgmentTrialTargetData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

/**
 * Shows the caster a pile of black and gold dust at the feet of every nearby target that has a
 * trial stack ({@link JudgmentTrialTargetData}). A target with an empty stack gets no particles.
 */
public final class JudgmentTrialStackVisuals {
    /** Throttle so nearby marked entities don't spawn particles every single tick. */
    private static final int PARTICLE_INTERVAL_TICKS = 5;
    /**
     * Half-width of the box grown around the caster's own bounding box, so the search is a cube,
     * not a sphere.
     */
    private static final double VISUAL_RANGE = 32.0;

    /** Particles per stored trial, capped per color so the visuals stay bounded. */
    private static final int PARTICLES_PER_STACK = 2;
    /**
     * Reached at 12 trials (12 * 2 = 24); larger stacks still widen the spread but add no
     * particles.
     */
    private static final int MAX_PARTICLES_PER_COLOR = 24;

    /**
     * Color components are 0 to 1 floats; the last argument is particle scale, so gold draws
     * slightly larger than black.
     */
    private static final DustParticleOptions BLACK_DUST =
            new DustParticleOptions(new Vector3f(0.05F, 0.05F, 0.05F), 1.0F);
    private static final DustParticleOptions GOLD_DUST =
            new DustParticleOptions(new Vector3f(1.0F, 0.78F, 0.08F), 1.15F);

    private JudgmentTrialStackVisuals() {}

    /**
     * Called per caster, so each caster sees only the stacks they own.
     */
    public static void tickForCaster(ServerPlayer caster) {
        if (caster.m_9236_().m_5776_()) {
            return;
        }
        // Uses the caster's own tick count, so each caster's 5-tick cycle is phased independently
        // of other players.
        if (caster.f_19797_ % PARTICLE_INTERVAL_TICKS != 0) {
            return;
        }
        if (!PlayerTechniqueData.isJudgment(caster) || !EpicFightCompat.isBattleMode(caster)) {
            return; // only visible while Judgment is the technique and battle mode is on
        }

        ServerLevel level = caster.m_284548_();
        AABB searchBox = caster.m_20191_().m_82400_(VISUAL_RANGE);
        // Excludes the caster, dead or removed entities, non-pickable entities and spectators;
        // range is the box, not true distance.
        List<LivingEntity> targets = level.m_6443_(
                LivingEntity.class,
                searchBox,
                entity -> entity.m_6084_()
                        && !entity.m_213877_()
                        && !entity.m_20148_().equals(caster.m_20148_())
                        && entity.m_6097_()
                        && !entity.m_5833_());

        for (LivingEntity target : targets) {
            // Stacks are looked up per caster and target, so two casters see different piles on
            // the same target.
            int trialCount = JudgmentTrialTargetData.getTrialCount(caster, target.m_20148_());
            if (trialCount <= 0) {
                continue;
            }
            spawnFootParticles(caster, level, target, trialCount);
        }
    }

    private static void spawnFootParticles(ServerPlayer viewer, ServerLevel level, LivingEntity target, int trialCount) {
        // Example: 3 trials give min(24, 6) = 6 particles of each color, 12 in total.
        int count = Math.min(MAX_PARTICLES_PER_COLOR, trialCount * PARTICLES_PER_STACK);
        // Spread grows without bound: 3 trials give 0.18 + 0.075 = 0.255 blocks horizontally; 40
        // trials give 1.18.
        double spread = 0.18 + trialCount * 0.025;
        // Just above foot level of the target.
        double x = target.m_20185_();
        double y = target.m_20186_() + 0.05;
        double z = target.m_20189_();
        // Sent only to this viewer; other players never see these particles. The final 0.0 speed
        // keeps dust from drifting.
        level.m_8624_(viewer, BLACK_DUST, false, x, y, z, count, spread, 0.04, spread, 0.0D);
        level.m_8624_(viewer, GOLD_DUST, false, x, y, z, count, spread, 0.04, spread, 0.0D);
    }
}
