/*
 * Gives the rest of the mod one static entry point for its network traffic. It owns the single
 * Forge SimpleChannel, registers its messages through NetworkRegistration, and forwards every send
 * call unchanged to one of five topic classes: player sync, technique, skill, domain and visual.
 * Methods that take a ServerPlayer address that connected player, while methods without one,
 * mostly named ToServer or Request, leave the recipient to the delegate. The channel is created
 * when the class is first loaded, and register() has to run before any send so the channel can
 * encode each message type. No method here holds state or checks its arguments.
 */
package com.caldanor.jujutsukaisenzone.network;

import com.caldanor.jujutsukaisenzone.api.screen.ScreenShakeKind;
import com.caldanor.jujutsukaisenzone.network.api.DomainNetwork;
import com.caldanor.jujutsukaisenzone.network.api.PlayerSyncNetwork;
import com.caldanor.jujutsukaisenzone.network.api.SkillNetwork;
import com.caldanor.jujutsukaisenzone.network.api.TechniqueNetwork;
import com.caldanor.jujutsukaisenzone.network.api.VisualNetwork;
import com.caldanor.jujutsukaisenzone.photon.OwnerOnlyPhotonFxParams;
import com.caldanor.jujutsukaisenzone.player.SeEquippedEntry;
import com.caldanor.jujutsukaisenzone.player.StarMark;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockResult;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeResult;
import com.caldanor.jujutsukaisenzone.technique.development.SpNodeInstance;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Final with a private constructor, so it is used only through its static members.
 */
public final class ModNetwork {

    /**
     * Exchanged with each connecting peer, and both predicates below accept only this exact
     * string, so builds carrying different values refuse each other; it needs changing whenever
     * the set or wire format of registered messages changes.
     */
    private static final String PROTOCOL_VERSION = "10";

    /**
     * Built during static initialisation, so the first reference to ModNetwork, including from
     * NetworkSenders, creates the channel. Both acceptance predicates use equals against
     * PROTOCOL_VERSION, so any other string fails, including the markers Forge reports when the
     * peer lacks this channel, and the connection is rejected.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", "main"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version)
    );

    private ModNetwork() {
    }

    /**
     * Must run once during setup, before any send below, and on both the client and the server so
     * that both sides register the same messages on CHANNEL.
     */
    public static void register() {
        NetworkRegistration.register(CHANNEL);
    }

    /**
     * The player-stat syncs from here on pass their raw values straight through; no range, sign or
     * null check happens at this layer.
     */
    public static void sendCombatPowerSync(ServerPlayer player, int physicalPower, int techniquePower) {
        PlayerSyncNetwork.sendCombatPowerSync(player, physicalPower, techniquePower);
    }

    public static void sendCursedEnergySync(ServerPlayer player, int current, int max) {
        PlayerSyncNetwork.sendCursedEnergySync(player, current, max);
    }

    /**
     * Both strings are forwarded as given, so the receiver gets the talent id and its source
     * together in one call.
     */
    public static void sendInnateTalentSync(ServerPlayer player, String talentId, String source) {
        PlayerSyncNetwork.sendInnateTalentSync(player, talentId, source);
    }

    public static void sendFactionSync(ServerPlayer player, String factionId) {
        PlayerSyncNetwork.sendFactionSync(player, factionId);
    }

    /**
     * Only the experience value is a parameter; no grade value travels with it.
     */
    public static void sendCursedGradeSync(ServerPlayer player, int experience) {
        PlayerSyncNetwork.sendCursedGradeSync(player, experience);
    }

    public static void sendReverseTechniqueSync(ServerPlayer player, boolean learned) {
        TechniqueNetwork.sendReverseTechniqueSync(player, learned);
    }

    /**
     * The tier is sent alongside the learned flag even when learned is false, so the receiver
     * decides how to read a tier for an unlearned technique.
     */
    public static void sendBarrierTechniqueLearnedSync(ServerPlayer player, boolean learned, int tier) {
        DomainNetwork.sendBarrierTechniqueLearnedSync(player, learned, tier);
    }

