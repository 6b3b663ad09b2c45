/*
 * Registers client-bound messages on the SimpleChannel handed to register, binding each class to a
 * fixed discriminator, PLAY_TO_CLIENT, and its encode, decode and handle methods. Every entry goes
 * server to client: the encoder runs on the server, and the decoder and handle run on the client,
 * with handle queued onto the client's main thread by consumerMainThread. The numbers form one
 * unbroken run from 82 to 124, right after the domain registrar's 81, and the class keeps no
 * state. register has to run on both sides before any of these messages are sent, so the
 * number-to-class mapping matches.
 */
package com.caldanor.jujutsukaisenzone.network.registration;

import com.caldanor.jujutsukaisenzone.network.packet.MainQuest11CabinCmdCamS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.MainQuest13CmdCamS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.OwnerOnlyPhotonMountS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.OwnerOnlyPhotonRemoveS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncBlackFlashScreenShakeS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncCgLookClampS2CPacket;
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
import com.caldanor.jujutsukaisenzone.network.packet.SyncMusicPlayS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncMusicStopS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncOpenDomainCubemapS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncPlayerInputLockS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncPurpleOverlayAnimationS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncQuestBlackoutS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncQuestCodCaptionsS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncQuestLetterboxS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncQuestMain12BloodSkyS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncQuestMissionBriefingS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncQuestRedBlackoutS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncQuestWakeBlinkS2CPacket;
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

import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Registers the messages for screen overlays, flashes, shakes, sounds, music and the cutscene packets. Static-only, like TechniquePacketRegistrar.
 */
public final class VisualPacketRegistrar {

    /**
     * Private and empty, so no other class can create an instance; register is used statically.
     */
    private VisualPacketRegistrar() {
    }

