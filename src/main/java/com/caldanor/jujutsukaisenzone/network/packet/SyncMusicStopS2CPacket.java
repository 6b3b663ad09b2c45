/*
 * Tells clients to stop music, either unconditionally or only when the current track matches a
 * given priority, with a non-negative fade time. The private constructor is reached only through
 * the all and of factories, and a null priority stands for the unconditional form. On the wire a
 * boolean flag says whether an ordinal follows. handle makes the same null check on the client
 * thread to pick JjkzMusicDirector.stop or stopIf.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.music.JjkzMusicDirector;
import com.caldanor.jujutsukaisenzone.music.MusicPriority;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Solicita para os clientes a interrupcao da musica atual.
 */
public class SyncMusicStopS2CPacket {

    /**
     * Null selects the stop-everything path in handle, so of(null, fade) acts the same as
     * all(fade).
     */
    @Nullable private final MusicPriority priority;
    private final int                     fadeMs;

    private SyncMusicStopS2CPacket(@Nullable MusicPriority priority, int fadeMs) {
        this.priority = priority;
        this.fadeMs   = Math.max(0, fadeMs);
    }

    /** Para qualquer musica ativa, independente da prioridade. */
    public static SyncMusicStopS2CPacket all(int fadeMs) {
        return new SyncMusicStopS2CPacket(null, fadeMs);
    }

    /** Para a musica apenas se a prioridade atual bate com a informada. */
    public static SyncMusicStopS2CPacket of(MusicPriority priority, int fadeMs) {
        return new SyncMusicStopS2CPacket(priority, fadeMs);
    }

    public static void encode(SyncMusicStopS2CPacket msg, FriendlyByteBuf buf) {
        // The presence flag tells decode whether to read an ordinal before the fade value; without
        // it the two int fields could not be told apart.
        buf.writeBoolean(msg.priority != null);
        if (msg.priority != null) {
            buf.m_130130_(msg.priority.ordinal());
        }
        buf.m_130130_(msg.fadeMs);
    }

    public static SyncMusicStopS2CPacket decode(FriendlyByteBuf buf) {
        MusicPriority priority = null;
        if (buf.readBoolean()) {
            // The result of fromOrdinalSafe goes straight into the priority field, so if it is
            // null, handle takes the stop path rather than stopIf.
            priority = MusicPriority.fromOrdinalSafe(buf.m_130242_());
        }
        int fade = buf.m_130242_();
        return new SyncMusicStopS2CPacket(priority, fade);
    }

    public static void handle(SyncMusicStopS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            if (msg.priority == null) {
                JjkzMusicDirector.stop(msg.fadeMs);
            } else {
                JjkzMusicDirector.stopIf(msg.priority, msg.fadeMs);
            }
        });
        context.setPacketHandled(true);
    }
}
