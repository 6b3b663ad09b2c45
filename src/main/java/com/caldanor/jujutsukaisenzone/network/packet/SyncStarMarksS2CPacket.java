/*
 * Sends the star marks of one owner UUID to the client, where StarMarkDecalClient.accept receives
 * the owner and the list. Each mark is written as a fixed sequence of fields, and decode rebuilds
 * a StarMark from them in the same order. A field added to StarMark must be written and read at
 * the same position, or every later field on the stream is misread.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.StarMarkDecalClient;
import com.caldanor.jujutsukaisenzone.player.StarMark;
import com.caldanor.jujutsukaisenzone.player.StarMarkType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

public final class SyncStarMarksS2CPacket {

    private final UUID ownerId;
    private final List<StarMark> marks;

    public SyncStarMarksS2CPacket(UUID ownerId, List<StarMark> marks) {
        this.ownerId = ownerId;
        // A null list is sent as zero marks; List.copyOf throws if any mark is null.
        this.marks = marks == null ? List.of() : List.copyOf(marks);
    }

    public static void encode(SyncStarMarksS2CPacket packet, FriendlyByteBuf buf) {
        buf.m_130077_(packet.ownerId);
        buf.m_130130_(packet.marks.size());
        for (StarMark mark : packet.marks) {
            buf.m_130068_(mark.kind());
            // The dimension travels as its resource location, and decode rebuilds the ResourceKey
            // from it with ResourceKey.m_135785_.
            buf.m_130085_(mark.dimension().m_135782_());
            buf.m_130064_(mark.pos());
            // A flag comes before the optional entity id so decode knows whether to read a UUID;
            // marks without an entity id send only the false flag.
            buf.writeBoolean(mark.entityId() != null);
            if (mark.entityId() != null) {
                buf.m_130077_(mark.entityId());
            }
            buf.m_130070_(mark.type().id());
            buf.m_130130_(mark.stacks());
            buf.m_130103_(mark.lastMarkedAt());
            // The face travels as a single byte from m_122411_ and is turned back into a Direction
            // with Direction.m_122376_ on read.
            buf.writeByte(mark.face().m_122411_());
            buf.writeFloat(mark.u());
            buf.writeFloat(mark.v());
        }
    }

    public static SyncStarMarksS2CPacket decode(FriendlyByteBuf buf) {
        UUID ownerId = buf.m_130259_();
        int size = buf.m_130242_();
        // The list is presized from the received count, and every decoded mark is added, so the
        // list has exactly that many entries.
        List<StarMark> marks = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            StarMark.Kind kind = buf.m_130066_(StarMark.Kind.class);
            ResourceLocation dimensionId = buf.m_130281_();
            ResourceKey<Level> dimension = ResourceKey.m_135785_(Registries.f_256858_, dimensionId);
            BlockPos pos = buf.m_130135_();
            UUID entityId = buf.readBoolean() ? buf.m_130259_() : null;
            StarMarkType type = StarMarkType.byId(buf.m_130277_());
            int stacks = buf.m_130242_();
            long lastMarkedAt = buf.m_130258_();
            Direction face = Direction.m_122376_(buf.readByte());
            float u = buf.readFloat();
            float v = buf.readFloat();
            marks.add(new StarMark(kind, dimension, pos, entityId, type, stacks, lastMarkedAt, face, u, v));
        }
        return new SyncStarMarksS2CPacket(ownerId, marks);
    }

    @OnlyIn(Dist.CLIENT)
    public static void handle(SyncStarMarksS2CPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> StarMarkDecalClient.accept(packet.ownerId, packet.marks));
        context.setPacketHandled(true);
    }
}
