/*
 * Opens the music panel as a full-screen ModularUI screen for the local player and keeps a static
 * flag saying whether that session is open. open sets the flag; onSessionClosed clears it and
 * stops listening playback, acting only once per open.
 */
package com.caldanor.jujutsukaisenzone.client.gui.music;

import com.caldanor.jujutsukaisenzone.client.music.JjkzMusicDirector;
import com.lowdragmc.lowdraglib.gui.modular.IUIHolder;
import com.lowdragmc.lowdraglib.gui.modular.ModularUI;
import com.lowdragmc.lowdraglib.gui.modular.ModularUIGuiContainer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 音乐播放器（<strong>客户端专属</strong>）：用 LowDragLib 的 {@link ModularUI} 全屏显示
 * {@link MusicPlayerPanelWidget}。
 */
@OnlyIn(Dist.CLIENT)
public final class MusicPlayerUI {

    private static boolean sessionOpen;

    private MusicPlayerUI() {
    }

    public static void open() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Without a local player nothing opens and the flag keeps its old value.
        if (player == null) {
            return;
        }
        sessionOpen = true;
        ModularUI ui = new ModularUI(IUIHolder.EMPTY, player);
        ui.setFullScreen();
        ui.widget(new MusicPlayerPanelWidget());
        ui.initWidgets();
        ModularUIGuiContainer container = new ModularUIGuiContainer(ui, player.f_36096_.f_38840_);
        mc.m_91152_(container);
        // 打开期间玩家的 containerMenu 指向该界面的菜单
        player.f_36096_ = container.m_6262_();
    }

    public static boolean isSessionOpen() {
        return sessionOpen;
    }

    /**
     * 会话打开时关闭本界面，并停止「鉴赏」播放（见 {@link JjkzMusicDirector#stopAppreciationNow}）。
     */
    public static void onSessionClosed() {
        // Later calls after the first close do nothing, so playback is not stopped twice.
        if (!sessionOpen) {
            return;
        }
        sessionOpen = false;
        JjkzMusicDirector.stopAppreciationNow();
    }
}
