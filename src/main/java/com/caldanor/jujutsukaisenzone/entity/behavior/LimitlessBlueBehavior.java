/*
 * Drives a short-lived pull effect. Each tick it draws nearby living entities toward the effect's
 * center and damages those within 7 blocks every fourth tick. On the server it also converts,
 * pulls and absorbs blocks into a ball stack. configure sets the owner, lifetime and owner-pull
 * flag and must run before ticking, because the default lifetime of -1 ends the effect on its
 * first tick. Damage and pull radius come from LimitlessBlueSkillGrowth for the owner on every
 * tick. The converted-position set and the owner-pull latch are saved to NBT, but the ball stack
 * is not and is rebuilt after loading.
 */
package com.caldanor.jujutsukaisenzone.entity.behavior;

import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.entity.util.LimitlessBlueBlockPull;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.scaling.LimitlessBlueSkillGrowth;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class LimitlessBlueBehavior extends EffectBehavior {
    public static final String ID = "limitless_blue";

    @Nullable
    private UUID ownerUuid;

    /**
     * Counts down once per tick; -1 marks an unconfigured or unsaved lifetime.
     */
    private int remainingLifeTicks = -1;

    private boolean allowOwnerPull;

    /**
     * Latches true once the owner comes within 1.75 blocks, and from then on canPullByBlue rejects
     * the owner until configure clears it.
     */
    private boolean ownerPullCompleted;

    @Nullable
    private LimitlessBlueBlockPull.BallStack ballStack;

    /**
     * Block positions packed as longs, handed to tryConvertWave every other server tick and saved
     * as a long array, so they carry across ticks and reloads.
     */
    private final Set<Long> convertedBlockPositions = new HashSet<>();

    @Override
    public String id() {
        return ID;
    }

    public void configure(@Nullable LivingEntity owner, boolean allowOwnerPull) {
        this.ownerUuid = owner == null ? null : owner.m_20148_();
        this.remainingLifeTicks = 30;
        this.allowOwnerPull = allowOwnerPull;
        this.ownerPullCompleted = false;
        this.ballStack = null;
        this.convertedBlockPositions.clear();
    }

    @Override
    public void tick(SpecialEffectEntity entity) {
        // Post-decrement: from 30 the checks see 30 down to 1 and run the effect, then the 31st
        // tick sees 0 and ends it.
        if (this.remainingLifeTicks-- <= 0) {
            entity.m_146870_();
            return;
        }
        LivingEntity owner = resolveOwner(entity, this.ownerUuid);
        float damage = LimitlessBlueSkillGrowth.damage(owner);
        double pullRadius = LimitlessBlueSkillGrowth.pullRadius(owner);

        if (entity.m_9236_() instanceof ServerLevel serverLevel) {
            tickBlockPull(serverLevel, entity, pullRadius);
        }

        AABB area = entity.m_20191_().m_82400_(pullRadius);
        for (LivingEntity target : entity.m_9236_().m_6443_(LivingEntity.class, area, t -> canPullByBlue(entity, t))) {
            pullTarget(entity, target, pullRadius);
            // Damage runs only when f_19797_ is a multiple of 4 and the squared distance is at
            // most 49, that is within 7 blocks; canDamageByBlue excludes the owner, so the owner
            // may be pulled but is never damaged.
            if (entity.f_19797_ % 4 == 0
                    && entity.m_20280_(target) <= 49.0D
                    && canDamageByBlue(target)) {
                TechniqueDamageSources.dealCrit(target, owner, damage,
                        "limitless_blue");
            }
        }
    }

    private void tickBlockPull(ServerLevel serverLevel, SpecialEffectEntity entity, double pullRadius) {
        Vec3 center = pullCenter(entity);
        // Created lazily at the current center on the first server tick, and again after
        // readFromNbt nulls it.
        if (this.ballStack == null) {
            this.ballStack = new LimitlessBlueBlockPull.BallStack(center);
        }

        // Block conversion runs only on even values of f_19797_, while pulling and absorbing
        // flying blocks run every tick.
        if (entity.f_19797_ % 2 == 0) {
            LimitlessBlueBlockPull.tryConvertWave(serverLevel, center, this.convertedBlockPositions, 24, pullRadius);
        }

        LimitlessBlueBlockPull.pullFlyingBlocks(serverLevel, center, pullRadius);

        // The absorb box reaches 2.35 blocks from the center on each axis, whatever pullRadius is.
        AABB absorbArea = new AABB(center, center).m_82400_(2.35D);
        for (FallingBlockEntity block : serverLevel.m_45976_(FallingBlockEntity.class, absorbArea)) {
            LimitlessBlueBlockPull.tryAbsorbIntoBall(serverLevel, block, this.ballStack);
        }
    }

    private static Vec3 pullCenter(SpecialEffectEntity entity) {
        return entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
    }

    /**
     * With no owner, every other living entity is pulled; the owner is pulled only while
     * allowOwnerPull is set and the latch is unset.
     */
    private boolean canPullByBlue(SpecialEffectEntity entity, LivingEntity target) {
        if (target == entity || !target.m_6084_()) {
            return false;
        }
        if (this.ownerUuid == null) {
            return true;
        }
        boolean isOwner = this.ownerUuid.equals(target.m_20148_());
        if (!isOwner) {
            return true;
        }
        if (!this.allowOwnerPull) {
            return false;
        }
        if (this.ownerPullCompleted) {
            return false;
        }
        // 1.75 blocks, squared
        double stopRadiusSqr = 3.0625D;
        // This filter sets the latch as a side effect, so the owner stops being pulled for the
        // rest of the effect.
        if (target.m_20280_(entity) <= stopRadiusSqr) {
            this.ownerPullCompleted = true;
            return false;
        }
        return true;
    }

    private boolean canDamageByBlue(LivingEntity target) {
        if (target == null || !target.m_6084_()) {
            return false;
        }
        return this.ownerUuid == null || !this.ownerUuid.equals(target.m_20148_());
    }

    private void pullTarget(SpecialEffectEntity entity, LivingEntity target, double pullRadius) {
        Vec3 center = pullCenter(entity);
        Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
        Vec3 offset = center.m_82546_(targetCenter);
        double distance = offset.m_82553_();
        // Skips targets already at the center, where the offset gives no direction to normalize.
        if (distance < 1.0E-4D) {
            return;
        }
        // Strength grows by 0.02 per block inside the radius: with pullRadius 8 at distance 3 it
        // is 0.99 + 5 * 0.02 = 1.09, and any target beyond the radius gets 0.99.
        Vec3 pull = offset.m_82541_().m_82490_(0.99D + Math.max(0.0D, pullRadius - distance) * 0.02D);
        // Keeps 45% of the target's current motion, adds the pull and an extra 0.08 upward.
        target.m_20256_(target.m_20184_().m_82490_(0.45D).m_82520_(pull.f_82479_, pull.f_82480_ + 0.08D, pull.f_82481_));
        target.f_19864_ = true;
    }

    @Override
    public void writeToNbt(CompoundTag tag) {
        tag.m_128405_("RemainingLife", this.remainingLifeTicks);
        tag.m_128379_("AllowOwnerPull", this.allowOwnerPull);
        tag.m_128379_("OwnerPullCompleted", this.ownerPullCompleted);
        tag.m_128388_("ConvertedBlocks", this.convertedBlockPositions.stream().mapToLong(Long::longValue).toArray());
        if (this.ownerUuid != null) {
            tag.m_128362_("Owner", this.ownerUuid);
        }
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
        this.remainingLifeTicks = tag.m_128441_("RemainingLife") ? tag.m_128451_("RemainingLife") : -1;
        this.allowOwnerPull = tag.m_128471_("AllowOwnerPull");
        this.ownerPullCompleted = tag.m_128471_("OwnerPullCompleted");
        this.ownerUuid = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        // The ball stack is not saved; nulling it lets tickBlockPull rebuild it at the entity's
        // current center.
        this.ballStack = null;
        this.convertedBlockPositions.clear();
        if (tag.m_128441_("ConvertedBlocks")) {
            for (long value : tag.m_128467_("ConvertedBlocks")) {
                this.convertedBlockPositions.add(value);
            }
        }
    }
}
