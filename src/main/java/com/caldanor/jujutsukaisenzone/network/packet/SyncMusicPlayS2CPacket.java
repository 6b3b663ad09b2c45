/*
 * Serializes a music play command made of track, priority, loop flag, fade-in, volume, duration
 * and fade-out, and on the client thread forwards all seven values to JjkzMusicDirector.play. The
 * two shorter constructors fill defaults of volume 1.0, duration 0 and fade-out 0 and delegate to
 * the full one, which normalizes nulls and negative timings. Priority crosses the wire as its
 * ordinal and comes back through MusicPriority.fromOrdinalSafe.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.music.JjkzMusicDirector;
import com.caldanor.jujutsukaisenzone.music.MusicPriority;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Envia o comando de reproducao da trilha para os clientes iniciarem a musica local com a prioridade informada.
 */
public class SyncMusicPlayS2CPacket {

    private final String           trackId;
    private final MusicPriority    priority;
    private final boolean          loop;
    private final int              fadeMs;
    private final float            volume;
    private final int              durationMs;
    private final int              fadeOutMs;

    public SyncMusicPlayS2CPacket(String trackId, MusicPriority priority, boolean loop, int fadeMs) {
        this(trackId, priority, loop, fadeMs, 1.0f, 0, 0);
    }

    public SyncMusicPlayS2CPacket(String trackId, MusicPriority priority, boolean loop, int fadeMs,
                                   float volume, int durationMs) {
        this(trackId, priority, loop, fadeMs, volume, durationMs, 0);
    }

    public SyncMusicPlayS2CPacket(String trackId, MusicPriority priority, boolean loop, int fadeMs,
                                   float volume, int durationMs, int fadeOutMs) {
        // Nulls are replaced here so encode never sees a null track or priority; a missing
        // priority becomes STORY.
        this.trackId    = trackId == null ? "" : trackId;
        this.priority   = priority == null ? MusicPriority.STORY : priority;
        this.loop       = loop;
        // Negative timings clamp to zero, so a fadeMs of -200 is stored as 0; volume is stored as
        // given.
        this.fadeMs     = Math.max(0, fadeMs);
        this.volume     = volume;
        this.durationMs = Math.max(0, durationMs);
        this.fadeOutMs  = Math.max(0, fadeOutMs);
    }

    public static void encode(SyncMusicPlayS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.trackId);
        // Only the ordinal is sent, so MusicPriority must declare its constants in the same order
        // on both sides.
        buf.m_130130_(msg.priority.ordinal());
        buf.writeBoolean(msg.loop);
        buf.m_130130_(msg.fadeMs);
        buf.writeFloat(msg.volume);
        buf.m_130130_(msg.durationMs);
        buf.m_130130_(msg.fadeOutMs);
    }

    public static SyncMusicPlayS2CPacket decode(FriendlyByteBuf buf) {
        // Arguments are read in exactly the order encode wrote them, and the values pass through
        // the full constructor again, so timings are clamped on the client as well.
        return new SyncMusicPlayS2CPacket(
                buf.m_130277_(),
                MusicPriority.fromOrdinalSafe(buf.m_130242_()),
                buf.readBoolean(),
                buf.m_130242_(),
                buf.readFloat(),
                buf.m_130242_(),
                buf.m_130242_());
    }

    public static void handle(SyncMusicPlayS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> JjkzMusicDirector.play(msg.trackId, msg.priority, msg.loop,
                msg.fadeMs, msg.volume, msg.durationMs, msg.fadeOutMs));
        context.setPacketHandled(true);
    }
}
