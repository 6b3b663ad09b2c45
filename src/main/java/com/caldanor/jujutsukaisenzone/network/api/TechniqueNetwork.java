/*
 * Static helpers that turn technique-related events into single packet sends, so callers never
 * build packets themselves. Methods given a ServerPlayer or LivingEntity pass an S2C packet to
 * NetworkSenders.toPlayer or toTrackingAndSelf. Methods with no target pass a C2S packet to
 * NetworkSenders.toServer. No state is kept between calls, and each call builds a new packet from
 * its arguments. The only logic beyond forwarding is turning null string ids into the empty string
 * and, for mimicry, reading the subject's state from PlayerMimicryData when the packet is built.
 */
package com.caldanor.jujutsukaisenzone.network.api;

import com.caldanor.jujutsukaisenzone.network.NetworkSenders;
import com.caldanor.jujutsukaisenzone.network.packet.AdjustCastRangeTierC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.EmotionalReleaseC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.ReverseTechniqueTickC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.ShikigamiAbilityC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncEmotionalReleaseStateS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncMaxOutputChargeInterruptS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncMimicryS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncReverseTechniqueS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncSeanceTechniqueLearnedS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncStrengthenTechniqueLearnedS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncTechniqueIntelS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncTechniqueS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncTenShadowsContractS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncTenShadowsFalseDeathS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.SyncTenShadowsModeS2CPacket;
import com.caldanor.jujutsukaisenzone.network.packet.TechniqueHoldReleaseC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.TechniqueMaxOutputC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.TechniqueSpecialMoveC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.TenShadowsShikigamiC2SPacket;
import com.caldanor.jujutsukaisenzone.network.packet.ToggleMimicryC2SPacket;
import com.caldanor.jujutsukaisenzone.player.PlayerMimicryData;

