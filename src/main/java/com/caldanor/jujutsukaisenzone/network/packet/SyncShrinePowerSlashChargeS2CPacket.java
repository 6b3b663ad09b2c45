/*
 * Shows the shrine power slash charge HUD with a progress value, or hides it, on the client.
 * encode writes the visible flag and then the progress float, and decode reads them back in that
 * order. handle applies the result through enqueueWork.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.ShrinePowerSlashChargeHud;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncShrinePowerSlashChargeS2CPacket {
    private final boolean visible;
    /**
     * Sent as given, with no clamping here; when visible is false the value is still written but
     * handle never reads it.
     */
    private final float progress;

    public SyncShrinePowerSlashChargeS2CPacket(boolean visible, float progress) {
        this.visible = visible;
        this.progress = progress;
    }

    public static void encode(SyncShrinePowerSlashChargeS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.visible);
        buffer.writeFloat(packet.progress);
    }

    public static SyncShrinePowerSlashChargeS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncShrinePowerSlashChargeS2CPacket(
                buffer.readBoolean(),
                buffer.readFloat()
        );
    }

    public static void handle(SyncShrinePowerSlashChargeS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();

        context.enqueueWork(() -> {
            if (packet.visible) {
                ShrinePowerSlashChargeHud.setChargeProgress(packet.progress);
            } else {
                ShrinePowerSlashChargeHud.hide();
            }
        });

        context.setPacketHandled(true);
    }
}
