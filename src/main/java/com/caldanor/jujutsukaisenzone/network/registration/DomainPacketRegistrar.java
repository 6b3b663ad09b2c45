/*
 * Binds each message class listed below to a fixed discriminator and a direction on the
 * SimpleChannel the caller passes in, together with that class's encode, decode and handle
 * methods. The class keeps no state of its own, and all of its effect goes through the channel.
 * register has to run on both client and server before any of these messages are sent, so both
 * sides map every number to the same class. The numbers used here run from 49 to 81, with 54 to 59
 * and 62 not assigned.
 */
package com.caldanor.jujutsukaisenzone.network.registration;

import com.caldanor.jujutsukaisenzone.network.packet.AdjustBarrierRadiusTierC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.BarrierTechniqueCastC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.DomainExpansionCastC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.JudgmentAccuseChoiceC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.JudgmentDomainCmdCamSetupS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.JudgmentJudgeAngryPerformanceS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.JudgmentTrialLockOnC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.JudgmentTrialOpeningPerformanceS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.LimitlessDomainCmdCamSetupAS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.RepairBarrierC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.RepairMeltdownC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.ShrineDomainCmdCamSetupS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.ShrineDomainLockOnC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.ShrineDomainTeleportC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncBarrierRulesC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncBarrierRulesS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncBarrierTechniqueLearnedS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncBrainDamageS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncDomainExpansionLearnedS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncExecutionersSwordActivationS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncJudgmentAccuseChoiceS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncJudgmentTrialActiveS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncJudgmentTrialChargeS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncMeltdownRepairLearnedS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncShrineDomainActiveS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncShrinePowerSlashChargeS2CPacket;

import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Registers the messages for barrier technique, domain expansion, brain damage and the Judgment and Shrine domains. Static-only, like TechniquePacketRegistrar.
 */
public final class DomainPacketRegistrar {

    /**
     * Private and empty, so no other class can create an instance; only the static register is
     * used.
     */
    private DomainPacketRegistrar() {
    }

