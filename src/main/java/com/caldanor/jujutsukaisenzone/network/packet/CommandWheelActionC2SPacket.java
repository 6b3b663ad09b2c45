/*
 * Forwards a command wheel selection from client to server: an entry id plus an optional target
 * entity UUID. CommandWheelActions.handle decides what the entry does. The target travels behind a
 * presence flag, so encode and decode must keep the order string, boolean, then UUID.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.commandwheel.CommandWheelActions;

import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class CommandWheelActionC2SPacket {

    private final String entryId;
    @Nullable
    private final UUID targetUuid;

    public CommandWheelActionC2SPacket(String entryId, @Nullable UUID targetUuid) {
        // A null id is stored as an empty string so encode never writes null; the server still
        // receives and forwards the empty id.
        this.entryId = entryId == null ? "" : entryId;
        this.targetUuid = targetUuid;
    }

    public static void encode(CommandWheelActionC2SPacket msg, FriendlyByteBuf buf) {
        // The id is limited to 64 characters, the same limit passed when decode reads it back.
        buf.m_130072_(msg.entryId, 64);
        buf.writeBoolean(msg.targetUuid != null);
        if (msg.targetUuid != null) {
            buf.m_130077_(msg.targetUuid);
        }
    }

    public static CommandWheelActionC2SPacket decode(FriendlyByteBuf buf) {
        String id = buf.m_130136_(64);
        UUID target = null;
        if (buf.readBoolean()) {
            target = buf.m_130259_();
        }
        return new CommandWheelActionC2SPacket(id, target);
    }

    public static void handle(CommandWheelActionC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) {
                return;
            }
            CommandWheelActions.handle(player, msg.entryId, msg.targetUuid);
        });
        ctx.setPacketHandled(true);
    }
}