    public static void sendDomainExpansionLearnedSync(ServerPlayer player, boolean learned) {
        DomainNetwork.sendDomainExpansionLearnedSync(player, learned);
    }

    public static void sendMeltdownRepairLearnedSync(ServerPlayer player, boolean learned) {
        DomainNetwork.sendMeltdownRepairLearnedSync(player, learned);
    }

    /**
     * Carries two of the four values that sendDomainResourcesSync also carries; the wider method
     * is the one to use when domainGauge or meltdownRepairsToday changed too.
     */
    public static void sendBrainDamageSync(ServerPlayer player, int brainDamage, int expandsToday) {
        DomainNetwork.sendBrainDamageSync(player, brainDamage, expandsToday);
    }

    /**
     * All four arguments are plain ints, so swapping two of them still compiles; keep the order
     * brainDamage, expandsToday, domainGauge, meltdownRepairsToday.
     */
    public static void sendDomainResourcesSync(ServerPlayer player, int brainDamage, int expandsToday, int domainGauge, int meltdownRepairsToday) {
        DomainNetwork.sendDomainResourcesSync(player, brainDamage, expandsToday, domainGauge, meltdownRepairsToday);
    }

    public static void sendSeanceTechniqueLearnedSync(ServerPlayer player, boolean learned, int tier) {
        TechniqueNetwork.sendSeanceTechniqueLearnedSync(player, learned, tier);
    }

    /**
     * Three independent values go together: whether it is learned, its tier, and whether it is
     * currently active.
     */
    public static void sendStrengthenTechniqueLearnedSync(ServerPlayer player, boolean learned, int tier, boolean active) {
        TechniqueNetwork.sendStrengthenTechniqueLearnedSync(player, learned, tier, active);
    }

    public static void sendTechniqueSync(ServerPlayer player, String techniqueId) {
        TechniqueNetwork.sendTechniqueSync(player, techniqueId);
    }

    public static void sendTechniqueIntelSync(ServerPlayer player, Map<String, Integer> values) {
        TechniqueNetwork.sendTechniqueIntelSync(player, values);
    }

    /**
     * The four counters are separate ints and this layer enforces no relation between them, for
     * example that available plus allocated equals total.
     */
    public static void sendSpSync(ServerPlayer player, int available, int total, int liberation, int allocated) {
        SkillNetwork.sendSpSync(player, available, total, liberation, allocated);
    }

    /**
     * lit and offers are two lists of the same element type and the last four ints share one type,
     * so argument order here is the only thing keeping them apart.
     */
    public static void sendSpNodesSync(ServerPlayer player, List<SpNodeInstance> lit, List<SpNodeInstance> offers,
            int quality, int allowance, int tier, int xp) {
        SkillNetwork.sendSpNodesSync(player, lit, offers, quality, allowance, tier, xp);
    }

    /**
     * Entries are keyed by a String id and forwarded as one map.
     */
    public static void sendSeLoadoutSync(ServerPlayer player, Map<String, SeEquippedEntry> entries) {
        SkillNetwork.sendSeLoadoutSync(player, entries);
    }

    public static void sendSkillLevelsSync(ServerPlayer player, Map<String, Integer> levelTags) {
        SkillNetwork.sendSkillLevelsSync(player, levelTags);
    }

    /**
     * Takes no ServerPlayer and carries only the two ids, unlike the result method below that
     * needs the player to reply to.
     */
    public static void sendUpgradeSkillRequest(String techniqueId, String skillId) {
        SkillNetwork.sendUpgradeSkillRequest(techniqueId, skillId);
    }

    /**
     * Repeats techniqueId and skillId from the request and adds the outcome, the level tag and the
     * resulting level.
     */
    public static void sendUpgradeSkillResult(ServerPlayer player, SkillUpgradeResult result, String techniqueId, String skillId, String levelTag, int level) {
        SkillNetwork.sendUpgradeSkillResult(player, result, techniqueId, skillId, levelTag, level);
    }

    public static void sendSkillUnlocksSync(ServerPlayer player, Map<String, Boolean> unlockTags) {
        SkillNetwork.sendSkillUnlocksSync(player, unlockTags);
    }

