/*
 * Sends one cast request to the server each time B goes down, once the m_6084_ and battle-mode
 * checks pass: domain expansion if either Alt key is held, otherwise barrier technique.
 * triggerOnPress returns true, so the registry calls onKeyPressClientTick only on the tick the key
 * changes from up to down.
 */
package com.caldanor.jujutsukaisenzone.technique.commonskill;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/**
 * 结界术通用技能（B）：按下即释放；按住 Alt 时改为释放领域展开。
 */
public final class BarrierTechniqueCommonKeySkill implements ICommonKeySkill {
    public static final BarrierTechniqueCommonKeySkill INSTANCE = new BarrierTechniqueCommonKeySkill();

    /**
     * Default binding is B. It reaches Forge through CommonKeySkillRegistry.registerKeyMappings,
     * so this skill must be registered before that runs.
     */
    private final KeyMapping barrierTechniqueKey = new KeyMapping(
            "key.jujutsukaisenzone.barrier_technique",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            "key.categories.jujutsukaisenzone"
    );

    private BarrierTechniqueCommonKeySkill() {
    }

    @Override
    public String skillId() {
        return "barrier_technique";
    }

    @Override
    public KeyMapping keyMapping() {
        return barrierTechniqueKey;
    }

    @Override
    public boolean canTriggerClient(LocalPlayer player) {
        return player.m_6084_() && com.caldanor.jujutsukaisenzone.compat.EpicFightCompat.isBattleMode(player);
    }

    @Override
    public boolean triggerOnPress() {
        return true;
    }

    @Override
    public void onKeyPressClientTick(Minecraft minecraft, LocalPlayer player) {
        // Alt is read straight from the GLFW window and only on the press tick. Pressing Alt after
        // B is already down has no effect until B is pressed again.
        long window = minecraft.m_91268_().m_85439_();
        boolean altDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS;
        // Alt+B 释放领域展开；单独按 B 释放结界术
        if (altDown) {
            ModNetwork.sendDomainExpansionCastToServer();
        } else {
            ModNetwork.sendBarrierTechniqueCastToServer();
        }
    }

    /**
     * Never called for this skill, because triggerOnPress is true.
     */
    @Override
    public void onKeyHoldClientTick(Minecraft minecraft, LocalPlayer player) {
        // 不走长按分支
    }
}
