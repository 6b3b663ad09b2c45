/*
 * Draws a spinning two-armed cross at a fixed world point for a set time, shaded with a skybox
 * rendered offscreen. play stores the position, the duration (50 ms per tick), the spin count and
 * the texture folder. renderInSkyblockPass has no event subscription, so an outside pass must call
 * it with its ComplexPassRenderer. Each frame it renders the skybox into the pass's write buffer,
 * switches back to the read buffer, and draws the cross with the NORMAL skyblock shader. That
 * shader samples the skybox colour and the read buffer's depth. isActive switches the effect off
 * once the time runs out.
 */
package com.caldanor.jujutsukaisenzone.client.renderer;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;
import com.noodlegamer76.shadered.client.renderer.ComplexPassRenderer;
import com.noodlegamer76.shadered.client.util.skyblock.SkyBoxRenderer;
import com.noodlegamer76.shadered.client.util.skyblock.SkyblockPass;
import com.noodlegamer76.shadered.client.util.skyblock.SkyboxTranslation;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class InstantDomainCrossResidualRenderer {
    /**
     * Arm size in local units before transform: each arm is 11 long and 0.36 wide at its centre.
     */
    private static final float ARM_HALF_LENGTH = 5.5F;
    private static final float ARM_HALF_WIDTH = 0.18F;
    /**
     * A π/4 roll, so at progress 0 the arms sit at 45° to the screen axes.
     */
    private static final float BASE_ROLL_RADIANS = (float) Math.PI * 0.25F;

    /**
     * Static state that each play call overwrites, so only one cross exists at a time.
     */
    private static boolean active;
    private static double worldX;
    private static double worldY;
    private static double worldZ;
    private static long startMillis;
    private static long totalMillis;
    private static float revolutions;
    /**
     * While this is null, renderInSkyblockPass draws nothing.
     */
    private static ResourceLocation textureFolder;

    private InstantDomainCrossResidualRenderer() {
    }

    public static void play(double x, double y, double z, int durationTicks, float spinRevolutions, ResourceLocation skyboxTextureFolder) {
        active = true;
        worldX = x;
        worldY = y;
        worldZ = z;
        startMillis = System.currentTimeMillis();
        // At least one tick, so 20 ticks give 1000 ms and 0 gives 50 ms; resolveProgress never
        // divides by zero.
        totalMillis = Math.max(durationTicks, 1) * 50L;
        // A negative spin count is treated as 0, which leaves the cross at its base roll.
        revolutions = Math.max(spinRevolutions, 0.0F);
        textureFolder = skyboxTextureFolder;
    }

    public static boolean isActive() {
        if (!active) {
            return false;
        }

        // Expiry is checked lazily here, so the flag clears on the first query after the time runs
        // out.
        if (System.currentTimeMillis() - startMillis >= totalMillis) {
            active = false;
            return false;
        }

        return true;
    }

    public static void renderInSkyblockPass(PoseStack levelPoseStack, ComplexPassRenderer renderer) {
        if (!isActive() || textureFolder == null) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }

        TextureTarget readTarget = renderer.getRenderBuffer();
        TextureTarget skyboxTarget = renderer.getWriteBuffer();
        // Render the skybox into the write buffer; the cross shader samples it later.
        skyboxTarget.m_83947_(true);

        // The calls before and after the skybox draw are paired on the same stack, leaving
        // levelPoseStack as it was received.
        levelPoseStack.m_85836_();
        RenderSystem.setShader(GameRenderer::m_172820_);
        SkyBoxRenderer.renderBlockSkybox(levelPoseStack, textureFolder, GameRenderer.m_172820_(), new SkyboxTranslation());
        levelPoseStack.m_85849_();

        // The same call on the read buffer makes the cross draw there, once the skybox is finished
        // in the write buffer.
        readTarget.m_83947_(true);

        float progress = resolveProgress();
        // The angle runs from π/4 to π/4 + revolutions·2π. With 2 revolutions at progress 0.25, it
        // is π/4 + π.
        float spinRadians = BASE_ROLL_RADIANS + progress * revolutions * (float) (Math.PI * 2.0);

        Camera camera = minecraft.f_91063_.m_109153_();
        Vec3 cameraPos = camera.m_90583_();

        // A fresh stack is seeded from the level pose. It is moved by world position minus camera
        // position, so the cross stays put as the camera moves. It is then turned by the camera
        // rotation and rolled by spinRadians about Axis.f_252403_.
        PoseStack poseStack = new PoseStack();
        poseStack.m_252931_(levelPoseStack.m_85850_().m_252922_());
        poseStack.m_85837_(worldX - cameraPos.f_82479_, worldY - cameraPos.f_82480_, worldZ - cameraPos.f_82481_);
        poseStack.m_252781_(camera.m_253121_());
        poseStack.m_252781_(Axis.f_252403_.m_252961_(spinRadians));

        ShaderInstance shader = SkyblockPass.NORMAL.getShader();
        // If this shader is not ready, nothing is drawn. The skybox has still been written into
        // the write buffer by then.
        if (shader == null) {
            return;
        }

        // The model-view stack is pushed here and popped at the end, each followed by
        // applyModelViewMatrix, so later drawing sees it restored.
        RenderSystem.getModelViewStack().m_85836_();
        RenderSystem.getModelViewStack().m_166856_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.setShader(() -> shader);
        // The sampler names must match those declared by the NORMAL skyblock shader.
        shader.m_173350_("Skybox", skyboxTarget.m_83975_());
        shader.m_173350_("PassDepth", readTarget.m_83980_());

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // Two arms of two quads each: four quads and sixteen vertices in a single draw.
        emitCrossArm(buffer, matrix, true);
        emitCrossArm(buffer, matrix, false);

        tesselator.m_85914_();

        RenderSystem.enableCull();
        RenderSystem.getModelViewStack().m_85849_();
        RenderSystem.applyModelViewMatrix();
    }

    private static float resolveProgress() {
        long elapsed = System.currentTimeMillis() - startMillis;
        // Capped at 1, so a frame that lands just after expiry uses the final angle.
        return Math.min(1.0F, elapsed / (float) totalMillis);
    }

    // Each arm is a thin diamond, emitted with both windings so it is visible from either side.
    private static void emitCrossArm(BufferBuilder buffer, Matrix4f matrix, boolean horizontal) {
        float tip = ARM_HALF_LENGTH;
        float mid = ARM_HALF_WIDTH;
        float x0;
        float y0;
        float x1;
        float y1;
        float x2;
        float y2;
        float x3;
        float y3;
        // The horizontal arm has its tips on x and the vertical arm on y. All points lie at z = 0
        // in the rotated frame.
        if (horizontal) {
            x0 = -tip;
            y0 = 0.0F;
            x1 = 0.0F;
            y1 = -mid;
            x2 = tip;
            y2 = 0.0F;
            x3 = 0.0F;
            y3 = mid;
        } else {
            x0 = 0.0F;
            y0 = -tip;
            x1 = mid;
            y1 = 0.0F;
            x2 = 0.0F;
            y2 = tip;
            x3 = -mid;
            y3 = 0.0F;
        }

        putQuad(buffer, matrix, x0, y0, 0.0F, x1, y1, 0.0F, x2, y2, 0.0F, x3, y3, 0.0F);
        putQuad(buffer, matrix, x0, y0, 0.0F, x3, y3, 0.0F, x2, y2, 0.0F, x1, y1, 0.0F);
    }

    private static void putQuad(BufferBuilder buffer, Matrix4f matrix,
                                float x0, float y0, float z0,
                                float x1, float y1, float z1,
                                float x2, float y2, float z2,
                                float x3, float y3, float z3) {
        // Each quad gets UVs at the unit-square corners and opaque white. The bound shader and its
        // samplers decide the final look.
        buffer.m_252986_(matrix, x0, y0, z0).m_7421_(0.0F, 0.0F).m_6122_(0xFF, 0xFF, 0xFF, 0xFF).m_5752_();
        buffer.m_252986_(matrix, x1, y1, z1).m_7421_(1.0F, 0.0F).m_6122_(0xFF, 0xFF, 0xFF, 0xFF).m_5752_();
        buffer.m_252986_(matrix, x2, y2, z2).m_7421_(1.0F, 1.0F).m_6122_(0xFF, 0xFF, 0xFF, 0xFF).m_5752_();
        buffer.m_252986_(matrix, x3, y3, z3).m_7421_(0.0F, 1.0F).m_6122_(0xFF, 0xFF, 0xFF, 0xFF).m_5752_();
    }
}
