/*
 * Sends one boolean that turns the main quest 12 blood sky overlay on or off; show and clear are
 * shorthands for true and false. On the client thread handle calls MainQuest12BloodSkyOverlay.show
 * or hide from that flag.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.MainQuest12BloodSkyOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Controla o overlay de "ceu de sangue" da quest principal 12.
 */
public class SyncQuestMain12BloodSkyS2CPacket {

    private final boolean active;

    public SyncQuestMain12BloodSkyS2CPacket(boolean active) {
        this.active = active;
    }

    public static SyncQuestMain12BloodSkyS2CPacket show() {
        return new SyncQuestMain12BloodSkyS2CPacket(true);
    }

    public static SyncQuestMain12BloodSkyS2CPacket clear() {
        return new SyncQuestMain12BloodSkyS2CPacket(false);
    }

    public static void encode(SyncQuestMain12BloodSkyS2CPacket msg, FriendlyByteBuf buf) {
        // The flag is the whole payload, and decode reads back exactly one boolean, so the two
        // methods must change together.
        buf.writeBoolean(msg.active);
    }

    public static SyncQuestMain12BloodSkyS2CPacket decode(FriendlyByteBuf buf) {
        return new SyncQuestMain12BloodSkyS2CPacket(buf.readBoolean());
    }

    public static void handle(SyncQuestMain12BloodSkyS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            if (msg.active) {
                MainQuest12BloodSkyOverlay.show();
            } else {
                // Unlike the blackout and letterbox packets, this handler makes no client call
                // before the branch.
                MainQuest12BloodSkyOverlay.hide();
            }
        });
        context.setPacketHandled(true);
    }
}