    /**
     * Counterpart request for sendUnlockSkillResult, carrying the technique id and the node id.
     */
    public static void sendUnlockSkillRequest(String techniqueId, String nodeId) {
        SkillNetwork.sendUnlockSkillRequest(techniqueId, nodeId);
    }

    /**
     * The three SP node requests carry at most a node id; reset and refresh send no payload at
     * all.
     */
    public static void sendUnlockSpNodeRequest(String nodeId) {
        SkillNetwork.sendUnlockSpNodeRequest(nodeId);
    }

    public static void sendResetSpNodesRequest() {
        SkillNetwork.sendResetSpNodesRequest();
    }

    public static void sendRefreshSpOffersRequest() {
        SkillNetwork.sendRefreshSpOffersRequest();
    }

    /**
     * The single-argument overload passes no slot; what slot, if any, applies then is decided
     * inside SkillNetwork.
     */
    public static void sendEquipSeRequest(String seId) {
        SkillNetwork.sendEquipSeRequest(seId);
    }

    public static void sendEquipSeRequest(String seId, int inventorySlot) {
        SkillNetwork.sendEquipSeRequest(seId, inventorySlot);
    }

    public static void sendUnequipSeRequest(String seId) {
        SkillNetwork.sendUnequipSeRequest(seId);
    }

    /**
     * Only the trait id is sent; the player argument decides who receives it.
     */
    public static void sendCursedEnergyTraitSync(ServerPlayer player, String traitId) {
        PlayerSyncNetwork.sendCursedEnergyTraitSync(player, traitId);
    }

    /**
     * Takes no values at all, so whatever configuration is sent is gathered inside
     * PlayerSyncNetwork.
     */
    public static void sendModConfigSync(ServerPlayer player) {
        PlayerSyncNetwork.sendModConfigSync(player);
    }

    /**
     * Per-player form of the rule sync; the ToAll variant below takes no player and hands the same
     * flag to the delegate for every recipient.
     */
    public static void syncStylizedDamageStylesRule(ServerPlayer player, boolean enabled) {
        VisualNetwork.syncStylizedDamageStylesRule(player, enabled);
    }

    public static void syncStylizedDamageStylesRuleToAll(boolean enabled) {
        VisualNetwork.syncStylizedDamageStylesRuleToAll(enabled);
    }

    /**
     * Carries no arguments; the request itself is the whole message.
     */
    public static void sendAerialMultiJumpRequest() {
        PlayerSyncNetwork.sendAerialMultiJumpRequest();
    }

    /**
     * Sends a signed delta rather than an absolute selection index.
     */
    public static void sendSelectStarMarkToServer(int delta) {
        PlayerSyncNetwork.sendSelectStarMarkToServer(delta);
    }

    public static void sendStarMarkClearToServer() {
        PlayerSyncNetwork.sendStarMarkClearToServer();
    }

    /**
     * Single-player form; the SyncTo variant below separates the viewer who receives the marks
     * from the owner whose marks they are.
     */
    public static void sendStarMarksSync(ServerPlayer owner, List<StarMark> marks) {
        PlayerSyncNetwork.sendStarMarksSync(owner, marks);
    }

    public static void sendStarMarksSyncTo(ServerPlayer viewer, ServerPlayer owner, List<StarMark> marks) {
        PlayerSyncNetwork.sendStarMarksSyncTo(viewer, owner, marks);
    }

    public static void sendUnlockSkillResult(ServerPlayer player, SkillUnlockResult result, String techniqueId, String nodeId, String unlockTag) {
        SkillNetwork.sendUnlockSkillResult(player, result, techniqueId, nodeId, unlockTag);
    }

    public static void sendReverseTechniqueTickToServer() {
        TechniqueNetwork.sendReverseTechniqueTickToServer();
    }

    /**
     * action is a raw byte whose meanings are defined by the handler that receives it, not here.
     */
    public static void sendEmotionalReleaseToServer(byte action) {
        TechniqueNetwork.sendEmotionalReleaseToServer(action);
    }

