/*
 * Spawns short-lived floating strings of random characters around world points and draws them as
 * camera-facing text. spawnBurstAt appends three to six fragments to a shared list capped at 120.
 * onClientTick, at each tick end, counts each fragment's life down, removes dead ones and moves
 * the rest by a fixed velocity. onRenderLevelStage draws the list after particles, blending
 * positions by the partial tick and fading by remaining life. The list has no locking, so
 * spawnBurstAt must run on the thread that delivers these events. Logout empties the list.
 */
package com.caldanor.jujutsukaisenzone.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class LimitlessDomainGarbledTextRenderer {
    /**
     * Pools read by sampleChars. Characters listed more than once are picked more often.
     */
    private static final char[] SYMBOL_CHARS = "\u2345\u2307\u2349\u23da\u22c9\u235f\u238b\u235c\u2365\u233f\u2341\u2342\u235b\u2385\u2316\u2362\u2369\u2387\u2368\u233e\u2374\u2376\u22d3\u236b\u2363\u230c\u232d\u234a\u234e\u2301\u2306\u237c".toCharArray();
    private static final char[] MIXED_CHARS = "\u00c3\u00c7\u00a4\u00ba\u00aa\u00c6\u00d8\u00df\u00b5\u00f1\u00fe\u00e6\u00bf\u00a1\u20ac\u00a3\u00a5\u00a7\u00a9\u00ae\u2122\u2020\u2021\u00b0\u2022\u00b7\u00b6\u2044\u00a1\u2039\u203a\ufb01\ufb02\u2030\u2021\u00b7\u00b6\u2022\u2039\u203a\ufb01\ufb02\u2021\u00b0\u00b70123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static final char[] CN_CHARS = "\u93bb\u612c\u5f47\u6fb6\u8fab\u89e6\u951b\u5c83\u7ecb\u5b2a\u7c2d\u5bee\u509a\u7236\u9350\u546d\u74e8\u6d93\u5d88\u51bb\u951b\u582c\u7d35\u951b\u590a\u5d4e\u74a7\u950b\u6f75".toCharArray();
    /**
     * Style 2 picks one of these whole instead of sampling characters.
     */
    private static final String[] CRASH_LINES = {
            "0xDEADBEEF",
            "0xCAFEBABE",
            "[NULL]",
            "[SIGSEGV]",
            "█▓▒░",
            "0x8BADF00D"
    };

    /**
     * The list never grows past this, because each insert first drops the oldest entry when full.
     */
    private static final int MAX_FRAGMENTS = 120;
    private static final int BURST_MIN = 3;
    private static final int BURST_MAX = 6;
    /**
     * Lifetimes run from 22 to 38 ticks inclusive.
     */
    private static final int LIFE_MIN_TICKS = 22;
    private static final int LIFE_MAX_TICKS = 38;
    private static final int BASE_RGB = 0x00FFFFFF;
    /**
     * World units per font unit. It is applied negated on x and y in the render.
     */
    private static final float TEXT_SCALE = 0.028F;

    private static final List<Fragment> FRAGMENTS = new ArrayList<>(MAX_FRAGMENTS);

    private LimitlessDomainGarbledTextRenderer() {
    }

    public static void spawnBurstAt(double x, double y, double z) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        ThreadLocalRandom random = ThreadLocalRandom.current();
        // nextInt(4) gives 0–3, so each burst holds 3 to 6 fragments.
        int count = BURST_MIN + random.nextInt(BURST_MAX - BURST_MIN + 1);
        for (int i = 0; i < count; i++) {
            // Drop the oldest fragment once the cap is reached.
            if (FRAGMENTS.size() >= MAX_FRAGMENTS) {
                FRAGMENTS.remove(0);
            }

            // Spawn offsets lie in [−0.9, 0.9) on x and z, but [−0.3, 0.9) on y, so most start
            // above the point.
            double ox = (random.nextDouble() - 0.5) * 1.8;
            double oy = (random.nextDouble() - 0.25) * 1.2;
            double oz = (random.nextDouble() - 0.5) * 1.8;
            double vx = (random.nextDouble() - 0.5) * 0.035;
            // Vertical speed is 0.018–0.046 blocks per tick and never negative, so every fragment
            // rises.
            double vy = 0.018 + random.nextDouble() * 0.028;
            double vz = (random.nextDouble() - 0.5) * 0.035;
            int life = LIFE_MIN_TICKS + random.nextInt(LIFE_MAX_TICKS - LIFE_MIN_TICKS + 1);

            FRAGMENTS.add(new Fragment(
                    x + ox,
                    y + oy,
                    z + oz,
                    vx,
                    vy,
                    vz,
                    buildShortGarbled(random),
                    life,
                    life
            ));
        }
    }

    public static void clear() {
        FRAGMENTS.clear();
    }

    /**
     * Clearing here keeps fragments from one world out of the next.
     */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so each fragment ages and moves once per tick.
        if (event.phase != TickEvent.Phase.END || FRAGMENTS.isEmpty()) {
            return;
        }

        Iterator<Fragment> it = FRAGMENTS.iterator();
        while (it.hasNext()) {
            Fragment f = it.next();
            // The countdown comes before the move: a fragment with life 22 is removed on its 22nd
            // tick after moving 21 times.
            f.remainingTicks--;
            if (f.remainingTicks <= 0) {
                it.remove();
                continue;
            }

            // Velocity never changes, which lets the render rebuild the previous position as
            // current minus velocity.
            f.x += f.vx;
            f.y += f.vy;
            f.z += f.vz;
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || FRAGMENTS.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }

        Camera camera = event.getCamera();
        Vec3 camPos = camera.m_90583_();
        Quaternionf camRot = camera.m_253121_();
        PoseStack poseStack = event.getPoseStack();
        Font font = minecraft.f_91062_;
        MultiBufferSource.BufferSource buffer = minecraft.m_91269_().m_110104_();

        float partial = event.getPartialTick();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);

        for (Fragment f : FRAGMENTS) {
            // Remaining 15 of 30 at partial 0 gives 0.5, so a = 127. Remaining 30 of 30 at partial
            // 0.5 gives 0.983, which the fade-in cuts to about 0.109, so a = 27.
            float lifeFrac = (f.remainingTicks - partial) / f.maxTicks;
            if (lifeFrac <= 0.0F) {
                continue;
            }

            // Fade out over the lifetime, with a short fade-in right after spawning.
            float alpha = Mth.m_14036_(lifeFrac, 0.0F, 1.0F);
            if (lifeFrac > 0.85F) {
                alpha *= (1.0F - lifeFrac) / 0.15F;
            }

            // The cast truncates, and the clamp keeps the byte in 0–255.
            int a = Mth.m_14045_((int) (alpha * 255.0F), 0, 255);
            // The font draws an alpha byte below 4 as opaque.
            if (a < 4) {
                continue;
            }

            // The previous-tick position, current minus velocity, is blended with the current one
            // by the partial tick, so motion looks smooth between ticks.
            double ix = Mth.m_14139_(partial, f.x - f.vx, f.x);
            double iy = Mth.m_14139_(partial, f.y - f.vy, f.y);
            double iz = Mth.m_14139_(partial, f.z - f.vz, f.z);

            poseStack.m_85836_();
            poseStack.m_85837_(ix - camPos.f_82479_, iy - camPos.f_82480_, iz - camPos.f_82481_);
            poseStack.m_252781_(camRot);
            // The camera rotation makes the text face the viewer. The negative x and y scale turns
            // it so it reads upright.
            poseStack.m_85841_(-TEXT_SCALE, -TEXT_SCALE, TEXT_SCALE);

            // Puts the alpha byte on top of white: a = 127 gives 0x7FFFFFFF.
            int color = (a << 24) | BASE_RGB;
            // Shifts left by half the text width so the string is centred on its point.
            float x = -font.m_92895_(f.text) * 0.5F;
            font.m_271703_(
                    f.text,
                    x,
                    0.0F,
                    color,
                    false,
                    poseStack.m_85850_().m_252922_(),
                    buffer,
                    Font.DisplayMode.SEE_THROUGH,
                    0,
                    15728880
            );
            poseStack.m_85849_();
        }

        // One flush for all queued text, made before the depth and blend state is restored.
        buffer.m_109911_();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    private static String buildShortGarbled(ThreadLocalRandom random) {
        // Four styles with equal odds; cases 3 and beyond fall to the CN_CHARS pool.
        int style = random.nextInt(4);
        return switch (style) {
            case 0 -> sampleChars(SYMBOL_CHARS, 6, 12, random);
            case 1 -> sampleChars(MIXED_CHARS, 7, 14, random);
            case 2 -> CRASH_LINES[random.nextInt(CRASH_LINES.length)];
            default -> sampleChars(CN_CHARS, 4, 9, random);
        };
    }

    private static String sampleChars(char[] pool, int minLen, int maxLen, ThreadLocalRandom random) {
        // The length is inclusive of both bounds: 6 and 12 give 6 to 12 characters.
        int len = minLen + random.nextInt(maxLen - minLen + 1);
        StringBuilder builder = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            builder.append(pool[random.nextInt(pool.length)]);
        }
        return builder.toString();
    }

    /**
     * Position and countdown change every tick. Velocity, text and maximum life stay fixed after
     * spawning.
     */
    private static final class Fragment {
        private double x;
        private double y;
        private double z;
        private final double vx;
        private final double vy;
        private final double vz;
        private final String text;
        private int remainingTicks;
        private final int maxTicks;

        private Fragment(double x, double y, double z, double vx, double vy, double vz, String text, int remainingTicks, int maxTicks) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.vx = vx;
            this.vy = vy;
            this.vz = vz;
            this.text = text;
            this.remainingTicks = remainingTicks;
            this.maxTicks = maxTicks;
        }
    }
}
