/*
 * Sends music commands from the server to one player's client as network packets. Each play
 * overload fills in defaults and passes them to the eight-argument version, which silently drops
 * bad input and otherwise sends a SyncMusicPlayS2CPacket. stop sends a stop-all packet, and stopIf
 * sends a stop for one priority, falling back to stop-all when the priority is null. The class
 * keeps no state of its own.
 */
package com.caldanor.jujutsukaisenzone.music;

import com.caldanor.jujutsukaisenzone.network.NetworkSenders;
import com.caldanor.jujutsukaisenzone.network.packet.SyncMusicPlayS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncMusicStopS2CPacket;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side helper to drive the custom music manager on a client.
 */
public final class ModMusic {

    /**
     * Fade length in milliseconds, used by every play and stop overload that does not take fadeMs.
     */
    public static final int DEFAULT_FADE_MS = 400;

    private ModMusic() {
    }

    public static void play(ServerPlayer player, String trackId, MusicPriority priority) {
        play(player, trackId, priority, false, DEFAULT_FADE_MS);
    }

    public static void play(ServerPlayer player, String trackId, MusicPriority priority, boolean loop) {
        play(player, trackId, priority, loop, DEFAULT_FADE_MS);
    }

    public static void play(ServerPlayer player, String trackId, MusicPriority priority,
                            boolean loop, int fadeMs) {
        // Defaults passed on: full volume 1.0F, and 0 for both durationMs and fadeOutMs.
        play(player, trackId, priority, loop, fadeMs, 1.0F, 0);
    }

    public static void play(ServerPlayer player, String trackId, MusicPriority priority,
                            boolean loop, int fadeMs, float volume, int durationMs) {
        play(player, trackId, priority, loop, fadeMs, volume, durationMs, 0);
    }

    public static void play(ServerPlayer player, String trackId, MusicPriority priority,
                            boolean loop, int fadeMs, float volume, int durationMs,
                            int fadeOutMs) {
        // A null player or priority, or a null or empty track id, makes the call a no-op with no
        // error. The caller cannot tell that nothing was sent.
        if (player == null || trackId == null || trackId.isEmpty() || priority == null) {
            return;
        }
        // The packet takes the raw track id string and the remaining arguments in the same order
        // as this method's parameters.
        NetworkSenders.toPlayer(player, new SyncMusicPlayS2CPacket(
                trackId, priority, loop, fadeMs, volume, durationMs, fadeOutMs));
    }

    public static void stop(ServerPlayer player) {
        stop(player, DEFAULT_FADE_MS);
    }

    public static void stop(ServerPlayer player, int fadeMs) {
        if (player == null) {
            return;
        }
        NetworkSenders.toPlayer(player, SyncMusicStopS2CPacket.all(fadeMs));
    }

    public static void stopIf(ServerPlayer player, MusicPriority priority) {
        stopIf(player, priority, DEFAULT_FADE_MS);
    }

    public static void stopIf(ServerPlayer player, @Nullable MusicPriority priority, int fadeMs) {
        if (player == null) {
            return;
        }
        // A null priority turns the request into a stop-all, so stopIf(player, null, 400) behaves
        // like stop(player, 400).
        if (priority == null) {
            stop(player, fadeMs);
            return;
        }
        NetworkSenders.toPlayer(player, SyncMusicStopS2CPacket.of(priority, fadeMs));
    }
}
