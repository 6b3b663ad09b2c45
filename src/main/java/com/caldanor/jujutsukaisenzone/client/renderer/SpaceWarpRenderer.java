/*
 * After the level is drawn, each frame copies the main colour buffer into a scratch target and
 * redraws it through the space_warp shader, centred on a projected screen point. Strength comes
 * from a manual override set through setState when one is active; otherwise it comes from how near
 * the player is to the open-domain sphere surface, fading linearly to zero at
 * OPEN_DOMAIN_BOUNDARY_BAND blocks. With the sphere active and no override, the centre is the
 * sphere's projected centre; otherwise it is the player's eye, and mid-screen is used when
 * projection fails. All state is static and shared between setState, the query methods and the
 * render handler.
 */
package com.caldanor.jujutsukaisenzone.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Cheap full-frame distortion driven by open-domain boundary intensity when no manual override is set.
 * Intensity ramps when the viewer nears the open-domain sphere surface; {@link #setState} can still force a fixed strength.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SpaceWarpRenderer {

    /**
     * Also the starting value of manualIntensity before any setState call.
     */
    public static final float DEFAULT_INTENSITY = 0.55f;

    /**
     * Sent unchanged as the shader's Radius uniform on every drawn frame.
     */
    private static final float DEFAULT_RADIUS = 0.55f;
    /** Distance from domain surface (blocks) where warp begins to ramp. */
    private static final float OPEN_DOMAIN_BOUNDARY_BAND = 18.0f;

    /**
     * When true, manualIntensity replaces the boundary ramp, and the warp centres on the player's
     * eye even while the open domain is active.
     */
    private static boolean manualActive;
    private static float manualIntensity = DEFAULT_INTENSITY;

    /**
     * Created lazily and rebuilt whenever the main target's size changes; it holds the frame copy
     * that the shader samples.
     */
    private static TextureTarget colorScratch;

    /**
     * Reused on each call instead of allocated per frame; CLIP also carries the UV result out of
     * projectWorldPointToUv in its x and y.
     */
    private static final Matrix4f VIEW_PROJ = new Matrix4f();
    private static final Matrix4f TMP = new Matrix4f();
    private static final PoseStack CAMERA_VIEW = new PoseStack();
    private static final Vector4f CLIP = new Vector4f();

    private SpaceWarpRenderer() {
    }

    /**
     * Clamps to [0,1], so 1.7 is stored as 1 and -0.2 as 0; with active false the stored value is
     * kept but ignored.
     */
    public static void setState(boolean active, float intensity) {
        manualActive = active;
        manualIntensity = Math.max(0f, Math.min(1f, intensity));
    }

    /**
     * Uses the same 0.001 cutoff as the render handler, but skips its level and shader checks.
     */
    public static boolean isActive() {
        Minecraft mc = Minecraft.getInstance();
        return resolveIntensity(mc.player) > 0.001f;
    }

    public static float getIntensity() {
        Minecraft mc = Minecraft.getInstance();
        return resolveIntensity(mc.player);
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Running only at AFTER_LEVEL means the whole world is already in the main target when it
        // gets copied.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (mc.level == null || player == null) {
            return;
        }
        float intensity = resolveIntensity(player);
        // A near-zero strength skips both passes, including the copy.
        if (intensity <= 0.001f) {
            return;
        }
        ShaderInstance shader = SpaceWarpShaders.get();
        // The shader is null until the registration callback has run, so the frame is left
        // untouched.
        if (shader == null) {
            return;
        }

        RenderTarget main = mc.getMainRenderTarget();
        ensureScratch(main.width, main.height);

        // Screen-centre UV, kept when projection of the chosen point fails.
        float cu = 0.5f;
        float cv = 0.5f;
        boolean openDomainSphere = !manualActive && OpenDomainBlockGradeRenderer.isActive();
        if (openDomainSphere) {
            if (projectWorldPointToUv(event,
                    OpenDomainBlockGradeRenderer.getCenterX(),
                    OpenDomainBlockGradeRenderer.getCenterY(),
                    OpenDomainBlockGradeRenderer.getCenterZ())) {
                cu = CLIP.x;
                cv = CLIP.y;
            }
        } else {
            Vec3 eye = player.getEyePosition(event.getPartialTick());
            if (projectWorldPointToUv(event, eye.x, eye.y, eye.z)) {
                cu = CLIP.x;
                cv = CLIP.y;
            }
        }

        // Copy the current frame into the scratch target so the warp pass can sample it.
        colorScratch.bindWrite(true);
        // With depth off, the fullscreen quads cover everything without touching the depth buffer;
        // with blend off, the copy is an exact overwrite.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderTexture(0, main.getColorTextureId());
        drawFullscreenUnitQuad();

        // The second pass draws back into the main target while sampling the scratch copy, so no
        // texture is read and written in the same pass.
        main.bindWrite(false);
        RenderSystem.setShader(() -> shader);
        shader.setSampler("DiffuseSampler", colorScratch.getColorTextureId());

        // Guards a zero height; for example, 1920x1080 gives about 1.778.
        float aspect = main.height > 0 ? (float) main.width / (float) main.height : 1.0f;
        setUniformVec2(shader, "CenterUV", cu, cv);
        setUniformFloat(shader, "Intensity", intensity);
        setUniformFloat(shader, "Radius", DEFAULT_RADIUS);
        setUniformFloat(shader, "Aspect", aspect);

        drawFullscreenUnitQuad();

        // Restores the depth state that later rendering expects, since both passes turned it off.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        mc.getMainRenderTarget().bindWrite(false);
    }

    private static float resolveIntensity(LocalPlayer player) {
        if (manualActive) {
            return manualIntensity;
        }
        return computeOpenDomainBoundaryIntensity(player);
    }

    /**
     * Because it takes the absolute distance to the surface, the ramp is the same inside and
     * outside the sphere. For example, with radius 30 and the player 40 blocks from the centre,
     * toSurface is 10 and the result is 1 - 10/18, about 0.444; at 18 or more blocks it is 0.
     */
    private static float computeOpenDomainBoundaryIntensity(LocalPlayer player) {
        if (player == null || !OpenDomainBlockGradeRenderer.isActive()) {
            return 0f;
        }
        double dx = player.getX() - OpenDomainBlockGradeRenderer.getCenterX();
        double dy = player.getY() - OpenDomainBlockGradeRenderer.getCenterY();
        double dz = player.getZ() - OpenDomainBlockGradeRenderer.getCenterZ();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double toSurface = Math.abs(dist - OpenDomainBlockGradeRenderer.getRadius());
        if (toSurface >= OPEN_DOMAIN_BOUNDARY_BAND) {
            return 0f;
        }
        return (float) (1.0 - (toSurface / OPEN_DOMAIN_BOUNDARY_BAND));
    }

    /**
     * Builds the camera rotation from pitch and yaw plus 180, applies it after the event's
     * projection, and transforms the point taken relative to the camera. It returns false for a
     * near-zero w, a point behind the camera, or NDC beyond ±1.5, which still accepts points
     * slightly off screen. On success CLIP.x and CLIP.y hold UV.
     */
    private static boolean projectWorldPointToUv(RenderLevelStageEvent event, double wx, double wy, double wz) {
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();

        CAMERA_VIEW.setIdentity();
        CAMERA_VIEW.mulPose(Axis.XP.rotationDegrees(camera.getXRot()));
        CAMERA_VIEW.mulPose(Axis.YP.rotationDegrees(camera.getYRot() + 180.0F));

        VIEW_PROJ.set(event.getProjectionMatrix());
        VIEW_PROJ.mul(CAMERA_VIEW.last().pose());

        CLIP.set((float) (wx - cam.x), (float) (wy - cam.y), (float) (wz - cam.z), 1.0f);
        VIEW_PROJ.transform(CLIP);
        // Prevents dividing by a w that is near zero.
        if (Math.abs(CLIP.w) < 1.0e-5f) {
            return false;
        }
        float invW = 1.0f / CLIP.w;
        float ndx = CLIP.x * invW;
        float ndy = CLIP.y * invW;
        // A w at or below zero means the point is behind the camera, where the divided coordinates
        // would be mirrored.
        if (CLIP.w <= 0.0f || ndx < -1.5f || ndx > 1.5f || ndy < -1.5f || ndy > 1.5f) {
            return false;
        }
        // Maps NDC to UV: -1 becomes 0, 0 becomes 0.5, 1 becomes 1, and the 1.5 limit becomes
        // 1.25.
        CLIP.x = ndx * 0.5f + 0.5f;
        CLIP.y = ndy * 0.5f + 0.5f;
        return true;
    }

    private static void ensureScratch(int w, int h) {
        if (colorScratch == null || colorScratch.width != w || colorScratch.height != h) {
            if (colorScratch != null) {
                // Frees the old target's GL buffers before it is replaced on a resize.
                colorScratch.destroyBuffers();
            }
            colorScratch = new TextureTarget(w, h, true, Minecraft.ON_OSX);
            colorScratch.setClearColor(0, 0, 0, 0);
        }
    }

    /**
     * Identity projection and model-view make the vertex positions act directly as NDC, so corners
     * at ±1 fill the viewport and UVs from 0 to 1 span the whole texture. The previous matrices
     * are pushed or backed up first and restored afterwards, so later rendering keeps its own.
     */
    private static void drawFullscreenUnitQuad() {
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(new Matrix4f(), VertexSorting.ORTHOGRAPHIC_Z);
        RenderSystem.getModelViewStack().pushPose();
        RenderSystem.getModelViewStack().setIdentity();
        RenderSystem.applyModelViewMatrix();

        Tesselator tess = Tesselator.getInstance();
        BufferBuilder buffer = tess.getBuilder();
        Matrix4f m = TMP.identity();
        buffer.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        buffer.vertex(m, -1, -1, 0).uv(0f, 0f).endVertex();
        buffer.vertex(m, 1, -1, 0).uv(1f, 0f).endVertex();
        buffer.vertex(m, 1, 1, 0).uv(1f, 1f).endVertex();
        buffer.vertex(m, -1, 1, 0).uv(0f, 1f).endVertex();
        tess.end();

        RenderSystem.getModelViewStack().popPose();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
    }

    /**
     * A uniform the shader does not declare is silently skipped, and so are the setters below it.
     */
    private static void setUniformFloat(ShaderInstance shader, String name, float value) {
        Uniform u = shader.getUniform(name);
        if (u != null) {
            u.set(value);
        }
    }

    private static void setUniformVec2(ShaderInstance shader, String name, float x, float y) {
        Uniform u = shader.getUniform(name);
        if (u != null) {
            u.set(x, y);
        }
    }
}
