package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.client.camera.EpicFightCameraAPI;

/**
 * Client-side lock-on detection for Shrine Domain Power Slash charge.
 *
 * <p>Reads the locked-on target from Epic Fight's {@link EpicFightCameraAPI} on the client.
 * This handler ticks each client tick, checks whether the player is in their Shrine Domain in
 * battle mode, and sends a lock-on state packet to the server whenever the lock
 * starts, changes target, or ends.
 *
 * <p>Only registered on {@link Dist#CLIENT} — the {@code @Mod.EventBusSubscriber}
 * with {@code value = Dist.CLIENT} ensures this class is loaded exclusively on the
 * client side.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ShrineDomainLockOnClientHandler {
    /**
     * Last state reported to the server; packets are only sent when the current state differs from
     * it.
     */
    private static UUID lastSentTargetUuid;
    private static boolean lastSentLocking;

    private ShrineDomainLockOnClientHandler() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // Skipped while any screen is open, so an open menu keeps the last reported lock state
        // without sending an update.
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
            return;
        }
        if (!ShrineDomainClientState.isInOwnActiveShrineDomain()
                || !PlayerTechniqueData.isShrine(minecraft.f_91074_)
                || !EpicFightCompat.isBattleMode(minecraft.f_91074_)) {
            // Leaving the domain or battle mode sends a single release packet and hides the HUD,
            // and only if a lock was reported.
            if (lastSentLocking) {
                ShrinePowerSlashChargeHud.hide();
                ModNetwork.sendShrineDomainLockOnToServer(false, null);
                lastSentLocking = false;
                lastSentTargetUuid = null;
            }
            return;
        }

        EpicFightCameraAPI cameraApi = EpicFightCameraAPI.getInstance();
        boolean locking = cameraApi.isLockingOnTarget();
        LivingEntity target = locking ? cameraApi.getFocusingEntity() : null;
        // A dead target counts as no target, so the lock is released as soon as the focused entity
        // dies.
        UUID targetUuid = target != null && target.m_6084_() ? target.m_20148_() : null;

        if (!locking || targetUuid == null) {
            // Lock ended or target invalid.
            if (lastSentLocking) {
                ShrinePowerSlashChargeHud.hide();
                ModNetwork.sendShrineDomainLockOnToServer(false, null);
                lastSentLocking = false;
                lastSentTargetUuid = null;
            }
            return;
        }

        // Detect lock starting or changing target.
        if (!lastSentLocking || !Objects.equals(lastSentTargetUuid, targetUuid)) {
            // Client-side HUD starts filling immediately, without a network round-trip.
            ShrinePowerSlashChargeHud.beginLockCharge();
            ModNetwork.sendShrineDomainLockOnToServer(true, targetUuid);
            lastSentLocking = true;
            lastSentTargetUuid = targetUuid;
        }
        // Lock is stable with same target — nothing to send.
    }
}
