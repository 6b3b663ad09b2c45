/*
 * Drives a projectile effect bound to its caster. While charging, it is re-anchored each server
 * tick 2 blocks ahead of the caster's line of sight. Once launchFromHoldRelease is called, it
 * flies straight along its own facing through SpecialEffectFlight.tickLinear. The step callback
 * ignores collisions for the first 2 blocks and past maxRange, and tests living entities before
 * blocks. An impact or an ARRIVED result calls explode, which plays the sound, sends shake and
 * flash packets to players within 55 blocks, spawns a separate entity running
 * ShrineFugaBoomBehavior at the impact point, and discards this one.
 */
package com.caldanor.jujutsukaisenzone.entity.behavior;

import com.caldanor.jujutsukaisenzone.api.screen.ScreenShakeKind;
import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.entity.util.SpecialEffectFlight;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.photon.PhotonFxCommands;
import com.caldanor.jujutsukaisenzone.player.PlayerHoldReleaseChargeData;
import com.caldanor.jujutsukaisenzone.registry.ModEntities;
import com.caldanor.jujutsukaisenzone.registry.ModSounds;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 푸가 투사체 행동: 시전자에 결합해 차지 → 발사 후 정면 직진(처음 2블럭은 충돌 무시) → 50블럭 한계 또는 블록·엔티티 충돌 시 폭발.
 */
public final class ShrineFugaBehavior extends EffectBehavior {

    public static final String ID = "shrine_fuga";

    /**
     * Kept as a UUID so it can be saved to NBT. It is resolved again through resolveOwner on every
     * tick, explosion and hit test, and it is also the key for finding the caster's charge data.
     */
    @Nullable
    private UUID ownerUuid;
    /**
     * False during the charge phase and set to true only in beginFlight. It selects between
     * tickCharge and tickFlight.
     */
    private boolean flying;
    /**
     * Placeholder motion facing +Z at zero speed. At launch the direction is overwritten from the
     * entity's facing, and speed and range are reassigned on every flight tick.
     */
    private SpecialEffectFlight.LinearMotion motion =
            new SpecialEffectFlight.LinearMotion(new Vec3(0, 0, 1), 0.0, 1.0);

    @Override
    public String id() {
        return ID;
    }

    /**
     * 시전자 참조를 저장하고 비행 상태를 초기화한다.
     *
     * @param owner 발사한 엔티티
     */
    public void configure(@Nullable LivingEntity owner) {
        // Resetting flying and motion means a reconfigured behavior always starts back in the
        // charge phase.
        this.ownerUuid = owner == null ? null : owner.m_20148_();
        this.flying = false;
        this.motion = new SpecialEffectFlight.LinearMotion(new Vec3(0, 0, 1), 0.0, 1.0);
    }

    /**
     * 차지해제 시 호출되어 엔티티가 바라보는 방향으로 직진 비행을 시작한다. 이미 비행 중이면 무시한다.
     */
    public void launchFromHoldRelease(SpecialEffectEntity entity) {
        // Without this guard a second release would call beginFlight again, resetting traveled to
        // 0 and so re-arming the 2-block grace and restarting the 50-block range.
        if (flying) {
            return;
        }
        beginFlight(entity);
    }

