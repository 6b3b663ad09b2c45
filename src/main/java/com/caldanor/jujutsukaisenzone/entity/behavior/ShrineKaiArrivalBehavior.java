/*
 * Gives a special effect entity a 40-tick life that carries the owner-only Kai arrival effect.
 * configure records the owner's UUID, the lifetime and the slash type. The tick that finds the
 * counter at 40 mounts the effect for the resolved owner player, and later ticks count down until
 * m_146870_ is called on the entity. The counter, type and owner are saved to and read from NBT.
 */
package com.caldanor.jujutsukaisenzone.entity.behavior;

import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.photon.OwnerOnlyShrineSlashFx;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Short-lived behavior that only carries the owner-only Kai arrival photon effect.
 */
public class ShrineKaiArrivalBehavior extends EffectBehavior {

    public static final String ID = "shrine_kai_arrival";

    @Nullable
    private UUID ownerUuid;
    /**
     * -1 means not yet configured: tick skips the mount, decrements it to -2 and, being at or
     * below zero, calls m_146870_ on that same tick.
     */
    private int remainingLifeTicks = -1;
    /**
     * Only the value 2 selects the alternate arrival variant; 1 or any other value passes false.
     */
    private int slashType = 1;

    @Override
    public String id() { return ID; }

    public void configure(@Nullable LivingEntity owner, int slashType) {
        this.ownerUuid = owner == null ? null : owner.m_20148_();
        this.remainingLifeTicks = 40;
        this.slashType = slashType;
    }

    @Override
    public void tick(SpecialEffectEntity entity) {
        // Mount the effect once, on the first tick after configuration.
        if (remainingLifeTicks == 40) {
            // If no owner player is resolved, the effect is skipped but the countdown still runs.
            ServerPlayer owner = resolveOwnerPlayer(entity, ownerUuid);
            if (owner != null) {
                OwnerOnlyShrineSlashFx.mountKaiArrival(owner, entity, slashType == 2);
            }
        }

        // Decrementing after the check limits the mount to the first tick; from 40, the 40th tick
        // brings the counter from 1 to 0 and calls m_146870_.
        remainingLifeTicks--;
        if (remainingLifeTicks <= 0) {
            entity.m_146870_();
        }
    }

    @Override
    public void writeToNbt(CompoundTag tag) {
        tag.m_128405_("RemainingLife", remainingLifeTicks);
        tag.m_128405_("SlashType", slashType);
        // Owner is written only when known, so reading a tag without it restores null.
        if (ownerUuid != null) {
            tag.m_128362_("Owner", ownerUuid);
        }
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
        // Absent keys fall back to the field defaults, so a tag without RemainingLife ends the
        // entity on its next tick.
        this.remainingLifeTicks = tag.m_128441_("RemainingLife") ? tag.m_128451_("RemainingLife") : -1;
        this.slashType = tag.m_128441_("SlashType") ? tag.m_128451_("SlashType") : 1;
        this.ownerUuid = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
