/*
 * Plays a timed blink. play() sets the active flag, records the start time and starts two sounds.
 * The render tick hook then draws black bars from the top and bottom edges, with heights set by
 * lidClose() of the elapsed fraction. Once DURATION_MILLIS has passed, the hook clears the flag
 * itself, so nothing stays on screen; hide() only stops it early. Each drawn frame sets its own
 * orthographic projection, draws both bars and restores the previous matrices.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.registry.ModSounds;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * 长 Blink 动画（{@value #DURATION_MILLIS} 毫秒）：上下黑幕数次合上又张开，
 * 开头（前 10%）与 35%–60% 之间完全遮蔽，其余为半开或逐渐睁开。动画结束后自然恢复，不常驻遮黑。
 *
 * <h3>配套音效</h3>
 * 同一入口（{@link #play()}）会立刻播放（本地、非 3D）：
 * <ul>
 *   <li>{@link ModSounds#QUEST_TINNITUS}</li>
 *   <li>{@link ModSounds#QUEST_NOTINVADE_OPEN}</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class QuestWakeBlinkOverlay {

    /** 总时长。 */
    public static final long DURATION_MILLIS = 4000L;
    private static final int LID_COLOR = 0xFF000000;

    private static boolean active;
    private static long startMillis;

    private QuestWakeBlinkOverlay() {}

    /**
     * 开始播放自定义长 Blink 动画。
     */
    public static void play() {
        active = true;
        startMillis = System.currentTimeMillis();
        playLocal(ModSounds.QUEST_TINNITUS.get());
        playLocal(ModSounds.QUEST_NOTINVADE_OPEN.get());
    }

    /**
     * Plays the sound relative to the listener with no distance falloff, on the master category
     * and not looping; a null sound is skipped.
     */
    private static void playLocal(SoundEvent sound) {
        if (sound == null) {
            return;
        }
        Minecraft.m_91087_()
                .m_91106_()
                .m_120367_(new SimpleSoundInstance(
                        sound.m_11660_(),
                        SoundSource.MASTER,
                        1.0F,
                        1.0F,
                        SoundInstance.m_235150_(),
                        false,
                        0,
                        SoundInstance.Attenuation.NONE,
                        0.0D,
                        0.0D,
                        0.0D,
                        true));
    }

    /** 立即停止并清理（一般无需调用，动画结束会自动停）。 */
    public static void hide() {
        active = false;
    }

    public static boolean isActive() {
        return active;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !active) {
            return;
        }

        long elapsed = System.currentTimeMillis() - startMillis;
        if (elapsed >= DURATION_MILLIS) {
            active = false;
            return;
        }

        float progress = (float) elapsed / (float) DURATION_MILLIS;
        float close = lidClose(progress);
        // Nearly open lids are not drawn at all.
        if (close <= 0.01F) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        int screenW = minecraft.m_91268_().m_85445_();
        int screenH = minecraft.m_91268_().m_85446_();
        // Each bar covers close times half the screen height, so at 1.0 the two bars meet in the
        // middle. With a 480-pixel-high window and close 0.5, each bar is 480 * 0.5 * 0.5 = 120
        // pixels.
        int eyeHeight = Math.round(close * screenH * 0.5F);
        if (eyeHeight <= 0) {
            return;
        }

        RenderSystem.backupProjectionMatrix();
        Matrix4f orthoMatrix = new Matrix4f().setOrtho(0.0F, (float) screenW, (float) screenH, 0.0F, 1000.0F, 3000.0F);
        // Near and far planes of 1000 and 3000, together with the -2000 model-view shift, put
        // drawing at z = 0 inside the visible depth range.
        RenderSystem.setProjectionMatrix(orthoMatrix, VertexSorting.f_276633_);
        PoseStack modelViewStack = RenderSystem.getModelViewStack();
        modelViewStack.m_85836_();
        modelViewStack.m_166856_();
        modelViewStack.m_85837_(0.0D, 0.0D, -2000.0D);
        RenderSystem.applyModelViewMatrix();

        GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.m_91269_().m_110104_());
        graphics.m_280509_(0, 0, screenW, eyeHeight, LID_COLOR);
        graphics.m_280509_(0, screenH - eyeHeight, screenW, screenH, LID_COLOR);
        // Flushes the batched fills before the matrices are restored, since they must be drawn
        // with this projection.
        graphics.m_280262_();

        modelViewStack.m_85849_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
    }

    /**
     * 黑幕合拢量 [0,1]：0 为睁眼，1 为完全遮蔽。合 + 张序列凑出长 Blink。
     */
    private static float lidClose(float t) {
        // Over 4000 ms the lids are fully closed until 400 ms. Between 400 and 800 ms the closure
        // dips to 0.32, and between 800 and 1400 ms it dips to 0.48. It stays closed until 2400
        // ms, then eases open to 0 by the end. For example, p = 0.8 gives 1 - smoothStep(0.5) =
        // 0.5.
        float p = Mth.m_14036_(t, 0.0F, 1.0F);
        if (p < 0.10F) {
            return 1.0F;
        }
        if (p < 0.20F) {
            return blinkPulse((p - 0.10F) / 0.10F, 0.32F);
        }
        if (p < 0.35F) {
            return blinkPulse((p - 0.20F) / 0.15F, 0.48F);
        }
        if (p < 0.60F) {
            return 1.0F;
        }
        return 1.0F - smoothStep((p - 0.60F) / 0.40F);
    }

    private static float blinkPulse(float u, float open) {
        float p = Mth.m_14036_(u, 0.0F, 1.0F);
        // The first 45% of a pulse eases from 1.0 down to the given closure, and the rest eases
        // back to 1.0. For u = 0.5 the return phase is at 0.09, smoothStep gives about 0.023, and
        // the closure is 0.32 + 0.023 * 0.68 ≈ 0.34.
        if (p < 0.45F) {
            return Mth.m_14179_(smoothStep(p / 0.45F), 1.0F, open);
        }
        return Mth.m_14179_(smoothStep((p - 0.45F) / 0.55F), open, 1.0F);
    }

    private static float smoothStep(float t) {
        // Clamps to [0,1] and applies 3x² − 2x³, whose slope is zero at both ends, so each phase
        // joins the next without a jump in speed.
        float x = Mth.m_14036_(t, 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }
}
