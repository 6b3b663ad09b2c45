/*
 * Keeps at most one mod music track current on the client. A priority gate lets a new request
 * replace the current track only when its priority can override it. Static fields hold the current
 * sound with its priority and id, plus a releasing sound that is still fading out; play, stop and
 * tick keep these in step. tick must run regularly to clear state once a sound's m_7801_() check
 * turns true, otherwise a finished track's priority would keep gating later requests.
 */
package com.caldanor.jujutsukaisenzone.client.music;

import com.caldanor.jujutsukaisenzone.music.ModMusicTrack;
import com.caldanor.jujutsukaisenzone.music.ModMusicTracks;
import com.caldanor.jujutsukaisenzone.music.MusicPriority;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class JjkzMusicDirector {
    @Nullable
    private static MusicPriority currentPriority;
    @Nullable
    private static String currentTrackId;
    @Nullable
    private static JjkzMusicSoundInstance currentSound;
    @Nullable
    private static JjkzMusicSoundInstance releasingSound;

    private JjkzMusicDirector() {
    }

    public static boolean play(String trackId, MusicPriority priority, boolean loop, int fadeMs) {
        return play(trackId, priority, loop, fadeMs, 1.0F, 0, 0);
    }

    public static boolean play(String trackId, MusicPriority priority, boolean loop, int fadeMs, float volume, int durationMs) {
        return play(trackId, priority, loop, fadeMs, volume, durationMs, 0);
    }

    /**
     * Returns false without touching playback when the id is unknown, the priority is null, or the
     * gate rejects it. On success, any releasing sound is cut and the current one is stopped with
     * no fade. The new instance loops if either the caller or the track asks for it.
     */
    public static boolean play(String trackId, MusicPriority priority, boolean loop, int fadeMs,
                               float volume, int durationMs, int fadeOutMs) {
        ModMusicTrack track = ModMusicTracks.byId(trackId);
        if (track == null || priority == null) {
            return false;
        }

        // 新曲优先级无法覆盖当前曲目时不切换
        if (!priority.canOverride(currentPriority)) {
            return false;
        }

        // Cutting the old fading tail before stopping the current track without fade leaves
        // nothing earlier playing, so the new track starts alone.
        hardStop(releasingSound);
        releasingSound = null;
        stopInternal(0);

        boolean useLoop = loop || track.loop();
        JjkzMusicSoundInstance instance = new JjkzMusicSoundInstance(
                track.sound().get(), useLoop, fadeMs, volume, durationMs, fadeOutMs);
        Minecraft.m_91087_().m_91106_().m_120367_(instance);
        currentSound = instance;
        currentPriority = priority;
        currentTrackId = track.id();

        // 在屏幕右上角显示「正在播放」提示
        MusicNowPlayingToast.show(track);
        return true;
    }

    public static void stop(int fadeMs) {
        stopInternal(fadeMs);
    }

    public static void stopIf(MusicPriority priority, int fadeMs) {
        if (priority == null || currentPriority != priority) {
            return;
        }
        stop(fadeMs);
    }

    /**
     * 若当前曲目为 {@link MusicPriority#APPRECIATION}，立即停止（无淡出）。
     */
    public static void stopAppreciationNow() {
        stopIf(MusicPriority.APPRECIATION, 0);
    }

    @Nullable
    public static MusicPriority currentPriority() {
        return currentPriority;
    }

    @Nullable
    public static String currentTrackId() {
        return currentTrackId;
    }

    public static boolean isPlayingAppreciation(String trackId) {
        return currentPriority == MusicPriority.APPRECIATION
                && trackId != null
                && trackId.equals(currentTrackId);
    }

    public static boolean canStartAppreciation() {
        return currentPriority == null || currentPriority == MusicPriority.APPRECIATION;
    }

    /**
     * Once the current sound ends, its priority and id are cleared, so later play calls are
     * checked against null instead of the finished track. releasingSound is only dropped here, not
     * stopped.
     */
    public static void tick() {
        if (releasingSound != null && releasingSound.m_7801_()) {
            releasingSound = null;
        }
        if (currentSound != null && currentSound.m_7801_()) {
            currentSound = null;
            currentPriority = null;
            currentTrackId = null;
        }
    }

    /**
     * Fields are cleared before the sound is handled, so state resets even when nothing was
     * playing. Example: stopInternal(500) while an older track is still fading hard-stops that
     * tail, starts a 500 ms fade on the current sound and keeps it as releasingSound.
     */
    private static void stopInternal(int fadeMs) {
        JjkzMusicSoundInstance sound = currentSound;
        currentSound = null;
        currentPriority = null;
        currentTrackId = null;
        if (sound == null) {
            return;
        }
        if (fadeMs <= 0) {
            sound.requestStopNow();
            return;
        }

        // 先硬停上一段仍在淡出的曲目，再让当前这段进入淡出
        hardStop(releasingSound);
        sound.requestFadeOut(fadeMs);
        releasingSound = sound;
    }

    private static void hardStop(@Nullable JjkzMusicSoundInstance sound) {
        if (sound != null) {
            sound.requestStopNow();
        }
    }
}
