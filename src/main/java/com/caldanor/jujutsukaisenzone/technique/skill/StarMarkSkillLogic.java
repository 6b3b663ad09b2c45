package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.player.PlayerStarMarkData;
import com.caldanor.jujutsukaisenzone.player.StarMark;
import com.caldanor.jujutsukaisenzone.player.StarMarkType;
import com.caldanor.jujutsukaisenzone.technique.BarrierTechniqueServerLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * World-facing side of the star-mark skill: building marks for looked-at
 * blocks and entities, resolving every marked anchor, crosshair picking and
 * the mark particles in the type's colour. Stateless; all mark state lives in
 * PlayerStarMarkData.
 */
public final class StarMarkSkillLogic {
    public static final int RENDER_INTERVAL_TICKS = 5;

    private static final double BLOCK_MARK_HEIGHT = 1.15;
    private static final double ENTITY_MARK_HEIGHT = 0.45;
    private static final double LOOK_REACH = 4.5;

    /**
     * Length of the gaze ray clipped against an entity's box to find the
     * aimed face.
     */
    private static final double ENTITY_ATTACH_REACH = 6.0;

    /**
     * Margin added to a mark's half size within which the gaze ray counts as
     * aiming at it.
     */
    private static final double CROSSHAIR_TOLERANCE = 0.4;
    private static final int RING_MIN_POINTS = 18;

    private StarMarkSkillLogic() {
    }

    /**
     * A mark plus its live anchor. {@code entity} is null for block anchors.
     */
    public record ResolvedMark(StarMark mark, Vec3 position, @Nullable Entity entity) {
        /**
         * Declared explicitly so the accessor carries the {@link Nullable}
         * annotation.
         */
        @Override
        @Nullable
        public Entity entity() {
            return entity;
        }
    }

    /**
     * Which face of the marked target, and where on it, a decal attaches.
     */
    public record DecalAttachment(Direction face, float u, float v) {
        public static DecalAttachment of(Direction face, float u, float v) {
            return new DecalAttachment(face, u, v);
        }

        /** Default face, centred — used when no real hit point exists. */
        public static DecalAttachment defaults(StarMark.Kind kind) {
            // Entity decals sit slightly above the face centre (v 0.55). Block decals are exactly
            // centred.
            return of(StarMark.defaultFace(kind), 0.5F, kind == StarMark.Kind.ENTITY ? 0.55F : 0.5F);
        }
    }

    /**
     * Mark a specific entity with the player's <em>currently selected</em> type,
     * attaching the decal to the face of its box the gaze is aimed at.
     */
    public static StarMark markOfEntity(ServerPlayer player, Entity entity) {
        return markOfEntity(player, entity, PlayerStarMarkData.getSelected(player));
    }

    /**
     * Mark a specific entity with an explicit {@code type}, passed through
     * verbatim.
     */
    public static StarMark markOfEntity(ServerPlayer player, Entity entity, StarMarkType type) {
        DecalAttachment attach = attachmentOnEntity(player, entity);
        // A new entity mark always starts at 1 stack, stamped with the current game time and the
        // entity's current block position.
        return new StarMark(StarMark.Kind.ENTITY, player.m_9236_().m_46472_(), entity.m_20183_(),
            entity.m_20148_(), type, 1, player.m_9236_().m_46467_(),
            attach.face(), attach.u(), attach.v());
    }

    /** Mark a block, attaching the decal at the default face centre. */
    public static StarMark markOfBlock(ServerPlayer player, BlockPos pos) {
        return markOfBlock(player, pos, DecalAttachment.defaults(StarMark.Kind.BLOCK));
    }

    /**
     * Mark the block under the gaze, attaching the decal to the exact face and
     * point the ray struck.
     */
    public static StarMark markOfBlock(ServerPlayer player, BlockHitResult hit) {
        BlockPos pos = hit.m_82425_().m_7949_();
        DecalAttachment attach = attachmentOnBlock(hit);
        return markOfBlock(player, pos, attach);
    }

    private static StarMark markOfBlock(ServerPlayer player, BlockPos pos, DecalAttachment attach) {
        StarMarkType selected = PlayerStarMarkData.getSelected(player);
        return new StarMark(StarMark.Kind.BLOCK, player.m_9236_().m_46472_(), pos.m_7949_(),
            null, selected, 1, player.m_9236_().m_46467_(),
            attach.face(), attach.u(), attach.v());
    }