    /**
     * Discriminators are unique on the shared channel and skip those TechniquePacketRegistrar
     * holds. Renumbering an entry breaks connections between builds that disagree.
     */
    public static void register(final SimpleChannel channel) {
        // Each entry uses the same chain. messageBuilder fixes the class, discriminator and
        // direction, and encoder and decoder set the byte layout. consumerMainThread wraps handle
        // so Forge queues it with enqueueWork and marks the packet handled, and add commits the
        // entry to the channel; without add the message stays unregistered. PLAY_TO_SERVER means
        // the client encodes and sends the message, and the server decodes it and runs handle.
        channel.messageBuilder(AdjustBarrierRadiusTierC2SPacket.class, 49, NetworkDirection.PLAY_TO_SERVER)
                .encoder(AdjustBarrierRadiusTierC2SPacket::encode)
                .decoder(AdjustBarrierRadiusTierC2SPacket::decode)
                .consumerMainThread(AdjustBarrierRadiusTierC2SPacket::handle)
                .add();
        // Numbers are given explicitly, so moving this call above or below another changes nothing
        // on the wire; only editing the number itself does.
        channel.messageBuilder(BarrierTechniqueCastC2SPacket.class, 50, NetworkDirection.PLAY_TO_SERVER)
                .encoder(BarrierTechniqueCastC2SPacket::encode)
                .decoder(BarrierTechniqueCastC2SPacket::decode)
                .consumerMainThread(BarrierTechniqueCastC2SPacket::handle)
                .add();
        // Because consumerMainThread already queues the call, handle runs on the server's main
        // thread rather than the network thread. NetworkEvent.Context.getSender there gives the
        // sending player.
        channel.messageBuilder(DomainExpansionCastC2SPacket.class, 51, NetworkDirection.PLAY_TO_SERVER)
                .encoder(DomainExpansionCastC2SPacket::encode)
                .decoder(DomainExpansionCastC2SPacket::decode)
                .consumerMainThread(DomainExpansionCastC2SPacket::handle)
                .add();
        // 52 is C2S and 53 right after it is S2C. Direction is set per entry, so both directions
        // share one number range with no split between them.
        channel.messageBuilder(JudgmentAccuseChoiceC2SPacket.class, 52, NetworkDirection.PLAY_TO_SERVER)
                .encoder(JudgmentAccuseChoiceC2SPacket::encode)
                .decoder(JudgmentAccuseChoiceC2SPacket::decode)
                .consumerMainThread(JudgmentAccuseChoiceC2SPacket::handle)
                .add();
        // First PLAY_TO_CLIENT entry here: the server encodes it, and the client decodes it and
        // runs handle on its main thread. Forge's direction check keeps it from being handled if
        // it ever arrives on the server.
        channel.messageBuilder(JudgmentDomainCmdCamSetupS2CPacket.class, 53, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(JudgmentDomainCmdCamSetupS2CPacket::encode)
                .decoder(JudgmentDomainCmdCamSetupS2CPacket::decode)
                .consumerMainThread(JudgmentDomainCmdCamSetupS2CPacket::handle)
                .add();
        // The number jumps from 53 to 60, leaving 54 to 59 unassigned in this class. Before giving
        // one of them to a new message, check every register call made on the same channel, since
        // one number cannot stand for two classes.
        channel.messageBuilder(JudgmentJudgeAngryPerformanceS2CPacket.class, 60, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(JudgmentJudgeAngryPerformanceS2CPacket::encode)
                .decoder(JudgmentJudgeAngryPerformanceS2CPacket::decode)
                .consumerMainThread(JudgmentJudgeAngryPerformanceS2CPacket::handle)
                .add();
        // 61 is used and 62 is not, so the Judgment entries do not form one contiguous block. From
        // 63 the numbers rise by one up to 81.
        channel.messageBuilder(JudgmentTrialLockOnC2SPacket.class, 61, NetworkDirection.PLAY_TO_SERVER)
                .encoder(JudgmentTrialLockOnC2SPacket::encode)
                .decoder(JudgmentTrialLockOnC2SPacket::decode)
                .consumerMainThread(JudgmentTrialLockOnC2SPacket::handle)
                .add();
        // The encoder and decoder of this class must write and read fields in the same order,
        // since the client's decoder reads exactly what the server's encoder wrote, field by
        // field.
        channel.messageBuilder(JudgmentTrialOpeningPerformanceS2CPacket.class, 63, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(JudgmentTrialOpeningPerformanceS2CPacket::encode)
                .decoder(JudgmentTrialOpeningPerformanceS2CPacket::decode)
                .consumerMainThread(JudgmentTrialOpeningPerformanceS2CPacket::handle)
                .add();
        // Registered as PLAY_TO_CLIENT like 53, 60 and 63, so its handle only runs on the client.
        channel.messageBuilder(LimitlessDomainCmdCamSetupAS2CPacket.class, 64, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(LimitlessDomainCmdCamSetupAS2CPacket::encode)
                .decoder(LimitlessDomainCmdCamSetupAS2CPacket::decode)
                .consumerMainThread(LimitlessDomainCmdCamSetupAS2CPacket::handle)
                .add();
        // 65 and 66 are both C2S, so their handlers run on the server's main thread after
        // consumerMainThread queues them, never on the client.
        channel.messageBuilder(RepairBarrierC2SPacket.class, 65, NetworkDirection.PLAY_TO_SERVER)
                .encoder(RepairBarrierC2SPacket::encode)
                .decoder(RepairBarrierC2SPacket::decode)
                .consumerMainThread(RepairBarrierC2SPacket::handle)
                .add();
        channel.messageBuilder(RepairMeltdownC2SPacket.class, 66, NetworkDirection.PLAY_TO_SERVER)
                .encoder(RepairMeltdownC2SPacket::encode)
                .decoder(RepairMeltdownC2SPacket::decode)
                .consumerMainThread(RepairMeltdownC2SPacket::handle)
                .add();
        // 67 sits between two C2S entries. The calls are sorted by class name, not by direction,
        // and the numbers simply follow that order.
        channel.messageBuilder(ShrineDomainCmdCamSetupS2CPacket.class, 67, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ShrineDomainCmdCamSetupS2CPacket::encode)
                .decoder(ShrineDomainCmdCamSetupS2CPacket::decode)
                .consumerMainThread(ShrineDomainCmdCamSetupS2CPacket::handle)
                .add();
        channel.messageBuilder(ShrineDomainLockOnC2SPacket.class, 68, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ShrineDomainLockOnC2SPacket::encode)
                .decoder(ShrineDomainLockOnC2SPacket::decode)
                .consumerMainThread(ShrineDomainLockOnC2SPacket::handle)
                .add();
        channel.messageBuilder(ShrineDomainTeleportC2SPacket.class, 69, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ShrineDomainTeleportC2SPacket::encode)
                .decoder(ShrineDomainTeleportC2SPacket::decode)
                .consumerMainThread(ShrineDomainTeleportC2SPacket::handle)
                .add();
        // SyncBarrierRulesC2SPacket at 70 and SyncBarrierRulesS2CPacket at 71 are two classes
        // because each registration binds one direction. Each gets its own number, encoder and
        // decoder, so the two formats can differ.
        channel.messageBuilder(SyncBarrierRulesC2SPacket.class, 70, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SyncBarrierRulesC2SPacket::encode)
                .decoder(SyncBarrierRulesC2SPacket::decode)
                .consumerMainThread(SyncBarrierRulesC2SPacket::handle)
                .add();
        channel.messageBuilder(SyncBarrierRulesS2CPacket.class, 71, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncBarrierRulesS2CPacket::encode)
                .decoder(SyncBarrierRulesS2CPacket::decode)
                .consumerMainThread(SyncBarrierRulesS2CPacket::handle)
                .add();
        // From 71 to 81 every entry is PLAY_TO_CLIENT, an unbroken run of server-to-client
        // messages whose handle runs on the client's main thread.
        channel.messageBuilder(SyncBarrierTechniqueLearnedS2CPacket.class, 72, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncBarrierTechniqueLearnedS2CPacket::encode)
                .decoder(SyncBarrierTechniqueLearnedS2CPacket::decode)
                .consumerMainThread(SyncBarrierTechniqueLearnedS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncBrainDamageS2CPacket.class, 73, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncBrainDamageS2CPacket::encode)
                .decoder(SyncBrainDamageS2CPacket::decode)
                .consumerMainThread(SyncBrainDamageS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncDomainExpansionLearnedS2CPacket.class, 74, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncDomainExpansionLearnedS2CPacket::encode)
                .decoder(SyncDomainExpansionLearnedS2CPacket::decode)
                .consumerMainThread(SyncDomainExpansionLearnedS2CPacket::handle)
                .add();
        // Adding a message between existing ones by bumping the numbers after it would shift every
        // later id. A client and server built from different lists would then decode messages as
        // the wrong class.
        channel.messageBuilder(SyncExecutionersSwordActivationS2CPacket.class, 75, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncExecutionersSwordActivationS2CPacket::encode)
                .decoder(SyncExecutionersSwordActivationS2CPacket::decode)
                .consumerMainThread(SyncExecutionersSwordActivationS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncJudgmentAccuseChoiceS2CPacket.class, 76, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncJudgmentAccuseChoiceS2CPacket::encode)
                .decoder(SyncJudgmentAccuseChoiceS2CPacket::decode)
                .consumerMainThread(SyncJudgmentAccuseChoiceS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncJudgmentTrialActiveS2CPacket.class, 77, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncJudgmentTrialActiveS2CPacket::encode)
                .decoder(SyncJudgmentTrialActiveS2CPacket::decode)
                .consumerMainThread(SyncJudgmentTrialActiveS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncJudgmentTrialChargeS2CPacket.class, 78, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncJudgmentTrialChargeS2CPacket::encode)
                .decoder(SyncJudgmentTrialChargeS2CPacket::decode)
                .consumerMainThread(SyncJudgmentTrialChargeS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncMeltdownRepairLearnedS2CPacket.class, 79, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncMeltdownRepairLearnedS2CPacket::encode)
                .decoder(SyncMeltdownRepairLearnedS2CPacket::decode)
                .consumerMainThread(SyncMeltdownRepairLearnedS2CPacket::handle)
                .add();
        channel.messageBuilder(SyncShrineDomainActiveS2CPacket.class, 80, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncShrineDomainActiveS2CPacket::encode)
                .decoder(SyncShrineDomainActiveS2CPacket::decode)
                .consumerMainThread(SyncShrineDomainActiveS2CPacket::handle)
                .add();
        // 81 is the highest number here. The player, skill and visual registrars take 0 to 30, 31
        // to 48 and 82 to 124, so the four ranges on the channel do not overlap.
        channel.messageBuilder(SyncShrinePowerSlashChargeS2CPacket.class, 81, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncShrinePowerSlashChargeS2CPacket::encode)
                .decoder(SyncShrinePowerSlashChargeS2CPacket::decode)
                .consumerMainThread(SyncShrinePowerSlashChargeS2CPacket::handle)
                .add();
    }
}