    /**
     * The two longs are named as game-time stamps rather than durations, so they are absolute
     * points on the game clock.
     */
    public static void sendEmotionalReleaseStateSync(ServerPlayer player, boolean charging, long chargeStartGameTime, long cooldownUntilGameTime) {
        TechniqueNetwork.sendEmotionalReleaseStateSync(player, charging, chargeStartGameTime, cooldownUntilGameTime);
    }

    /**
     * durationTicks is in ticks and maxDegrees is an angle, both passed through without clamping.
     */
    public static void sendBlackFlashScreenShakeSync(ServerPlayer player, int durationTicks, float maxDegrees) {
        VisualNetwork.sendBlackFlashScreenShakeSync(player, durationTicks, maxDegrees);
    }

    /**
     * The four-argument overload below leaves out sustainedActive; its value for that case is
     * chosen in VisualNetwork.
     */
    public static void sendScreenShake(ServerPlayer player, ScreenShakeKind kind, int durationTicks, float amplitude, boolean sustainedActive) {
        VisualNetwork.sendScreenShake(player, kind, durationTicks, amplitude, sustainedActive);
    }

    public static void sendScreenShake(ServerPlayer player, ScreenShakeKind kind, int durationTicks, float amplitude) {
        VisualNetwork.sendScreenShake(player, kind, durationTicks, amplitude);
    }

    public static void sendShrineBlackFlashMilestoneSync(ServerPlayer player, int count) {
        VisualNetwork.sendShrineBlackFlashMilestoneSync(player, count);
    }

    /**
     * slot is a plain int index forwarded without a bounds check here.
     */
    public static void sendTechniqueSkillUseToServer(int slot) {
        SkillNetwork.sendTechniqueSkillUseToServer(slot);
    }

    /**
     * modifierMask is a bit mask combined with baseSlot; both are passed through unchanged.
     */
    public static void sendTechniqueSpecialMoveToServer(int modifierMask, int baseSlot) {
        TechniqueNetwork.sendTechniqueSpecialMoveToServer(modifierMask, baseSlot);
    }

    /**
     * Both tier adjustments send a signed delta, one to TechniqueNetwork for cast range and one to
     * DomainNetwork for barrier radius.
     */
    public static void sendAdjustCastRangeTierToServer(int delta) {
        TechniqueNetwork.sendAdjustCastRangeTierToServer(delta);
    }

    public static void sendAdjustBarrierRadiusTierToServer(int delta) {
        DomainNetwork.sendAdjustBarrierRadiusTierToServer(delta);
    }

    /**
     * Same byte-action-plus-slot shape as the hold-release request below, routed to a different
     * delegate method.
     */
    public static void sendTechniqueMaxOutputToServer(byte action, int slot) {
        TechniqueNetwork.sendTechniqueMaxOutputToServer(action, slot);
    }

    public static void sendTechniqueHoldReleaseToServer(byte action, int slot) {
        TechniqueNetwork.sendTechniqueHoldReleaseToServer(action, slot);
    }

    public static void sendMaxOutputChargeInterruptSync(ServerPlayer player) {
        TechniqueNetwork.sendMaxOutputChargeInterruptSync(player);
    }

    public static void sendBarrierTechniqueCastToServer() {
        DomainNetwork.sendBarrierTechniqueCastToServer();
    }

    /**
     * Both rule flags travel together, so a caller changing one must still pass the current value
     * of the other.
     */
    public static void sendBarrierRulesToServer(boolean blockMobSpawn, boolean autoRepairBarrier) {
        DomainNetwork.sendBarrierRulesToServer(blockMobSpawn, autoRepairBarrier);
    }

    public static void sendRepairBarrierToServer() {
        DomainNetwork.sendRepairBarrierToServer();
    }

    public static void sendRepairMeltdownToServer() {
        DomainNetwork.sendRepairMeltdownToServer();
    }

    public static void sendDomainExpansionCastToServer() {
        DomainNetwork.sendDomainExpansionCastToServer();
    }

    public static void sendShrineDomainTeleportToServer(float facingYaw) {
        DomainNetwork.sendShrineDomainTeleportToServer(facingYaw);
    }

    /**
     * targetUuid is sent with both locking and unlocking calls, the boolean telling which one it
     * is.
     */
    public static void sendShrineDomainLockOnToServer(boolean locking, UUID targetUuid) {
        DomainNetwork.sendShrineDomainLockOnToServer(locking, targetUuid);
    }