    /** Position of the block the gaze ray strikes, or null. */
    @Nullable
    public static BlockPos lookedAtBlock(ServerPlayer player) {
        BlockHitResult hit = lookedAtBlockHit(player);
        return hit == null ? null : hit.m_82425_().m_7949_();
    }

    /** The block hit (block, face, exact point) the gaze ray strikes, or null. */
    @Nullable
    public static BlockHitResult lookedAtBlockHit(ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20252_(1.0F).m_82490_(LOOK_REACH));
        // The ray is 4.5 blocks long. It hits block outline shapes and passes through fluids.
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(eye, end,
            ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            return null;
        }
        BlockPos pos = hit.m_82425_();
        // A hit whose block is air counts as no hit.
        return player.m_9236_().m_8055_(pos).m_60795_() ? null : hit;
    }

    /** Chat-readable target label for confirmations. */
    public static String describeTarget(Entity entity) {
        return "实体「" + entity.m_7755_().getString() + "」";
    }

    /** Chat-readable block label for confirmations and denials alike. */
    public static String describeBlock(BlockPos pos) {
        return "方块 (" + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + ")";
    }

    /** The face of a just-struck block and the click's normalized point on it. */
    public static DecalAttachment attachmentOnBlock(BlockHitResult hit) {
        Direction face = hit.m_82434_();
        BlockPos pos = hit.m_82425_();
        Vec3 loc = hit.m_82450_();
        // UV is measured against the full unit cube of the block, whatever the block's actual
        // shape. For example, a hit at x 10.25 on the block at x 10 gives u 0.25.
        float[] uv = faceUv(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
            pos.m_123341_() + 1D, pos.m_123342_() + 1D, pos.m_123343_() + 1D, face, loc);
        return DecalAttachment.of(face, uv[0], uv[1]);
    }

    /**
     * The face of an entity's box the attacker's gaze is aimed at, and the hit
     * point's normalized coordinates on that face. Clips the gaze ray against
     * the entity's box, falling back to the box centre when the ray misses; a
     * horizontal face is stored relative to the entity's yaw.
     */
    public static DecalAttachment attachmentOnEntity(ServerPlayer attacker, Entity entity) {
        if (attacker == entity) {
            // Self-marks hit no external box; pin the default face.
            return DecalAttachment.defaults(StarMark.Kind.ENTITY);
        }
        AABB box = entity.m_20191_();
        Vec3 start = attacker.m_146892_();
        Vec3 end = start.m_82549_(attacker.m_20252_(1.0F).m_82490_(ENTITY_ATTACH_REACH));
        Optional<Vec3> clip = box.m_82371_(start, end);
        // If the ray misses, the box centre is used. Its nearest plane is along the smallest half
        // extent. For a box 0.6 wide and 1.8 tall, the x and z distances tie at 0.3, so the face
        // is WEST.
        Vec3 hit = clip.orElseGet(box::m_82399_);
        Direction worldFace = nearestFace(box, hit);
        float[] uv = faceUv(box.f_82288_, box.f_82289_, box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_,
            worldFace, hit);
        // The horizontal face is stored relative to the body's yaw, so the decal can be kept on
        // the same side as the entity turns.
        Direction localFace = worldHorizontalToLocal(worldFace, entity.m_146908_());
        return DecalAttachment.of(localFace, uv[0], uv[1]);
    }

    /**
     * Re-express a horizontal world face in the local frame of a body with the
     * given {@code yRot}, one counter-clockwise step per quarter turn.
     * Vertical faces are returned unchanged.
     */
    public static Direction worldHorizontalToLocal(Direction worldFace, float yRot) {
        if (worldFace.m_122434_() == Direction.Axis.Y) {
            return worldFace;
        }
        // Yaw is rounded to whole quarter turns, and floorMod keeps negative yaw in 0..3. For
        // example, yaw -100 rounds to -1 quarter turn, which gives 3 steps, and yaw 135 rounds up
        // to 2.
        int steps = Math.floorMod(Math.round(yRot / 90.0F), 4);
        Direction local = worldFace;
        for (int i = 0; i < steps; i++) {
            local = local.m_122428_(); // inverse of localHorizontalToWorld
        }
        return local;
    }

    /**
     * Re-express a horizontal local face of a body with the given {@code yRot}
     * in the world frame — the inverse of {@link #worldHorizontalToLocal}.
     * Vertical faces are returned unchanged.
     */
    public static Direction localHorizontalToWorld(Direction localFace, float yRot) {
        if (localFace.m_122434_() == Direction.Axis.Y) {
            return localFace;
        }
        int steps = Math.floorMod(Math.round(yRot / 90.0F), 4);
        Direction world = localFace;
        for (int i = 0; i < steps; i++) {
            world = world.m_122427_();
        }
        return world;
    }

    /** The box face the hit point lies flat against (nearest plane by distance). */
    private static Direction nearestFace(AABB box, Vec3 hit) {
        double dxMin = Math.abs(hit.f_82479_ - box.f_82288_);
        double dxMax = Math.abs(hit.f_82479_ - box.f_82291_);
        double dyMin = Math.abs(hit.f_82480_ - box.f_82289_);
        double dyMax = Math.abs(hit.f_82480_ - box.f_82292_);
        double dzMin = Math.abs(hit.f_82481_ - box.f_82290_);
        double dzMax = Math.abs(hit.f_82481_ - box.f_82293_);
        double best = dxMin;
        Direction face = Direction.WEST;
        // The comparisons are strict, so on a tie the earlier face wins, in the order WEST, EAST,
        // DOWN, UP, NORTH, SOUTH.
        if (dxMax < best) { best = dxMax; face = Direction.EAST; }
        if (dyMin < best) { best = dyMin; face = Direction.DOWN; }
        if (dyMax < best) { best = dyMax; face = Direction.UP; }
        if (dzMin < best) { best = dzMin; face = Direction.NORTH; }
        if (dzMax < best) { face = Direction.SOUTH; }
        return face;
    }

    /** Normalize {@code hit} into a (u, v) pair on {@code face} of a box, each in [0,1]. */
    private static float[] faceUv(double minX, double minY, double minZ, double maxX, double maxY, double maxZ,
                                  Direction face, Vec3 hit) {
        // Each extent has a floor of 1e-6, so a flat box never divides by zero.
        double w = Math.max(1.0E-6, maxX - minX);
        double h = Math.max(1.0E-6, maxY - minY);
        double d = Math.max(1.0E-6, maxZ - minZ);
        // u and v follow the two world axes that span the face.
        return switch (face) {
            case UP, DOWN -> new float[]{(float) ((hit.f_82479_ - minX) / w), (float) ((hit.f_82481_ - minZ) / d)};
            case NORTH, SOUTH -> new float[]{(float) ((hit.f_82479_ - minX) / w), (float) ((hit.f_82480_ - minY) / h)};
            case WEST, EAST -> new float[]{(float) ((hit.f_82481_ - minZ) / d), (float) ((hit.f_82480_ - minY) / h)};
        };
    }

    /**
     * Resolve the live anchor of every mark in the player's dimension,
     * applying stack decay, following moved entities and pruning marks whose
     * block or entity is gone or out of range. The stored list is rewritten
     * only when something changed.
     */
    public static List<ResolvedMark> resolveAll(ServerPlayer player) {
        List<StarMark> stored = PlayerStarMarkData.getAll(player);
        if (stored.isEmpty()) {
            return List.of();
        }
        ServerLevel level = player.m_284548_();
        Vec3 ownerPos = player.m_20182_();
        long now = level.m_46467_();
        // The keep range is 128 blocks, compared squared against the owner's position.
        double rangeSqr = 128.0 * 128.0;
        // Trim marks over the caps before any resolution work.
        boolean dirty = !PlayerStarMarkData.evictOverflow(stored, null).isEmpty();
        List<ResolvedMark> resolved = new ArrayList<>(stored.size());
        List<StarMark> kept = new ArrayList<>(stored.size());
        for (StarMark mark : stored) {
            // A mark from another dimension is dropped from the stored list whenever it is
            // rewritten, not merely skipped.
            if (!mark.dimension().equals(level.m_46472_())) {
                dirty = true;
                continue;
            }
            // Decay applies to every mark, including ones whose anchor is unloaded.
            int decayed = StarMarkRules.decayedStacks(mark, now);
            // The same instance is reused when the stack count is unchanged, so the identity check
            // below detects a real change only.
            StarMark settled = decayed == mark.stacks() ? mark : mark.withStacks(decayed);
            if (settled != mark) {
                dirty = true;
            }
            if (!settled.mobile()) {
                // Block marks in unloaded chunks are kept as they are; loaded
                // ones are dropped once the block is air or out of range.
                BlockPos pos = settled.pos();
                if (!level.m_46749_(pos)) {
                    kept.add(settled);
                    continue;
                }
                if (level.m_8055_(pos).m_60795_()) {
                    dirty = true;
                    continue;
                }
                Vec3 anchor = anchorOf(settled, null);
                // The range is measured from the anchor above the block, not from the block
                // corner.
                if (anchor.m_82557_(ownerPos) > rangeSqr) {
                    dirty = true;
                    continue;
                }
                kept.add(settled);
                resolved.add(new ResolvedMark(settled, anchor, null));
                continue;
            }
            Entity entity = settled.entityId() == null ? null : level.m_8791_(settled.entityId());
            if (entity == null || entity.m_213877_() || !entity.m_6084_()) {
                // Entity missing while its last position is loaded: drop the
                // mark. Otherwise keep it until that chunk is loaded again.
                if (level.m_46749_(settled.pos())) {
                    dirty = true;
                    continue;
                }
                kept.add(settled);
                continue;
            }
            StarMark refreshed = settled;
            BlockPos currentPos = entity.m_20183_();
            if (!currentPos.equals(settled.pos())) {
                refreshed = settled.withPos(currentPos);
                dirty = true;
            }
            // The anchor uses the live entity's position, so the range test sees where it stands
            // now rather than the stored block position.
            Vec3 anchor = anchorOf(settled, entity);
            if (anchor.m_82557_(ownerPos) > rangeSqr) {
                // Target moved out of range: drop the mark.
                dirty = true;
                continue;
            }
            kept.add(refreshed);
            resolved.add(new ResolvedMark(refreshed, anchor, entity));
        }
        if (dirty) {
            // The list is written back only on change, so a call that changes nothing leaves
            // stored data untouched.
            PlayerStarMarkData.replaceAll(player, kept);
        }
        return resolved;
    }

    /** Same as {@link #resolveAll}; spawns no particles. */
    public static List<ResolvedMark> resolveAndRender(ServerPlayer player) {
        return resolveAll(player);
    }

    /**
     * Live anchor of a mark: just above the entity's top when an entity is
     * given, else above the block centre.
     */
    public static Vec3 anchorOf(StarMark mark, @Nullable Entity entity) {
        if (entity == null) {
            BlockPos pos = mark.pos();
            return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + BLOCK_MARK_HEIGHT, pos.m_123343_() + 0.5);
        }
        return new Vec3(entity.m_20185_(),
            entity.m_20186_() + entity.m_20206_() + ENTITY_MARK_HEIGHT, entity.m_20189_());
    }

    /**
     * The marked target under the crosshair: the mark whose anchor is nearest
     * along the gaze ray among those the ray passes close enough to (bodies get
     * an envelope scaled by their width). Marks that did not resolve are
     * tested at their block anchor. Null if nothing is under the crosshair.
     */
    @Nullable
    public static StarMark pickMarkedTarget(ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 dir = player.m_20252_(1.0F);
        // A zero-length look vector cannot be normalized, so nothing is picked.
        if (dir.m_82556_() < 1.0E-8) {
            return null;
        }
        dir = dir.m_82541_();
        double bestDistance = Double.MAX_VALUE;
        StarMark best = null;
        // This call can rewrite the stored list, so the getAll below sees only marks that survived
        // pruning.
        List<ResolvedMark> resolved = resolveAll(player);
        for (ResolvedMark mark : resolved) {
            double distance = crosshairDistance(eye, dir, mark.position(),
                crosshairRadius(mark.mark(), mark.entity()));
            // The winner is the mark nearest along the ray, not the one closest to the ray's line.
            if (distance >= 0 && distance < bestDistance) {
                bestDistance = distance;
                best = mark.mark();
            }
        }
        for (StarMark mark : PlayerStarMarkData.getAll(player)) {
            if (!mark.dimension().equals(player.m_9236_().m_46472_())
                || containsTarget(resolved, mark)) {
                continue;
            }
            // A radius of 0.9 matches a block mark's 0.5 half size plus the 0.4 tolerance.
            double distance = crosshairDistance(eye, dir, anchorOf(mark, null), 0.9);
            if (distance >= 0 && distance < bestDistance) {
                bestDistance = distance;
                best = mark;
            }
        }
        return best;
    }

    private static double crosshairRadius(StarMark mark, @Nullable Entity entity) {
        // For example, an entity 0.6 wide gets a radius of 0.3 + 0.4 = 0.7.
        double halfSize = entity != null ? entity.m_20205_() * 0.5 : 0.5;
        return halfSize + CROSSHAIR_TOLERANCE;
    }

    private static double crosshairDistance(Vec3 eye, Vec3 dir, Vec3 anchor, double radius) {
        Vec3 toTarget = anchor.m_82546_(eye);
        double along = toTarget.m_82526_(dir);
        // An anchor behind or level with the eye never counts as aimed at.
        if (along <= 0) {
            return -1;
        }
        // Because dir is normalized, this is the squared distance from the anchor to the ray's
        // line: squared length minus the squared projection.
        double perpendicularSqr = toTarget.m_82556_() - along * along;
        return perpendicularSqr <= radius * radius ? along : -1;
    }

    private static boolean containsTarget(List<ResolvedMark> resolved, StarMark mark) {
        for (ResolvedMark candidate : resolved) {
            if (candidate.mark().sameTargetAs(mark)) {
                return true;
            }
        }
        return false;
    }

    /** Gently bobbing dust at a mark anchor, with an extra sparkle every 10 ticks. */
    public static void spawnSpark(ServerLevel level, Vec3 pos, StarMarkType type, float scale) {
        long time = level.m_46467_();
        // The bob has an amplitude of 0.06 and repeats about every 25 ticks (2π / 0.25).
        double y = pos.f_82480_ + Math.sin(time * 0.25) * 0.06;
        level.m_8767_(dust(type, scale), pos.f_82479_, y, pos.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
        if (time % 10 == 0) {
            level.m_8767_(ParticleTypes.f_123810_, pos.f_82479_, y, pos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /** Dotted dust line between two points. */
    public static void spawnLine(ServerLevel level, Vec3 from, Vec3 to, StarMarkType type) {
        int steps = 8;
        DustParticleOptions dust = dust(type, 0.35F);
        // The loop starts at 1 and stops before steps, so both endpoints are excluded and 7 dots
        // are drawn.
        for (int i = 1; i < steps; i++) {
            Vec3 point = from.m_165921_(to, i / (double) steps);
            level.m_8767_(dust, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /** Rotating dust ring whose point count scales with radius against the default barrier radius. */
    public static void spawnRing(ServerLevel level, Vec3 center, double radius, StarMarkType type) {
        // The base radius is floored at 1, so a zero or tiny default radius cannot inflate the
        // point count or divide by zero.
        double baseRadius = Math.max(1, BarrierTechniqueServerLogic.staticGetDefaultRadius());
        // A ring at the base radius gets 18 points, and one at twice that radius gets 36. Smaller
        // rings never drop below 18.
        int points = Math.max(RING_MIN_POINTS,
            (int) Math.round(radius * RING_MIN_POINTS / baseRadius));
        // The phase advances 0.04 radians per tick, so the ring turns once in about 157 ticks.
        double phase = level.m_46467_() * 0.04;
        DustParticleOptions dust = dust(type, 0.6F);
        for (int i = 0; i < points; i++) {
            double angle = phase + (2 * Math.PI * i / points);
            level.m_8767_(dust, center.f_82479_ + Math.cos(angle) * radius, center.f_82480_,
                center.f_82481_ + Math.sin(angle) * radius, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /** Shatter + small nova for a detonation pop. */
    public static void spawnBurst(ServerLevel level, Vec3 center, StarMarkType type, double radius) {
        // At the detonation radius of 4 this gives 32 dust particles and 16 sparkles, spread ±1.4
        // and ±1.0 blocks.
        int count = Math.max(RING_MIN_POINTS, (int) Math.round(radius * 8.0));
        level.m_8767_(dust(type, 1.0F), center.f_82479_, center.f_82480_, center.f_82481_,
            count, radius * 0.35, radius * 0.35, radius * 0.35, 0.05);
        level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_,
            Math.max(6, count / 2), radius * 0.25, radius * 0.25, radius * 0.25, 0.12);
    }

    /** Dust in the type's colour. */
    private static DustParticleOptions dust(StarMarkType type, float scale) {
        return new DustParticleOptions(new Vector3f(type.red(), type.green(), type.blue()), scale);
    }
}
