/*
 * Delays a Shrine Kai shot by a fixed number of ticks while riding on a marker effect entity,
 * working only on the server. configure records the owner, range and orientation and arms the
 * countdown. Each tick discards the marker early if a recorded owner can no longer be found as a
 * living entity. When the countdown ends, fireKaiArrow spawns one new effect entity carrying a
 * ShrineKaiArrowBehavior aimed along the owner's look, and the marker is discarded. All of this
 * state round-trips through NBT, so a pending shot survives a save and reload.
 */
package com.caldanor.jujutsukaisenzone.entity.behavior;

import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.registry.ModEntities;
import com.caldanor.jujutsukaisenzone.registry.ModSounds;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 挂在 {@link SpecialEffectEntity} marker 上的延迟行为：等待 8 tick 后，
 * 按施放者的朝向生成一个带 {@link ShrineKaiArrowBehavior} 的 arrow entity，
 * 然后销毁 marker 自身。
 */
public class ShrineKaiDelayBehavior extends EffectBehavior {

    public static final String ID = "shrine_kai_delay";

    @Nullable
    private UUID ownerUuid;
    /**
     * -1 means not configured: the first tick decrements it to -2, which is not above zero, so the
     * marker fires at once and is discarded.
     */
    private int remainingLifeTicks = -1;
    /**
     * Guards against a second launch if this behavior is ticked again before the discard takes
     * effect.
     */
    private boolean arrowLaunched;
    private double maxRange;
    private boolean horizontal;

    @Override public String id() { return ID; }

    /**
     * A null owner skips the per-tick owner check, but fireKaiArrow then returns without spawning,
     * so the marker simply expires.
     */
    public void configure(@Nullable LivingEntity owner, double maxRange, boolean horizontal) {
        this.ownerUuid = owner == null ? null : owner.m_20148_();
        this.remainingLifeTicks = 8;
        this.arrowLaunched = false;
        this.maxRange = maxRange;
        this.horizontal = horizontal;
    }

    @Override
    public void tick(SpecialEffectEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel serverLevel)) return;

        // 施放者不存在或已死亡时直接自毁。
        if (ownerUuid != null) {
            Entity e = serverLevel.m_8791_(ownerUuid);
            if (!(e instanceof LivingEntity live) || !live.m_6084_()) {
                entity.m_146870_();
                return;
            }
        }

        // Pre-decrement from 8 returns on ticks one to seven (values 7 down to 1), so the shot
        // fires on the eighth tick after configure.
        if (--remainingLifeTicks > 0) return;

        // 8 tick 到期。发射一次飞行 Kai 弹头，然后自毁。
        if (!arrowLaunched) {
            arrowLaunched = true;
            fireKaiArrow(entity);
        }
        entity.m_146870_();
    }

    private void fireKaiArrow(SpecialEffectEntity parent) {
        if (!(parent.m_9236_() instanceof ServerLevel serverLevel)) return;
        LivingEntity owner = ownerUuid == null ? null
                : (serverLevel.m_8791_(ownerUuid) instanceof LivingEntity live ? live : null);
        if (owner == null) return;

        Vec3 look = owner.m_20154_();
        // A near-zero look vector (squared length below 1e-8) cannot be normalized, so the view
        // vector at partial tick 1.0 is used instead.
        if (look.m_82556_() < 1.0e-8) look = owner.m_20252_(1.0F);
        look = look.m_82541_();

        // Kai 弹头生成在施放者脚下方块沿朝向前移一格的方块中心。
        BlockPos front = owner.m_20183_().m_121945_(owner.m_6350_());
        // Centering on the block makes the spawn point depend on the facing block, not the owner's
        // exact position.
        Vec3 spawn = Vec3.m_82512_(front);

        SpecialEffectEntity arrow = ModEntities.SPECIAL_EFFECT_ENTITY.get().m_20615_(serverLevel);
        // Creation can yield null; nothing is spawned then, and the marker is still discarded by
        // tick.
        if (arrow == null) return;
        arrow.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, owner.m_146908_(), owner.m_146909_());

        ShrineKaiArrowBehavior arrowBehavior = new ShrineKaiArrowBehavior();
        arrowBehavior.configure(owner, maxRange, look, horizontal, false);
        arrow.attach(arrowBehavior);

        // The fire sound plays only when the level accepted the new entity.
        if (!serverLevel.m_7967_(arrow)) return;

        serverLevel.m_6263_(null, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_,
                horizontal ? ModSounds.SHRINE_SLASH_KAI_2_FIRE.get() : ModSounds.SHRINE_SLASH_KAI_1_FIRE.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    @Override
    public void writeToNbt(CompoundTag tag) {
        tag.m_128405_("RemainingLife", remainingLifeTicks);
        tag.m_128379_("ArrowLaunched", arrowLaunched);
        tag.m_128347_("MaxRange", maxRange);
        tag.m_128379_("Horizontal", horizontal);
        if (ownerUuid != null) tag.m_128362_("Owner", ownerUuid);
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
        // A missing key restores the unconfigured -1 sentinel rather than zero.
        remainingLifeTicks = tag.m_128441_("RemainingLife") ? tag.m_128451_("RemainingLife") : -1;
        arrowLaunched = tag.m_128471_("ArrowLaunched");
        maxRange = tag.m_128441_("MaxRange") ? tag.m_128459_("MaxRange") : 0;
        horizontal = tag.m_128471_("Horizontal");
        ownerUuid = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
