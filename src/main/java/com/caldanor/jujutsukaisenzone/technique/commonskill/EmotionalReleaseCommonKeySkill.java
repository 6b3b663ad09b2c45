/*
 * Runs a charge-and-release flow on Z. While the key is held and the checks pass, one begin
 * request (byte 0) goes to the server; on release, an end request (byte 1) goes only if the client
 * state reports charging. triggerOnPress stays false, so the registry calls the hold method on
 * every allowed down tick, and beginSent keeps that to one begin per hold. The registry clears
 * beginSent through resetBeginSent when polling is suspended.
 */
package com.caldanor.jujutsukaisenzone.technique.commonskill;

import com.caldanor.jujutsukaisenzone.client.EmotionalReleaseClientState;
import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/**
 * 情感解放通用按键技能（Z）：按住蓄力，松开发动。
 */
public final class EmotionalReleaseCommonKeySkill implements ICommonKeySkill {
    public static final EmotionalReleaseCommonKeySkill INSTANCE = new EmotionalReleaseCommonKeySkill();

    private final KeyMapping emotionalReleaseKey = new KeyMapping(
            "key.jujutsukaisenzone.emotional_release",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Z,
            "key.categories.jujutsukaisenzone"
    );

    /**
     * True once byte 0 was sent for the current hold; cleared on release or reset.
     */
    private boolean beginSent;

    private EmotionalReleaseCommonKeySkill() {
    }

    @Override
    public String skillId() {
        return "emotional_release";
    }

    @Override
    public KeyMapping keyMapping() {
        return emotionalReleaseKey;
    }

    @Override
    public boolean canTriggerClient(LocalPlayer player) {
        if (!player.m_6084_() || !com.caldanor.jujutsukaisenzone.compat.EpicFightCompat.isBattleMode(player)) {
            return false;
        }
        if (PlayerCursedEnergyData.isHeavenlyRestricted(player)) {
            return false;
        }
        // Once charging, the key stays allowed even at full cursed energy or during cooldown,
        // because those checks come after this return.
        if (EmotionalReleaseClientState.isCharging()) {
            return true;
        }
        // Energy at or above the maximum blocks starting a new charge.
        if (PlayerCursedEnergyData.getCurrent(player) >= PlayerCursedEnergyData.getMax(player)) {
            return false;
        }
        long gameTime = player.m_9236_().m_46467_();
        return !EmotionalReleaseClientState.isOnCooldown(gameTime);
    }

    @Override
    public void onKeyHoldClientTick(Minecraft minecraft, LocalPlayer player) {
        // The charging check means a cleared beginSent alone does not resend byte 0 while the
        // client already reports charging.
        if (beginSent || EmotionalReleaseClientState.isCharging()) {
            return;
        }
        ModNetwork.sendEmotionalReleaseToServer((byte) 0);
        beginSent = true;
    }

    @Override
    public void onKeyReleaseClientTick(Minecraft minecraft, LocalPlayer player) {
        beginSent = false;
        // Release is also reached after blocked holds, so byte 1 is guarded by the charging state.
        if (EmotionalReleaseClientState.isCharging()) {
            ModNetwork.sendEmotionalReleaseToServer((byte) 1);
        }
    }

    public void resetBeginSent() {
        beginSent = false;
    }
}
