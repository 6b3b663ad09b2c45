/*
 * Carries a mission briefing made of an active flag and three keys for title, organization and
 * location, written as a boolean followed by three strings in that order. show fills all three
 * keys with active set to true. clear sends active false with empty keys. On the client thread
 * handle passes the keys to QuestMissionBriefingOverlay.show, or calls clear when inactive and
 * ignores the keys.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.QuestMissionBriefingOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Exibe ou limpa o briefing de missao no cliente.
 */
public class SyncQuestMissionBriefingS2CPacket {

    private final boolean active;
    private final String  titleKey;
    private final String  orgKey;
    private final String  locationKey;

    public SyncQuestMissionBriefingS2CPacket(boolean active, String titleKey,
                                            String orgKey, String locationKey) {
        this.active      = active;
        // Each null key becomes empty, so encode can write all three strings without a check.
        this.titleKey    = titleKey    == null ? "" : titleKey;
        this.orgKey      = orgKey      == null ? "" : orgKey;
        this.locationKey = locationKey == null ? "" : locationKey;
    }

    public static SyncQuestMissionBriefingS2CPacket show(String titleKey, String orgKey,
                                                         String locationKey) {
        return new SyncQuestMissionBriefingS2CPacket(true, titleKey, orgKey, locationKey);
    }

    public static SyncQuestMissionBriefingS2CPacket clear() {
        return new SyncQuestMissionBriefingS2CPacket(false, "", "", "");
    }

    public static void encode(SyncQuestMissionBriefingS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
        buf.m_130070_(msg.titleKey);
        buf.m_130070_(msg.orgKey);
        buf.m_130070_(msg.locationKey);
    }

    public static SyncQuestMissionBriefingS2CPacket decode(FriendlyByteBuf buf) {
        // The three string reads run left to right and land in title, org, location order as
        // encode wrote them; reordering the writes in encode alone would shuffle the fields on the
        // client.
        return new SyncQuestMissionBriefingS2CPacket(
                buf.readBoolean(), buf.m_130277_(), buf.m_130277_(), buf.m_130277_());
    }

    public static void handle(SyncQuestMissionBriefingS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // As with the blood sky packet, no client call comes before the overlay branch here.
        context.enqueueWork(() -> {
            if (msg.active) {
                QuestMissionBriefingOverlay.show(msg.titleKey, msg.orgKey, msg.locationKey);
            } else {
                QuestMissionBriefingOverlay.clear();
            }
        });
        context.setPacketHandled(true);
    }
}
