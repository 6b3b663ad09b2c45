/*
 * Static helpers that turn server-side visual and audio effect requests into one packet each for
 * clients. The effects are screen shakes, overlays and flashes, domain curtains and cubemaps,
 * positioned bursts, looping sounds keyed by a caster UUID, owner-only Photon effects and an input
 * lock. Every method hands its packet to NetworkSenders, using toPlayer for one ServerPlayer
 * except syncStylizedDamageStylesRuleToAll, which uses toAll. The class holds no state, so pairing
 * each start with its stop, or each mount with its remove, is left to the caller by passing the
 * same caster UUID or the same entity id and fx id. The only branching is in sendScreenShake,
 * which chooses a packet class from a ScreenShakeKind.
 */
package com.caldanor.jujutsukaisenzone.network.api;

import com.caldanor.jujutsukaisenzone.api.screen.ScreenShakeKind;
import com.caldanor.jujutsukaisenzone.network.NetworkSenders;
import com.caldanor.jujutsukaisenzone.network.packet.OwnerOnlyPhotonMountS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.OwnerOnlyPhotonRemoveS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncBlackFlashScreenShakeS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncCinematicLetterboxS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncColoredWorldOverlayAnimationS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncDomainScanWaveS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncDomainWhiteCurtainElevateS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncDomainWhiteCurtainS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncFugaBoomFlashSequenceS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncFugaBoomScreenShakeS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncFullScreenWorldFlashS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncGhostFaceWobbleS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncInstantDomainCrossResidualS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncJudgmentDomainColorCycleOverlayS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncLimitlessDomainAmbientSoundStartS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncLimitlessDomainAmbientSoundStopS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncLimitlessDomainGarbledBurstS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncLimitlessDomainScreenShakeS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncOpenDomainCubemapS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncPlayerInputLockS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncPurpleOverlayAnimationS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncShrineBlackFlashMilestoneS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncShrineCastFilterS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncShrineDomainScreenShakeS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncShrineSlashLoopSoundStartS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncShrineSlashLoopSoundStopS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncSingleScreenShakeS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncSpaceWarpS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncStylizedDamageStylesRuleS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncWhiteOverlayAnimationS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncWhiteOverlayS2CPacket;
import com.caldanor.jujutsukaisenzone.photon.OwnerOnlyPhotonFxParams;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class VisualNetwork {
    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private VisualNetwork() {}

    /**
     * Sends to one player, while the ToAll variant below sends the identical packet through toAll.
     * A rule change can reach everyone at once, and this form can bring a single receiver up to
     * date.
     */
    public static void syncStylizedDamageStylesRule(ServerPlayer player, boolean enabled) {
        NetworkSenders.toPlayer(player, new SyncStylizedDamageStylesRuleS2CPacket(enabled));
    }

    public static void syncStylizedDamageStylesRuleToAll(boolean enabled) {
        NetworkSenders.toAll(new SyncStylizedDamageStylesRuleS2CPacket(enabled));
    }

    /**
     * This shake has its own packet and is not one of the ScreenShakeKind choices handled by
     * sendScreenShake.
     */
    public static void sendBlackFlashScreenShakeSync(ServerPlayer player, int durationTicks, float maxDegrees) {
        NetworkSenders.toPlayer(player, new SyncBlackFlashScreenShakeS2CPacket(durationTicks, maxDegrees));
    }

    /**
     * Maps each ScreenShakeKind to its own packet class, with all of them sent through toPlayer. A
     * kind with no case here sends nothing, and a null kind throws NullPointerException from the
     * enum switch. For example, (p, DECAY, 20, 3f, true) sends
     * SyncLimitlessDomainScreenShakeS2CPacket(20, 3f) and drops the true.
     */
    public static void sendScreenShake(ServerPlayer player, ScreenShakeKind kind, int durationTicks, float amplitude, boolean sustainedActive) {
        switch (kind) {
            case DECAY -> NetworkSenders.toPlayer(player, new SyncLimitlessDomainScreenShakeS2CPacket(durationTicks, amplitude));
            case CONSTANT -> NetworkSenders.toPlayer(player, new SyncFugaBoomScreenShakeS2CPacket(durationTicks, amplitude));
            // SUSTAINED is the only kind that ignores durationTicks: it sends sustainedActive with
            // the amplitude instead, so it acts as an on/off state rather than a timed shake.
            case SUSTAINED -> NetworkSenders.toPlayer(player, new SyncShrineDomainScreenShakeS2CPacket(sustainedActive, amplitude));
            case SMOOTH_WOBBLE -> NetworkSenders.toPlayer(player, new SyncGhostFaceWobbleS2CPacket(durationTicks, amplitude));
            case SINGLE -> NetworkSenders.toPlayer(player, new SyncSingleScreenShakeS2CPacket(durationTicks, amplitude));
        }
    }

    /**
     * Always passes sustainedActive as false, so with SUSTAINED this overload can only send the
     * inactive state.
     */
    public static void sendScreenShake(ServerPlayer player, ScreenShakeKind kind, int durationTicks, float amplitude) {
        sendScreenShake(player, kind, durationTicks, amplitude, false);
    }

    public static void sendShrineBlackFlashMilestoneSync(ServerPlayer player, int count) {
        NetworkSenders.toPlayer(player, new SyncShrineBlackFlashMilestoneS2CPacket(count));
    }

    public static void sendJudgmentDomainColorCycleOverlaySync(ServerPlayer player) {
        NetworkSenders.toPlayer(player, new SyncJudgmentDomainColorCycleOverlayS2CPacket());
    }

    /**
     * Carries an on/off flag and a fixed alpha, unlike the timed animation below that the client
     * fades by tick counts.
     */
    public static void sendWhiteOverlaySync(ServerPlayer player, boolean enabled, float alpha) {
        NetworkSenders.toPlayer(player, new SyncWhiteOverlayS2CPacket(enabled, alpha));
    }

    /**
     * The tick counts and peak alpha are forwarded unchecked, so nothing here ensures fadeInTicks
     * plus fadeOutTicks fits within totalTicks.
     */
    public static void sendWhiteOverlayAnimationSync(ServerPlayer player, int totalTicks, int fadeInTicks, int fadeOutTicks, float peakAlpha) {
        NetworkSenders.toPlayer(player, new SyncWhiteOverlayAnimationS2CPacket(totalTicks, fadeInTicks, fadeOutTicks, peakAlpha));
    }

    public static void sendPurpleOverlayAnimationSync(ServerPlayer player) {
        NetworkSenders.toPlayer(player, new SyncPurpleOverlayAnimationS2CPacket());
    }

    /**
     * The colour is sent as three separate ints with no clamping to a 0 to 255 range, followed by
     * the same timing fields as the white overlay.
     */
    public static void sendColoredWorldOverlayAnimationSync(ServerPlayer player, int colorR, int colorG, int colorB, int totalTicks, int fadeInTicks, int fadeOutTicks, float peakAlpha) {
        NetworkSenders.toPlayer(player, new SyncColoredWorldOverlayAnimationS2CPacket(colorR, colorG, colorB, totalTicks, fadeInTicks, fadeOutTicks, peakAlpha));
    }

    public static void sendFullScreenWorldFlashAnimationSync(ServerPlayer player, int totalTicks, int fadeInTicks, int fadeOutTicks, float peakAlpha) {
        NetworkSenders.toPlayer(player, new SyncFullScreenWorldFlashS2CPacket(totalTicks, fadeInTicks, fadeOutTicks, peakAlpha));
    }

    public static void sendDomainWhiteCurtainSync(ServerPlayer player, int durationTicks) {
        NetworkSenders.toPlayer(player, new SyncDomainWhiteCurtainS2CPacket(durationTicks));
    }

    public static void sendDomainWhiteCurtainElevateSync(ServerPlayer player) {
        NetworkSenders.toPlayer(player, new SyncDomainWhiteCurtainElevateS2CPacket());
    }

    public static void sendCinematicLetterboxSync(ServerPlayer player, int totalTicks, int fadeInTicks, int fadeOutTicks, float barFraction, boolean showGesture) {
        NetworkSenders.toPlayer(player, new SyncCinematicLetterboxS2CPacket(totalTicks, fadeInTicks, fadeOutTicks, barFraction, showGesture));
    }

    /**
     * Includes the caster's UUID alongside the wave centre and peak radius, so a receiver can tell
     * whose scan this is.
     */
    public static void sendDomainScanWaveSync(ServerPlayer player, UUID casterUuid, double centerX, double centerY, double centerZ, int totalTicks, float peakRadius) {
        NetworkSenders.toPlayer(player, new SyncDomainScanWaveS2CPacket(casterUuid, centerX, centerY, centerZ, totalTicks, peakRadius));
    }

    public static void sendSpaceWarpSync(ServerPlayer player, boolean enabled, float intensity) {
        NetworkSenders.toPlayer(player, new SyncSpaceWarpS2CPacket(enabled, intensity));
    }

    /**
     * textureFolder is sent as a ResourceLocation, so the texture set is chosen per call rather
     * than fixed in the packet.
     */
    public static void sendInstantDomainCrossResidualSync(ServerPlayer player, double x, double y, double z, int durationTicks, float revolutions, ResourceLocation textureFolder) {
        NetworkSenders.toPlayer(player, new SyncInstantDomainCrossResidualS2CPacket(x, y, z, durationTicks, revolutions, textureFolder));
    }

    /**
     * One method covers both states: the active flag is sent together with position, radius and
     * texture folder.
     */
    public static void sendOpenDomainCubemapSync(ServerPlayer player, boolean active, double x, double y, double z, int radius, ResourceLocation textureFolder) {
        NetworkSenders.toPlayer(player, new SyncOpenDomainCubemapS2CPacket(active, x, y, z, radius, textureFolder));
    }

    public static void sendLimitlessDomainGarbledBurst(ServerPlayer player, double x, double y, double z) {
        NetworkSenders.toPlayer(player, new SyncLimitlessDomainGarbledBurstS2CPacket(x, y, z));
    }

    public static void sendFugaBoomFlashSequenceSync(ServerPlayer player) {
        NetworkSenders.toPlayer(player, new SyncFugaBoomFlashSequenceS2CPacket());
    }

    /**
     * Start and stop are separate packets that are matched only by casterUuid. A stop must carry
     * the same UUID as its start, and this class does not track open starts.
     */
    public static void sendLimitlessDomainAmbientSoundStart(ServerPlayer player, UUID casterUuid, double x, double y, double z) {
        NetworkSenders.toPlayer(player, new SyncLimitlessDomainAmbientSoundStartS2CPacket(casterUuid, x, y, z));
    }

    public static void sendLimitlessDomainAmbientSoundStop(ServerPlayer player, UUID casterUuid) {
        NetworkSenders.toPlayer(player, new SyncLimitlessDomainAmbientSoundStopS2CPacket(casterUuid));
    }

    public static void sendShrineCastFilterSync(ServerPlayer player, boolean enabled) {
        NetworkSenders.toPlayer(player, new SyncShrineCastFilterS2CPacket(enabled));
    }

    /**
     * The same UUID-keyed start/stop pairing applies to the shrine slash loop sound.
     */
    public static void sendShrineSlashLoopSoundStart(ServerPlayer player, UUID casterUuid) {
        NetworkSenders.toPlayer(player, new SyncShrineSlashLoopSoundStartS2CPacket(casterUuid));
    }

    public static void sendShrineSlashLoopSoundStop(ServerPlayer player, UUID casterUuid) {
        NetworkSenders.toPlayer(player, new SyncShrineSlashLoopSoundStopS2CPacket(casterUuid));
    }

    /**
     * Identifies the entity by its int id and the effect by fxId, so the later remove call must
     * pass the same pair.
     */
    public static void sendOwnerOnlyPhotonMount(ServerPlayer player, int entityId, ResourceLocation fxId, OwnerOnlyPhotonFxParams params) {
        NetworkSenders.toPlayer(player, new OwnerOnlyPhotonMountS2CPacket(entityId, fxId, params));
    }

    /**
     * The packet constructor takes force before fxId, the reverse of this method's parameter
     * order, so the arguments are reordered here.
     */
    public static void sendOwnerOnlyPhotonRemove(ServerPlayer player, int entityId, ResourceLocation fxId, boolean force) {
        NetworkSenders.toPlayer(player, new OwnerOnlyPhotonRemoveS2CPacket(entityId, force, fxId));
    }

    /**
     * The locked flag is sent as given, and unlocking is the same call with false.
     */
    public static void sendPlayerInputLockSync(ServerPlayer player, boolean locked) {
        NetworkSenders.toPlayer(player, new SyncPlayerInputLockS2CPacket(locked));
    }
}
