/*
 * Stores a player's cursed energy trait id in server storage and mirrors it to the client as a
 * string tag. Both sides turn the stored id back into a trait through CursedEnergyTrait.byId.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** 咒力特质：服务端权威，客户端靠同步包镜像。 */
public final class PlayerCursedEnergyTraitData {
    private static final String CLIENT_TAG = "jujutsukaisenzone_cursed_energy_trait";

    private PlayerCursedEnergyTraitData() {}

    public static CursedEnergyTrait getTrait(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            return CursedEnergyTrait.byId(JjkzPlayerDataStorage.get(serverPlayer)
                    .getOrCreate(serverPlayer).cursedEnergyTrait);
        }
        return CursedEnergyTrait.byId(player.getPersistentData().m_128461_(CLIENT_TAG));
    }

    public static void setTrait(ServerPlayer player, CursedEnergyTrait trait) {
        // A null trait is stored as NORMAL.
        CursedEnergyTrait resolved = trait == null ? CursedEnergyTrait.NORMAL : trait;
        JjkzPlayerDataStorage.PlayerDataEntry data =
                JjkzPlayerDataStorage.get(player).getOrCreate(player);
        data.cursedEnergyTrait = resolved.id();
        JjkzPlayerDataStorage.get(player).m_77762_();
        syncToClient(player);
    }

    /** 玩家当前特质与给定特质一致时为 true；给定 null 时不匹配。 */
    public static boolean matchesInstance(Player player, CursedEnergyTrait instanceTrait) {
        return instanceTrait != null && getTrait(player) == instanceTrait;
    }

    public static void applyClientSnapshot(Player player, String traitId) {
        // The received id is passed through byId and back to id(), so the client tag holds the id
        // of the trait byId resolved.
        player.getPersistentData().m_128359_(CLIENT_TAG, CursedEnergyTrait.byId(traitId).id());
    }

    public static void syncToClient(ServerPlayer player) {
        // Sends the id read back from storage, not the value just set.
        ModNetwork.sendCursedEnergyTraitSync(player, getTrait(player).id());
    }
}
