/*
 * Tells the client whether its player is in its own active shrine domain and records that in
 * ShrineDomainClientState. The flag is the only payload, and handle runs on the main thread via
 * enqueueWork.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.ShrineDomainClientState;
import com.caldanor.jujutsukaisenzone.client.ShrinePowerSlashChargeHud;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncShrineDomainActiveS2CPacket {
    private final boolean active;

    public SyncShrineDomainActiveS2CPacket(boolean active) {
        this.active = active;
    }

    public static void encode(SyncShrineDomainActiveS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.active);
    }

    public static SyncShrineDomainActiveS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncShrineDomainActiveS2CPacket(buffer.readBoolean());
    }

    public static void handle(SyncShrineDomainActiveS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();

        context.enqueueWork(() -> {
            ShrineDomainClientState.setInOwnActiveShrineDomain(packet.active);

            // On false the power slash charge HUD is hidden too, so a charge bar shown by
            // SyncShrinePowerSlashChargeS2CPacket does not stay on screen once the flag is false;
            // on true the HUD is left as it is.
            if (!packet.active) {
                ShrinePowerSlashChargeHud.hide();
            }
        });

        context.setPacketHandled(true);
    }
}
