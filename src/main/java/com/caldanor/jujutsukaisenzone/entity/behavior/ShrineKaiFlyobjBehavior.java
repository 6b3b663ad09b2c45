/*
 * Drives a server-side projectile effect that flies in a straight line, carving blocks and hurting
 * living entities along a band across its path. configure sets the owner, direction and range.
 * Each tick then mounts the owner-only visual on the first run and calls tickFlight, which
 * advances in one-block steps and runs tickColumn after each step. tickColumn spreads nine sample
 * points across the path and hands each one to the block-breaking and damage helpers. When the
 * range is reached or the chunk is not loaded, the visual is removed and the entity is discarded.
 */
package com.caldanor.jujutsukaisenzone.entity.behavior;

import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.entity.util.GeometryUtils;
import com.caldanor.jujutsukaisenzone.photon.OwnerOnlyShrineSlashFx;
import com.caldanor.jujutsukaisenzone.registry.ModSounds;
import com.caldanor.jujutsukaisenzone.technique.scaling.ShrineSkillGrowth;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class ShrineKaiFlyobjBehavior extends EffectBehavior {

    public static final String ID = "shrine_kai_flyobj";

    /**
     * Radius in blocks of the sphere tested at each column sample, for both block breaking and
     * entity damage. Its ceiling, 2, also sets the half-size of the block scan.
     */
    private static final double FLYOBJ_ENTITY_BLOCK_RADIUS = 1.5D;

    @Nullable
    private UUID ownerUuid;
    /**
     * Set on the first server tick so that mountPhoton runs only once. It is saved to NBT, so a
     * reloaded entity does not mount the visual again.
     */
    private boolean photonMounted;
    /**
     * Kept at unit length by configure and readFromNbt, so each step in tickFlight moves a true
     * block distance.
     */
    private Vec3 flightDir = Vec3.f_82478_;
    private double flightMaxRange;
    private double flightTraveled;
    private double flightSpeedPerTick;

    @Override
    public String id() {
        return ID;
    }

    /**
     * Resets progress and mount state as well as setting the owner and direction, and fixes the
     * speed at 10 blocks per tick. A direction whose squared length is below 1e-8 falls back to
     * +Z; any other direction is normalised.
     */
    public void configure(
            @Nullable final LivingEntity owner,
            final double maxRange,
            final Vec3 flightDir) {
        this.ownerUuid = owner == null ? null : owner.m_20148_();
        this.photonMounted = false;
        this.flightDir = flightDir.m_82556_() < 1.0E-8D
                ? new Vec3(0.0D, 0.0D, 1.0D)
                : flightDir.m_82541_();
        this.flightMaxRange = maxRange;
        this.flightTraveled = 0.0D;
        this.flightSpeedPerTick = 10.0D;
    }

    @Override
    public void tick(final SpecialEffectEntity entity) {
        // On the client this does nothing, so movement, breaking and damage happen only on the
        // server copy.
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // The flag is set even when mountPhoton finds no owner player, so the lookup is tried only
        // once.
        if (!this.photonMounted) {
            mountPhoton(entity);
            this.photonMounted = true;
        }
        /* 一直線に飛行し、1 ブロック刻みで半径 1.5 ブロックの柱を削りつつ、
         * 触れた対象にダメージを与える。射程到達かチャンク未ロードで終了する。 */
        final LinearFlightResult flightResult = tickFlight(entity);
        // Both end states remove the owner's visual before discarding the entity. CONTINUING keeps
        // the entity alive for the next tick.
        if (flightResult == LinearFlightResult.ARRIVED
                || flightResult == LinearFlightResult.ABORT_CHUNK_UNLOADED) {
            removePhotonIfMounted(entity);
            entity.m_146870_();
        }
    }

    public enum LinearFlightResult {
        CONTINUING,
        ARRIVED,
        ABORT_CHUNK_UNLOADED
    }

    /**
     * Each step is at most one block, so column sweeps are never more than a block apart. Example
     * with speed 10 and range 25: ticks one and two each reach 10 and 20 blocks. In tick three the
     * steps reach 24, and the next step would reach 25, so the branch moves the last block, sweeps
     * once more and returns ARRIVED.
     */
    private LinearFlightResult tickFlight(final SpecialEffectEntity entity) {
        // If the chunk at the current block position is not loaded, the flight ends before any
        // movement.
        if (!entity.m_9236_().m_46805_(entity.m_20183_())) {
            return LinearFlightResult.ABORT_CHUNK_UNLOADED;
        }
        double remainingDist = this.flightSpeedPerTick;
        while (remainingDist > 0.0D) {
            final double step = Math.min(remainingDist, 1.0D);
            final double nextTraveled = this.flightTraveled + step;
            // Using >= means landing exactly on the range is handled here too, so travel is
            // clamped to flightMaxRange.
            if (nextTraveled >= this.flightMaxRange) {
                final double finalDist = this.flightMaxRange - this.flightTraveled;
                // With a range of zero or less, the flight ends without a move or a sweep.
                if (finalDist > 0.0D) {
                    entity.m_146884_(entity.m_20182_().m_82549_(this.flightDir.m_82490_(finalDist)));
                    this.flightTraveled = this.flightMaxRange;
                    tickColumn(entity);
                }
                return LinearFlightResult.ARRIVED;
            }
            entity.m_146884_(entity.m_20182_().m_82549_(this.flightDir.m_82490_(step)));
            this.flightTraveled = nextTraveled;
            tickColumn(entity);
            remainingDist -= step;
        }
        return LinearFlightResult.CONTINUING;
    }

    /**
     * 飛行方向に直交する水平軸に沿って 9 点をサンプルし、各点でブロック破壊とダメージ判定を行う。
     */
    private void tickColumn(final SpecialEffectEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        final Vec3 worldUp = new Vec3(0.0D, 1.0D, 0.0D);
        // Crossing any vector with world up gives a zero Y component, so the band always lies flat
        // and perpendicular to the flight. For example, (0,0,1) gives (-1,0,0).
        Vec3 horizontalAxis = this.flightDir.m_82537_(worldUp);
        final double axisLength = horizontalAxis.m_82553_();
        // Straight vertical flight makes the cross product vanish, so the world X axis is used
        // instead.
        if (axisLength < 1.0E-8D) {
            horizontalAxis = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            horizontalAxis = horizontalAxis.m_82490_(1.0D / axisLength);
        }

        final Vec3 center = entity.m_20182_();
        final double columnRadius = FLYOBJ_ENTITY_BLOCK_RADIUS;
        final double columnRadiusSqr = columnRadius * columnRadius;
        // dh runs from -4 to 4, giving nine samples one block apart. With the radius on each side,
        // the band is about 11 blocks wide.
        final int halfWidth = 4;
        for (int dh = -halfWidth; dh <= halfWidth; dh++) {
            final Vec3 sample = center.m_82549_(horizontalAxis.m_82490_(dh));
            breakBlocksAtColumnSample(level, sample, columnRadiusSqr);
            damageLivingEntitiesAtColumnSample(entity, level, sample, columnRadiusSqr);
        }
    }

    private void breakBlocksAtColumnSample(final Level level, final Vec3 sample,
            final double radiusSqr) {
        // ceil(1.5) = 2, so a 5x5x5 block of cells around the floored sample is scanned.
        final int radiusCeil = Mth.m_14165_(FLYOBJ_ENTITY_BLOCK_RADIUS);
        final int sampleMinX = Mth.m_14107_(sample.f_82479_);
        final int sampleMinY = Mth.m_14107_(sample.f_82480_);
        final int sampleMinZ = Mth.m_14107_(sample.f_82481_);
        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -radiusCeil; dx <= radiusCeil; dx++) {
            for (int dy = -radiusCeil; dy <= radiusCeil; dy++) {
                for (int dz = -radiusCeil; dz <= radiusCeil; dz++) {
                    cursor.m_122178_(sampleMinX + dx, sampleMinY + dy, sampleMinZ + dz);
                    // Cells outside the build height or the world border are skipped before any
                    // block state is read.
                    if (level.m_151570_(cursor)) {
                        continue;
                    }
                    if (!level.m_6857_().m_61937_(cursor)) {
                        continue;
                    }
                    // Only cubes that overlap the sphere are broken, which gives a rounded cut.
                    if (!GeometryUtils.blockCubeIntersectsSphere(sample.f_82479_, sample.f_82480_, sample.f_82481_,
                            radiusSqr, cursor.m_123341_(), cursor.m_123342_(), cursor.m_123343_())) {
                        continue;
                    }
                    if (level.m_8055_(cursor).m_60795_()) {
                        continue;
                    }
                    // Blocks with a negative destroy speed are unbreakable and are left in place.
                    // Broken blocks drop nothing.
                    if (level.m_8055_(cursor).m_60800_(level, cursor) < 0.0F) {
                        continue;
                    }
                    level.m_46961_(cursor, false);
                }
            }
        }
    }

    private void damageLivingEntitiesAtColumnSample(final SpecialEffectEntity entity,
            final ServerLevel level, final Vec3 sample, final double radiusSqr) {
        // The sample point, inflated by the radius, forms a coarse 3x3x3 query box. The sphere
        // test below refines it.
        final AABB sphereBounds = new AABB(sample, sample).m_82400_(FLYOBJ_ENTITY_BLOCK_RADIUS);
        // The owner may be null. In that case no one is exempt, and the damage formula receives
        // null.
        final LivingEntity owner = resolveOwner(entity, this.ownerUuid);
        for (final LivingEntity target
                : level.m_45976_(LivingEntity.class, sphereBounds)) {
            if (!target.m_6084_()) {
                continue;
            }
            if (!GeometryUtils.aabbIntersectsSphere(sample.f_82479_, sample.f_82480_, sample.f_82481_, radiusSqr,
                    target.m_20191_())) {
                continue;
            }
            if (owner != null && target.m_20148_().equals(owner.m_20148_())) {
                continue;
            }
            // The boolean result of the hit gates the sound, so hits the target rejects stay
            // silent. The sound plays at the projectile's position, not at the target's.
            final boolean fired = target.m_6469_(
                    entity.m_269291_().m_269425_(),
                    ShrineSkillGrowth.kaiFlyobjColumnDamage(owner));
            if (fired) {
                level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                        ModSounds.SHRINE_SLASH_KAI_2_HIT.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            }
        }
    }

    private void mountPhoton(final SpecialEffectEntity entity) {
        // Without an owner player, the projectile flies with no visual.
        final ServerPlayer owner = resolveOwnerPlayer(entity, this.ownerUuid);
        if (owner == null) {
            return;
        }
        OwnerOnlyShrineSlashFx.mountFlyobj(owner, entity);
    }

    private void removePhotonIfMounted(final SpecialEffectEntity entity) {
        // The flag is cleared afterwards, so a second call does nothing.
        if (!this.photonMounted) {
            return;
        }
        final ServerPlayer owner = resolveOwnerPlayer(entity, this.ownerUuid);
        if (owner != null) {
            OwnerOnlyShrineSlashFx.removeFlyobj(owner, entity);
        }
        this.photonMounted = false;
    }

    @Override
    public void writeToNbt(final CompoundTag tag) {
        tag.m_128379_("PhotonMounted", this.photonMounted);
        tag.m_128347_("FlightDirX", this.flightDir.f_82479_);
        tag.m_128347_("FlightDirY", this.flightDir.f_82480_);
        tag.m_128347_("FlightDirZ", this.flightDir.f_82481_);
        tag.m_128347_("FlightMaxRange", this.flightMaxRange);
        tag.m_128347_("FlightTraveled", this.flightTraveled);
        tag.m_128347_("FlightSpeed", this.flightSpeedPerTick);
        // Owner is written only when present, and readFromNbt checks for it before reading.
        if (this.ownerUuid != null) {
            tag.m_128362_("Owner", this.ownerUuid);
        }
    }

    @Override
    public void readFromNbt(final CompoundTag tag) {
        this.photonMounted = tag.m_128471_("PhotonMounted");
        this.flightDir = new Vec3(
                tag.m_128459_("FlightDirX"),
                tag.m_128459_("FlightDirY"),
                tag.m_128459_("FlightDirZ"));
        // This repeats configure's rule: a saved zero direction becomes +Z.
        if (this.flightDir.m_82556_() < 1.0E-8D) {
            this.flightDir = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            this.flightDir = this.flightDir.m_82541_();
        }
        // Missing range, travel or speed keys read as 0.
        this.flightMaxRange = tag.m_128441_("FlightMaxRange") ? tag.m_128459_("FlightMaxRange") : 0.0D;
        this.flightTraveled = tag.m_128441_("FlightTraveled") ? tag.m_128459_("FlightTraveled") : 0.0D;
        this.flightSpeedPerTick = tag.m_128441_("FlightSpeed") ? tag.m_128459_("FlightSpeed") : 0.0D;
        this.ownerUuid = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