    public static void sendShrineDomainActiveSync(ServerPlayer player, boolean active) {
        DomainNetwork.sendShrineDomainActiveSync(player, active);
    }

    /**
     * progress is a float sent with a visibility flag, so hiding the bar still needs some progress
     * value.
     */
    public static void sendShrinePowerSlashChargeSync(ServerPlayer player, boolean visible, float progress) {
        DomainNetwork.sendShrinePowerSlashChargeSync(player, visible, progress);
    }

    public static void sendJudgmentTrialLockOnToServer(boolean locking, UUID targetUuid) {
        DomainNetwork.sendJudgmentTrialLockOnToServer(locking, targetUuid);
    }

    public static void sendJudgmentTrialActiveSync(ServerPlayer player, boolean active) {
        DomainNetwork.sendJudgmentTrialActiveSync(player, active);
    }

    public static void sendJudgmentTrialChargeSync(ServerPlayer player, boolean visible, float progress) {
        DomainNetwork.sendJudgmentTrialChargeSync(player, visible, progress);
    }

    /**
     * remainingTicks is a tick count, and the crime text goes out in both language variants in the
     * same call.
     */
    public static void sendJudgmentAccuseChoiceSync(ServerPlayer player, boolean active, int remainingTicks, String crimeChinese, String crimeEnglish) {
        DomainNetwork.sendJudgmentAccuseChoiceSync(player, active, remainingTicks, crimeChinese, crimeEnglish);
    }

    public static void sendJudgmentAccuseChoiceToServer(int responseId) {
        DomainNetwork.sendJudgmentAccuseChoiceToServer(responseId);
    }

    /**
     * This camera setup takes a BlockPos centre, unlike the two later setups that take a Vec3
     * player position.
     */
    public static void sendJudgmentDomainCmdCamSetup(ServerPlayer caster, BlockPos domainCenter) {
        DomainNetwork.sendJudgmentDomainCmdCamSetup(caster, domainCenter);
    }

    public static void sendJudgmentDomainColorCycleOverlaySync(ServerPlayer player) {
        VisualNetwork.sendJudgmentDomainColorCycleOverlaySync(player);
    }

    public static void sendJudgmentTrialOpeningPerformance(ServerPlayer caster, float playerYRot) {
        DomainNetwork.sendJudgmentTrialOpeningPerformance(caster, playerYRot);
    }

    public static void sendJudgmentJudgeAngryPerformance(ServerPlayer caster, double judgeX, double judgeY, double judgeZ, float judgeYRot) {
        DomainNetwork.sendJudgmentJudgeAngryPerformance(caster, judgeX, judgeY, judgeZ, judgeYRot);
    }

    public static void sendExecutionersSwordActivationSync(ServerPlayer player) {
        DomainNetwork.sendExecutionersSwordActivationSync(player);
    }

    /**
     * Static overlay with a fixed alpha; the animation variants below instead take tick counts and
     * a peak alpha.
     */
    public static void sendWhiteOverlaySync(ServerPlayer player, boolean enabled, float alpha) {
        VisualNetwork.sendWhiteOverlaySync(player, enabled, alpha);
    }

    /**
     * totalTicks, fadeInTicks and fadeOutTicks are all ints in that order, so a swapped argument
     * compiles and shows the wrong timing.
     */
    public static void sendWhiteOverlayAnimationSync(ServerPlayer player, int totalTicks, int fadeInTicks, int fadeOutTicks, float peakAlpha) {
        VisualNetwork.sendWhiteOverlayAnimationSync(player, totalTicks, fadeInTicks, fadeOutTicks, peakAlpha);
    }

    public static void sendPurpleOverlayAnimationSync(ServerPlayer player) {
        VisualNetwork.sendPurpleOverlayAnimationSync(player);
    }

