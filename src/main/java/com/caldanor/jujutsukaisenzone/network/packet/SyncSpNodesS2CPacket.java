/*
 * Sends a snapshot of the player's SP node state to the client: two lists of SpNodeInstance, lit
 * and offers, plus quality, allowance, tier and xp. The constructor normalizes every input, so the
 * sending and receiving sides hold the same clamped values. encode writes both lists through
 * writeList before the four numbers, in the order decode reads them. On the client the whole
 * snapshot goes to PlayerSpNodeData.applyClientSnapshot for the local player.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.player.PlayerSpNodeData;
import com.caldanor.jujutsukaisenzone.technique.development.SpNodeInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public final class SyncSpNodesS2CPacket {

    private final List<SpNodeInstance> lit;
    private final List<SpNodeInstance> offers;
    private final int quality;
    private final int allowance;
    private final int tier;
    private final int xp;

    public SyncSpNodesS2CPacket(List<SpNodeInstance> lit,
                                List<SpNodeInstance> offers,
                                int quality,
                                int allowance,
                                int tier,
                                int xp) {
        // A null list becomes empty; List.copyOf makes an unmodifiable copy and throws if the list
        // holds a null element.
        this.lit       = List.copyOf(lit == null ? List.of() : lit);
        this.offers    = List.copyOf(offers == null ? List.of() : offers);
        // Quality has a floor of 1 and the other three a floor of 0, so quality 0 becomes 1 and xp
        // -5 becomes 0.
        this.quality   = Math.max(1, quality);
        this.allowance = Math.max(0, allowance);
        this.tier      = Math.max(0, tier);
        this.xp        = Math.max(0, xp);
    }

    public static void encode(SyncSpNodesS2CPacket pkt, FriendlyByteBuf buf) {
        writeList(buf, pkt.lit);
        writeList(buf, pkt.offers);
        buf.m_130130_(pkt.quality);
        buf.m_130130_(pkt.allowance);
        buf.m_130130_(pkt.tier);
        buf.m_130130_(pkt.xp);
    }

    public static SyncSpNodesS2CPacket decode(FriendlyByteBuf buf) {
        List<SpNodeInstance> lit    = readList(buf);
        List<SpNodeInstance> offers = readList(buf);
        int quality   = buf.m_130242_();
        int allowance = buf.m_130242_();
        int tier      = buf.m_130242_();
        int xp        = buf.m_130242_();
        return new SyncSpNodesS2CPacket(lit, offers, quality, allowance, tier, xp);
    }

    public static void handle(SyncSpNodesS2CPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            Player player = Minecraft.m_91087_().f_91074_;
            if (player == null) return;
            PlayerSpNodeData.applyClientSnapshot(player,
                    pkt.lit,
                    pkt.offers,
                    pkt.quality,
                    pkt.allowance,
                    pkt.tier,
                    pkt.xp);
        });
        context.setPacketHandled(true);
    }

    /**
     * Writes the element count followed by each instance's own serialized form; readList must
     * consume the same layout.
     */
    private static void writeList(FriendlyByteBuf buf, List<SpNodeInstance> list) {
        buf.m_130130_(list.size());
        for (SpNodeInstance instance : list) {
            instance.write(buf);
        }
    }

    private static List<SpNodeInstance> readList(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        List<SpNodeInstance> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            SpNodeInstance instance = SpNodeInstance.read(buf);
            // Entries for which SpNodeInstance.read returns null are skipped, so the decoded list
            // can be shorter than the count; a count of 3 with one null result yields a list of 2.
            if (instance != null) {
                list.add(instance);
            }
        }
        return list;
    }
}
