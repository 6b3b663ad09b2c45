/*
 * Watches the shikigami keys each client tick while the local player is in battle mode, uses Ten
 * Shadows and is in shikigami mode. A press is detected on the tick a key goes from up to down and
 * is sent to the server once. With any modifier held it is sent as an ability request carrying the
 * modifier mask; otherwise it is sent as a plain shikigami request. The shared key-state array is
 * cleared whenever polling stops.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsModeData;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Polls Ten Shadows shikigami keys during battle mode in shikigami mode and forwards input to the server.
 */
@Mod.EventBusSubscriber(
        modid = "jujutsukaisenzone",
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT
)
public final class TenShadowsShikigamiKeyHandler {

    /**
     * Indexed by each shikigami's index(); holds whether its key was down last tick, so a held key
     * sends only on its first tick down.
     */
    private static final boolean[] LAST_KEY_DOWN = new boolean[TenShadowsShikigami.values().length];

    private TenShadowsShikigamiKeyHandler() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Clearing the states whenever polling pauses means a key still held when polling resumes
        // counts as a new press.
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
            resetKeyStates();
            return;
        }

        if (!EpicFightCompat.isBattleMode(minecraft.f_91074_)
                || !PlayerTechniqueData.isTenShadows(minecraft.f_91074_)
                || !PlayerTenShadowsModeData.isShikigamiMode(minecraft.f_91074_)) {
            resetKeyStates();
            return;
        }

        long window = minecraft.m_91268_().m_85439_();
        int modifierMask = readModifierMask(window);
        // With any modifier held, presses go out as ability requests carrying the mask; key states
        // are still updated, so releasing the modifier while a key is held does not fire a plain
        // request.
        if (modifierMask != 0) {
            for (TenShadowsShikigami shikigami : TenShadowsShikigami.values()) {
                boolean down = GLFW.glfwGetKey(window, shikigami.glfwKey()) == GLFW.GLFW_PRESS;
                boolean wasDown = LAST_KEY_DOWN[shikigami.index()];
                if (down && !wasDown) {
                    ModNetwork.sendShikigamiAbilityToServer(shikigami.index(), modifierMask);
                }
                LAST_KEY_DOWN[shikigami.index()] = down;
            }
            return;
        }

        for (TenShadowsShikigami shikigami : TenShadowsShikigami.values()) {
            boolean down = GLFW.glfwGetKey(window, shikigami.glfwKey()) == GLFW.GLFW_PRESS;
            boolean wasDown = LAST_KEY_DOWN[shikigami.index()];
            if (down && !wasDown) {
                ModNetwork.sendTenShadowsShikigamiToServer(shikigami.index());
            }
            LAST_KEY_DOWN[shikigami.index()] = down;
        }
    }

    /** Shift = 1, Ctrl = 2, Alt = 4. */
    private static int readModifierMask(long window) {
        // Either side's key counts for each modifier; Shift plus Alt, for example, gives 1|4 = 5.
        int mask = 0;
        if (InputConstants.m_84830_(window, GLFW.GLFW_KEY_LEFT_SHIFT)
                || InputConstants.m_84830_(window, GLFW.GLFW_KEY_RIGHT_SHIFT)) {
            mask |= 1;
        }
        if (InputConstants.m_84830_(window, GLFW.GLFW_KEY_LEFT_CONTROL)
                || InputConstants.m_84830_(window, GLFW.GLFW_KEY_RIGHT_CONTROL)) {
            mask |= 2;
        }
        if (InputConstants.m_84830_(window, GLFW.GLFW_KEY_LEFT_ALT)
                || InputConstants.m_84830_(window, GLFW.GLFW_KEY_RIGHT_ALT)) {
            mask |= 4;
        }
        return mask;
    }

    private static void resetKeyStates() {
        for (int i = 0; i < LAST_KEY_DOWN.length; i++) {
            LAST_KEY_DOWN[i] = false;
        }
    }
}
