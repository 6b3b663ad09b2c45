/*
 * Mirrors the server's emotional release state on the client: whether it is charging, when
 * charging began and when the cooldown ends. handle passes the three values to
 * EmotionalReleaseClientState.applySync on the main thread. Each packet holds all three values
 * together, and handle looks up no player.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.EmotionalReleaseClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class SyncEmotionalReleaseStateS2CPacket {

    private final boolean charging;
    private final long chargeStartGameTime;
    private final long cooldownUntilGameTime;

    public SyncEmotionalReleaseStateS2CPacket(boolean charging, long chargeStartGameTime, long cooldownUntilGameTime) {
        this.charging = charging;
        this.chargeStartGameTime = chargeStartGameTime;
        this.cooldownUntilGameTime = cooldownUntilGameTime;
    }

    public static void encode(SyncEmotionalReleaseStateS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.charging);
        // Both long times use the m_130103_ writer, which decode pairs with m_130258_ after the
        // boolean.
        buffer.m_130103_(packet.chargeStartGameTime);
        buffer.m_130103_(packet.cooldownUntilGameTime);
    }

    public static SyncEmotionalReleaseStateS2CPacket decode(FriendlyByteBuf buffer) {
        // The read order is boolean, then chargeStartGameTime, then cooldownUntilGameTime,
        // matching the order encode wrote them in.
        return new SyncEmotionalReleaseStateS2CPacket(buffer.readBoolean(), buffer.m_130258_(), buffer.m_130258_());
    }

    public static void handle(SyncEmotionalReleaseStateS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> EmotionalReleaseClientState.applySync(
                packet.charging,
                packet.chargeStartGameTime,
                packet.cooldownUntilGameTime
        ));
        context.setPacketHandled(true);
    }
}
