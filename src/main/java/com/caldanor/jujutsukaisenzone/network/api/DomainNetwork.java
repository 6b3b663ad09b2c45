/*
 * Wraps each domain, barrier, shrine and judgment message in its packet object and hands it to
 * NetworkSenders in one call, keeping no state between calls. Methods that take a ServerPlayer
 * send to that player through NetworkSenders.toPlayer, and the methods without one send to the
 * server through NetworkSenders.toServer. Only sendBrainDamageSync does more than forward its
 * arguments: it reads the domain gauge and today's meltdown repair count from the player data
 * classes, then routes through sendDomainResourcesSync, so both entry points produce the same
 * SyncBrainDamageS2CPacket.
 */
package com.caldanor.jujutsukaisenzone.network.api;

import com.caldanor.jujutsukaisenzone.network.NetworkSenders;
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
import com.caldanor.jujutsukaisenzone.player.PlayerBrainDamageData;
import com.caldanor.jujutsukaisenzone.player.PlayerDomainGaugeData;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Domain- and barrier-related packets in both directions. */
public final class DomainNetwork {
    /**
     * Private so the class is never instantiated; every member is a static sender.
     */
    private DomainNetwork() {}

    /**
     * The learned flag and learnedTier travel as two fields of one packet, so the client receives
     * both in a single update.
     */
    public static void sendBarrierTechniqueLearnedSync(ServerPlayer player, boolean learned, int learnedTier) {
        NetworkSenders.toPlayer(player, new SyncBarrierTechniqueLearnedS2CPacket(learned, learnedTier));
    }

    public static void sendDomainExpansionLearnedSync(ServerPlayer player, boolean learned) {
        NetworkSenders.toPlayer(player, new SyncDomainExpansionLearnedS2CPacket(learned));
    }

    public static void sendMeltdownRepairLearnedSync(ServerPlayer player, boolean learned) {
        NetworkSenders.toPlayer(player, new SyncMeltdownRepairLearnedS2CPacket(learned));
    }

    /**
     * Only brain damage and expandsToday come from the caller; the gauge and the meltdown repair
     * count are read from the player's stored data at the moment of the call, so those two fields
     * carry the stored values at send time even when the caller only changed brain damage. For
     * example, a call with 3 and 1 for a player whose stored gauge is 40 and whose repairs today
     * are 2 sends the values 3, 1, 40, 2.
     */
    public static void sendBrainDamageSync(ServerPlayer player, int currentBrainDamage, int expandsToday) {
        sendDomainResourcesSync(player, currentBrainDamage, expandsToday,
                PlayerDomainGaugeData.getGauge(player),
                PlayerBrainDamageData.getMeltdownRepairsToday(player));
    }

    /**
     * Sends all four resource values exactly as given, in the order brain damage, expands today,
     * domain gauge, meltdown repairs today; callers that already hold every value can use this
     * directly and skip the data lookups done by sendBrainDamageSync.
     */
    public static void sendDomainResourcesSync(ServerPlayer player, int currentBrainDamage, int expandsToday,
            int currentDomainGauge, int meltdownRepairsToday) {
        NetworkSenders.toPlayer(player, new SyncBrainDamageS2CPacket(currentBrainDamage, expandsToday,
                currentDomainGauge, meltdownRepairsToday));
    }

    /**
     * No clamping or sign check is done here; delta reaches the packet unchanged, whether
     * positive, negative or zero.
     */
    public static void sendAdjustBarrierRadiusTierToServer(int delta) {
        NetworkSenders.toServer(new AdjustBarrierRadiusTierC2SPacket(delta));
    }

    /**
     * Carries no payload, so sending the packet is the whole request; the repair and domain cast
     * requests below work the same way.
     */
    public static void sendBarrierTechniqueCastToServer() {
        NetworkSenders.toServer(new BarrierTechniqueCastC2SPacket());
    }

    /**
     * Both rule flags always travel together in one packet, so a caller changing one rule still
     * has to supply the current value of the other.
     */
    public static void sendBarrierRulesToServer(boolean nullFieldEnabled, boolean reinforcementEnabled) {
        NetworkSenders.toServer(new SyncBarrierRulesC2SPacket(nullFieldEnabled, reinforcementEnabled));
    }

    public static void sendRepairBarrierToServer() {
        NetworkSenders.toServer(new RepairBarrierC2SPacket());
    }

    public static void sendRepairMeltdownToServer() {
        NetworkSenders.toServer(new RepairMeltdownC2SPacket());
    }

    public static void sendDomainExpansionCastToServer() {
        NetworkSenders.toServer(new DomainExpansionCastC2SPacket());
    }

    /**
     * referenceYRot is the only value sent; the packet carries no position.
     */
    public static void sendShrineDomainTeleportToServer(float referenceYRot) {
        NetworkSenders.toServer(new ShrineDomainTeleportC2SPacket(referenceYRot));
    }

