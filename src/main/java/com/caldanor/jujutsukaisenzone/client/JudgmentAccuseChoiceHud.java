/*
 * Draws a centred prompt on top of the GUI: a title, the crime in both languages, a countdown and
 * the three key options. It draws only when the visible flag is set by the key handler's tick and
 * the synced state is still active. Checking both means a sync to inactive stops drawing even
 * before the flag is cleared.
 */
package com.caldanor.jujutsukaisenzone.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class JudgmentAccuseChoiceHud {

    private static boolean visible;

    private JudgmentAccuseChoiceHud() {}

    public static void show() {
        visible = true;
    }

    public static void hide() {
        visible = false;
    }

    @Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class Renderer {

        private static final int LABEL_COLOR = 0xFFFFFF;
        private static final int ACCENT_COLOR = 0xFFCC4444;
        private static final int OPTION_COLOR = 0xFFAAAAAA;

        private Renderer() {}

        /**
         * LOWEST priority runs this after other Post listeners, so the prompt is drawn over their
         * output.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onRenderGui(RenderGuiEvent.Post event) {
            if (!visible || !JudgmentAccuseChoiceClientState.isActive()) {
                return;
            }

            Minecraft mc = Minecraft.m_91087_();
            // Nothing is drawn when f_91074_ is null, when f_92062_ is set or when f_91080_ is
            // open.
            if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) {
                return;
            }

            GuiGraphics graphics = event.getGuiGraphics();
            int w = event.getWindow().m_85445_();
            int h = event.getWindow().m_85446_();
            int cx = w / 2;
            // The block starts 40 above the vertical centre, and y then steps by 12, 16, 14, 10
            // and 10. For example, with h = 240 the title sits at 80, the crime at 92 and the
            // timer at 108, and the options sit at 122, 132 and 142.
            int y = h / 2 - 40;

            String title = "审判者指控";
            int tw = mc.f_91062_.m_92895_(title);
            // Each line is centred by subtracting half its width: text 60 wide at cx 200 starts at
            // x 170.
            graphics.m_280056_(mc.f_91062_, title, cx - tw / 2, y, ACCENT_COLOR, true);
            y += 12;

            // If both crime names are empty, this line still shows " / ".
            String crime = JudgmentAccuseChoiceClientState.crimeChinese()
                    + " / " + JudgmentAccuseChoiceClientState.crimeEnglish();
            int cw = mc.f_91062_.m_92895_(crime);
            graphics.m_280056_(mc.f_91062_, crime, cx - cw / 2, y, LABEL_COLOR, true);
            y += 16;

            // Ticks are converted at 20 per second, so 50 ticks shows as 2.5.
            float sec = JudgmentAccuseChoiceClientState.remainingTicks() / 20.0F;
            String timer = String.format("剩余 %.1f 秒", sec);
            int timerW = mc.f_91062_.m_92895_(timer);
            graphics.m_280056_(mc.f_91062_, timer, cx - timerW / 2, y, LABEL_COLOR, true);
            y += 14;

            drawOption(graphics, mc, cx, y, "1 - 否认 / Deny");
            y += 10;
            drawOption(graphics, mc, cx, y, "2 - 撒谎 / Lie");
            y += 10;
            drawOption(graphics, mc, cx, y, "3 - 坦白 / Confess");
        }

        private static void drawOption(GuiGraphics graphics, Minecraft mc, int cx, int y, String text) {
            int tw = mc.f_91062_.m_92895_(text);
            graphics.m_280056_(mc.f_91062_, text, cx - tw / 2, y, OPTION_COLOR, true);
        }
    }
}