import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class TechniqueNetwork {
    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private TechniqueNetwork() {}

    public static void sendReverseTechniqueSync(ServerPlayer player, boolean learned) {
        NetworkSenders.toPlayer(player, new SyncReverseTechniqueS2CPacket(learned));
    }

    public static void sendSeanceTechniqueLearnedSync(ServerPlayer player, boolean learned, int tier) {
        NetworkSenders.toPlayer(player, new SyncSeanceTechniqueLearnedS2CPacket(learned, tier));
    }

    public static void sendStrengthenTechniqueLearnedSync(ServerPlayer player, boolean learned, int tier, boolean active) {
        NetworkSenders.toPlayer(player, new SyncStrengthenTechniqueLearnedS2CPacket(learned, tier, active));
    }

    public static void sendTechniqueSync(ServerPlayer player, String techniqueId) {
        // A null techniqueId is sent as the empty string, so the packet always gets a non-null id,
        // and passing null or "" produces the same packet.
        NetworkSenders.toPlayer(player, new SyncTechniqueS2CPacket(techniqueId == null ? "" : techniqueId));
    }

    /**
     * The map is handed to the packet as given, with no copy or null check made here.
     */
    public static void sendTechniqueIntelSync(ServerPlayer player, Map<String, Integer> values) {
        NetworkSenders.toPlayer(player, new SyncTechniqueIntelS2CPacket(values));
    }

    /**
     * Carries no fields, so the packet's arrival alone is the information sent.
     */
    public static void sendReverseTechniqueTickToServer() {
        NetworkSenders.toServer(new ReverseTechniqueTickC2SPacket());
    }

    /**
     * The action byte is forwarded unchanged, and no range check is done here.
     */
    public static void sendEmotionalReleaseToServer(byte action) {
        NetworkSenders.toServer(new EmotionalReleaseC2SPacket(action));
    }

    public static void sendEmotionalReleaseStateSync(
            ServerPlayer player,
            boolean charging,
            long chargeStartGameTime,
            long cooldownUntilGameTime
    ) {
        NetworkSenders.toPlayer(
                player,
                new SyncEmotionalReleaseStateS2CPacket(
                        charging,
                        chargeStartGameTime,
                        cooldownUntilGameTime
                )
        );
    }

    /**
     * modifierMask and baseSlot are forwarded as raw ints, with no masking or slot bounds check in
     * this class.
     */
    public static void sendTechniqueSpecialMoveToServer(int modifierMask, int baseSlot) {
        NetworkSenders.toServer(new TechniqueSpecialMoveC2SPacket(modifierMask, baseSlot));
    }

    /**
     * delta is signed and forwarded unchanged, with no clamping of the resulting tier here.
     */
    public static void sendAdjustCastRangeTierToServer(int delta) {
        NetworkSenders.toServer(new AdjustCastRangeTierC2SPacket(delta));
    }

    public static void sendTechniqueMaxOutputToServer(byte action, int slot) {
        NetworkSenders.toServer(new TechniqueMaxOutputC2SPacket(action, slot));
    }

    public static void sendTechniqueHoldReleaseToServer(byte action, int slot) {
        NetworkSenders.toServer(new TechniqueHoldReleaseC2SPacket(action, slot));
    }

    public static void sendMaxOutputChargeInterruptSync(ServerPlayer player) {
        NetworkSenders.toPlayer(player, new SyncMaxOutputChargeInterruptS2CPacket());
    }

    public static void sendTenShadowsModeSync(ServerPlayer player, boolean active) {
        NetworkSenders.toPlayer(player, new SyncTenShadowsModeS2CPacket(active));
    }

    public static void sendTenShadowsShikigamiToServer(int shikigamiIndex) {
        NetworkSenders.toServer(new TenShadowsShikigamiC2SPacket(shikigamiIndex));
    }

    public static void sendShikigamiAbilityToServer(int shikigamiIndex, int modifierMask) {
        NetworkSenders.toServer(new ShikigamiAbilityC2SPacket(shikigamiIndex, modifierMask));
    }

    /**
     * tamedMask goes out as one int, so each tamed state travels in a single packet field.
     */
    public static void sendTenShadowsContractSync(ServerPlayer player, int tamedMask) {
        NetworkSenders.toPlayer(player, new SyncTenShadowsContractS2CPacket(tamedMask));
    }

    public static void sendTenShadowsFalseDeathSync(LivingEntity entity, boolean active) {
        // Unlike the player-only syncs, this accepts any LivingEntity and uses toTrackingAndSelf.
        // The packet names the entity by its m_20148_() value so receivers can tell whose state
        // changed.
        NetworkSenders.toTrackingAndSelf(entity, new SyncTenShadowsFalseDeathS2CPacket(entity.m_20148_(), active));
    }

    public static void sendToggleMimicryToServer() {
        NetworkSenders.toServer(new ToggleMimicryC2SPacket());
    }

    /**
     * Broadcasts the subject's current mimicry state through toTrackingAndSelf, reading it fresh
     * from PlayerMimicryData at send time.
     */
    public static void sendMimicrySync(ServerPlayer subject) {
        NetworkSenders.toTrackingAndSelf(subject, createMimicryPacket(subject));
    }

    /**
     * Sends the same packet as sendMimicrySync to one chosen receiver, so one player can be given
     * another player's mimicry state.
     */
    public static void sendMimicrySyncTo(ServerPlayer receiver, ServerPlayer subject) {
        NetworkSenders.toPlayer(receiver, createMimicryPacket(subject));
    }

    /**
     * The character id is read only when mimicry is active, and both inactive and unresolved cases
     * send "". For example, an inactive subject gives (id, false, ""), and an active subject whose
     * getActiveCharacterId returns null gives (id, true, "").
     */
    private static SyncMimicryS2CPacket createMimicryPacket(ServerPlayer subject) {
        boolean active = PlayerMimicryData.isActive(subject);
        String characterId = "";
        if (active) {
            String resolved = PlayerMimicryData.getActiveCharacterId(subject);
            characterId = resolved == null ? "" : resolved;
        }
        return new SyncMimicryS2CPacket(subject.m_20148_(), active, characterId);
    }
}