    /**
     * lockOn and targetUuid go into one packet, and targetUuid is passed on unchanged whatever the
     * value of lockOn.
     */
    public static void sendShrineDomainLockOnToServer(boolean lockOn, UUID targetUuid) {
        NetworkSenders.toServer(new ShrineDomainLockOnC2SPacket(lockOn, targetUuid));
    }

    /**
     * Shrine state reaches the client through two packets: this one carries only whether the
     * domain is active, while sendShrinePowerSlashChargeSync carries a visibility flag plus a
     * float progress.
     */
    public static void sendShrineDomainActiveSync(ServerPlayer player, boolean active) {
        NetworkSenders.toPlayer(player, new SyncShrineDomainActiveS2CPacket(active));
    }

    public static void sendShrinePowerSlashChargeSync(ServerPlayer player, boolean visible, float progress) {
        NetworkSenders.toPlayer(player, new SyncShrinePowerSlashChargeS2CPacket(visible, progress));
    }

    /**
     * Same shape as the shrine lock-on request, but built as a JudgmentTrialLockOnC2SPacket.
     */
    public static void sendJudgmentTrialLockOnToServer(boolean lockOn, UUID targetUuid) {
        NetworkSenders.toServer(new JudgmentTrialLockOnC2SPacket(lockOn, targetUuid));
    }

    public static void sendJudgmentTrialActiveSync(ServerPlayer player, boolean active) {
        NetworkSenders.toPlayer(player, new SyncJudgmentTrialActiveS2CPacket(active));
    }

    /**
     * Mirrors sendShrinePowerSlashChargeSync: a visibility flag and a float progress in one
     * packet.
     */
    public static void sendJudgmentTrialChargeSync(ServerPlayer player, boolean visible, float progress) {
        NetworkSenders.toPlayer(player, new SyncJudgmentTrialChargeS2CPacket(visible, progress));
    }

    /**
     * Both crime strings are passed unchanged, so the client receives both texts in the same
     * packet as the active flag and remainingTicks.
     */
    public static void sendJudgmentAccuseChoiceSync(ServerPlayer player, boolean active, int remainingTicks,
            String crimeZh, String crimeEn) {
        NetworkSenders.toPlayer(player, new SyncJudgmentAccuseChoiceS2CPacket(
                active, remainingTicks, crimeZh, crimeEn));
    }

    /**
     * responseId is the only field sent, as a bare int.
     */
    public static void sendJudgmentAccuseChoiceToServer(int responseId) {
        NetworkSenders.toServer(new JudgmentAccuseChoiceC2SPacket(responseId));
    }

    /**
     * Sent only to the caster, with center given as a block position.
     */
    public static void sendJudgmentDomainCmdCamSetup(ServerPlayer caster, BlockPos center) {
        NetworkSenders.toPlayer(caster, new JudgmentDomainCmdCamSetupS2CPacket(center));
    }

    public static void sendJudgmentTrialOpeningPerformance(ServerPlayer caster, float cameraYaw) {
        // The position comes from caster.m_20182_() at the moment of the call, so the caster must
        // already be where the performance should begin; only cameraYaw comes from the caller.
        NetworkSenders.toPlayer(caster, new JudgmentTrialOpeningPerformanceS2CPacket(caster.m_20182_(), cameraYaw));
    }

    public static void sendJudgmentJudgeAngryPerformance(ServerPlayer caster,
            double judgeX, double judgeY, double judgeZ, float renderYaw) {
        // The three coordinates are packed into a new Vec3 here, so callers pass plain doubles
        // instead of building a vector.
        NetworkSenders.toPlayer(caster, new JudgmentJudgeAngryPerformanceS2CPacket(
                new Vec3(judgeX, judgeY, judgeZ), renderYaw));
    }

    public static void sendExecutionersSwordActivationSync(ServerPlayer player) {
        // No payload; the packet itself is the whole signal.
        NetworkSenders.toPlayer(player, new SyncExecutionersSwordActivationS2CPacket());
    }

    public static void sendLimitlessDomainCmdCamSetupA(ServerPlayer caster, Vec3 playerPos) {
        // Takes the position from the caller instead of reading it from the caster, unlike
        // sendJudgmentTrialOpeningPerformance.
        NetworkSenders.toPlayer(caster, new LimitlessDomainCmdCamSetupAS2CPacket(playerPos));
    }

    public static void sendShrineDomainCmdCamSetup(ServerPlayer caster, Vec3 playerPos, float playerYRot) {
        // Both the position and the yaw come from the caller.
        NetworkSenders.toPlayer(caster, new ShrineDomainCmdCamSetupS2CPacket(playerPos, playerYRot));
    }
}
