/*
 * A harmful effect that deals 1 + amplifier damage on each tick whose remaining duration is a
 * multiple of 20; at amplifier 1 that is 2 damage per hit.
 */
package com.caldanor.jujutsukaisenzone.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/**
 * 鵺的落雷留下的感电：每秒受到一次（1 + 等级）点魔法伤害。
 */
public class ElectrifiedEffect extends MobEffect {
    private static final int INTERVAL_TICKS = 20;

    public ElectrifiedEffect() {
        super(MobEffectCategory.HARMFUL, 0x7FD8FF);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F + amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // The check uses the remaining duration, so hits land whenever it passes a multiple of 20.
        return duration % INTERVAL_TICKS == 0;
    }
}
