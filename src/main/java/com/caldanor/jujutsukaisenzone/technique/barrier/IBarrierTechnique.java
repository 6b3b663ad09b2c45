package com.caldanor.jujutsukaisenzone.technique.barrier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Strategy interface for barrier-type techniques.
 */
public interface IBarrierTechnique {
    /**
     * Casts the barrier for the player.
     */
    void cast(ServerPlayer player);

    /**
     * Per-tick maintenance of the player's barriers.
     */
    void tickMaintain(ServerPlayer player);

    /**
     * @return true if the given position is inside a barrier of this technique
     */
    boolean isPositionInBarrier(ServerLevel level, BlockPos pos);

    /**
     * @return true if mob spawning should be blocked at this position
     */
    boolean isPositionBlockingMobSpawn(ServerLevel level, BlockPos pos);

    /**
     * Updates the rules applied by the player's barriers.
     */
    void updateBarrierRules(ServerPlayer player);

    /**
     * Repairs gaps in the player's barrier shells.
     */
    void repairBarrierGaps(ServerPlayer player);

    /**
     * Maps a candidate radius tier to this technique's tier for the given player.
     */
    int adjustBarrierRadiusTier(ServerPlayer player, int candidateTier);

    /** Type id of this technique. */
    String getTechniqueType();

    /**
     * Redeclared abstract in AbstractBarrierTechnique, so every concrete barrier technique must
     * supply its own check, which is kept apart from cast.
     */
    boolean canCast(ServerPlayer player);
}
