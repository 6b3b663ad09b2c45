/*
 * Wraps ModNetwork.CHANNEL.send with one method per Forge PacketDistributor target. The caller
 * builds the message and picks the recipients: one player, the server, everyone, a player's
 * dimension, or an entity's trackers plus the entity itself.
 */
package com.caldanor.jujutsukaisenzone.network;

import net.minecraft.server.level.ServerPlayer;

public final class NetworkSenders {

    private NetworkSenders() {
    }

    public static void toPlayer(ServerPlayer player, Object message) {
        ModNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player), message);
    }

    public static void toServer(Object message) {
        ModNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.SERVER.noArg(), message);
    }

    public static void toAll(Object message) {
        ModNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.ALL.noArg(), message);
    }

    public static void toDimension(ServerPlayer player, Object message) {
        // player.m_9236_() is evaluated when this line runs, and m_46472_ is called on that result
        // only when the distributor invokes the supplier.
        ModNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.DIMENSION.with(player.m_9236_()::m_46472_), message);
    }

    public static void toTrackingAndSelf(net.minecraft.world.entity.Entity trackedEntity, Object message) {
        ModNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> trackedEntity), message);
    }
}