    /**
     * Discriminators are unique on the shared channel and skip those TechniquePacketRegistrar
     * holds. Renumbering an entry breaks connections between builds that disagree.
     */
    public static void register(final SimpleChannel channel) {
        // 82 is the first number after the domain registrar's 81, and each later entry adds one,
        // so the position of a call and its number stay in step here. Only the number goes on the
        // wire, so reordering calls without changing numbers leaves the protocol as it is.
        channel.messageBuilder(MainQuest11CabinCmdCamS2CPacket.class, 82, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(MainQuest11CabinCmdCamS2CPacket::encode)
                .decoder(MainQuest11CabinCmdCamS2CPacket::decode)
                .consumerMainThread(MainQuest11CabinCmdCamS2CPacket::handle)
                .add();
        // Forge's direction check keeps this entry, and every other one here, from being handled
        // if it arrives on the server, since all are registered PLAY_TO_CLIENT.
        channel.messageBuilder(MainQuest13CmdCamS2CPacket.class, 83, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(MainQuest13CmdCamS2CPacket::encode)
                .decoder(MainQuest13CmdCamS2CPacket::decode)
                .consumerMainThread(MainQuest13CmdCamS2CPacket::handle)
                .add();
        // 84 and 85 are separate classes with separate numbers. The receiving client picks the
        // decoder purely by the discriminator, so each class needs its own.
        channel.messageBuilder(OwnerOnlyPhotonMountS2CPacket.class, 84, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(OwnerOnlyPhotonMountS2CPacket::encode)
                .decoder(OwnerOnlyPhotonMountS2CPacket::decode)
                .consumerMainThread(OwnerOnlyPhotonMountS2CPacket::handle)
                .add();
        channel.messageBuilder(OwnerOnlyPhotonRemoveS2CPacket.class, 85, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(OwnerOnlyPhotonRemoveS2CPacket::encode)
                .decoder(OwnerOnlyPhotonRemoveS2CPacket::decode)
                .consumerMainThread(OwnerOnlyPhotonRemoveS2CPacket::handle)
                .add();
        // Inserting a new entry in the middle and bumping every later number would shift all ids
        // after it. A client and server built from different lists would then decode messages as
        // the wrong class.
        channel.messageBuilder(SyncBlackFlashScreenShakeS2CPacket.class, 86, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncBlackFlashScreenShakeS2CPacket::encode)
                .decoder(SyncBlackFlashScreenShakeS2CPacket::decode)
                .consumerMainThread(SyncBlackFlashScreenShakeS2CPacket::handle)
                .add();
        // consumerMainThread queues handle with enqueueWork and marks the packet handled at once.
        // handle then runs on the client's main thread, where it can reach client game state.
        channel.messageBuilder(SyncCgLookClampS2CPacket.class, 87, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncCgLookClampS2CPacket::encode)
                .decoder(SyncCgLookClampS2CPacket::decode)
                .consumerMainThread(SyncCgLookClampS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncCinematicLetterboxS2CPacket.class, 88, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncCinematicLetterboxS2CPacket::encode)
                .decoder(SyncCinematicLetterboxS2CPacket::decode)
                .consumerMainThread(SyncCinematicLetterboxS2CPacket::handle)
                .add();
        // The message type in messageBuilder ties encoder, decoder and handle to this one class at
        // compile time, so a method reference taken from a different message class here would not
        // compile.
        channel.messageBuilder(SyncColoredWorldOverlayAnimationS2CPacket.class, 89, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncColoredWorldOverlayAnimationS2CPacket::encode)
                .decoder(SyncColoredWorldOverlayAnimationS2CPacket::decode)
                .consumerMainThread(SyncColoredWorldOverlayAnimationS2CPacket::handle)
                .add();
        // Each chain ends with add. Leaving it out would leave the class unregistered, and the
        // channel would have no number to send it under.
        channel.messageBuilder(SyncDomainScanWaveS2CPacket.class, 90, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncDomainScanWaveS2CPacket::encode)
                .decoder(SyncDomainScanWaveS2CPacket::decode)
                .consumerMainThread(SyncDomainScanWaveS2CPacket::handle)
                .add();
        // 91 and 92 are two different classes despite their shared prefix. Each is decoded and
        // handled on its own, and nothing in this registration ties them together.
        channel.messageBuilder(SyncDomainWhiteCurtainElevateS2CPacket.class, 91, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncDomainWhiteCurtainElevateS2CPacket::encode)
                .decoder(SyncDomainWhiteCurtainElevateS2CPacket::decode)
                .consumerMainThread(SyncDomainWhiteCurtainElevateS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncDomainWhiteCurtainS2CPacket.class, 92, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncDomainWhiteCurtainS2CPacket::encode)
                .decoder(SyncDomainWhiteCurtainS2CPacket::decode)
                .consumerMainThread(SyncDomainWhiteCurtainS2CPacket::handle)
                .add();
        // 93 and 94 are likewise separate classes, each registration independent of the others.
        channel.messageBuilder(SyncFugaBoomFlashSequenceS2CPacket.class, 93, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncFugaBoomFlashSequenceS2CPacket::encode)
                .decoder(SyncFugaBoomFlashSequenceS2CPacket::decode)
                .consumerMainThread(SyncFugaBoomFlashSequenceS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncFugaBoomScreenShakeS2CPacket.class, 94, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncFugaBoomScreenShakeS2CPacket::encode)
                .decoder(SyncFugaBoomScreenShakeS2CPacket::decode)
                .consumerMainThread(SyncFugaBoomScreenShakeS2CPacket::handle)
                .add();
        // messageBuilder returns a fresh builder on each call, so no setting from one entry
        // carries into the next.
        channel.messageBuilder(SyncFullScreenWorldFlashS2CPacket.class, 95, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncFullScreenWorldFlashS2CPacket::encode)
                .decoder(SyncFullScreenWorldFlashS2CPacket::decode)
                .consumerMainThread(SyncFullScreenWorldFlashS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncGhostFaceWobbleS2CPacket.class, 96, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncGhostFaceWobbleS2CPacket::encode)
                .decoder(SyncGhostFaceWobbleS2CPacket::decode)
                .consumerMainThread(SyncGhostFaceWobbleS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncInstantDomainCrossResidualS2CPacket.class, 97, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncInstantDomainCrossResidualS2CPacket::encode)
                .decoder(SyncInstantDomainCrossResidualS2CPacket::decode)
                .consumerMainThread(SyncInstantDomainCrossResidualS2CPacket::handle)
                .add();
        // 98 sits among these entries only because of where its name sorts; the numbers carry no
        // grouping meaning beyond being distinct.
        channel.messageBuilder(SyncJudgmentDomainColorCycleOverlayS2CPacket.class, 98, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncJudgmentDomainColorCycleOverlayS2CPacket::encode)
                .decoder(SyncJudgmentDomainColorCycleOverlayS2CPacket::decode)
                .consumerMainThread(SyncJudgmentDomainColorCycleOverlayS2CPacket::handle)
                .add();
        // Start and stop are separate classes at 99 and 100, each with its own encoder, decoder
        // and handle, and this registration does not pair them.
        channel.messageBuilder(SyncLimitlessDomainAmbientSoundStartS2CPacket.class, 99, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncLimitlessDomainAmbientSoundStartS2CPacket::encode)
                .decoder(SyncLimitlessDomainAmbientSoundStartS2CPacket::decode)
                .consumerMainThread(SyncLimitlessDomainAmbientSoundStartS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncLimitlessDomainAmbientSoundStopS2CPacket.class, 100, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncLimitlessDomainAmbientSoundStopS2CPacket::encode)
                .decoder(SyncLimitlessDomainAmbientSoundStopS2CPacket::decode)
                .consumerMainThread(SyncLimitlessDomainAmbientSoundStopS2CPacket::handle)
                .add();
        // 101 and 102 follow the sound start and stop entries. Each is a separate class whose
        // handle gets its own queued task on the client.
        channel.messageBuilder(SyncLimitlessDomainGarbledBurstS2CPacket.class, 101, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncLimitlessDomainGarbledBurstS2CPacket::encode)
                .decoder(SyncLimitlessDomainGarbledBurstS2CPacket::decode)
                .consumerMainThread(SyncLimitlessDomainGarbledBurstS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncLimitlessDomainScreenShakeS2CPacket.class, 102, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncLimitlessDomainScreenShakeS2CPacket::encode)
                .decoder(SyncLimitlessDomainScreenShakeS2CPacket::decode)
                .consumerMainThread(SyncLimitlessDomainScreenShakeS2CPacket::handle)
                .add();
        // Music play and stop at 103 and 104 are likewise two unpaired registrations.
        channel.messageBuilder(SyncMusicPlayS2CPacket.class, 103, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncMusicPlayS2CPacket::encode)
                .decoder(SyncMusicPlayS2CPacket::decode)
                .consumerMainThread(SyncMusicPlayS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncMusicStopS2CPacket.class, 104, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncMusicStopS2CPacket::encode)
                .decoder(SyncMusicStopS2CPacket::decode)
                .consumerMainThread(SyncMusicStopS2CPacket::handle)
                .add();
        // A change to a message's fields has to touch encode and decode together, since the
        // decoder reads back only what the encoder wrote and in the same order.
        channel.messageBuilder(SyncOpenDomainCubemapS2CPacket.class, 105, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncOpenDomainCubemapS2CPacket::encode)
                .decoder(SyncOpenDomainCubemapS2CPacket::decode)
                .consumerMainThread(SyncOpenDomainCubemapS2CPacket::handle)
                .add();
        // Like every entry, handle receives a Supplier of NetworkEvent.Context. On the client,
        // getSender in that context is null, as no server player sent the message.
        channel.messageBuilder(SyncPlayerInputLockS2CPacket.class, 106, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncPlayerInputLockS2CPacket::encode)
                .decoder(SyncPlayerInputLockS2CPacket::decode)
                .consumerMainThread(SyncPlayerInputLockS2CPacket::handle)
                .add();
        // 107, like 89 and 123, is an overlay animation message with its own class and number, and
        // none of them share a decoder.
        channel.messageBuilder(SyncPurpleOverlayAnimationS2CPacket.class, 107, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncPurpleOverlayAnimationS2CPacket::encode)
                .decoder(SyncPurpleOverlayAnimationS2CPacket::decode)
                .consumerMainThread(SyncPurpleOverlayAnimationS2CPacket::handle)
                .add();
        // 108 to 114 are consecutive classes sorted by name, as are all entries here, and numbered
        // in that order.
        channel.messageBuilder(SyncQuestBlackoutS2CPacket.class, 108, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncQuestBlackoutS2CPacket::encode)
                .decoder(SyncQuestBlackoutS2CPacket::decode)
                .consumerMainThread(SyncQuestBlackoutS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncQuestCodCaptionsS2CPacket.class, 109, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncQuestCodCaptionsS2CPacket::encode)
                .decoder(SyncQuestCodCaptionsS2CPacket::decode)
                .consumerMainThread(SyncQuestCodCaptionsS2CPacket::handle)
                .add();
        // 110 and 88 are distinct letterbox classes with distinct numbers, registered
        // independently of each other.
        channel.messageBuilder(SyncQuestLetterboxS2CPacket.class, 110, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncQuestLetterboxS2CPacket::encode)
                .decoder(SyncQuestLetterboxS2CPacket::decode)
                .consumerMainThread(SyncQuestLetterboxS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncQuestMain12BloodSkyS2CPacket.class, 111, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncQuestMain12BloodSkyS2CPacket::encode)
                .decoder(SyncQuestMain12BloodSkyS2CPacket::decode)
                .consumerMainThread(SyncQuestMain12BloodSkyS2CPacket::handle)
                .add();
        // Each handle is invoked with the decoded message and the same context Supplier that
        // consumerMainThread already used to queue the task and mark the packet handled.
        channel.messageBuilder(SyncQuestMissionBriefingS2CPacket.class, 112, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncQuestMissionBriefingS2CPacket::encode)
                .decoder(SyncQuestMissionBriefingS2CPacket::decode)
                .consumerMainThread(SyncQuestMissionBriefingS2CPacket::handle)
                .add();
        // 113 and 108 are separate blackout classes, each picked on the client by its own
        // discriminator.
        channel.messageBuilder(SyncQuestRedBlackoutS2CPacket.class, 113, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncQuestRedBlackoutS2CPacket::encode)
                .decoder(SyncQuestRedBlackoutS2CPacket::decode)
                .consumerMainThread(SyncQuestRedBlackoutS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncQuestWakeBlinkS2CPacket.class, 114, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncQuestWakeBlinkS2CPacket::encode)
                .decoder(SyncQuestWakeBlinkS2CPacket::decode)
                .consumerMainThread(SyncQuestWakeBlinkS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncShrineBlackFlashMilestoneS2CPacket.class, 115, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncShrineBlackFlashMilestoneS2CPacket::encode)
                .decoder(SyncShrineBlackFlashMilestoneS2CPacket::decode)
                .consumerMainThread(SyncShrineBlackFlashMilestoneS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncShrineCastFilterS2CPacket.class, 116, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncShrineCastFilterS2CPacket::encode)
                .decoder(SyncShrineCastFilterS2CPacket::decode)
                .consumerMainThread(SyncShrineCastFilterS2CPacket::handle)
                .add();
        // 117 is one of five screen-shake classes here, along with 86, 94, 102 and 120, and each
        // is its own registration.
        channel.messageBuilder(SyncShrineDomainScreenShakeS2CPacket.class, 117, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncShrineDomainScreenShakeS2CPacket::encode)
                .decoder(SyncShrineDomainScreenShakeS2CPacket::decode)
                .consumerMainThread(SyncShrineDomainScreenShakeS2CPacket::handle)
                .add();
        // Loop sound start and stop at 118 and 119 follow the same pattern as 99 and 100: two
        // classes, two numbers, and no link between them in this registration.
        channel.messageBuilder(SyncShrineSlashLoopSoundStartS2CPacket.class, 118, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncShrineSlashLoopSoundStartS2CPacket::encode)
                .decoder(SyncShrineSlashLoopSoundStartS2CPacket::decode)
                .consumerMainThread(SyncShrineSlashLoopSoundStartS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncShrineSlashLoopSoundStopS2CPacket.class, 119, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncShrineSlashLoopSoundStopS2CPacket::encode)
                .decoder(SyncShrineSlashLoopSoundStopS2CPacket::decode)
                .consumerMainThread(SyncShrineSlashLoopSoundStopS2CPacket::handle)
                .add();
        // 120 to 124 close the run. Any new message here needs a number not used by any registrar
        // on the channel.
        channel.messageBuilder(SyncSingleScreenShakeS2CPacket.class, 120, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncSingleScreenShakeS2CPacket::encode)
                .decoder(SyncSingleScreenShakeS2CPacket::decode)
                .consumerMainThread(SyncSingleScreenShakeS2CPacket::handle)
                .add();
        // The channel writes the discriminator first and then calls the encoder, so encode writes
        // only the message's own fields.
        channel.messageBuilder(SyncSpaceWarpS2CPacket.class, 121, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncSpaceWarpS2CPacket::encode)
                .decoder(SyncSpaceWarpS2CPacket::decode)
                .consumerMainThread(SyncSpaceWarpS2CPacket::handle)
                .add();
        // 122 is registered PLAY_TO_CLIENT like the rest, so only the server sends it.
        channel.messageBuilder(SyncStylizedDamageStylesRuleS2CPacket.class, 122, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncStylizedDamageStylesRuleS2CPacket::encode)
                .decoder(SyncStylizedDamageStylesRuleS2CPacket::decode)
                .consumerMainThread(SyncStylizedDamageStylesRuleS2CPacket::handle)
                .add();
        // 123 and 124 are separate white overlay classes, with the animated one first in name
        // order.
        channel.messageBuilder(SyncWhiteOverlayAnimationS2CPacket.class, 123, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncWhiteOverlayAnimationS2CPacket::encode)
                .decoder(SyncWhiteOverlayAnimationS2CPacket::decode)
                .consumerMainThread(SyncWhiteOverlayAnimationS2CPacket::handle)
                .add();
        // 124 is the highest number across the four registrars. The channel writes the
        // discriminator as a single byte, so the numbering cannot go past 255 on this channel.
        channel.messageBuilder(SyncWhiteOverlayS2CPacket.class, 124, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncWhiteOverlayS2CPacket::encode)
                .decoder(SyncWhiteOverlayS2CPacket::decode)
                .consumerMainThread(SyncWhiteOverlayS2CPacket::handle)
                .add();
    }
}
