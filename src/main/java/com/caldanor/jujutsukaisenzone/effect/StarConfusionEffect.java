/*
 * Every tick, clears the attack target of any mob carrying this harmful effect; non-mob entities,
 * players included, are not touched here.
 */
package com.caldanor.jujutsukaisenzone.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * 星星标记（GINAN）引爆后的混乱：持续期间生物每刻丢失攻击目标。
 * 玩家另由引爆逻辑附加原版反胃。
 */
public class StarConfusionEffect extends MobEffect {
    public StarConfusionEffect() {
        super(MobEffectCategory.HARMFUL, 0xE8C3F0);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity instanceof Mob mob) {
            mob.m_6710_(null);
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // True for every duration, so the target is dropped again on each tick.
        return true;
    }
}