    /**
     * Three separate int colour channels precede the same timing and peak-alpha arguments used by
     * the white overlay animation.
     */
    public static void sendColoredWorldOverlayAnimationSync(ServerPlayer player, int colorR, int colorG, int colorB, int totalTicks, int fadeInTicks, int fadeOutTicks, float peakAlpha) {
        VisualNetwork.sendColoredWorldOverlayAnimationSync(player, colorR, colorG, colorB, totalTicks, fadeInTicks, fadeOutTicks, peakAlpha);
    }

    public static void sendFullScreenWorldFlashAnimationSync(ServerPlayer player, int totalTicks, int fadeInTicks, int fadeOutTicks, float peakAlpha) {
        VisualNetwork.sendFullScreenWorldFlashAnimationSync(player, totalTicks, fadeInTicks, fadeOutTicks, peakAlpha);
    }

    /**
     * Only a duration is sent; the elevate sync below carries nothing but the recipient.
     */
    public static void sendDomainWhiteCurtainSync(ServerPlayer player, int durationTicks) {
        VisualNetwork.sendDomainWhiteCurtainSync(player, durationTicks);
    }

    public static void sendDomainWhiteCurtainElevateSync(ServerPlayer player) {
        VisualNetwork.sendDomainWhiteCurtainElevateSync(player);
    }

    /**
     * barFraction and showGesture follow the same three tick counts used by the overlay
     * animations.
     */
    public static void sendCinematicLetterboxSync(ServerPlayer player, int totalTicks, int fadeInTicks, int fadeOutTicks, float barFraction, boolean showGesture) {
        VisualNetwork.sendCinematicLetterboxSync(player, totalTicks, fadeInTicks, fadeOutTicks, barFraction, showGesture);
    }

    /**
     * casterUuid identifies whose scan wave it is, and the centre is given as three doubles rather
     * than a Vec3.
     */
    public static void sendDomainScanWaveSync(ServerPlayer player, java.util.UUID casterUuid, double centerX, double centerY, double centerZ, int totalTicks, float peakRadius) {
        VisualNetwork.sendDomainScanWaveSync(player, casterUuid, centerX, centerY, centerZ, totalTicks, peakRadius);
    }

    public static void sendSpaceWarpSync(ServerPlayer player, boolean enabled, float intensity) {
        VisualNetwork.sendSpaceWarpSync(player, enabled, intensity);
    }

    /**
     * The ResourceLocation names a texture folder and is forwarded as given with the position,
     * duration and revolutions.
     */
    public static void sendInstantDomainCrossResidualSync(ServerPlayer player, double x, double y, double z, int durationTicks, float revolutions, net.minecraft.resources.ResourceLocation textureFolder) {
        VisualNetwork.sendInstantDomainCrossResidualSync(player, x, y, z, durationTicks, revolutions, textureFolder);
    }

    /**
     * The active flag sits before the position, radius and texture folder, so the same call shape
     * is used whether turning it on or off.
     */
    public static void sendOpenDomainCubemapSync(ServerPlayer player, boolean active, double x, double y, double z, int radius, net.minecraft.resources.ResourceLocation textureFolder) {
        VisualNetwork.sendOpenDomainCubemapSync(player, active, x, y, z, radius, textureFolder);
    }

    public static void sendLimitlessDomainGarbledBurst(ServerPlayer player, double x, double y, double z) {
        VisualNetwork.sendLimitlessDomainGarbledBurst(player, x, y, z);
    }

    public static void sendFugaBoomFlashSequenceSync(ServerPlayer player) {
        VisualNetwork.sendFugaBoomFlashSequenceSync(player);
    }

    /**
     * Start and stop are keyed by casterUuid; each start needs a matching stop with the same UUID.
     */
    public static void sendLimitlessDomainAmbientSoundStart(ServerPlayer player, UUID casterUuid, double x, double y, double z) {
        VisualNetwork.sendLimitlessDomainAmbientSoundStart(player, casterUuid, x, y, z);
    }

    public static void sendLimitlessDomainAmbientSoundStop(ServerPlayer player, UUID casterUuid) {
        VisualNetwork.sendLimitlessDomainAmbientSoundStop(player, casterUuid);
    }

    /**
     * Passes the player position as a Vec3, while the shrine setup below also sends the player's
     * yaw.
     */
    public static void sendLimitlessDomainCmdCamSetupA(ServerPlayer caster, Vec3 playerPos) {
        DomainNetwork.sendLimitlessDomainCmdCamSetupA(caster, playerPos);
    }

