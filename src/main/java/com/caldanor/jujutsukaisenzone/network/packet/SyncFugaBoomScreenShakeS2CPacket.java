/*
 * Asks the client's ScreenShakeController for a screen shake of a given length and strength,
 * queued on the main thread. Only durationTicks and maxDegrees travel over the network.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.api.screen.ScreenShakeKind;
import com.caldanor.jujutsukaisenzone.client.ScreenShakeController;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class SyncFugaBoomScreenShakeS2CPacket {

    private final int durationTicks;
    private final float maxDegrees;

    public SyncFugaBoomScreenShakeS2CPacket(int durationTicks, float maxDegrees) {
        this.durationTicks = durationTicks;
        this.maxDegrees = maxDegrees;
    }

    public static void encode(SyncFugaBoomScreenShakeS2CPacket packet, FriendlyByteBuf buffer) {
        // Writes an int, then a float, and decode reads readInt, then readFloat, in the same
        // order.
        buffer.writeInt(packet.durationTicks);
        buffer.writeFloat(packet.maxDegrees);
    }

    public static SyncFugaBoomScreenShakeS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncFugaBoomScreenShakeS2CPacket(buffer.readInt(), buffer.readFloat());
    }

    public static void handle(SyncFugaBoomScreenShakeS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // ScreenShakeKind.CONSTANT and the false flag are fixed here, so every packet of this type
        // gets the same kind and flag, and only the duration and degrees vary.
        context.enqueueWork(() -> ScreenShakeController.apply(
                ScreenShakeKind.CONSTANT,
                packet.durationTicks,
                packet.maxDegrees,
                false
        ));
        context.setPacketHandled(true);
    }
}