    @Override
    public void tick(SpecialEffectEntity entity) {
        // Applied every tick on both client and server, ahead of the server-only check below.
        entity.m_20242_(true);
        if (!(entity.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        LivingEntity owner = resolveOwner(entity, ownerUuid);
        if (owner == null || !owner.m_6084_()) {
            // Runs before discard because the caster's charge data still names this entity's UUID
            // and would otherwise be left pointing at a removed entity.
            clearOwnerHoldReleaseState(entity);
            entity.m_146870_();
            return;
        }

        if (!flying) {
            tickCharge(entity, owner);
        } else {
            tickFlight(entity, serverLevel);
        }
    }

    private void tickCharge(SpecialEffectEntity entity, LivingEntity owner) {
        // 차지 중에는 시전자 앞 위치를 계속 따라간다
        syncTransformWithOwner(entity, owner);
    }

    private void beginFlight(SpecialEffectEntity entity) {
        // The direction comes from the entity's own facing, which syncTransformWithOwner copied
        // from the caster's yaw and pitch during the charge. The shot therefore follows the
        // caster's last aim.
        motion.setDirection(entity.m_20154_());
        motion.setTraveled(0.0);
        flying = true;
        if (entity.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    ModSounds.SHRINE_FUGA_FIRE.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }

    private void tickFlight(SpecialEffectEntity entity, ServerLevel level) {
        // Set on every tick rather than at launch, so values restored from NBT are overridden too.
        // At 2 blocks per tick over 50 blocks, flight lasts about 25 ticks.
        motion.setSpeedPerTick(2.0);
        motion.setMaxRange(50.0);

        SpecialEffectFlight.Result result = SpecialEffectFlight.tickLinear(entity, motion,
                (stepEntity, from, to) -> onFlightStep(level, stepEntity, from, to));
        // An unloaded chunk ends the projectile with no explosion.
        if (result == SpecialEffectFlight.Result.ABORT_CHUNK_UNLOADED) {
            entity.m_146870_();
            return;
        }
        if (result == SpecialEffectFlight.Result.ARRIVED) {
            explode(entity, entity.m_20182_());
        }
    }

    /**
     * Returns true after it has exploded, so the flight step reports an impact; false lets
     * movement continue. Entities are tested before blocks, so when both lie on one segment the
     * entity hit wins even if the block is nearer.
     */
    private boolean onFlightStep(ServerLevel level, SpecialEffectEntity entity, Vec3 from, Vec3 to) {
        // 처음 2블럭 동안 충돌 판정 무시
        if (motion.traveled() < 2.0) {
            return false;
        }
        // 최대 사거리 도달 후 충돌 판정 무시
        if (motion.traveled() >= motion.maxRange()) {
            return false;
        }

        if (findHitLivingEntity(entity, level, from, to, ownerUuid) != null) {
            // An entity hit explodes at the segment end, not at the entity's position.
            explode(entity, to);
            return true;
        }
        BlockHitResult blockHit = clipBlocks(entity, level, from, to);
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            // A block hit explodes at the exact point where the ray meets the block.
            explode(entity, blockHit.m_82450_());
            return true;
        }
        return false;
    }

    private void explode(SpecialEffectEntity entity, Vec3 impact) {
        if (!(entity.m_9236_() instanceof ServerLevel serverLevel)) {
            entity.m_146870_();
            return;
        }
        // The owner may be null here; it is passed to the blast as is, and that blast does its own
        // damage and owner exclusion.
        LivingEntity owner = resolveOwner(entity, ownerUuid);
        serverLevel.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                ModSounds.SHRINE_FUGA_BOOM.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        broadcastBoomClientEffects(serverLevel, impact);
        SpecialEffectEntity boom = ModEntities.SPECIAL_EFFECT_ENTITY.get().m_20615_(serverLevel);
        // If entity creation returns null, no blast is spawned, but the projectile is still
        // discarded below.
        if (boom != null) {
            boom.m_7678_(impact.f_82479_, impact.f_82480_, impact.f_82481_, entity.m_146908_(), entity.m_146909_());
            ShrineFugaBoomBehavior boomBehavior = new ShrineFugaBoomBehavior();
            boomBehavior.configure(owner);
            boom.attach(boomBehavior);
            serverLevel.m_7967_(boom);
        }
        entity.m_146870_();
    }

    private static void broadcastBoomClientEffects(ServerLevel level, Vec3 impact) {
        // Distances are compared squared. A player 50 blocks away gives 2500, which is under 3025,
        // so that player gets the shake and flash.
        double radiusSqr = 55.0D * 55.0D;
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20275_(impact.f_82479_, impact.f_82480_, impact.f_82481_) > radiusSqr) {
                continue;
            }
            ModNetwork.sendScreenShake(player, ScreenShakeKind.CONSTANT, 80, 11.0F);
            ModNetwork.sendFugaBoomFlashSequenceSync(player);
        }
    }

    /**
     * 차지해제가 완료되기 전에 이펙트가 사라지면 시전자의 차지 슬롯과 애니메이션을 정리한다.
     */
    private void clearOwnerHoldReleaseState(SpecialEffectEntity entity) {
        // The caster is looked up as an online player, so both a UUID and a running server are
        // required. A caster that is not an online player is not found, and nothing is cleared.
        if (ownerUuid == null || entity.m_20194_() == null) {
            return;
        }
        ServerPlayer owner = entity.m_20194_().m_6846_().m_11259_(ownerUuid);
        // Clears only when the player's active charge points at this very entity, so a charge tied
        // to a different entity is left untouched.
        if (owner != null
                && PlayerHoldReleaseChargeData.isCharging(owner)
                && PlayerHoldReleaseChargeData.getChargeEntityUuid(owner).equals(entity.m_20148_())) {
            EpicFightCompat.stopFugaChargeAnimation(owner);
            PlayerHoldReleaseChargeData.clear(owner);
        }
    }

