/*
 * Accessor mixin that reads and writes the maxValue field of RangedAttribute, so an attribute's
 * upper bound can be changed at runtime.
 */
package com.caldanor.jujutsukaisenzone.mixin;

import net.minecraft.world.entity.ai.attributes.RangedAttribute;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RangedAttribute.class)
public interface RangedAttributeAccessor {
    @Accessor("maxValue")
    double jjkz$getMaxValue();

    @Accessor("maxValue")
    @Mutable
    void jjkz$setMaxValue(double value);
}
