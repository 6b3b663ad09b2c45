/*
 * Tracks whether a player has learned the reverse technique, and how many studybook boost uses
 * they have. On the server both values live in the player's storage entry. The client has only a
 * persistent-tag flag, which applyClientLearned writes when a sync arrives. setLearned updates
 * storage, marks it dirty and then pushes both the learned flag and the combat-power data to the
 * client.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class PlayerReverseTechniqueData {
    private static final String TAG = "jujutsukaisenzone_reverse_technique";

    private PlayerReverseTechniqueData() {}

    public static boolean hasReverseTechnique(Player player) {
        // The server answer comes from storage, and a client answer comes from the synced tag. The
        // two can differ until a sync arrives.
        if (player instanceof ServerPlayer serverPlayer) {
            return JjkzPlayerDataStorage.get(serverPlayer).getOrCreate(serverPlayer).reverseTechniqueLearned;
        }
        return player.getPersistentData().m_128471_(TAG);
    }

    public static int getStudybookBoostUses(ServerPlayer player) {
        // Negative stored values are read as zero.
        return Math.max(0, JjkzPlayerDataStorage.get(player).getOrCreate(player).reverseStudybookBoostUses);
    }

    public static void setStudybookBoostUses(ServerPlayer player, int uses) {
        JjkzPlayerDataStorage.PlayerDataEntry data = JjkzPlayerDataStorage.get(player).getOrCreate(player);
        // Negative counts are stored as zero.
        data.reverseStudybookBoostUses = Math.max(0, uses);
        JjkzPlayerDataStorage.get(player).m_77762_();
    }

    public static void setLearned(ServerPlayer player, boolean learned) {
        JjkzPlayerDataStorage.PlayerDataEntry data = JjkzPlayerDataStorage.get(player).getOrCreate(player);
        data.reverseTechniqueLearned = learned;
        JjkzPlayerDataStorage.get(player).m_77762_();
        // The sync comes after the storage write, so the client is told about the state that was
        // just saved; combat power is resynced as well because it depends on this flag.
        ModNetwork.sendReverseTechniqueSync(player, learned);
        PlayerCombatPowerData.syncToClient(player);
    }

    public static void applyClientLearned(Player player, boolean learned) {
        player.getPersistentData().m_128379_(TAG, learned);
    }
}
