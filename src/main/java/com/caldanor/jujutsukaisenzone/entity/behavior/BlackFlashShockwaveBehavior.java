/*
 * A delayed burst. After SHOCKWAVE_DELAY_TICKS it rolls, for each block in a sphere around the
 * floored position, whether to break it with drops. It then deals critical black_flash damage to
 * each live LivingEntity in range except the owner, and discards itself. In a non-server level it
 * is discarded with no effect. The countdown and owner UUID are saved to NBT.
 */
package com.caldanor.jujutsukaisenzone.entity.behavior;

import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.entity.data.BlackFlashConfig;
import com.caldanor.jujutsukaisenzone.entity.util.AreaShape;
import com.caldanor.jujutsukaisenzone.entity.util.BlockErase;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * 黑闪冲击波行为：倒计时结束后执行一次爆发。
 * <ul>
 *   <li>以实体位置为中心、半径 3 格的球形区域内，可破坏的方块以 30% 概率被破坏并掉落。</li>
 *   <li>范围内除 Owner 外的存活 LivingEntity 受到黑闪暴击伤害。</li>
 *   <li>执行完毕后立即移除实体。</li>
 * </ul>
 */
public class BlackFlashShockwaveBehavior extends EffectBehavior {

    public static final String ID = "black_flash_shockwave";

    @Nullable
    private UUID ownerUuid;
    /**
     * -1 means not configured. The first tick brings it to -2 and the burst fires at once.
     */
    private int remainingLifeTicks = -1;

    @Override
    public String id() {
        return ID;
    }

    public void configure(@Nullable LivingEntity owner) {
        this.ownerUuid = owner == null ? null : owner.m_20148_();
        this.remainingLifeTicks = BlackFlashConfig.SHOCKWAVE_DELAY_TICKS;
    }

    @Override
    public void tick(SpecialEffectEntity entity) {
        // Decrementing before the check makes a delay of N fire on the Nth tick. For N = 5, ticks
        // 1–4 leave 4 down to 1, and tick 5 reaches 0 and fires.
        remainingLifeTicks--;
        if (remainingLifeTicks > 0) {
            return;
        }

        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            entity.m_146870_();
            return;
        }

        // Flooring puts the sphere's centre on the corner of the block the entity stands in, not
        // on the entity's exact position.
        double cx = Mth.m_14107_(entity.m_20185_());
        double cy = Mth.m_14107_(entity.m_20186_());
        double cz = Mth.m_14107_(entity.m_20189_());
        int radius = BlackFlashConfig.SHOCKWAVE_RADIUS;

        AreaShape shape = AreaShape.sphere(cx, cy, cz, radius);
        BlockErase.forEach(level, shape, (blockLevel, pos) -> {
            // Skipped are positions rejected by m_151570_, air-like states, and blocks whose
            // m_60800_ value is negative.
            if (blockLevel.m_151570_(pos)) return false;
            BlockState state = blockLevel.m_8055_(pos);
            if (state.m_60795_() || state.m_60800_(blockLevel, pos) < 0.0F) return false;
            // Each remaining block is rolled on its own against SHOCKWAVE_DESTROY_CHANCE, so a
            // given block may or may not break.
            if (blockLevel.f_46441_.m_188500_() < BlackFlashConfig.SHOCKWAVE_DESTROY_CHANCE) {
                blockLevel.m_46961_(pos, true);
            }
            return false;
        });

        // The inflated box only gathers candidates. The squared-distance check below trims them to
        // a sphere: radius 3 keeps dist2 ≤ 9, measured from the entity's exact position.
        AABB area = entity.m_20191_().m_82400_(radius);
        // The owner is null when no UUID was set or no living entity with it is in this level.
        // Then nobody is excluded, and null is passed as the damage owner.
        LivingEntity owner = resolveOwner(entity, ownerUuid);
        List<LivingEntity> hits = level.m_45976_(LivingEntity.class, area);
        for (LivingEntity target : hits) {
            if (target == owner || !target.m_6084_()) continue;
            double dist2 = target.m_20280_(entity);
            if (dist2 > radius * radius) continue;

            TechniqueDamageSources.dealCrit(target, owner, BlackFlashConfig.SHOCKWAVE_DAMAGE, "black_flash");
        }

        // The entity is discarded right after the single burst, so the effect never repeats.
        entity.m_146870_();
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
        this.remainingLifeTicks = tag.m_128441_("RemainingLife") ? tag.m_128451_("RemainingLife") : -1;
        this.ownerUuid = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }

}
