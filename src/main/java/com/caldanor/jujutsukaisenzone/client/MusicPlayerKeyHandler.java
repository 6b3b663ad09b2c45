package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.client.gui.music.MusicPlayerUI;
import com.caldanor.jujutsukaisenzone.client.music.JjkzMusicDirector;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Opens the JJKZ music player when the player presses the configured key.
 *
 * <p>The key only fires while a player exists and no screen is open; the held state is reset
 * whenever a screen is showing, so the UI opens on a fresh press only.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", value = Dist.CLIENT)
public final class MusicPlayerKeyHandler {

    /**
     * Defaults to M and only conflicts with other bindings active in game.
     */
    public static final KeyMapping KEY_MAPPING = new KeyMapping(
            "key.jujutsukaisenzone.music_player",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_M,
            "key.categories.jujutsukaisenzone"
    );

    private static boolean wasKeyDown;

    private MusicPlayerKeyHandler() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so the director ticks once per client tick, not twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // Advance background music every tick, whether or not the music UI is open.
        JjkzMusicDirector.tick();

        Minecraft minecraft = Minecraft.m_91087_();
        // wasKeyDown is cleared here, so the first tick back in game compares against a released
        // key.
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
            wasKeyDown = false;
            return;
        }

        boolean isDown = KEY_MAPPING.m_90857_();
        // Opens once on the press edge, not on every tick the key stays held.
        if (isDown && !wasKeyDown) {
            MusicPlayerUI.open();
        }
        wasKeyDown = isDown;
    }

    /**
     * When any screen closes while a music player session is open, ends that session.
     */
    @SubscribeEvent
    public static void onScreenClosing(ScreenEvent.Closing event) {
        // Any screen closing reaches here, so the check keeps onSessionClosed to an open session.
        if (MusicPlayerUI.isSessionOpen()) {
            MusicPlayerUI.onSessionClosed();
        }
    }
}