    public static void sendShrineDomainCmdCamSetup(ServerPlayer caster, Vec3 playerPos, float playerYRot) {
        DomainNetwork.sendShrineDomainCmdCamSetup(caster, playerPos, playerYRot);
    }

    public static void sendShrineCastFilterSync(ServerPlayer player, boolean enabled) {
        VisualNetwork.sendShrineCastFilterSync(player, enabled);
    }

    /**
     * Like the ambient sound pair, this loop sound is started and stopped by separate calls keyed
     * by casterUuid.
     */
    public static void sendShrineSlashLoopSoundStart(ServerPlayer player, UUID casterUuid) {
        VisualNetwork.sendShrineSlashLoopSoundStart(player, casterUuid);
    }

    public static void sendShrineSlashLoopSoundStop(ServerPlayer player, UUID casterUuid) {
        VisualNetwork.sendShrineSlashLoopSoundStop(player, casterUuid);
    }

    /**
     * Mount and remove are matched by entityId together with fxId, so both values must agree
     * between the two calls.
     */
    public static void sendOwnerOnlyPhotonMount(ServerPlayer player, int entityId, ResourceLocation fxId, OwnerOnlyPhotonFxParams params) {
        VisualNetwork.sendOwnerOnlyPhotonMount(player, entityId, fxId, params);
    }

    /**
     * force is forwarded as given; its effect is decided in VisualNetwork.
     */
    public static void sendOwnerOnlyPhotonRemove(ServerPlayer player, int entityId, ResourceLocation fxId, boolean force) {
        VisualNetwork.sendOwnerOnlyPhotonRemove(player, entityId, fxId, force);
    }

    public static void sendPlayerInputLockSync(ServerPlayer player, boolean locked) {
        VisualNetwork.sendPlayerInputLockSync(player, locked);
    }

    /**
     * Same technique id and String array shape as the sync below, sent in the opposite direction
     * without a player.
     */
    public static void sendSkillBarConfigToServer(String techniqueId, String[] skillIds) {
        SkillNetwork.sendSkillBarConfigToServer(techniqueId, skillIds);
    }

    public static void sendSkillBarConfigSync(ServerPlayer player, String techniqueId, String[] skillIds) {
        SkillNetwork.sendSkillBarConfigSync(player, techniqueId, skillIds);
    }

    public static void sendTenShadowsModeSync(ServerPlayer player, boolean active) {
        TechniqueNetwork.sendTenShadowsModeSync(player, active);
    }

    public static void sendTenShadowsShikigamiToServer(int shikigamiIndex) {
        TechniqueNetwork.sendTenShadowsShikigamiToServer(shikigamiIndex);
    }

    public static void sendShikigamiAbilityToServer(int shikigamiIndex, int modifierMask) {
        TechniqueNetwork.sendShikigamiAbilityToServer(shikigamiIndex, modifierMask);
    }

    /**
     * tamedMask is an int bit mask, sent whole rather than per shikigami.
     */
    public static void sendTenShadowsContractSync(ServerPlayer player, int tamedMask) {
        TechniqueNetwork.sendTenShadowsContractSync(player, tamedMask);
    }

    /**
     * Takes any LivingEntity rather than a ServerPlayer, so the subject need not be a player.
     */
    public static void sendTenShadowsFalseDeathSync(LivingEntity entity, boolean active) {
        TechniqueNetwork.sendTenShadowsFalseDeathSync(entity, active);
    }

    public static void sendToggleMimicryToServer() {
        TechniqueNetwork.sendToggleMimicryToServer();
    }

    /**
     * Single-argument form names only the subject; the SyncTo variant below also names a separate
     * receiver.
     */
    public static void sendMimicrySync(ServerPlayer subject) {
        TechniqueNetwork.sendMimicrySync(subject);
    }

    public static void sendMimicrySyncTo(ServerPlayer receiver, ServerPlayer subject) {
        TechniqueNetwork.sendMimicrySyncTo(receiver, subject);
    }
}
