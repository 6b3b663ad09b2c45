/*
 * Draws a single now-playing panel in the top-right corner after each rendered frame. It is fed by
 * show(), which replaces any current toast with the track's title, source and wall-clock start
 * time. The render-tick handler derives the age from that time, drops the toast once TOTAL_MS has
 * passed, and turns the age into an alpha and a horizontal offset using the same three phases.
 * Drawing sets its own orthographic projection and model-view, then restores the saved projection
 * afterward. Nothing is drawn while the quest blackout overlay is active or while mc.f_91073_ is
 * null.
 */
package com.caldanor.jujutsukaisenzone.client.music;

import com.caldanor.jujutsukaisenzone.client.QuestBlackoutOverlay;
import com.caldanor.jujutsukaisenzone.music.ModMusicTrack;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * JJKZ 音乐「正在播放」右上角提示。
 *
 * <p>设计要点：</p>
 * <ul>
 *   <li><strong>渲染钩子</strong>：监听 {@link TickEvent.RenderTickEvent} 的 {@link TickEvent.Phase#END}，
 *       在本帧其余渲染完成之后绘制 Toast。</li>
 *   <li><strong>渐入 / 渐出</strong>：用三段式缓动（滑入 280ms → 停留 3.2s → 滑出 320ms），总时长约 3.8s。</li>
 *   <li><strong>覆盖策略</strong>：同一时刻只保留一条最新提示；下一条 {@link #show(ModMusicTrack)}
 *       立即覆盖。重复对同一首歌再次 {@code show} 会重启动画。</li>
 *   <li><strong>位置</strong>：贴屏幕右上角。</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class MusicNowPlayingToast {
    /** 入场动画时长。 */
    private static final long SLIDE_IN_MS = 280L;
    /** 中段停留。 */
    private static final long HOLD_MS = 3_200L;
    /** 出场动画时长。 */
    private static final long SLIDE_OUT_MS = 320L;
    /** 总寿命。 */
    private static final long TOTAL_MS = SLIDE_IN_MS + HOLD_MS + SLIDE_OUT_MS;

    /** 面板色（深灰底）。 */
    private static final int PANEL_RGB = 0x12121A;
    /** 边线金色。 */
    private static final int BORDER_RGB = 0xC9A227;
    /** 标题暖白。 */
    private static final int TITLE_RGB = 0xF5E6A8;
    /** 出处灰白。 */
    private static final int SOURCE_RGB = 0xA8A8B8;

    /**
     * Gap in pixels kept between the panel and both the top and right screen edges.
     */
    private static final int MARGIN = 8;
    /** 滑动距离（像素，由屏幕右边滑入）。 */
    private static final int SLIDE_DISTANCE = 48;

    /** 当前展示。null = 不展示。 */
    private static ActiveToast active;

    private MusicNowPlayingToast() {
    }

    /** 触发一次弹窗（覆盖旧的）。 */
    public static void show(ModMusicTrack track) {
        if (track == null) {
            return;
        }
        active = new ActiveToast(track.title(), track.source(), System.currentTimeMillis());
    }

    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        ActiveToast toast = active;
        if (toast == null) {
            return;
        }
        // 与屏幕黑幕互斥：黑幕显示期间不绘制 Toast
        if (QuestBlackoutOverlay.isActive()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        // The age comes from wall-clock time, so a toast hidden by the blackout still expires on
        // schedule instead of waiting.
        long now = System.currentTimeMillis();
        long age = now - toast.startedAtMs;
        if (age >= TOTAL_MS) {
            active = null;
            return;
        }
        float alpha = resolveAlpha(age);
        // Alpha is 0 at age 0, so the first frame is skipped but the toast stays active. A text
        // alpha byte below 4 is drawn opaque by the font, so such frames are skipped too.
        if (Math.round(230.0F * alpha) < 4) {
            return;
        }
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();

        RenderSystem.backupProjectionMatrix();
        // The projection maps 0..sw by 0..sh with y = 0 at the top. The model-view entry is moved
        // -2000 on z so that GUI depth 0 falls inside the 1000..3000 clip range.
        Matrix4f ortho = new Matrix4f().setOrtho(0.0F, (float) sw, (float) sh, 0.0F, 1000.0F, 3000.0F);
        RenderSystem.setProjectionMatrix(ortho, VertexSorting.f_276633_);
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        modelView.m_166856_();
        modelView.m_85837_(0.0, 0.0, -2000.0);
        RenderSystem.applyModelViewMatrix();

        GuiGraphics g = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        render(g, mc.f_91062_, sw, toast, age, alpha);
        g.m_280262_();
        modelView.m_85849_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
    }

    /**
     * Panel width follows the wider line plus 12 px padding per side, never under 140; height is
     * two 9 px lines, a 3 px gap and 8 px top and bottom, 37 px. Example: a 200 px title on a 400
     * px screen gives a 224 px panel from x 168 to 392 once settled.
     */
    private static void render(GuiGraphics g, Font font, int screenW, ActiveToast toast, long age, float alpha) {
        int paddingX = 12;
        int paddingY = 8;
        int lineGap = 3;

        int titleW = font.m_92852_(toast.title);
        int sourceW = font.m_92852_(toast.source);
        int contentW = Math.max(titleW, sourceW);
        int panelW = Math.max(140, contentW + paddingX * 2);
        // 9 = 字体行高
        int panelH = paddingY * 2 + 9 + lineGap + 9;

        // 滑入相对屏幕右边界
        float slide = resolveSlide(age);

        int right = screenW - MARGIN;
        int baseLeft = right - panelW;
        int top = MARGIN;

        // A positive slide shifts the panel right of its resting place, so it enters from 48 px to
        // the right and leaves the same way.
        int drawLeft = Math.round(baseLeft + slide);
        int drawRight = drawLeft + panelW;
        int drawTop = top;
        int drawBottom = drawTop + panelH;

        g.m_280168_().m_85836_();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);

        int bgA = Math.round(210.0F * alpha);
        int edgeA = Math.round(230.0F * alpha);
        // The gold rectangle, one pixel larger on every side, is drawn first; the panel covers its
        // middle, and a 2 px gold strip is then painted along the top.
        g.m_280509_(drawLeft - 1, drawTop - 1, drawRight + 1, drawBottom + 1, colorWithAlpha(BORDER_RGB, edgeA));
        g.m_280509_(drawLeft, drawTop, drawRight, drawBottom, colorWithAlpha(PANEL_RGB, bgA));
        g.m_280509_(drawLeft, drawTop, drawRight, drawTop + 2, colorWithAlpha(BORDER_RGB, edgeA));

        int textLeft = drawLeft + paddingX;
        int y = drawTop + paddingY;
        g.m_280614_(font, toast.title, textLeft, y, colorWithAlpha(TITLE_RGB, Math.round(255.0F * alpha)), false);
        y += 9 + lineGap;
        g.m_280614_(font, toast.source, textLeft, y, colorWithAlpha(SOURCE_RGB, Math.round(230.0F * alpha)), false);

        g.m_280168_().m_85849_();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Uses the same phases as resolveAlpha. Ease-out over the first 280 ms takes the offset from
     * 48 to 0, it stays 0 during the hold, and ease-in carries it back to 48. Example: at 140 ms
     * the eased value 0.875 gives a 6 px offset.
     */
    private static float resolveSlide(long age) {
        if (age < SLIDE_IN_MS) {
            float p = age / (float) SLIDE_IN_MS;
            float eased = easeOutCubic(p);
            return SLIDE_DISTANCE * (1.0F - eased);
        }
        if (age < SLIDE_IN_MS + HOLD_MS) {
            return 0.0F;
        }
        long outAge = age - SLIDE_IN_MS - HOLD_MS;
        float p = Mth.m_14036_(outAge / (float) SLIDE_OUT_MS, 0.0F, 1.0F);
        float eased = easeInCubic(p);
        return SLIDE_DISTANCE * eased;
    }

    /**
     * Example: 160 ms into the slide-out, p is 0.5 and the ease-in gives 0.125, so alpha is 0.875.
     * The clamp keeps p at most 1.
     */
    private static float resolveAlpha(long age) {
        if (age < SLIDE_IN_MS) {
            float p = age / (float) SLIDE_IN_MS;
            return easeOutCubic(p);
        }
        if (age < SLIDE_IN_MS + HOLD_MS) {
            return 1.0F;
        }
        long outAge = age - SLIDE_IN_MS - HOLD_MS;
        float p = Mth.m_14036_(outAge / (float) SLIDE_OUT_MS, 0.0F, 1.0F);
        return 1.0F - easeInCubic(p);
    }

    private static float easeOutCubic(float t) {
        float u = 1.0F - t;
        return 1.0F - u * u * u;
    }

    private static float easeInCubic(float t) {
        return t * t * t;
    }

    /**
     * Alpha is clamped to 0..255 and placed in the top byte; any bits of rgb above the low 24 are
     * dropped.
     */
    private static int colorWithAlpha(int rgb, int alpha) {
        int clampedAlpha = Mth.m_14045_(alpha, 0, 255);
        return (clampedAlpha << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * Holds the two lines and the wall-clock start from which each frame's age is measured.
     */
    private record ActiveToast(Component title, Component source, long startedAtMs) {
    }
}
