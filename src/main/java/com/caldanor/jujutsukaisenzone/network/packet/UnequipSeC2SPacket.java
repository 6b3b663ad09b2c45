/*
 * Handles a client request to take one entry, named by its id, out of the player's SE loadout. The
 * id is written into the buffer, then on the server PlayerSeLoadoutData.tryUnequip runs on the
 * main thread, and any result other than SUCCESS is reported back to the player as a translated
 * chat message.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerSeLoadoutData;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class UnequipSeC2SPacket {

    private final String seId;

    public UnequipSeC2SPacket(String seId) {
        this.seId = seId == null ? "" : seId;
    }

    public static void encode(UnequipSeC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.seId);
    }

    public static UnequipSeC2SPacket decode(FriendlyByteBuf buf) {
        return new UnequipSeC2SPacket(buf.m_130277_());
    }

    public static void handle(UnequipSeC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            // Blank ids are dropped before the loadout data is touched, including the empty string
            // a null id becomes.
            if (sp == null || msg.seId.isBlank()) return;

            PlayerSeLoadoutData.SeEquipResult result = PlayerSeLoadoutData.tryUnequip(sp, msg.seId);
            if (result != PlayerSeLoadoutData.SeEquipResult.SUCCESS) {
                // The translation key ends with the result's constant name in lower case, and
                // Locale.ROOT keeps that lower-casing the same on any server locale; SUCCESS sends
                // no message.
                sp.m_213846_(Component.m_237115_(
                        "message.jujutsukaisenzone.se.unequip." + result.name().toLowerCase(Locale.ROOT)));
            }
        });
        ctx.setPacketHandled(true);
    }
}
