/*
 * Asks the server to equip the entry named by seId, using the given inventory slot, into the
 * player's loadout. PlayerSeLoadoutData.tryEquip does the work; on any result other than SUCCESS
 * the player gets a translated message whose key is built from the result name.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerSeLoadoutData;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class EquipSeC2SPacket {

    private final String seId;
    private final int inventorySlot;

    public EquipSeC2SPacket(String seId, int inventorySlot) {
        // A null id becomes an empty string, which the handler then rejects as blank.
        this.seId = seId == null ? "" : seId;
        this.inventorySlot = inventorySlot;
    }

    public static void encode(EquipSeC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.seId);
        buf.m_130130_(msg.inventorySlot);
    }

    public static EquipSeC2SPacket decode(FriendlyByteBuf buf) {
        return new EquipSeC2SPacket(buf.m_130277_(), buf.m_130242_());
    }

    public static void handle(EquipSeC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null || msg.seId.isBlank()) {
                return;
            }
            PlayerSeLoadoutData.SeEquipResult result = PlayerSeLoadoutData.tryEquip(player, msg.seId, msg.inventorySlot);
            if (result != PlayerSeLoadoutData.SeEquipResult.SUCCESS) {
                // The key is the prefix plus the lower-cased enum name, so a result constant
                // FOO_BAR would map to message.jujutsukaisenzone.se.equip.foo_bar; Locale.ROOT
                // keeps the lower-casing independent of the server locale.
                player.m_213846_(Component.m_237115_(
                        "message.jujutsukaisenzone.se.equip." + result.name().toLowerCase(Locale.ROOT)
                ));
            }
        });
        ctx.setPacketHandled(true);
    }
}
