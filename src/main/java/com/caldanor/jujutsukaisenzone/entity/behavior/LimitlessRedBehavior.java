/*
 * Holds the effect entity at the owner's forearm through a charge phase, then turns it into a
 * flying charge. It does this by attaching a LimitlessRedArrowBehavior to the same entity, aimed
 * along the owner's look. It runs only on the server and discards the entity as soon as the owner
 * cannot be resolved or is dead.
 */
package com.caldanor.jujutsukaisenzone.entity.behavior;

import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Лиштнесс красный: ~2.5с возле предплечья владельца, фотон, затем {@link LimitlessRedArrowBehavior} в том же {@link SpecialEffectEntity}.
 */
public class LimitlessRedBehavior extends EffectBehavior {

    public static final String ID = "limitless_red";

    @Nullable
    private UUID ownerUuid;
    /**
     * -1 until configure or readFromNbt sets it.
     */
    private int chargeTicksRemaining = -1;
    private int chargeAgeTicks;
    private boolean arrowLaunched;
    private boolean photonMounted;
    private boolean allowOwnerKnockback;

    @Override
    public String id() {
        return ID;
    }

    public void configure(@Nullable LivingEntity owner, boolean allowOwnerKnockback) {
        this.ownerUuid = owner == null ? null : owner.m_20148_();
        this.chargeTicksRemaining = 50;
        this.chargeAgeTicks = 0;
        this.arrowLaunched = false;
        this.photonMounted = false;
        this.allowOwnerKnockback = allowOwnerKnockback;
    }

    @Override
    public void tick(SpecialEffectEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel)) {
            return;
        }
        LivingEntity owner = resolveOwner(entity, this.ownerUuid);
        // This owner check comes before the launched guard, so it runs on every server tick of
        // this behavior.
        if (owner == null || !owner.m_6084_()) {
            entity.m_146870_();
            return;
        }
        if (this.arrowLaunched) {
            return;
        }

        entity.m_20242_(true);
        LimitlessRedChargeBehavior.syncEntityToOwnerForearm(entity, owner, this.chargeAgeTicks);
        this.chargeAgeTicks++;
        // The effect command runs once; the flag is saved, so a reload does not run it again.
        if (!this.photonMounted && entity.m_20194_() != null) {
            var commandSource = entity.m_20203_().m_81325_(2).m_81324_();
            entity.m_20194_().m_129892_().m_230957_(
                    commandSource,
                    "photon fx photon:limitless_newaka_flyobj entity @s");
            this.photonMounted = true;
        }
        // Post-decrement: starting from 50, the launch happens on the 51st tick that reaches this
        // point.
        if (this.chargeTicksRemaining-- > 0) {
            return;
        }

        // Set before launching, so later ticks return early and never attach a second arrow.
        this.arrowLaunched = true;
        launchArrow(entity, owner);
    }

    private void launchArrow(SpecialEffectEntity entity, LivingEntity owner) {
        Vec3 look = owner.m_20154_();
        // Spawns 0.8 blocks ahead along the unit look vector and 0.12 higher. The arrow moves 4
        // blocks per tick along the same look.
        Vec3 spawn = entity.m_20182_().m_82549_(look.m_82490_(0.8D));
        entity.m_7678_(spawn.f_82479_, spawn.f_82480_ + 0.12D, spawn.f_82481_, owner.m_146908_(), owner.m_146909_());
        LimitlessRedArrowBehavior arrowBehavior = new LimitlessRedArrowBehavior();
        arrowBehavior.configure(owner, this.allowOwnerKnockback, look.m_82490_(4.0D));
        entity.attach(arrowBehavior);
    }

    @Override
    public void writeToNbt(CompoundTag tag) {
        tag.m_128405_("ChargeTicksRemaining", this.chargeTicksRemaining);
        tag.m_128405_("ChargeAge", this.chargeAgeTicks);
        tag.m_128379_("ArrowLaunched", this.arrowLaunched);
        tag.m_128379_("PhotonMounted", this.photonMounted);
        tag.m_128379_("AllowOwnerKnockback", this.allowOwnerKnockback);
        if (this.ownerUuid != null) {
            tag.m_128362_("Owner", this.ownerUuid);
        }
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
        // A missing count defaults to 50, a full charge, not the field's -1.
        this.chargeTicksRemaining = tag.m_128441_("ChargeTicksRemaining") ? tag.m_128451_("ChargeTicksRemaining") : 50;
        this.chargeAgeTicks = tag.m_128441_("ChargeAge") ? tag.m_128451_("ChargeAge") : 0;
        this.arrowLaunched = tag.m_128471_("ArrowLaunched");
        this.photonMounted = tag.m_128471_("PhotonMounted");
        this.allowOwnerKnockback = tag.m_128471_("AllowOwnerKnockback");
        this.ownerUuid = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