    /**
     * 푸가 결합 시 시전자 시선 기준 전방 위치/회전을 적용한다.
     *
     * @param entity 결합 대상 엔티티
     * @param owner 시전자
     */
    public static void syncTransformWithOwner(SpecialEffectEntity entity, LivingEntity owner) {
        // Sets position, pitch, and body and head yaw, so the effect faces exactly where the
        // caster looks.
        Vec3 anchor = anchorWorldPosition(owner);
        entity.m_7678_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, owner.m_146908_(), owner.m_146909_());
        entity.m_5618_(owner.m_146908_());
        entity.m_5616_(owner.m_146908_());
    }

    /**
     * Starts at 55% of the caster's bounding-box height above its feet and adds 2 blocks along the
     * view vector; for a caster 1.8 tall that is 0.99 up. A near-zero view vector falls back to
     * the look angle, which that branch does not normalize.
     */
    public static Vec3 anchorWorldPosition(LivingEntity owner) {
        Vec3 base = owner.m_20182_().m_82520_(0.0D, owner.m_20206_() * 0.55D, 0.0D);
        Vec3 dir = owner.m_20252_(1.0F);
        if (dir.m_82556_() < 1.0e-8D) {
            dir = owner.m_20154_();
        } else {
            dir = dir.m_82541_();
        }
        return base.m_82549_(dir.m_82490_(2.0D));
    }

    @Nullable
    private static LivingEntity findHitLivingEntity(SpecialEffectEntity entity, ServerLevel level,
                                                    Vec3 from, Vec3 to, @Nullable UUID ownerUuid) {
        // The segment's box is grown by 0.35 on every side, so a target only has to come within
        // that margin of the path.
        AABB sweep = new AABB(from, to).m_82400_(0.35D);
        LivingEntity owner = resolveOwner(entity, ownerUuid);
        LivingEntity closest = null;
        double closestDistSqr = Double.MAX_VALUE;

        for (LivingEntity hit : level.m_45976_(LivingEntity.class, sweep)) {
            if (!hit.m_6084_()) {
                continue;
            }
            // Skips this projectile, any other effect entity and the caster, so the shot never
            // detonates on itself, on sibling effects or on whoever fired it.
            if (hit.m_20148_().equals(entity.m_20148_())) {
                continue;
            }
            if ((Object) hit instanceof SpecialEffectEntity) {
                continue;
            }
            if (owner != null && hit.m_20148_().equals(owner.m_20148_())) {
                continue;
            }
            if (!hit.m_20191_().m_82381_(sweep)) {
                continue;
            }
            // When several entities qualify, the one nearest the step's end point is kept.
            double distSqr = hit.m_20238_(to);
            if (distSqr < closestDistSqr) {
                closestDistSqr = distSqr;
                closest = hit;
            }
        }
        return closest;
    }

    private static BlockHitResult clipBlocks(SpecialEffectEntity entity, Level level, Vec3 from, Vec3 to) {
        // COLLIDER with Fluid.NONE stops the ray on solid collision shapes while passing through
        // fluids.
        return level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, entity));
    }

    @Override
    public void onDiscard(SpecialEffectEntity entity) {
        // The Photon removal command needs a server; on a client copy nothing is sent.
        if (entity.m_20194_() == null) {
            return;
        }
        PhotonFxCommands.perform(entity, "photon fx remove entity @s false photon:fuga");
    }

    @Override
    public void writeToNbt(CompoundTag tag) {
        tag.m_128379_("Flying", flying);
        motion.writeToNbt(tag);
        if (ownerUuid != null) {
            tag.m_128362_("Owner", ownerUuid);
        }
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
        flying = tag.m_128471_("Flying");
        // Motion is rebuilt from the same tag that writeToNbt filled. Its speed and range are
        // reapplied on the next flight tick.
        motion = SpecialEffectFlight.LinearMotion.readFromNbt(tag);
        ownerUuid = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
