/*
 * Sends a talent id and its source string to the client, where handle passes both to
 * InnateTalentData.applyClient for the player held in f_91074_ of the object from
 * Minecraft.m_91087_(). Both strings go through m_130070_ on encode and m_130277_ on decode, with
 * the talent id first.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class SyncInnateTalentS2CPacket {
    private final String talentId;
    private final String source;

    /**
     * Null arguments become empty strings, so encode never receives a null; a null talent id
     * arrives on the client as an empty string.
     */
    public SyncInnateTalentS2CPacket(String talentId, String source) {
        this.talentId = talentId != null ? talentId : "";
        this.source = source != null ? source : "";
    }

    public static void encode(SyncInnateTalentS2CPacket message, FriendlyByteBuf buffer) {
        buffer.m_130070_(message.talentId);
        buffer.m_130070_(message.source);
    }

    public static SyncInnateTalentS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncInnateTalentS2CPacket(buffer.m_130277_(), buffer.m_130277_());
    }

    public static void handle(SyncInnateTalentS2CPacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            Player self = Minecraft.m_91087_().f_91074_;
            // When f_91074_ holds no player, the update is dropped rather than kept for later.
            if (self == null) return;
            InnateTalentData.applyClient(self, message.talentId, message.source);
        });
        context.setPacketHandled(true);
    }
}
