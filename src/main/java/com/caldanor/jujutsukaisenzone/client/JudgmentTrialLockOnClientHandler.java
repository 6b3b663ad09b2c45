/*
 * Keeps the server informed of the Epic Fight lock-on target during a judgment trial lock session.
 * onClientTick runs at each tick end. It either publishes the current lock state or, when the
 * session, technique or battle-mode check fails, sends a single unlock message. The two static
 * fields remember what was last sent, so messages go out only when the lock starts, the target
 * changes or the lock ends. onSessionStarted clears that memory and publishes at once;
 * onSessionEnded clears it without sending anything.
 */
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
 * 审判锁定会话中，把 Epic Fight 战斗模式下的锁定目标同步到服务端。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class JudgmentTrialLockOnClientHandler {

    private static UUID lastSentTargetUuid;
    private static boolean lastSentLocking;

    private JudgmentTrialLockOnClientHandler() {
    }

    public static void onSessionEnded() {
        lastSentLocking = false;
        lastSentTargetUuid = null;
    }

    public static void onSessionStarted() {
        lastSentLocking = false;
        lastSentTargetUuid = null;
        publishCurrentLockState();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // While either check fails nothing is sent or cleared, so the last reported state stays as
        // it was.
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
            return;
        }
        if (!JudgmentTrialClientState.isTrialLockActive() || !PlayerTechniqueData.isJudgment(minecraft.f_91074_)) {
            clearLockSyncIfNeeded();
            return;
        }
        if (!EpicFightCompat.isBattleMode(minecraft.f_91074_)) {
            clearLockSyncIfNeeded();
            return;
        }
        publishCurrentLockState();
    }

    private static void publishCurrentLockState() {
        EpicFightCameraAPI cameraApi = EpicFightCameraAPI.getInstance();
        boolean locking = cameraApi.isLockingOnTarget();
        LivingEntity target = locking ? cameraApi.getFocusingEntity() : null;
        // A target that fails m_6084_ counts as no target, so a lock on it is reported as
        // unlocked.
        UUID targetUuid = target != null && target.m_6084_() ? target.m_20148_() : null;

        if (locking && targetUuid != null) {
            // Example: switching the lock from entity X to entity Y sends one message with Y;
            // staying on Y afterwards sends nothing.
            if (!lastSentLocking || !Objects.equals(lastSentTargetUuid, targetUuid)) {
                ModNetwork.sendJudgmentTrialLockOnToServer(true, targetUuid);
                lastSentLocking = true;
                lastSentTargetUuid = targetUuid;
            }
            return;
        }

        // An unlock is sent only if a lock was reported before, so a player who is not locking
        // produces no messages.
        if (lastSentLocking) {
            ModNetwork.sendJudgmentTrialLockOnToServer(false, null);
            lastSentLocking = false;
            lastSentTargetUuid = null;
        }
    }

    private static void clearLockSyncIfNeeded() {
        if (lastSentLocking) {
            ModNetwork.sendJudgmentTrialLockOnToServer(false, null);
            lastSentLocking = false;
            lastSentTargetUuid = null;
        }
    }
}
