/*
 * Draws a three-line readout at the top center of the screen: the target's name, the per-axis
 * offset to it, and the straight-line distance. setTarget stores a target and turns the readout
 * on; clear turns it off. Both login and logout call clear, so a target does not carry over
 * between sessions. Drawing hooks the post-render of the hotbar overlay, so it happens once per
 * frame after the hotbar.
 */
package com.caldanor.jujutsukaisenzone.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 目標地点の名前・座標差・距離を画面上部に三行で表示するHUD。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LocateGuidanceHud {

    private static boolean active;
    private static String displayName = "";
    private static int targetX;
    private static int targetY;
    private static int targetZ;

    private LocateGuidanceHud() {
    }

    public static void setTarget(String name, int x, int y, int z) {
        active = true;
        // A null name becomes "", so line one shows empty brackets instead of "null".
        displayName = name == null ? "" : name;
        targetX = x;
        targetY = y;
        targetZ = z;
    }

    public static void clear() {
        active = false;
        // The coordinates are kept but unused, because the render method returns early while
        // active is false.
        displayName = "";
    }

    public static boolean isActive() {
        return active;
    }

    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    @SubscribeEvent
    public static void onClientLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        clear();
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiOverlayEvent.Post event) {
        if (!active || !event.getOverlay().equals(VanillaGuiOverlay.HOTBAR.type())) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        if (player == null || minecraft.f_91066_.f_92062_) {
            return;
        }

        // The +0.5 measures to the center of the target block. Example: target (10, 64, 10) and
        // player at (10.5, 64.5, 13.5) give offsets 0, 0 and -3, and a distance of 3.0.
        double dx = targetX + 0.5D - player.m_20185_();
        double dy = targetY + 0.5D - player.m_20186_();
        double dz = targetZ + 0.5D - player.m_20189_();
        int idx = Mth.m_14107_(dx);
        int idy = Mth.m_14107_(dy);
        int idz = Mth.m_14107_(dz);
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

        String line1 = "【" + displayName + "】";
        // %+d always prints a sign, for example "ΔX:+0  ΔY:+0  ΔZ:-3".
        String line2 = String.format("ΔX:%+d  ΔY:%+d  ΔZ:%+d", idx, idy, idz);
        String line3 = String.format("距离: %.1fm", dist);

        GuiGraphics graphics = event.getGuiGraphics();
        // All three lines are centered on sw / 2, starting at y 12 and spaced 10 pixels apart.
        int sw = event.getWindow().m_85445_();
        int y = 12;
        int color = 0xFFE8C56B;
        graphics.m_280137_(minecraft.f_91062_, line1, sw / 2, y, color);
        graphics.m_280137_(minecraft.f_91062_, line2, sw / 2, y + 10, 0xFFFFFFFF);
        graphics.m_280137_(minecraft.f_91062_, line3, sw / 2, y + 20, 0xFFB0B0B0);
    }
}
