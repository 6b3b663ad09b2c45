/*
 * Tells the client to remove Photon effects from an entity by its network id, with a force flag
 * and an optional effect id. A null fxId is sent as a false presence boolean with no id after it,
 * and decode rebuilds null from that boolean. handle skips non-client distributions and otherwise
 * queues the removal on the main thread, passing all three values through unchanged.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.photon.OwnerOnlyPhotonFxClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

import org.jetbrains.annotations.Nullable;

public final class OwnerOnlyPhotonRemoveS2CPacket {

    private final int entityId;
    private final boolean force;
    /**
     * May be null; OwnerOnlyPhotonFxClient.remove receives the null as is and decides what it
     * means.
     */
    @Nullable
    private final ResourceLocation fxId;

    public OwnerOnlyPhotonRemoveS2CPacket(int entityId, boolean force, @Nullable ResourceLocation fxId) {
        this.entityId = entityId;
        this.force = force;
        this.fxId = fxId;
    }

    public static void encode(OwnerOnlyPhotonRemoveS2CPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.entityId);
        buf.writeBoolean(pkt.force);
        // The presence flag comes before the id; decode must read this boolean before deciding
        // whether to read a resource location, or every later read is shifted.
        buf.writeBoolean(pkt.fxId != null);
        if (pkt.fxId != null) {
            buf.m_130085_(pkt.fxId);
        }
    }

    public static OwnerOnlyPhotonRemoveS2CPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.m_130242_();
        boolean force = buf.readBoolean();
        ResourceLocation fxId = buf.readBoolean() ? buf.m_130281_() : null;
        return new OwnerOnlyPhotonRemoveS2CPacket(entityId, force, fxId);
    }

    public static void handle(OwnerOnlyPhotonRemoveS2CPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // Returns before ctx.get and without marking the packet handled when not on a client.
        if (!FMLEnvironment.dist.isClient()) {
            return;
        }
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> OwnerOnlyPhotonFxClient.remove(pkt.entityId, pkt.force, pkt.fxId));
        context.setPacketHandled(true);
    }
}
