/*
 * Draws a black hole entity as untextured position-colour triangles: a black sphere sized by the
 * entity's shadow radius, a two-layer accretion disk, two crossed-ribbon jets above and below it,
 * and rings that face the camera around the shadow. drawDeferred does all the work. It reads the
 * radii from the entity, updates the camera bearing kept in lastLobeAngle, builds a camera-facing
 * basis, and then gives each part its own buffer from the MultiBufferSource. Every colour starts
 * as a black-body temperature from BlackHolePhysics, is shifted by a relativistic Doppler factor,
 * and is compressed with an x/(1+x) curve before being packed into 0–255 bytes.
 */
package com.caldanor.jujutsukaisenzone.client.renderer.entity;

import com.caldanor.jujutsukaisenzone.blackhole.BlackHolePhysics;
import com.caldanor.jujutsukaisenzone.entity.BlackHoleEntity;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Holds one mutable field, lastLobeAngle, which each drawDeferred call reads and overwrites.
 * Everything else here is static or local to a call.
 */
public class BlackHoleRenderer extends EntityRenderer<BlackHoleEntity> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("minecraft", "textures/misc/white.png");

    /**
     * A private subclass, so that Java's protected access lets it read RenderStateShard's static
     * shard fields and expose them under readable aliases. The constructor exists only to satisfy
     * the superclass.
     */
    private static final class Shards extends RenderStateShard {
        static final ShaderStateShard POSITION_COLOR = RenderStateShard.f_173104_;
        static final TransparencyStateShard NO_TRANSP = RenderStateShard.f_110134_;
        static final TransparencyStateShard TRANSLUCENT = RenderStateShard.f_110139_;
        static final TransparencyStateShard LIGHTNING = RenderStateShard.f_110136_;
        static final DepthTestStateShard LEQUAL = RenderStateShard.f_110113_;
        static final WriteMaskStateShard COLOR_DEPTH = RenderStateShard.f_110114_;
        static final WriteMaskStateShard COLOR = RenderStateShard.f_110115_;
        static final CullStateShard UNCULLED = RenderStateShard.f_110110_;
        static final LightmapStateShard NO_LM = RenderStateShard.f_110153_;

        private Shards(String n, Runnable s, Runnable c) { super(n, s, c); }
    }

    /**
     * Opaque type that writes both colour and depth (COLOR_DEPTH), with less-or-equal depth
     * testing, no face culling and no lightmap. Only the horizon sphere uses it, so it is the one
     * part that records depth.
     */
    private static final RenderType EVENT_HORIZON_TYPE = RenderType.m_173215_(
            "jujutsukaisenzone:blackhole_event_horizon",
            DefaultVertexFormat.f_85815_, VertexFormat.Mode.TRIANGLES, 262144,
            false, false,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(Shards.POSITION_COLOR)
                    .m_110685_(Shards.NO_TRANSP)
                    .m_110663_(Shards.LEQUAL)
                    .m_110687_(Shards.COLOR_DEPTH)
                    .m_110661_(Shards.UNCULLED)
                    .m_110671_(Shards.NO_LM)
                    .m_110691_(false));

    // Translucent, color-only writes; used for the disk and the lensing wrap ring.
    private static final RenderType ACCRETION_DISK_TYPE = RenderType.m_173215_(
            "jujutsukaisenzone:blackhole_accretion_disk",
            DefaultVertexFormat.f_85815_, VertexFormat.Mode.TRIANGLES, 524288,
            false, false,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(Shards.POSITION_COLOR)
                    .m_110685_(Shards.TRANSLUCENT)
                    .m_110663_(Shards.LEQUAL)
                    .m_110687_(Shards.COLOR)
                    .m_110661_(Shards.UNCULLED)
                    .m_110671_(Shards.NO_LM)
                    .m_110691_(false));

    /**
     * Same state as the disk type except for the LIGHTNING transparency shard. Its colour-only
     * writes mean the jets leave no depth behind to hide the disk or each other.
     */
    private static final RenderType JET_TYPE = RenderType.m_173215_(
            "jujutsukaisenzone:blackhole_jet",
            DefaultVertexFormat.f_85815_, VertexFormat.Mode.TRIANGLES, 262144,
            false, true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(Shards.POSITION_COLOR)
                    .m_110685_(Shards.LIGHTNING)
                    .m_110663_(Shards.LEQUAL)
                    .m_110687_(Shards.COLOR)
                    .m_110661_(Shards.UNCULLED)
                    .m_110671_(Shards.NO_LM)
                    .m_110691_(false));

    /**
     * Level passed to BlackHoleSphereBuilder for both the vertex and the index arrays. The two
     * must use the same level because the indices address that vertex array.
     */
    private static final int SPHERE_SUBDIVISIONS = 4;

    /**
     * Unwrapped camera bearing in radians from the previous drawDeferred call. It is not kept
     * within (-π, π], so it keeps growing or shrinking as the camera circles the entity.
     */
    private float lastLobeAngle = 0.0F;

    /**
     * Temperature that the disk would reach where ssProfile equals 1. The profile peaks below 0.5
     * (about 0.49 near 1.36 × iscoR), so real disk temperatures stay under half of this.
     */
    private static final float PEAK_TEMPERATURE = 6500.0F;
    /**
     * Scales disk luminance before tone mapping, and EXPOSURE scales it again inside the x/(1+x)
     * curve. Raising either one brightens mid tones while the mapped value stays below 1.
     */
    private static final float LUMINOSITY_GAIN = 4.0F;
    private static final float EXPOSURE = 1.3F;

    public BlackHoleRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    /**
     * Returns a white texture, while every render type here builds on the POSITION_COLOR shader
     * shard and colours its vertices directly.
     */
    @Override
    public ResourceLocation m_5478_(BlackHoleEntity e) { return TEXTURE; }

    /**
     * Returns true for any frustum and camera coordinates.
     */
    @Override
    public boolean m_5523_(BlackHoleEntity e, Frustum f, double x, double y, double z) { return true; }

    @Override
    public void m_7392_(BlackHoleEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int light) {
        // Intentionally empty: drawing is done through drawDeferred.
    }

    /**
     * Draws every part for one frame. lastLobeAngle must be updated before the disk reads it, and
     * the camera basis must be built before the wrap rings use it. Each part reads the pose matrix
     * between its own matching pair of poseStack calls.
     */
    public void drawDeferred(BlackHoleEntity entity, float entityYaw, float partialTicks,
                             PoseStack poseStack, MultiBufferSource bufferSource,
                             int packedLight) {

        // rs scales the disk, the jets and the Kepler speeds; shadow sizes only the sphere and the
        // wrap rings; isco sets where the disk's first ring starts.
        float rs = entity.getSchwarzschildRadius();
        float shadow = (float) entity.getShadowRadius();
        // The entity counter field plus partialTicks gives a fractional time, so motion stays
        // smooth between ticks. It drives both the disk rotation and the jet wobble.
        float time = entity.f_19797_ + partialTicks;
        float isco = (float) entity.getIscoRadius();

        // Currently unused.
        boolean minecraftify = false;

        // Accretion-disk Doppler lobe: follows the camera's horizontal bearing around the entity,
        // unwrapped against the previous frame so it turns smoothly across the ±π seam.
        float targetLobeAngle = 0f;
        // The vector from the entity to camPos; it feeds both the lobe bearing and the view
        // direction below.
        Vec3 camPos = Minecraft.m_91087_()
                .f_91063_.m_109153_().m_90583_();
        double dx = camPos.f_82479_ - entity.m_20185_();
        double dy = camPos.f_82480_ - entity.m_20186_();
        double dz = camPos.f_82481_ - entity.m_20189_();
        {
            // The camera's bearing around the entity from atan2(dz, dx), matching the disk's layout.
            // The step from the last frame is folded into (-π, π] before it is added, so crossing
            // the seam keeps it continuous. With a last angle of 3.1 and a raw angle of -3.1, the
            // step is -6.2 + 2π ≈ 0.083, giving 3.183 rather than a jump of almost a full turn.
            float rawLobe = (float) Math.atan2(dz, dx);
            float delta = rawLobe - lastLobeAngle;
            while (delta > (float) Math.PI) delta -= (float) (2 * Math.PI);
            while (delta <= -(float) Math.PI) delta += (float) (2 * Math.PI);
            // Adding the folded step, rather than storing rawLobe itself, keeps the angle
            // continuous. After several orbits it can lie many multiples of 2π away from rawLobe,
            // and the modulo inside renderDiskLayer absorbs that.
            lastLobeAngle = lastLobeAngle + delta;
            targetLobeAngle = lastLobeAngle;
        }

        // World-space camera-facing basis (camright, camup) for the lensing wrap ring.
        Vector3f camright = new Vector3f(1f, 0f, 0f);
        Vector3f camup = new Vector3f(0f, 1f, 0f);
        // Below 1e-6 the default basis (x right, y up) and camOnness 0 are kept, which avoids
        // dividing by a zero distance.
        double camDist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        float camOnness = 0f; // |toCamera.y|: 0 when viewing the disk edge-on, 1 when face-on
        if (camDist >= 1e-6) {
            Vector3f toCamera = new Vector3f((float) (dx / camDist), (float) (dy / camDist), (float) (dz / camDist));
            camOnness = Math.abs(toCamera.y);
            Vector3f worldUp = new Vector3f(0f, 1f, 0f);
            Vector3f cr = new Vector3f();
            // worldUp × toCamera is horizontal and perpendicular to the view direction, which
            // makes it the ring's right axis.
            worldUp.cross(toCamera, cr);
            // A near-zero length means toCamera is almost vertical, so the cross product gives no
            // usable direction.
            if (cr.lengthSquared() < 1e-8f) {
                camright.set(1f, 0f, 0f); // looking straight down; any frame works
                camup.set(0f, 0f, 1f);
            } else {
                cr.normalize();
                Vector3f cu = new Vector3f();
                // toCamera × cr completes a frame perpendicular to the view, so rings built from
                // cr and cu lie in a plane facing the camera.
                toCamera.cross(cr, cu);
                cu.normalize();
                camright.set(cr);
                camup.set(cu);
            }
        }

        // Emission order: disk, jets, event horizon, then the wrap ring on top.
        poseStack.m_85836_();
        renderAccretionDisk(poseStack, bufferSource, rs, isco, time, targetLobeAngle);
        poseStack.m_85849_();

        poseStack.m_85836_();
        renderJets(poseStack, bufferSource, rs, time);
        poseStack.m_85849_();

        poseStack.m_85836_();
        {
            renderEventHorizon(poseStack, bufferSource, shadow);
        }
        poseStack.m_85849_();

        {
            poseStack.m_85836_();
            Matrix4f horizonFillMatrix = poseStack.m_85850_().m_252922_();
            // Requests the disk's translucent type again, so the wrap rings share its colour-only
            // state and go into the same buffer after the disk's vertices.
            VertexConsumer fillWrapConsumer = bufferSource.m_6299_(ACCRETION_DISK_TYPE);
            renderLensingWrap(fillWrapConsumer, horizonFillMatrix, shadow,
                    camright, camup, camOnness);
            poseStack.m_85849_();
        }
    }

    /**
     * Emits the sphere mesh as opaque black triangles. Each triple of idx entries names three
     * vertices, and vertex k reads verts[3k], verts[3k+1] and verts[3k+2], each multiplied by
     * shadowR.
     */
    private void renderEventHorizon(PoseStack ps, MultiBufferSource buffers, float shadowR) {
        VertexConsumer vc = buffers.m_6299_(EVENT_HORIZON_TYPE);
        Matrix4f mat = ps.m_85850_().m_252922_();
        float[] verts = BlackHoleSphereBuilder.getVertices(SPHERE_SUBDIVISIONS);
        int[] idx = BlackHoleSphereBuilder.getIndices(SPHERE_SUBDIVISIONS);
        for (int i = 0; i < idx.length; i += 3) {
            int a = idx[i], b = idx[i + 1], c = idx[i + 2];
            vc(vc, mat, verts[a * 3] * shadowR, verts[a * 3 + 1] * shadowR, verts[a * 3 + 2] * shadowR, 0, 0, 0, 255);
            vc(vc, mat, verts[b * 3] * shadowR, verts[b * 3 + 1] * shadowR, verts[b * 3 + 2] * shadowR, 0, 0, 0, 255);
            vc(vc, mat, verts[c * 3] * shadowR, verts[c * 3 + 1] * shadowR, verts[c * 3 + 2] * shadowR, 0, 0, 0, 255);
        }
    }

    /**
     * Lays the disk out from iscoR to 40 × rs in 12 rings of 96 segments, and draws it twice at y
     * = ±0.06 × rs to make a thin slab whose two faces get identical colours. With rs = 1 and
     * iscoR = 3, each ring is (40 − 3) / 12 ≈ 3.08 wide.
     */
    private void renderAccretionDisk(PoseStack ps, MultiBufferSource buffers, float rs, float iscoR, float age, float lobeAngle) {
        float diskInner = iscoR;
        float diskOuter = rs * 40.0F;
        int segs = 96;
        int numRings = 12;
        float thickness = rs * 0.06F;

        VertexConsumer vc = buffers.m_6299_(ACCRETION_DISK_TYPE);
        Matrix4f mat = ps.m_85850_().m_252922_();
        renderDiskLayer(vc, mat, rs, diskInner, diskOuter, segs, numRings, lobeAngle, -thickness, 1.0F, age);
        renderDiskLayer(vc, mat, rs, diskInner, diskOuter, segs, numRings, lobeAngle, thickness, 1.0F, age);
    }

    private void renderDiskLayer(VertexConsumer vc, Matrix4f mat, float rs, float diskInner, float diskOuter,
                                 int segs, int numRings,
                                 float lobeAngle, float yOffset, float brightnessScale, float age) {
        // This local iscoR is rs × 3 and drives both the Kepler speeds and the colours, while
        // diskInner only sets where the rings begin.
        float iscoR = rs * 3.0F;
        double particleRotConst = 0.126;
        for (int ring = 0; ring < numRings; ring++) {
            float rT = (float) ring / numRings;
            float rT1 = (float) (ring + 1) / numRings;
            // Ring n's outer radius equals ring n+1's inner radius, so neighbouring rings share an
            // edge radius.
            float radiusJ = diskInner + (diskOuter - diskInner) * rT;
            float radiusJ1 = diskInner + (diskOuter - diskInner) * rT1;

            // Keplerian falloff of the rotation speed with radius
            double keplerFactor = Math.pow(iscoR / Math.max(radiusJ, iscoR * 0.9F), 1.5);
            // The radius is floored at 0.9 × iscoR, which caps the factor at 0.9^-1.5 ≈ 1.17. At 4
            // × iscoR the factor is (1/4)^1.5 = 0.125, so that edge turns an eighth as fast.
            double keplerFactor1 = Math.pow(iscoR / Math.max(radiusJ1, iscoR * 0.9F), 1.5);
            // The angle turned so far is time × 0.126 × factor. At time 100 with factor 1, raw =
            // 12.6, which the modulo below reduces to about 0.034 rad.
            double raw = age * particleRotConst * keplerFactor;
            double raw1 = age * particleRotConst * keplerFactor1;
            float rotOffset;
            float rotOffset1;
            float rotDopOffset;
            float rotDopOffset1;

            // Each edge radius gets its own offset. Touching edges of neighbouring rings share a
            // radius and therefore an offset, so rings stay joined while inner edges outpace outer
            // ones. The Doppler offsets subtract lobeAngle, so a vertex's Doppler angle is its
            // placed angle minus the camera bearing.
            rotOffset = (float) (raw % (2 * Math.PI));
            rotOffset1 = (float) (raw1 % (2 * Math.PI));
            rotDopOffset = (float) ((raw - lobeAngle) % (2 * Math.PI));
            rotDopOffset1 = (float) ((raw1 - lobeAngle) % (2 * Math.PI));

            for (int seg = 0; seg < segs; seg++) {
                float angleJ = (float) (seg * 2.0 * Math.PI / segs);
                float angleJ1 = (float) ((seg + 1) * 2.0 * Math.PI / segs);

                float particleAngleJ = angleJ + rotOffset;
                float particleAngleJ1 = angleJ1 + rotOffset;
                float particleAngleJ2 = angleJ + rotOffset1;
                float particleAngleJ3 = angleJ1 + rotOffset1;

                float dopAngleJ = angleJ + rotDopOffset;
                float dopAngleJ1 = angleJ1 + rotDopOffset;
                float dopAngleJ2 = angleJ + rotDopOffset1;
                float dopAngleJ3 = angleJ1 + rotDopOffset1;

                float x0 = radiusJ * cos(particleAngleJ), z0 = radiusJ * sin(particleAngleJ);
                float x1 = radiusJ * cos(particleAngleJ1), z1 = radiusJ * sin(particleAngleJ1);
                float x2 = radiusJ1 * cos(particleAngleJ2), z2 = radiusJ1 * sin(particleAngleJ2);
                float x3 = radiusJ1 * cos(particleAngleJ3), z3 = radiusJ1 * sin(particleAngleJ3);

                // The ripple depends only on angle, so it stays fixed in place while the gas
                // rotates past it.
                float p00 = particleBrightness(angleJ, radiusJ);
                float p01 = particleBrightness(angleJ1, radiusJ);
                float p10 = particleBrightness(angleJ, radiusJ1);
                float p11 = particleBrightness(angleJ1, radiusJ1);

                int[] c00 = computeVertexColor(radiusJ, rs, iscoR, diskOuter, dopAngleJ, brightnessScale * p00);
                int[] c01 = computeVertexColor(radiusJ, rs, iscoR, diskOuter, dopAngleJ1, brightnessScale * p01);
                int[] c10 = computeVertexColor(radiusJ1, rs, iscoR, diskOuter, dopAngleJ2, brightnessScale * p10);
                int[] c11 = computeVertexColor(radiusJ1, rs, iscoR, diskOuter, dopAngleJ3, brightnessScale * p11);

                // A centre vertex with averaged position and colour lets the quad be drawn as four
                // triangles fanned around it, so colour blends symmetrically rather than along one
                // diagonal. The >> 2 divides the non-negative sums by 4, rounding down.
                float xc = 0.25f * (x0 + x1 + x2 + x3);
                float zc = 0.25f * (z0 + z1 + z2 + z3);
                int rc = (c00[0] + c01[0] + c10[0] + c11[0]) >> 2;
                int gc = (c00[1] + c01[1] + c10[1] + c11[1]) >> 2;
                int bc = (c00[2] + c01[2] + c10[2] + c11[2]) >> 2;
                int ac = (c00[3] + c01[3] + c10[3] + c11[3]) >> 2;

                vc(vc, mat, x0, yOffset, z0, c00);
                vc(vc, mat, x2, yOffset, z2, c10);
                vc(vc, mat, xc, yOffset, zc, rc, gc, bc, ac);

                vc(vc, mat, x2, yOffset, z2, c10);
                vc(vc, mat, x3, yOffset, z3, c11);
                vc(vc, mat, xc, yOffset, zc, rc, gc, bc, ac);

                vc(vc, mat, x3, yOffset, z3, c11);
                vc(vc, mat, x1, yOffset, z1, c01);
                vc(vc, mat, xc, yOffset, zc, rc, gc, bc, ac);

                vc(vc, mat, x1, yOffset, z1, c01);
                vc(vc, mat, x0, yOffset, z0, c00);
                vc(vc, mat, xc, yOffset, zc, rc, gc, bc, ac);
            }
        }
    }

    /**
     * Returns 1 + 0.015 sin(angle), a ±1.5% ripple around the ring; at angle π/2 it is 1.015.
     */
    private static float particleBrightness(float angle, float radius) {
        float fineGrain = (float) Math.sin(angle * 1.0);
        return 1.0f + 0.015f * fineGrain;
    }

    private int[] computeVertexColor(float r, float rs, float iscoR, float diskOuter,
                                     float dopplerAngle, float brightnessScale) {
        float rOverISCO = r / iscoR;
        float ssProfile;
        // The profile is zero at or inside iscoR. Outside it is (r/iscoR)^-0.75 × (1 −
        // √(iscoR/r))^0.25; at r = 4 × iscoR that gives 0.354 × 0.841 ≈ 0.297, so tLocal ≈ 1930.
        if (r <= iscoR) ssProfile = 0.0f;
        else {
            float factorA = (float) Math.pow(rOverISCO, -0.75);
            float factorB = (float) Math.pow(1.0 - Math.sqrt(iscoR / r), 0.25);
            ssProfile = factorA * factorB;
        }

        float tLocal = PEAK_TEMPERATURE * ssProfile;

        // Capping the redshift at 10 keeps tRedshifted at no less than one eleventh of tLocal.
        float z = Math.min((float) BlackHolePhysics.gravitationalRedshift(rs, r), 10.0f);
        float tRedshifted = tLocal / (1.0f + z);

        // Uses the speed fraction √(rs / 2r), with r floored at rs, multiplied by 1.2 and capped
        // at 0.7 so gamma stays finite. At r = 12 × rs, β ≈ 0.245, and the factor is about 1.28 at
        // cos θ = 1 and 0.78 at cos θ = −1.
        float orbitalBeta = (float) Math.sqrt(rs / (2.0 * Math.max(r, rs)));
        float diskBeta = Math.min(0.7f, orbitalBeta * 1.2f);
        float diskGamma = (float) (1.0 / Math.sqrt(1.0 - diskBeta * diskBeta));
        float cosTheta = (float) Math.cos(dopplerAngle);
        float doppler = 1.0f / (diskGamma * (1.0f - diskBeta * cosTheta));

        // Doppler raises temperature by doppler^1.3 and brightness by doppler², so the side with
        // cos θ near 1 is both hotter and brighter.
        float observedT = tRedshifted * (float) Math.pow(doppler, 1.3);
        float dopplerBoost = doppler * doppler;

        float[] rgb;
        // A black colour gives zero luminance, so colorScale drops to 0. Alpha still gets at least
        // the 0.45 brightness floor below.
        if (observedT < 800f) {
            rgb = new float[]{0f, 0f, 0f};
        } else {
            rgb = BlackHolePhysics.blackBodyColor(observedT);
        }

        // Tone maps on luminance: x = luminance × L × EXPOSURE becomes x/(1+x), and every channel
        // is scaled by the same ratio so hue is kept. For x = 1 the mapped value is 0.5. The
        // per-channel clamp exists because the ratio can push a strong channel above 1.
        float L = ssProfile * dopplerBoost * brightnessScale * LUMINOSITY_GAIN;
        float luminance = rgb[0] * 0.2126f + rgb[1] * 0.7152f + rgb[2] * 0.0722f;
        float colorMapped = (luminance * L * EXPOSURE) / (1.0f + luminance * L * EXPOSURE);
        float colorScale = luminance > 0.0001f ? colorMapped / luminance : 0f;

        float rFinal = Math.min(1.0f, rgb[0] * colorScale);
        float gFinal = Math.min(1.0f, rgb[1] * colorScale);
        float bFinal = Math.min(1.0f, rgb[2] * colorScale);

        // Alpha = radial density envelope (fade in at the inner edge, out toward the outer edge)
        // weighted by the tone-mapped brightness.
        float radialNorm = (r - iscoR) / (diskOuter - iscoR);
        // radialNorm runs from rs × 3 to diskOuter, so rings inside rs × 3 get a negative value
        // and alpha 0. Alpha rises over the first 1% and falls from 0.65 outward; at 0.825 the
        // fall-off term is 0.5.
        float alpha = smoothstep(0.0f, 0.01f, radialNorm) * (1.0f - smoothstep(0.65f, 1.0f, radialNorm));
        // Floor the brightness weight so dim regions keep some opacity.
        float brightFloor = Math.max(0.45f, Math.min(1.0f, colorMapped + 0.2f));
        // Scaled to 245 and later clamped to 0..245, so disk vertices stay short of full opacity.
        alpha = alpha * brightFloor * 245.0f;

        int byteR = (int)(rFinal * 255);
        int byteG = (int)(gFinal * 255);
        int byteB = (int)(bFinal * 255);
        int byteA = (int)Math.max(0, Math.min(245, alpha));

        return new int[]{byteR, byteG, byteB, byteA};
    }

    /**
     * Draws up to four concentric camera-facing annuli between 1.0 and 1.5 × shadowR, each cooler,
     * dimmer and more transparent than the one inside it.
     */
    private void renderLensingWrap(VertexConsumer vc, Matrix4f mat, float shadowR,
                                   Vector3f camright, Vector3f camup, float camOnness) {
        int wrapSegs = 72;
        // The outer rings fade in as the view turns edge-on to the disk.
        float wrapAppearance = smoothstep(0.05f, 0.40f, 1.0f - camOnness);
        // Bright innermost ring right at the shadow edge; always drawn.
        renderCameraFacingRing(vc, mat, camright, camup,
                shadowR * 1.00f, shadowR * 1.09f, wrapSegs, 10500.0f, 6.0f, 255);
        // Gives up when the view is within about 0.96 of face-on. For example, camOnness 0.8 gives
        // smoothstep(0.05, 0.40, 0.2) ≈ 0.39, so the second ring's alpha cap becomes about 62.
        if (wrapAppearance <= 0.01f) return;
        renderCameraFacingRing(vc, mat, camright, camup,
                shadowR * 1.09f, shadowR * 1.22f, wrapSegs, 7500.0f, 3.0f,
                (int) (160.0f * wrapAppearance));
        renderCameraFacingRing(vc, mat, camright, camup,
                shadowR * 1.22f, shadowR * 1.38f, wrapSegs, 6000.0f, 1.8f,
                (int) (110.0f * wrapAppearance));
        renderCameraFacingRing(vc, mat, camright, camup,
                shadowR * 1.38f, shadowR * 1.50f, wrapSegs, 4800.0f, 1.0f,
                (int) (55.0f * wrapAppearance));
    }

    /**
     * Points are r × (cos a · camright + sin a · camup), so each annulus lies in the camera-facing
     * plane; each segment is two triangles. Colour depends only on cos a, which puts the brightest
     * side along +camright.
     */
    private void renderCameraFacingRing(VertexConsumer vc, Matrix4f mat,
                                        Vector3f camright, Vector3f camup,
                                        float innerR, float outerR, int segs,
                                        float baseTemp, float lumGain, int alphaCap) {
        for (int j = 0; j < segs; j++) {
            float a0 = (float) (j * 2.0 * Math.PI / segs);
            float a1 = (float) ((j + 1) * 2.0 * Math.PI / segs);
            float cos0 = cos(a0), sin0 = sin(a0);
            float cos1 = cos(a1), sin1 = sin(a1);
            float ix0 = camright.x * innerR * cos0 + camup.x * innerR * sin0;
            float iy0 = camright.y * innerR * cos0 + camup.y * innerR * sin0;
            float iz0 = camright.z * innerR * cos0 + camup.z * innerR * sin0;
            float ix1 = camright.x * innerR * cos1 + camup.x * innerR * sin1;
            float iy1 = camright.y * innerR * cos1 + camup.y * innerR * sin1;
            float iz1 = camright.z * innerR * cos1 + camup.z * innerR * sin1;
            float ox0 = camright.x * outerR * cos0 + camup.x * outerR * sin0;
            float oy0 = camright.y * outerR * cos0 + camup.y * outerR * sin0;
            float oz0 = camright.z * outerR * cos0 + camup.z * outerR * sin0;
            float ox1 = camright.x * outerR * cos1 + camup.x * outerR * sin1;
            float oy1 = camright.y * outerR * cos1 + camup.y * outerR * sin1;
            float oz1 = camright.z * outerR * cos1 + camup.z * outerR * sin1;

            // Doppler shift varies with the angle around the ring: hottest and brightest where cos = 1.
            int[] cCol0 = wrapColor(cos0, baseTemp, lumGain, alphaCap);
            int[] cCol1 = wrapColor(cos1, baseTemp, lumGain, alphaCap);

            vc(vc, mat, ix0, iy0, iz0, cCol0); vc(vc, mat, ox0, oy0, oz0, cCol0); vc(vc, mat, ix1, iy1, iz1, cCol1);
            vc(vc, mat, ix1, iy1, iz1, cCol1); vc(vc, mat, ox0, oy0, oz0, cCol0); vc(vc, mat, ox1, oy1, oz1, cCol1);
        }
    }

    /**
     * With β = 0.72, gamma ≈ 1.44, so doppler ≈ 2.48 at cos = 1 and ≈ 0.40 at cos = −1. At cos = 1
     * temperature rises by 2.48^1.8 ≈ 5.1 and brightness by 2.48^4 ≈ 38.
     */
    private int[] wrapColor(float cosA, float baseTemp, float lumGain, int alphaCap) {
        float wrapBeta = 0.72f;
        float wrapGamma = (float) (1.0 / Math.sqrt(1.0 - wrapBeta * wrapBeta));
        float doppler = 1.0f / (wrapGamma * (1.0f - wrapBeta * cosA));
        float observedT = baseTemp * (float) Math.pow(doppler, 1.8);
        float[] rgb = BlackHolePhysics.blackBodyColor(observedT);
        float dopplerBoost = doppler * doppler * doppler * doppler;
        float luminance = rgb[0] * 0.2126f + rgb[1] * 0.7152f + rgb[2] * 0.0722f;
        float compressed = (luminance * dopplerBoost * lumGain) / (1.0f + luminance * dopplerBoost * lumGain);
        float scale = luminance > 0.0001f ? compressed / luminance : 0f;
        int cR = (int) Math.min(255f, rgb[0] * scale * 255f);
        int cG = (int) Math.min(255f, rgb[1] * scale * 255f);
        int cB = (int) Math.min(255f, rgb[2] * scale * 255f);
        // compressed stays below 1 whenever its input is finite and non-negative, so alpha stays
        // below alphaCap.
        int cA = (int) Math.max(0, Math.min(alphaCap, compressed * alphaCap));
        return new int[]{cR, cG, cB, cA};
    }

    /**
     * Draws 2 layers × 2 sides × 2 planes of 20-segment ribbons running from 1.2 × rs to 17.2 × rs
     * along ±y. The wide 1.8 × rs layer runs at 0.35 brightness, and the narrow 0.55 × rs core at
     * full brightness.
     */
    private void renderJets(PoseStack ps, MultiBufferSource buffers, float rs, float age) {
        float jetLength = rs * 16.0F;
        float jetBaseY = rs * 1.2F;
        int jetSegs = 20;

        VertexConsumer vc = buffers.m_6299_(JET_TYPE);
        Matrix4f mat = ps.m_85850_().m_252922_();

        float jetBaseOmega = 0.126F;
        float jetBaseTwist = age * jetBaseOmega;

        float tAge = age;
        for (int layer = 0; layer < 2; layer++) {
            float jetHalfWidth = layer == 0 ? rs * 1.8F : rs * 0.55F;
            float layerBrightness = layer == 0 ? 0.35f : 1.0f;
            for (int side = -1; side <= 1; side += 2) {
                for (int plane = 0; plane < 2; plane++) {
                    for (int s = 0; s < jetSegs; s++) {
                        float t0 = (float) s / jetSegs;
                        float t1 = (float) (s + 1) / jetSegs;
                        // side −1 mirrors the segment below the disk plane.
                        float y0 = side * (jetBaseY + t0 * jetLength);
                        float y1 = side * (jetBaseY + t1 * jetLength);
                        // At t = 0 the width is exactly jetHalfWidth. By the tip the two sine
                        // terms can move it anywhere from 0.25 to 1.75 times that.
                        float w0 = jetHalfWidth * (1f + 0.5f * t0 * (float)
                                Math.sin(tAge * 0.18f + t0 * 9f + side * 1.3f + plane * 1.9f)
                                + 0.25f * t0 * (float) Math.sin(tAge * 0.41f + t0 * 17f));
                        float w1 = jetHalfWidth * (1f + 0.5f * t1 * (float)
                                Math.sin(tAge * 0.18f + t1 * 9f + side * 1.3f + plane * 1.9f)
                                + 0.25f * t1 * (float) Math.sin(tAge * 0.41f + t1 * 17f));
                        // Sideways drift grows linearly from zero at the base to at most 0.35 × rs
                        // at the tip.
                        float dx0 = rs * 0.35f * t0 * (float)
                                Math.sin(tAge * 0.15f + t0 * 5f + side * 2.1f);
                        float dz0 = rs * 0.35f * t0 * (float)
                                Math.cos(tAge * 0.11f + t0 * 4f + side * 1.7f);
                        float dx1 = rs * 0.35f * t1 * (float)
                                Math.sin(tAge * 0.15f + t1 * 5f + side * 2.1f);
                        float dz1 = rs * 0.35f * t1 * (float)
                                Math.cos(tAge * 0.11f + t1 * 4f + side * 1.7f);
                        // The flicker stays within 0.2 to 1.0, since the product of sine and
                        // cosine lies in [−1, 1].
                        float flick0 = 0.6f + 0.4f * (float)
                                Math.sin(tAge * 0.22f + t0 * 6f + plane) * (float)
                                Math.cos(tAge * 0.09f + t0 * 3f + side);
                        float flick1 = 0.6f + 0.4f * (float)
                                Math.sin(tAge * 0.22f + t1 * 6f + plane) * (float)
                                Math.cos(tAge * 0.09f + t1 * 3f + side);
                        int[] cCol0 = jetColor(t0, layerBrightness * flick0);
                        int[] cCol1 = jetColor(t1, layerBrightness * flick1);

                        float p0a, p0b, p1a, p1b;
                        // Plane 0 spreads the width along x and plane 1 along z, so the two
                        // ribbons cross at right angles.
                        if (plane == 0) { p0a = w0; p0b = 0; p1a = w1; p1b = 0; }
                        else { p0a = 0; p0b = w0; p1a = 0; p1b = w1; }

                        vc(vc, mat, -p0a + dx0, y0, -p0b + dz0, cCol0); vc(vc, mat, p0a + dx0, y0, p0b + dz0, cCol0); vc(vc, mat, p1a + dx1, y1, p1b + dz1, cCol1);
                        vc(vc, mat, -p0a + dx0, y0, -p0b + dz0, cCol0); vc(vc, mat, p1a + dx1, y1, p1b + dz1, cCol1); vc(vc, mat, -p1a + dx1, y1, -p1b + dz1, cCol1);
                    }
                }
            }
        }
    }

    /**
     * Temperature falls from 11000 at the base (t = 0) to 4500 at the tip. lumEnd is 0 at t = 0,
     * fully on between 0.1 and 0.6, and falls to 0 at t = 1, so both ends fade out. Channels get a
     * 1.3 boost clamped to 255, and alpha is capped at 220.
     */
    private int[] jetColor(float t, float brightnessScale) {
        float tLocal = 11000.0f - t * 6500.0f;
        float[] rgb = BlackHolePhysics.blackBodyColor(tLocal);

        float lumEnd = smoothstep(0f, 0.1f, t) * (1f - smoothstep(0.6f, 1f, t));
        lumEnd *= brightnessScale;

        float luminance = rgb[0] * 0.2126f + rgb[1] * 0.7152f + rgb[2] * 0.0722f;
        float scaled = luminance * lumEnd * 3.0f;
        float colorMapped = scaled / (1.0f + scaled);
        float colorScale = luminance > 0.0001f ? colorMapped / luminance : 0f;

        int cR = (int) Math.min(255f, rgb[0] * colorScale * 255f * 1.3f);
        int cG = (int) Math.min(255f, rgb[1] * colorScale * 255f * 1.3f);
        int cB = (int) Math.min(255f, rgb[2] * colorScale * 255f * 1.3f);
        int cA = (int) Math.min(220f, colorMapped * 220f);

        return new int[]{cR, cG, cB, cA};
    }

    /**
     * Both overloads emit one vertex transformed by mat with 0–255 colour. This one reads r, g, b
     * and a from the first four array entries.
     */
    private static void vc(VertexConsumer vc, Matrix4f mat, float x, float y, float z, int[] c) {
        vc.m_252986_(mat, x, y, z).m_6122_(c[0], c[1], c[2], c[3]).m_5752_();
    }

    private static void vc(VertexConsumer vc, Matrix4f mat, float x, float y, float z, int r, int g, int b, int a) {
        vc.m_252986_(mat, x, y, z).m_6122_(r, g, b, a).m_5752_();
    }

    /**
     * Float wrappers over Math.cos and Math.sin.
     */
    private static float cos(float a) { return (float) Math.cos(a); }
    private static float sin(float a) { return (float) Math.sin(a); }

    /**
     * Clamps to 0 at or below edge0 and to 1 at or above edge1, with the cubic 3t² − 2t³ in
     * between; smoothstep(0.65, 1, 0.825) = 0.5. Equal edges would divide by zero, and every call
     * here passes distinct edges.
     */
    private static float smoothstep(float edge0, float edge1, float x) {
        float t = Math.max(0.0f, Math.min(1.0f, (x - edge0) / (edge1 - edge0)));
        return t * t * (3.0f - 2.0f * t);
    }
}
