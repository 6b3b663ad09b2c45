/*
 * Declares a beneficial mob effect with a fixed display color and no behavior of its own.
 */
package com.caldanor.jujutsukaisenzone.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class ZoneEffect extends MobEffect {
    public ZoneEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x1A0033);
    }
}
