/*
 * Draws the stacked charge bars on each RenderGuiEvent.Post at low priority. It skips drawing when
 * there is no player, when the f_92062_ option is set or when f_91080_ is non-null.
 * MaxOutputChargeHud renders first and JudgmentTrialChargeHud second, and both get the window's
 * scaled size and the event's partial tick.
 */
package com.caldanor.jujutsukaisenzone.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class JjkzChargeBarOverlay {

    private JjkzChargeBarOverlay() {
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_ || minecraft.f_91080_ != null) {
            return;
        }
        int screenWidth = event.getWindow().m_85445_();
        int screenHeight = event.getWindow().m_85446_();
        float partialTick = event.getPartialTick();
        // 最大输出进度条可见时，审判进度条下移 28 像素。
        MaxOutputChargeHud.render(event.getGuiGraphics(), minecraft, screenWidth, screenHeight, partialTick);
        // isVisible is read after MaxOutputChargeHud.render, so the 28-pixel shift matches that
        // bar's state for this frame.
        int trialOffsetY = MaxOutputChargeHud.isVisible() ? 28 : 0;
        JudgmentTrialChargeHud.render(event.getGuiGraphics(), minecraft, screenWidth, screenHeight,
                partialTick, trialOffsetY);
    }
}
