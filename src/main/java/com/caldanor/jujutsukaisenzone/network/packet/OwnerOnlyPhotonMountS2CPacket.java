/*
 * Tells the client to attach a Photon effect to an entity by its network id; the effect is given
 * by a resource id and a parameter object. encode writes the entity id, then the effect id, and
 * then lets the parameter object append its own fields; decode reads them back in that order.
 * handle returns early on a non-client distribution and otherwise queues the mount on the main
 * thread.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.photon.OwnerOnlyPhotonFxClient;
import com.caldanor.jujutsukaisenzone.photon.OwnerOnlyPhotonFxParams;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

public final class OwnerOnlyPhotonMountS2CPacket {

    private final int entityId;
    private final ResourceLocation fxId;
    private final OwnerOnlyPhotonFxParams params;

    public OwnerOnlyPhotonMountS2CPacket(int entityId, ResourceLocation fxId, OwnerOnlyPhotonFxParams params) {
        this.entityId = entityId;
        this.fxId = fxId;
        this.params = params;
    }

    public static void encode(OwnerOnlyPhotonMountS2CPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.entityId);
        buf.m_130085_(pkt.fxId);
        // Params are written last and OwnerOnlyPhotonFxParams.decode reads them last, so a change
        // to their layout only has to match that class's own decode.
        pkt.params.encode(buf);
    }

    public static OwnerOnlyPhotonMountS2CPacket decode(FriendlyByteBuf buf) {
        return new OwnerOnlyPhotonMountS2CPacket(buf.m_130242_(), buf.m_130281_(), OwnerOnlyPhotonFxParams.decode(buf));
    }

    public static void handle(OwnerOnlyPhotonMountS2CPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // On a non-client distribution the method returns without calling ctx.get or marking the
        // packet handled.
        if (!FMLEnvironment.dist.isClient()) {
            return;
        }
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> OwnerOnlyPhotonFxClient.mount(pkt.entityId, pkt.fxId, pkt.params));
        context.setPacketHandled(true);
    }
}
