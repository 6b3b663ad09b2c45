/*
 * Keeps the effect entity at the owner's right forearm for a fixed lifetime, with no launch. The
 * entity is discarded when that lifetime ends or when the owner is gone or dead. The static
 * syncEntityToOwnerForearm also serves LimitlessRedBehavior. It takes the forearm bone's world
 * transform when one is available, otherwise the owner's position and rotation, and adds an offset
 * that changes with charge age.
 */
package com.caldanor.jujutsukaisenzone.entity.behavior;

import com.caldanor.jujutsukaisenzone.compat.EpicFightBoneUtil;
import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Только удержание сферы красного заряда у правого предплечья владельца.
 */
public final class LimitlessRedChargeBehavior extends EffectBehavior {

    public static final String ID = "limitless_red_charge";

    @Nullable
    private UUID ownerUuid;
    private int remainingLifeTicks = -1;
    private int chargeAgeTicks;
    private boolean photonMounted;

    @Override
    public String id() {
        return ID;
    }

    public void configure(@Nullable LivingEntity owner) {
        this.ownerUuid = owner == null ? null : owner.m_20148_();
        this.remainingLifeTicks = 50;
        this.chargeAgeTicks = 0;
        this.photonMounted = false;
    }

    @Override
    public void tick(SpecialEffectEntity entity) {
        entity.m_20242_(true);
        LivingEntity owner = resolveOwner(entity, this.ownerUuid);
        // Post-decrement: a lifetime of 50 gives 50 ticks of following and discards the entity on
        // the 51st; a loaded default of -1 discards it on the first tick.
        if (owner == null || !owner.m_6084_() || this.remainingLifeTicks-- <= 0) {
            entity.m_146870_();
            return;
        }
        // Age rises only while the entity is alive, which moves applyChargeAnchorOffset into its
        // late phase at 32.
        syncEntityToOwnerForearm(entity, owner, this.chargeAgeTicks);
        this.chargeAgeTicks++;
        if (!this.photonMounted && entity.m_20194_() != null) {
            var commandSource = entity.m_20203_().m_81325_(2).m_81324_();
            entity.m_20194_().m_129892_().m_230957_(
                    commandSource,
                    "photon fx photon:limitless_newaka_flyobj entity @s");
            this.photonMounted = true;
        }
    }

    public static void syncEntityToOwnerForearm(SpecialEffectEntity entity, LivingEntity owner) {
        syncEntityToOwnerForearm(entity, owner, 0);
    }

    public static void syncEntityToOwnerForearm(SpecialEffectEntity entity, LivingEntity owner, int chargeAgeTicks) {
        // Partial tick 1.0 samples the bone at the end of the current tick.
        EpicFightBoneUtil.BoneTransform bone = EpicFightBoneUtil.getRightForearmWorldTransform(owner, 1.0F);
        if (bone != null) {
            Vec3 pos = applyChargeAnchorOffset(bone.position(), owner, chargeAgeTicks);
            entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, bone.yRot(), bone.xRot());
            return;
        }
        Vec3 pos = applyChargeAnchorOffset(owner.m_20182_(), owner, chargeAgeTicks);
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, owner.m_146908_(), owner.m_146909_());
    }

    /**
     * Before age 32 the anchor moves 0.5 blocks forward with no drop; from 32 on it moves 1.0
     * forward and 0.35 down. It is also always shifted 0.25 blocks along the horizontal
     * perpendicular (look.z, 0, -look.x) divided by the planar length; a look of (0, 0, 1) gives
     * (+0.25, 0, 0).
     */
    private static Vec3 applyChargeAnchorOffset(Vec3 anchor, LivingEntity owner, int chargeAgeTicks) {
        boolean latePhase = chargeAgeTicks >= 32;
        double forwardOffset = latePhase ? 1.0D : 0.5D;
        double downOffset = latePhase ? 0.35D : 0.0D;
        Vec3 offset = anchor.m_82520_(0.0D, -downOffset, 0.0D);
        Vec3 look = owner.m_20154_();
        double leftOffset = 0.25D;
        if (leftOffset != 0.0D) {
            double planar = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
            // When the look is almost straight up or down the planar length is about zero, and the
            // sideways shift is skipped to avoid dividing by it.
            if (planar >= 1.0E-8D) {
                offset = offset.m_82520_(look.f_82481_ / planar * leftOffset, 0.0D, -look.f_82479_ / planar * leftOffset);
            }
        }
        if (forwardOffset != 0.0D && look.m_82556_() >= 1.0E-8D) {
            // The look is normalized before scaling, so the forward distance is exactly 0.5 or 1.0
            // blocks.
            offset = offset.m_82549_(look.m_82541_().m_82490_(forwardOffset));
        }
        return offset;
    }

    @Override
    public void writeToNbt(CompoundTag tag) {
        tag.m_128405_("RemainingLife", this.remainingLifeTicks);
        tag.m_128405_("ChargeAge", this.chargeAgeTicks);
        tag.m_128379_("PhotonMounted", this.photonMounted);
        if (this.ownerUuid != null) {
            tag.m_128362_("Owner", this.ownerUuid);
        }
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
        // A missing lifetime reads as -1, so a reloaded entity without one is discarded on its
        // next tick.
        this.remainingLifeTicks = tag.m_128441_("RemainingLife") ? tag.m_128451_("RemainingLife") : -1;
        this.chargeAgeTicks = tag.m_128441_("ChargeAge") ? tag.m_128451_("ChargeAge") : 0;
        this.photonMounted = tag.m_128471_("PhotonMounted");
        this.ownerUuid = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
