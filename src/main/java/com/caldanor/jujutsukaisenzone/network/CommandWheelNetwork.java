/*
 * Owns the command-wheel network channel. It registers three packet types, one client-to-server
 * action and two server-to-client state syncs, and offers a send helper for each. register must
 * run on both sides before packets flow. Both sides must also add the same messages in the same
 * order, because message ids are handed out by position.
 */
package com.caldanor.jujutsukaisenzone.network;

import com.caldanor.jujutsukaisenzone.network.packet.CommandWheelActionC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncDomainModeS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncTenShadowsStanceS2CPacket;
import com.caldanor.jujutsukaisenzone.player.PlayerDomainModeData;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class CommandWheelNetwork {

    /**
     * Both sides report this version and accept only an exact match, so changing it makes installs
     * with the old and new strings refuse each other's channel.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", "command_wheel"),
            () -> PROTOCOL_VERSION,
            v -> PROTOCOL_VERSION.equals(v),
            v -> PROTOCOL_VERSION.equals(v));

    /**
     * Running counter for message ids; the registrations below take 0, 1 and 2 in order. Nothing
     * resets it, so a second call to register would continue from 3 and add the same classes
     * again.
     */
    private static int packetId = 0;

    private CommandWheelNetwork() {
    }

    public static void register() {
        // Wheel action, id 0. consumerMainThread runs handle on the game's main thread rather than
        // the network thread, so the handler can work with game state.
        CHANNEL.messageBuilder(CommandWheelActionC2SPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(CommandWheelActionC2SPacket::encode)
                .decoder(CommandWheelActionC2SPacket::decode)
                .consumerMainThread(CommandWheelActionC2SPacket::handle)
                .add();
        // Ten Shadows stance sync, id 1; it carries only the guard flag.
        CHANNEL.messageBuilder(SyncTenShadowsStanceS2CPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncTenShadowsStanceS2CPacket::encode)
                .decoder(SyncTenShadowsStanceS2CPacket::decode)
                .consumerMainThread(SyncTenShadowsStanceS2CPacket::handle)
                .add();
        // Domain mode sync, id 2. Adding a packet after this one keeps the existing ids, while
        // inserting one earlier shifts them.
        CHANNEL.messageBuilder(SyncDomainModeS2CPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncDomainModeS2CPacket::encode)
                .decoder(SyncDomainModeS2CPacket::decode)
                .consumerMainThread(SyncDomainModeS2CPacket::handle)
                .add();
    }

    /**
     * Client-side send: the SERVER target delivers to the connected server. targetUuid may be
     * null, as its annotation allows.
     */
    public static void sendActionToServer(String entryId, @Nullable UUID targetUuid) {
        CHANNEL.send(PacketDistributor.SERVER.noArg(), new CommandWheelActionC2SPacket(entryId, targetUuid));
    }

    /**
     * Sends to this one player only, through the PLAYER target.
     */
    public static void sendStanceSync(ServerPlayer player, boolean guard) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SyncTenShadowsStanceS2CPacket(guard));
    }

    public static void sendDomainModeSync(ServerPlayer player, PlayerDomainModeData.Mode mode) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SyncDomainModeS2CPacket(mode));
    }

    /** @deprecated use {@link #sendDomainModeSync(ServerPlayer, PlayerDomainModeData.Mode)} */
    @Deprecated
    public static void sendDomainModeSync(ServerPlayer player, boolean instant) {
        // Maps the old boolean onto the enum: true becomes INSTANT and false becomes NORMAL, so no
        // other mode can be sent through this overload.
        sendDomainModeSync(player, instant ? PlayerDomainModeData.Mode.INSTANT : PlayerDomainModeData.Mode.NORMAL);
    }
}
