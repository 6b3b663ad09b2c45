/*
 * Runs a charge-up effect that stays in front of its owner and then fires a purple arrow. On the
 * server each tick it moves the entity to anchorWorldPosition and copies the owner's rotation.
 * After a 46-tick countdown it spawns a new SpecialEffectEntity carrying a
 * LimitlessPurpleArrowBehavior aimed along its facing, then removes itself. If the owner cannot be
 * resolved or is not m_6084_, the effect ends without firing.
 */
package com.caldanor.jujutsukaisenzone.entity.behavior;

import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.photon.PhotonFxCommands;
import com.caldanor.jujutsukaisenzone.registry.ModEntities;
import com.caldanor.jujutsukaisenzone.registry.ModSounds;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class LimitlessPurpleBehavior extends EffectBehavior {
    public static final String ID = "limitless_purple";

    @Nullable
    private UUID ownerUuid;

    /**
     * Counts down to the firing tick; -1 means unconfigured.
     */
    private int remainingLifeTicks = -1;

    @Override
    public String id() {
        return ID;
    }

    public void configure(@Nullable LivingEntity owner) {
        this.ownerUuid = owner == null ? null : owner.m_20148_();
        this.remainingLifeTicks = 46;
    }

    @Override
    public void tick(SpecialEffectEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        LivingEntity owner = resolveOwner(entity, this.ownerUuid);
        if (owner == null || !owner.m_6084_()) {
            entity.m_146870_();
            return;
        }

        Vec3 anchor = anchorWorldPosition(owner);
        entity.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
        entity.m_146922_(owner.m_146908_());
        entity.m_146926_(owner.m_146909_());

        // A countdown already at or below 0 never fires, so the entity keeps following its owner
        // until the owner is lost.
        if (this.remainingLifeTicks <= 0) {
            return;
        }
        // From 46 the value reaches 0 on the 46th tick, which fires the arrow and removes this
        // entity in the same tick.
        this.remainingLifeTicks--;
        if (this.remainingLifeTicks == 0) {
            firePurpleArrow(entity);
            // Removal happens even when the spawn inside firePurpleArrow fails.
            entity.m_146870_();
        }
    }

    /**
     * Returns a point 3 blocks ahead of the owner along its view vector, measured from 45% of its
     * height; a view vector with squared length under 1e-8 falls back to m_20154_ instead of being
     * normalized.
     */
    public static Vec3 anchorWorldPosition(LivingEntity owner) {
        Vec3 base = owner.m_20182_().m_82520_(0.0D, owner.m_20206_() * 0.45D, 0.0D);
        Vec3 view = owner.m_20252_(1.0F);
        if (view.m_82556_() < 1.0E-8D) {
            view = owner.m_20154_();
        } else {
            view = view.m_82541_();
        }
        return base.m_82549_(view.m_82490_(3.0D));
    }

    private void firePurpleArrow(SpecialEffectEntity anchor) {
        if (!(anchor.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        SpecialEffectEntity arrow = ModEntities.SPECIAL_EFFECT_ENTITY.get().m_20615_(serverLevel);
        if (arrow == null) {
            return;
        }
        Vec3 look = anchor.m_20154_();
        // The arrow starts 0.55 blocks ahead of the anchor along its facing and 0.08 higher, and
        // its velocity below is twice the facing vector.
        Vec3 spawn = anchor.m_20182_().m_82549_(look.m_82490_(0.55D));
        arrow.m_7678_(spawn.f_82479_, spawn.f_82480_ + 0.08D, spawn.f_82481_, anchor.m_146908_(), anchor.m_146909_());
        // The owner is looked up by UUID in the server level instead of through resolveOwner, and
        // is null when absent or not a LivingEntity, in which case the arrow excludes no one from
        // damage.
        LivingEntity purpleOwner = this.ownerUuid != null && serverLevel.m_8791_(this.ownerUuid) instanceof LivingEntity living
                ? living
                : null;
        Vec3 velocity = look.m_82490_(2.0D);
        LimitlessPurpleArrowBehavior b = new LimitlessPurpleArrowBehavior();
        b.configure(purpleOwner, velocity);
        arrow.attach(b);
        // The sound and particle command are skipped if the level refuses the new entity.
        if (!serverLevel.m_7967_(arrow)) {
            return;
        }

        if (purpleOwner != null) {
            serverLevel.m_6263_(null, purpleOwner.m_20185_(), purpleOwner.m_20186_(), purpleOwner.m_20189_(),
                    ModSounds.LIMITLESS_MURASAKI_MINI.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        PhotonFxCommands.perform(arrow, "photon fx photon:limitless_purple_mini entity @s");
    }

    @Override
    public void writeToNbt(CompoundTag tag) {
        tag.m_128405_("RemainingLife", this.remainingLifeTicks);
        if (this.ownerUuid != null) {
            tag.m_128362_("Owner", this.ownerUuid);
        }
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
        this.remainingLifeTicks = tag.m_128441_("RemainingLife") ? tag.m_128451_("RemainingLife") : -1;
        this.ownerUuid = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
