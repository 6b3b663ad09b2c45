package com.caldanor.jujutsukaisenzone.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * 星星标记（MIMOSA）引爆后的破甲：持续期间护甲清零。
 */
public class StarArmorBreakEffect extends MobEffect {
    public StarArmorBreakEffect() {
        super(MobEffectCategory.HARMFUL, 0xB7C4D6);
        // MULTIPLY_TOTAL of -1 takes the final armour value to 0 while the effect lasts.
        m_19472_(Attributes.f_22284_, "5f3a2c1e-7b41-4d2a-9c0e-1a2b3c4d5e01", -1.0D,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
    }
}
