/*
 * Draws star-mark decals on the client once per frame, after particles, from a snapshot of marks
 * keyed by owner UUID that StarMarkDecalClient supplies. Marks without a decal, or from another
 * dimension, are skipped. Block marks put a quad on one face of their block, and entity marks put
 * one on a face of the entity's bounding box. Both paths go through drawFaceQuad, which sizes the
 * quad from the mark type and stack count and places it with pointOnFace. Marks owned by the local
 * player also get a head icon that faces the camera. onRenderLevelStage sets blending, culling and
 * depth state before any drawing and resets depth writes, culling and blending afterwards.
 */
package com.caldanor.jujutsukaisenzone.client.renderer;

import com.caldanor.jujutsukaisenzone.client.StarMarkDecalClient;
import com.caldanor.jujutsukaisenzone.player.StarMark;
import com.caldanor.jujutsukaisenzone.technique.skill.StarMarkSkillLogic;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StarMarkDecalRenderer {
    /**
     * Distance the decal is pushed out along the face direction, so it sits just in front of the
     * surface rather than exactly on it.
     */
    private static final float SURFACE_EPS = 0.012F;
    /**
     * Decal height in blocks for a single stack; the width is this height times the aspect entry
     * for the mark type.
     */
    private static final float BASE_HEIGHT = 0.22F;
    /**
     * Width-to-height ratios indexed by the mark type's ordinal; ordinals beyond the last entry
     * reuse the last entry (see drawFaceQuad).
     */
    private static final float[] TEXTURE_ASPECT = {
            2.0F,
            2.0F,
            2.5F,
            2.5F,
            2.625F
    };
    /**
     * Head icon height for a single stack; renderHeadBillboard grows it by 6% per extra stack, and
     * HEAD_ASPECT sets its width from that.
     */
    private static final float HEAD_BASE_HEIGHT = 0.32F;
    private static final float HEAD_ASPECT = 1.12F;
    /**
     * HEAD_LIFT is added on top of an entity's Y plus its m_20206_() value; BLOCK_HEAD_LIFT is
     * added above the top of the marked block (Y + 1).
     */
    private static final float HEAD_LIFT = 0.35F;
    private static final float BLOCK_HEAD_LIFT = 0.45F;

    private StarMarkDecalRenderer() {
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Empties the client mark store when the client logs out.
        StarMarkDecalClient.clear();
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires for many stages per frame; drawing only at AFTER_PARTICLES keeps each
        // mark to one draw per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // The level is needed for the dimension and entity lookups, and the player is needed to
        // tell the local player's own marks apart from others.
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }
        // An empty snapshot returns before any render state is changed, so the reset at the end is
        // not needed.
        Map<UUID, List<StarMark>> snapshot = StarMarkDecalClient.snapshot();
        if (snapshot.isEmpty()) {
            return;
        }
        Level level = minecraft.f_91073_;
        ResourceKey<Level> dimension = level.m_46472_();
        Vec3 camera = event.getCamera().m_90583_();
        Quaternionf cameraRotation = event.getCamera().m_253121_();
        PoseStack poseStack = event.getPoseStack();
        float partialTick = event.getPartialTick();

        // Blending is for translucent quads. Depth testing lets terrain hide marks, while writes
        // are off so overlapping quads don't hide each other. Culling is off by default and
        // drawFaceQuad turns it on only for its own batch.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172820_);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        // Compared with each snapshot key to decide whether the marks belong to the local player
        // and so get a head icon.
        UUID selfId = minecraft.f_91074_.m_20148_();

        for (Map.Entry<UUID, List<StarMark>> entry : snapshot.entrySet()) {
            boolean ownMarks = selfId.equals(entry.getKey());
            for (StarMark mark : entry.getValue()) {
                if (!mark.hasDecal() || !mark.dimension().equals(dimension)) {
                    continue;
                }
                if (mark.kind() == StarMark.Kind.BLOCK) {
                    renderBlockDecal(poseStack, buffer, tesselator, camera, mark);
                    if (ownMarks) {
                        // Head icon sits centred over the block: a block at (10, 64, -3) gives
                        // (10.5, 65.45, -2.5).
                        Vec3 head = new Vec3(
                                mark.pos().m_123341_() + 0.5D,
                                mark.pos().m_123342_() + 1.0D + BLOCK_HEAD_LIFT,
                                mark.pos().m_123343_() + 0.5D
                        );
                        renderHeadBillboard(poseStack, buffer, tesselator, camera, cameraRotation, mark, head);
                    }
                    continue;
                }
                // Marks of any kind other than BLOCK or ENTITY, and entity marks with no id, draw
                // nothing.
                if (mark.kind() == StarMark.Kind.ENTITY && mark.entityId() != null) {
                    Entity entity = findEntity(level, mark.entityId());
                    // Nothing is drawn when the entity is not found in the client level or
                    // m_6084_() is false.
                    if (entity != null && entity.m_6084_()) {
                        renderEntityDecal(poseStack, buffer, tesselator, camera, mark, entity, partialTick);
                        if (ownMarks) {
                            Vec3 renderPos = entity.m_20318_(partialTick);
                            Vec3 head = new Vec3(
                                    renderPos.f_82479_,
                                    renderPos.f_82480_ + entity.m_20206_() + HEAD_LIFT,
                                    renderPos.f_82481_
                            );
                            renderHeadBillboard(poseStack, buffer, tesselator, camera, cameraRotation, mark, head);
                        }
                    }
                }
            }
        }

        // Resets the state set before the loop so later rendering stages are not left with
        // blending on, culling off or depth writes off.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * Linear scan over the client level's m_104735_() list for a matching UUID, so the cost grows
     * with entity count and is paid once per entity mark per frame. Returns null for a non-client
     * level or when no entity matches.
     */
    private static Entity findEntity(Level level, UUID id) {
        if (level instanceof ClientLevel clientLevel) {
            for (Entity entity : clientLevel.m_104735_()) {
                if (id.equals(entity.m_20148_())) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * The marked block is treated as a unit cube at its position; mark.face() picks the side, and
     * u and v place the decal on it.
     */
    private static void renderBlockDecal(PoseStack poseStack, BufferBuilder buffer, Tesselator tesselator, Vec3 camera, StarMark mark) {
        double minX = mark.pos().m_123341_();
        double minY = mark.pos().m_123342_();
        double minZ = mark.pos().m_123343_();
        double maxX = minX + 1.0D;
        double maxY = minY + 1.0D;
        double maxZ = minZ + 1.0D;
        drawFaceQuad(poseStack, buffer, tesselator, camera, mark, minX, minY, minZ, maxX, maxY, maxZ, mark.face(), mark.u(), mark.v());
    }

    /**
     * The bounding box is shifted by the gap between m_20318_(partialTick) and m_20182_(), so the
     * decal follows the same partial-tick position used for the head icon. The stored face is
     * relative to the entity and becomes a world direction through localHorizontalToWorld with
     * m_146908_().
     */
    private static void renderEntityDecal(PoseStack poseStack, BufferBuilder buffer, Tesselator tesselator, Vec3 camera, StarMark mark,
                                          Entity entity, float partialTick) {
        AABB box = entity.m_20191_();
        Vec3 renderPos = entity.m_20318_(partialTick);
        Vec3 currentPos = entity.m_20182_();
        double dx = renderPos.f_82479_ - currentPos.f_82479_;
        double dy = renderPos.f_82480_ - currentPos.f_82480_;
        double dz = renderPos.f_82481_ - currentPos.f_82481_;
        Direction worldFace = StarMarkSkillLogic.localHorizontalToWorld(mark.face(), entity.m_146908_());
        drawFaceQuad(poseStack, buffer, tesselator, camera, mark,
                box.f_82288_ + dx, box.f_82289_ + dy, box.f_82290_ + dz,
                box.f_82291_ + dx, box.f_82292_ + dy, box.f_82293_ + dz,
                worldFace, mark.u(), mark.v());
    }

    private static void renderHeadBillboard(PoseStack poseStack, BufferBuilder buffer, Tesselator tesselator, Vec3 camera,
                                            Quaternionf cameraRotation, StarMark mark, Vec3 worldPos) {
        // Worked size: 3 stacks gives a height of 0.32 × 1.12 = 0.3584 and a width of 0.3584 ×
        // 1.12 ≈ 0.401. A stack count of zero makes it smaller than the base size.
        float height = HEAD_BASE_HEIGHT * (1.0F + 0.06F * (mark.stacks() - 1));
        float width = height * HEAD_ASPECT;
        float halfW = width * 0.5F;
        float halfH = height * 0.5F;

        RenderSystem.setShaderTexture(0, mark.type().headTexture());
        // Moves to the icon position relative to the camera, then applies the camera rotation so
        // the quad in local X/Y faces the viewer; the pop at the end keeps the pose stack
        // balanced.
        poseStack.m_85836_();
        poseStack.m_85837_(worldPos.f_82479_ - camera.f_82479_, worldPos.f_82480_ - camera.f_82480_, worldPos.f_82481_ - camera.f_82481_);
        poseStack.m_252781_(cameraRotation);

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // The batch holds a single quad; its texture must already be bound because m_85914_ draws
        // it straight away. Lower corners use v = 1, so the texture is drawn upright.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        int a = 255;
        vertexLocal(buffer, matrix, -halfW, -halfH, 0.0F, 0.0F, 1.0F, a);
        vertexLocal(buffer, matrix, halfW, -halfH, 0.0F, 1.0F, 1.0F, a);
        vertexLocal(buffer, matrix, halfW, halfH, 0.0F, 1.0F, 0.0F, a);
        vertexLocal(buffer, matrix, -halfW, halfH, 0.0F, 0.0F, 0.0F, a);
        tesselator.m_85914_();
        poseStack.m_85849_();
    }

    private static void drawFaceQuad(PoseStack poseStack, BufferBuilder buffer, Tesselator tesselator, Vec3 camera, StarMark mark,
                                     double minX, double minY, double minZ, double maxX, double maxY, double maxZ,
                                     Direction face, float u, float v) {
        // Worked example: a type with ordinal 2 and 2 stacks gives a height of 0.22 × 1.08 =
        // 0.2376 and a width of 0.2376 × 2.5 = 0.594. An ordinal of 7 clamps to index 4, giving an
        // aspect of 2.625.
        float aspect = TEXTURE_ASPECT[Math.min(mark.type().ordinal(), TEXTURE_ASPECT.length - 1)];
        float height = BASE_HEIGHT * (1.0F + 0.08F * (mark.stacks() - 1));
        float width = height * aspect;
        float halfW = width * 0.5F;
        float halfH = height * 0.5F;

        Vec3 center = pointOnFace(minX, minY, minZ, maxX, maxY, maxZ, face, u, v);
        Vec3 normal = Vec3.m_82528_(face.m_122436_());
        Vec3 right;
        Vec3 up;
        // World-space right and up axes for each face, which fix how the texture is oriented on
        // that side; the default branch covers EAST.
        switch (face) {
            case UP -> {
                right = new Vec3(1.0D, 0.0D, 0.0D);
                up = new Vec3(0.0D, 0.0D, 1.0D);
            }
            case DOWN -> {
                right = new Vec3(1.0D, 0.0D, 0.0D);
                up = new Vec3(0.0D, 0.0D, -1.0D);
            }
            case NORTH -> {
                right = new Vec3(-1.0D, 0.0D, 0.0D);
                up = new Vec3(0.0D, 1.0D, 0.0D);
            }
            case SOUTH -> {
                right = new Vec3(1.0D, 0.0D, 0.0D);
                up = new Vec3(0.0D, 1.0D, 0.0D);
            }
            case WEST -> {
                right = new Vec3(0.0D, 0.0D, 1.0D);
                up = new Vec3(0.0D, 1.0D, 0.0D);
            }
            default -> {
                right = new Vec3(0.0D, 0.0D, -1.0D);
                up = new Vec3(0.0D, 1.0D, 0.0D);
            }
        }

        // Corners run bottom-left, bottom-right, top-right, top-left along the right and up axes
        // around the offset centre.
        Vec3 origin = center.m_82549_(normal.m_82490_(SURFACE_EPS));
        Vec3 c0 = origin.m_82549_(right.m_82490_(-halfW)).m_82549_(up.m_82490_(-halfH));
        Vec3 c1 = origin.m_82549_(right.m_82490_(halfW)).m_82549_(up.m_82490_(-halfH));
        Vec3 c2 = origin.m_82549_(right.m_82490_(halfW)).m_82549_(up.m_82490_(halfH));
        Vec3 c3 = origin.m_82549_(right.m_82490_(-halfW)).m_82549_(up.m_82490_(halfH));

        RenderSystem.setShaderTexture(0, mark.type().decalTexture());
        poseStack.m_85836_();
        // Vertices are in world space, so translating by minus the camera position makes them
        // relative to the camera.
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);

        // Alpha 230 of 255 leaves the decal slightly see-through.
        int a = 230;
        vertex(buffer, matrix, c0, 0.0F, 1.0F, a);
        vertex(buffer, matrix, c1, 1.0F, 1.0F, a);
        vertex(buffer, matrix, c2, 1.0F, 0.0F, a);
        vertex(buffer, matrix, c3, 0.0F, 0.0F, a);

        // Same quad with reversed winding, so it is visible from both sides.
        vertex(buffer, matrix, c0, 0.0F, 1.0F, a);
        vertex(buffer, matrix, c3, 0.0F, 0.0F, a);
        vertex(buffer, matrix, c2, 1.0F, 0.0F, a);
        vertex(buffer, matrix, c1, 1.0F, 1.0F, a);

        // Each mark is its own batch because its texture is bound just before the batch starts.
        // Culling is on for this batch so only the winding facing the camera is drawn.
        RenderSystem.enableCull();
        tesselator.m_85914_();
        // Turns culling off again, as the rest of the loop and the head icons expect.
        RenderSystem.disableCull();
        poseStack.m_85849_();
    }

    /**
     * vertex takes a world-space point, while vertexLocal takes coordinates already in the posed
     * local space. Both use a white colour, so only alpha changes the texture.
     */
    private static void vertex(BufferBuilder buffer, Matrix4f matrix, Vec3 pos, float u, float v, int alpha) {
        buffer.m_252986_(matrix, (float) pos.f_82479_, (float) pos.f_82480_, (float) pos.f_82481_)
                .m_7421_(u, v)
                .m_6122_(255, 255, 255, alpha)
                .m_5752_();
    }

    private static void vertexLocal(BufferBuilder buffer, Matrix4f matrix, float x, float y, float z, float u, float v, int alpha) {
        buffer.m_252986_(matrix, x, y, z)
                .m_7421_(u, v)
                .m_6122_(255, 255, 255, alpha)
                .m_5752_();
    }

    /**
     * u and v are clamped to [0, 1]. On UP and DOWN, u maps to X and v to Z; on NORTH and SOUTH, u
     * maps to X and v to Y; on WEST and EAST, u maps to Z and v to Y. Example: UP on the block at
     * (0, 64, 0) with u = 0.25 and v = 0.5 gives (0.25, 65, 0.5).
     */
    private static Vec3 pointOnFace(double minX, double minY, double minZ, double maxX, double maxY, double maxZ,
                                    Direction face, float u, float v) {
        float cu = clamp01(u);
        float cv = clamp01(v);
        return switch (face) {
            case UP -> new Vec3(lerp(minX, maxX, cu), maxY, lerp(minZ, maxZ, cv));
            case DOWN -> new Vec3(lerp(minX, maxX, cu), minY, lerp(minZ, maxZ, cv));
            case NORTH -> new Vec3(lerp(minX, maxX, cu), lerp(minY, maxY, cv), minZ);
            case SOUTH -> new Vec3(lerp(minX, maxX, cu), lerp(minY, maxY, cv), maxZ);
            case WEST -> new Vec3(minX, lerp(minY, maxY, cv), lerp(minZ, maxZ, cu));
            case EAST -> new Vec3(maxX, lerp(minY, maxY, cv), lerp(minZ, maxZ, cu));
        };
    }

    /**
     * t = 0 gives a and t = 1 gives b; pointOnFace passes only clamped t.
     */
    private static double lerp(double a, double b, float t) {
        return a + (b - a) * t;
    }

    /**
     * NaN fails both comparisons and comes back unchanged.
     */
    private static float clamp01(float value) {
        if (value < 0.0F) {
            return 0.0F;
        }
        return value > 1.0F ? 1.0F : value;
    }
}
