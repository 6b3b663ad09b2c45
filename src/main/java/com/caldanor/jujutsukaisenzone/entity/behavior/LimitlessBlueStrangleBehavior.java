/*
 * Holds one target for a timed crushing effect that runs only on the server. Each tick it finds
 * the target again by UUID, and every 15 ticks it deals critical damage scaled by
 * LimitlessBlueStrangleSkillGrowth. Each hit that dealCrit reports as landed also gets a random
 * limb cut mark, sonic-boom particles and a sound. The effect ends when the target is missing or
 * not m_6084_, or when its 60-tick lifetime runs out. configure must run first; the countdown and
 * damage counter are kept in NBT.
 */
package com.caldanor.jujutsukaisenzone.entity.behavior;

import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.scaling.LimitlessBlueStrangleSkillGrowth;
import com.caldanor.jujutsukaisenzone.technique.skill.ShrineCutMarkLogic;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class LimitlessBlueStrangleBehavior extends EffectBehavior {
    public static final String ID = "limitless_blue_strangle";

    @Nullable
    private UUID ownerUuid;

    @Nullable
    private UUID targetUuid;

    private int remainingLifeTicks = -1;

    /**
     * Ticks since the last damage pulse; reset to 0 at each pulse.
     */
    private int damageTicks;

    @Override
    public String id() {
        return ID;
    }

    public void configure(@Nullable LivingEntity owner, LivingEntity target) {
        this.ownerUuid = owner == null ? null : owner.m_20148_();
        this.targetUuid = target.m_20148_();
        this.remainingLifeTicks = 60;
        this.damageTicks = 0;
    }

    @Override
    public void tick(SpecialEffectEntity entity) {
        // Nothing runs on client copies, so lifetime and damage timing advance only on the server.
        if (!(entity.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        LivingEntity target = resolveTarget(serverLevel);
        if (target == null || !target.m_6084_()) {
            entity.m_146870_();
            return;
        }

        this.damageTicks++;
        // With 60 ticks of life, pulses fire on ticks 15, 30, 45 and 60, four hits in all; the
        // pulse on tick 60 runs before the lifetime check ends the effect.
        if (this.damageTicks >= 15) {
            this.damageTicks = 0;
            dealDamage(entity, serverLevel, target);
        }

        this.remainingLifeTicks--;
        // An unconfigured lifetime of -1 drops to -2 here and ends the effect on its first tick.
        if (this.remainingLifeTicks <= 0) {
            entity.m_146870_();
        }
    }

    @Nullable
    private LivingEntity resolveTarget(ServerLevel serverLevel) {
        if (this.targetUuid == null) {
            return null;
        }
        return serverLevel.m_8791_(this.targetUuid) instanceof LivingEntity living ? living : null;
    }

    private void dealDamage(SpecialEffectEntity entity, ServerLevel serverLevel, LivingEntity target) {
        LivingEntity owner = resolveOwner(entity, this.ownerUuid);
        float damage = LimitlessBlueStrangleSkillGrowth.damage(owner);
        // The cut mark and effects follow only when dealCrit returns true; owner is null when it
        // cannot be resolved.
        if (TechniqueDamageSources.dealCrit(target, owner, damage,
                "limitless_blue_strangle")) {
            ShrineCutMarkLogic.applyRandomLimb(owner, target,
                    6.0F, damage);
            playSonicBoomFx(serverLevel, target);
        }
    }

    private void playSonicBoomFx(ServerLevel serverLevel, LivingEntity target) {
        Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
        serverLevel.m_8767_(ParticleTypes.f_235902_,
                center.f_82479_, center.f_82480_, center.f_82481_,
                1, 0.0D, 0.0D, 0.0D, 0.0D);
        serverLevel.m_5594_(null, target.m_20183_(),
                SoundEvents.f_215771_, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    @Override
    public void writeToNbt(CompoundTag tag) {
        tag.m_128405_("RemainingLife", this.remainingLifeTicks);
        tag.m_128405_("DamageTicks", this.damageTicks);
        if (this.ownerUuid != null) {
            tag.m_128362_("Owner", this.ownerUuid);
        }
        if (this.targetUuid != null) {
            tag.m_128362_("Target", this.targetUuid);
        }
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
        this.remainingLifeTicks = tag.m_128441_("RemainingLife") ? tag.m_128451_("RemainingLife") : -1;
        // A missing counter restarts at 0, so the next pulse can come up to a full 15 ticks later.
        this.damageTicks = tag.m_128441_("DamageTicks") ? tag.m_128451_("DamageTicks") : 0;
        this.ownerUuid = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        this.targetUuid = tag.m_128403_("Target") ? tag.m_128342_("Target") : null;
    }
}
