/*
 * Starts or stops a sustained screen shake on the client, sending an active flag and a maximum
 * angle in degrees. decode reads the boolean and then the float, in the order encode writes them.
 * handle passes both values to ScreenShakeController.apply with ScreenShakeKind.SUSTAINED.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.api.screen.ScreenShakeKind;
import com.caldanor.jujutsukaisenzone.client.ScreenShakeController;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class SyncShrineDomainScreenShakeS2CPacket {
    private final boolean active;
    /**
     * No range check is made; the float reaches the controller exactly as sent.
     */
    private final float maxDegrees;

    public SyncShrineDomainScreenShakeS2CPacket(boolean active, float maxDegrees) {
        this.active = active;
        this.maxDegrees = maxDegrees;
    }

    public static void encode(SyncShrineDomainScreenShakeS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.active);
        buffer.writeFloat(packet.maxDegrees);
    }

    public static SyncShrineDomainScreenShakeS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncShrineDomainScreenShakeS2CPacket(
                buffer.readBoolean(),
                buffer.readFloat()
        );
    }

    public static void handle(SyncShrineDomainScreenShakeS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();

        // This packet always passes 0 as the second argument, and it passes maxDegrees even when
        // active is false.
        context.enqueueWork(() -> ScreenShakeController.apply(
                ScreenShakeKind.SUSTAINED,
                0,
                packet.maxDegrees,
                packet.active
        ));

        context.setPacketHandled(true);
    }
}
