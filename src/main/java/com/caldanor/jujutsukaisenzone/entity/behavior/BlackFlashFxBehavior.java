/*
 * Plays a one-shot effect: on the first tick after configure it runs the photon black_flash
 * command on the entity. It then counts down FX_LIFETIME_TICKS and discards the entity when the
 * count reaches 0. The owner is kept only as a UUID and resolved when asked. Both values are saved
 * to NBT and loaded back.
 */
package com.caldanor.jujutsukaisenzone.entity.behavior;

import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.entity.data.BlackFlashConfig;
import com.caldanor.jujutsukaisenzone.photon.PhotonFxCommands;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * 黑闪 FX 行为：首个 tick 挂载 {@code photon:black_flash} 粒子，30 tick 后移除实体。
 */
public class BlackFlashFxBehavior extends EffectBehavior {

    public static final String ID = "black_flash_fx";

    @Nullable
    private UUID ownerUuid;
    /**
     * -1 marks an unconfigured behaviour: it never equals the lifetime, so no effect plays, and
     * one decrement gives -2, which discards the entity on its first tick.
     */
    private int remainingLifeTicks = -1;

    @Override
    public String id() {
        return ID;
    }

    public void configure(@Nullable LivingEntity owner) {
        this.ownerUuid = owner == null ? null : owner.m_20148_();
        this.remainingLifeTicks = BlackFlashConfig.FX_LIFETIME_TICKS;
    }

    @Override
    public void tick(SpecialEffectEntity entity) {
        // Matching the full lifetime identifies the first tick. A behaviour loaded with less time
        // left does not play the effect again.
        if (remainingLifeTicks == BlackFlashConfig.FX_LIFETIME_TICKS && entity.m_20194_() != null) {
            PhotonFxCommands.perform(entity,
                    "photon fx photon:black_flash entity @s 0 0 0 0 0 0 1 1 1 0 false false look");
        }
        remainingLifeTicks--;
        if (remainingLifeTicks <= 0) {
            entity.m_146870_();
        }
    }

    @Override
    public void writeToNbt(CompoundTag tag) {
        tag.m_128405_("RemainingLife", remainingLifeTicks);
        if (ownerUuid != null) {
            tag.m_128362_("Owner", ownerUuid);
        }
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
        // A missing key gives -1, which discards the entity on its next tick. A missing owner
        // gives null.
        this.remainingLifeTicks = tag.m_128441_("RemainingLife") ? tag.m_128451_("RemainingLife") : -1;
        this.ownerUuid = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }

    @Nullable
    public LivingEntity getOwner(SpecialEffectEntity entity) {
        return resolveOwner(entity, ownerUuid);
    }
}
