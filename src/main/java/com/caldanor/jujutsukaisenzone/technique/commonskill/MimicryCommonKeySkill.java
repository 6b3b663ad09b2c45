/*
 * Toggles the mimicry form on O by sending one request per press. It is allowed only when the
 * m_6084_ check passes, the seance technique is learned and the innate technique id resolves to a
 * mimicry character. Unlike the other key skills here, it does not require battle mode.
 */
package com.caldanor.jujutsukaisenzone.technique.commonskill;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.PlayerSeanceTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.player.mimicry.MimicryCharacterRegistry;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/**
 * 模拟降灵通用按键技能（O）：开启/切换模拟形态。
 */
public final class MimicryCommonKeySkill implements ICommonKeySkill {
    public static final MimicryCommonKeySkill INSTANCE = new MimicryCommonKeySkill();

    private final KeyMapping mimicryKey = new KeyMapping(
            "key.jujutsukaisenzone.mimicry",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_O,
            "key.categories.jujutsukaisenzone"
    );

    private MimicryCommonKeySkill() {
    }

    @Override
    public String skillId() {
        return "mimicry";
    }

    @Override
    public KeyMapping keyMapping() {
        return mimicryKey;
    }

    @Override
    public boolean canTriggerClient(LocalPlayer player) {
        if (!player.m_6084_() || !PlayerSeanceTechniqueData.hasLearned(player)) {
            return false;
        }
        String techniqueId = PlayerTechniqueData.getInnateTechnique(player);
        // An innate technique with no mimicry character gives an empty Optional and blocks the
        // key.
        return MimicryCharacterRegistry.resolveFromTechnique(techniqueId).isPresent();
    }

    @Override
    public boolean triggerOnPress() {
        // The registry fires onKeyPressClientTick once per press, so holding O does not toggle
        // every tick.
        return true;
    }

    @Override
    public void onKeyPressClientTick(Minecraft minecraft, LocalPlayer player) {
        ModNetwork.sendToggleMimicryToServer();
    }

    @Override
    public void onKeyHoldClientTick(Minecraft minecraft, LocalPlayer player) {
        // 切换按键按下即触发，不走长按分支
    }
}
