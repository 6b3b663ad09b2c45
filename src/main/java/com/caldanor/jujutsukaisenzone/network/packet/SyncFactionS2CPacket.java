package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerFactionData;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class SyncFactionS2CPacket {

    private final String factionId;

    /**
     * The id is stored as given, with no null substitution here. Decode yields whatever string
     * encode wrote.
     */
    public SyncFactionS2CPacket(String factionId) {
        this.factionId = factionId;
    }

    /**
     * Écrit l'identifiant de faction dans le buffer réseau.
     *
     * @param packet le paquet sortant
     * @param buffer le buffer réseau
     */
    public static void encode(SyncFactionS2CPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.factionId);
    }

    /**
     * Lit l'identifiant de faction depuis le buffer réseau.
     *
     * @param buffer le buffer réseau
     * @return le paquet décodé
     */
    public static SyncFactionS2CPacket decode(FriendlyByteBuf buffer) {
        return new SyncFactionS2CPacket(buffer.m_130277_());
    }

    /**
     * Applique l'identifiant de faction reçu côté client.
     *
     * @param packet le paquet décodé
     * @param contextSupplier le contexte réseau Forge
     */
    public static void handle(SyncFactionS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            Player player = Minecraft.m_91087_().f_91074_;
            if (player == null) {
                return;
            }
            // setFaction receives the decoded id as-is; this packet does no validation on it.
            PlayerFactionData.setFaction(player, packet.factionId);
        });
        context.setPacketHandled(true);
    }
}
