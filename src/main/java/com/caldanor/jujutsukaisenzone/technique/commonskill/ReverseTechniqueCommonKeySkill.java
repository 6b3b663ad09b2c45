/*
 * Holding G sends one of three server requests, chosen each tick from the live modifier keys. Ctrl
 * gives barrier repair every tick, Shift alone gives a single meltdown repair, and anything else
 * gives a reverse technique request every tick. triggerOnPress stays false, so the registry calls
 * the hold method on each allowed down tick. The static meltdownRepairLatched flag carries the
 * single-send rule across ticks until the modifiers change or G is released.
 */
package com.caldanor.jujutsukaisenzone.technique.commonskill;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.PlayerMeltdownRepairData;
import com.caldanor.jujutsukaisenzone.player.PlayerReverseTechniqueData;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/**
 * 反转术式通用技能（G）：
 * - 按住 Ctrl+G：修复结界。
 * - 仅 Shift+G：修复熔毁（每次按住只发送一次）。
 * - 其他情况按住 G：每 tick 发送反转术式请求。
 */
public final class ReverseTechniqueCommonKeySkill implements ICommonKeySkill {
    public static final ReverseTechniqueCommonKeySkill INSTANCE = new ReverseTechniqueCommonKeySkill();

    private final KeyMapping reverseTechniqueKey = new KeyMapping(
            "key.jujutsukaisenzone.reverse_technique",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            "key.categories.jujutsukaisenzone"
    );

    /**
     * Static, so one flag is shared by the whole class. It is true once a meltdown repair has been
     * sent in the current Shift-only stretch.
     */
    private static boolean meltdownRepairLatched;

    private ReverseTechniqueCommonKeySkill() {
    }

    @Override
    public String skillId() {
        return "reverse_technique";
    }

    @Override
    public KeyMapping keyMapping() {
        return reverseTechniqueKey;
    }

    @Override
    public boolean canTriggerClient(LocalPlayer player) {
        return player.m_6084_()
                && com.caldanor.jujutsukaisenzone.compat.EpicFightCompat.isBattleMode(player)
                && PlayerReverseTechniqueData.hasReverseTechnique(player);
    }

    @Override
    public void onKeyHoldClientTick(Minecraft minecraft, LocalPlayer player) {
        boolean shift = isShiftPressed();
        boolean ctrl = isCtrlPressed();

        // Shift without Ctrl never falls through to reverse technique. Without meltdown repair
        // learned, such a tick sends nothing.
        if (shift && !ctrl) {
            if (canTriggerMeltdownRepairClient(player)) {
                if (!meltdownRepairLatched) {
                    meltdownRepairLatched = true;
                    ModNetwork.sendRepairMeltdownToServer();
                }
                return;
            }
            return;
        }
        // Leaving the Shift-only state clears the latch. Releasing and re-pressing Shift within
        // one G hold therefore sends a second meltdown repair.
        meltdownRepairLatched = false;

        // Ctrl takes priority over Shift, so Ctrl+Shift+G sends barrier repair every tick. The
        // registry has already passed canTriggerClient before calling this method.
        if (ctrl && canTriggerClient(player)) {
            ModNetwork.sendRepairBarrierToServer();
        } else {
            ModNetwork.sendReverseTechniqueTickToServer();
        }
    }

    @Override
    public void onKeyReleaseClientTick(Minecraft minecraft, LocalPlayer player) {
        meltdownRepairLatched = false;
    }

    private static boolean canTriggerMeltdownRepairClient(LocalPlayer player) {
        // Replaces the reverse technique requirement with meltdown repair having been learned. The
        // registry gate has already required the reverse technique.
        return player.m_6084_()
                && com.caldanor.jujutsukaisenzone.compat.EpicFightCompat.isBattleMode(player)
                && com.caldanor.jujutsukaisenzone.player.PlayerMeltdownRepairData.hasLearned(player);
    }

    private static boolean isCtrlPressed() {
        long window = Minecraft.m_91087_().m_91268_().m_85439_();
        return GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS;
    }

    private static boolean isShiftPressed() {
        long window = Minecraft.m_91087_().m_91268_().m_85439_();
        return GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
    }
}
