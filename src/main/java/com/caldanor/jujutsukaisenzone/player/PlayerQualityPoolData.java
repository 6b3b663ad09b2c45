/*
 * Computes a player's quality budget: the cap comes from the player's SP node data, and occupancy
 * is the spCost of every lit SP node plus the quality of every equipped SE effect. overload and
 * remaining both compare occupancy with the cap, and each is clamped at zero, so at most one of
 * them is positive. wouldExceedHardLimit adds the per-player allowance on top of the cap, so
 * occupancy may sit above the cap by up to that allowance.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.Config;
import com.caldanor.jujutsukaisenzone.technique.development.SpNodeInstance;
import com.caldanor.jujutsukaisenzone.technique.se.SeEffectDef;

import net.minecraft.world.entity.player.Player;

public final class PlayerQualityPoolData {
    private PlayerQualityPoolData() {}

    public static int cap(Player player) {
        return PlayerSpNodeData.getQuality(player);
    }

    public static int allowance(Player player) {
        return PlayerSpNodeData.getAllowance(player);
    }

    /** Global allowance from config, without a player context. */
    @Deprecated
    public static int allowance() {
        // Negative config values are treated as zero.
        return Math.max(0, Config.seQualityAllowance);
    }

    public static int occupied(Player player) {
        return occupiedBySpNodes(player) + occupiedBySe(player);
    }

    public static int occupiedBySpNodes(Player player) {
        int sum = 0;
        for (SpNodeInstance node : PlayerSpNodeData.getLit(player)) {
            sum += node.spCost();
        }
        return Math.max(0, sum);
    }

    public static int occupiedBySe(Player player) {
        int sum = 0;
        for (SeEffectDef def : PlayerSeLoadoutData.getAllEquipped(player)) {
            sum += def.quality();
        }
        return Math.max(0, sum);
    }

    public static int overload(Player player) {
        return Math.max(0, occupied(player) - cap(player));
    }

    public static int remaining(Player player) {
        return Math.max(0, cap(player) - occupied(player));
    }

    /**
     * The hard ceiling is cap plus allowance. With cap 10, allowance 3 and occupied 11, adding 2
     * gives 13 and passes, while adding 3 gives 14 and fails. A zero or negative addition never
     * fails, even if the player is already past the ceiling.
     */
    public static boolean wouldExceedHardLimit(Player player, int additional) {
        if (additional <= 0) {
            return false;
        }
        return occupied(player) + additional > cap(player) + allowance(player);
    }
}
