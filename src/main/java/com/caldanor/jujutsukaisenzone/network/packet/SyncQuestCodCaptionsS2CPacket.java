/*
 * Drives a client caption overlay in one of three modes. PLAY sends a queue of caption keys with a
 * delay and a hold for each entry, while FADE_ALL and CLEAR_IMMEDIATE carry empty arrays and only
 * pick an overlay method. Packets come from the static factories; playUniform expands a single gap
 * and hold into arrays sized to the keys and falls back to fadeAll when it gets no keys. encode
 * writes the mode, then each array as a length followed by its items, and decode mirrors that
 * order; handle switches on the mode on the client thread.
 */
package com.caldanor.jujutsukaisenzone.network.packet;

import com.caldanor.jujutsukaisenzone.client.QuestCodCaptionOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Gerencia o overlay de legendas de quest no cliente.
 */
public class SyncQuestCodCaptionsS2CPacket {

    public enum Mode { PLAY, FADE_ALL, CLEAR_IMMEDIATE }

    private final Mode    mode;
    private final String[] keys;
    /**
     * Indexed like keys; the three arrays are not checked against each other, and each is sent
     * with its own count.
     */
    private final int[]   delayFromPrevTicks;
    private final int[]   holdTicks;

    private SyncQuestCodCaptionsS2CPacket(Mode mode, String[] keys, int[] delayFromPrevTicks, int[] holdTicks) {
        this.mode               = mode;
        // Null arrays become empty ones, so encode can always write a zero count; fadeAll and
        // clearImmediate rely on this.
        this.keys               = keys == null ? new String[0] : keys;
        this.delayFromPrevTicks = delayFromPrevTicks == null ? new int[0] : delayFromPrevTicks;
        this.holdTicks          = holdTicks == null ? new int[0] : holdTicks;
    }

    public static SyncQuestCodCaptionsS2CPacket play(String[] keys,
                                                     int[] delayFromPrevTicks,
                                                     int[] holdTicks) {
        return new SyncQuestCodCaptionsS2CPacket(Mode.PLAY, keys, delayFromPrevTicks, holdTicks);
    }

    public static SyncQuestCodCaptionsS2CPacket playUniform(String[] keys,
                                                            int gapTicks,
                                                            int holdTicks) {
        if (keys == null || keys.length == 0) {
            // A null or empty key list becomes a fade request rather than an empty PLAY queue.
            return fadeAll();
        }
        int[] delays = new int[keys.length];
        int[] holds  = new int[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // The first caption gets no delay, and each later one gets gapTicks clamped at zero;
            // three keys with gap 20 and hold 60 give delays {0,20,20} and holds {60,60,60}. Hold
            // is copied without clamping.
            delays[i] = i == 0 ? 0 : Math.max(0, gapTicks);
            holds[i]  = holdTicks;
        }
        return play(keys, delays, holds);
    }

    public static SyncQuestCodCaptionsS2CPacket fadeAll() {
        return new SyncQuestCodCaptionsS2CPacket(Mode.FADE_ALL, null, null, null);
    }

    public static SyncQuestCodCaptionsS2CPacket clearImmediate() {
        return new SyncQuestCodCaptionsS2CPacket(Mode.CLEAR_IMMEDIATE, null, null, null);
    }

    public static void encode(SyncQuestCodCaptionsS2CPacket msg, FriendlyByteBuf buf) {
        // The mode is written first because decode needs it before anything else; decode reads it
        // with the matching enum call against Mode.class.
        buf.m_130068_(msg.mode);

        buf.m_130130_(msg.keys.length);
        for (String key : msg.keys) {
            // Null entries inside the key array are sent as empty strings, so the client never
            // decodes a null key.
            buf.m_130070_(key == null ? "" : key);
        }

        buf.m_130130_(msg.delayFromPrevTicks.length);
        for (int ticks : msg.delayFromPrevTicks) {
            buf.m_130130_(ticks);
        }

        buf.m_130130_(msg.holdTicks.length);
        for (int ticks : msg.holdTicks) {
            buf.m_130130_(ticks);
        }
    }

    public static SyncQuestCodCaptionsS2CPacket decode(FriendlyByteBuf buf) {
        Mode mode = buf.m_130066_(Mode.class);

        int keyCount   = buf.m_130242_();
        // Each array is sized straight from its received count and filled in the order encode
        // wrote it.
        String[] keys  = new String[keyCount];
        for (int i = 0; i < keyCount; i++) {
            keys[i] = buf.m_130277_();
        }

        int delayCount = buf.m_130242_();
        int[]  delays  = new int[delayCount];
        for (int i = 0; i < delayCount; i++) {
            delays[i] = buf.m_130242_();
        }

        int holdCount  = buf.m_130242_();
        int[]  holds   = new int[holdCount];
        for (int i = 0; i < holdCount; i++) {
            holds[i] = buf.m_130242_();
        }

        return new SyncQuestCodCaptionsS2CPacket(mode, keys, delays, holds);
    }

    public static void handle(SyncQuestCodCaptionsS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // The switch has no default branch; a new Mode constant without a case here would make
            // handle do nothing for that mode.
            switch (msg.mode) {
                // The arrays are forwarded to playQueue exactly as decoded.
                case PLAY            -> QuestCodCaptionOverlay.playQueue(msg.keys, msg.delayFromPrevTicks, msg.holdTicks);
                case FADE_ALL        -> QuestCodCaptionOverlay.fadeAll();
                case CLEAR_IMMEDIATE -> QuestCodCaptionOverlay.clearImmediate();
            }
        });
        context.setPacketHandled(true);
    }
}
