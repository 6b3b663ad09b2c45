/*
 * Mixin into an external anatomy engine that cancels its damage handler at the very start, so that
 * handler never runs for any hurt event.
 */
package com.caldanor.jujutsukaisenzone.mixin;

import de.anwender.mcg.anatomy.DismembermentEngine;

import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DismembermentEngine.class)
public final class DismembermentEngineMixin {
    private DismembermentEngineMixin() {}

    /**
     * Cancels the dismemberment engine's damage handling entirely, so hurt
     * events never cause passive dismemberment.
     */
    @Inject(method = "handleDamage", at = @At("HEAD"), cancellable = true, remap = false)
    private static void jjkz$blockPassiveSever(LivingHurtEvent event, CallbackInfo ci) {
        // The cancel is unconditional and happens before any of the handler's own code, so no
        // field of the event is inspected.
        ci.cancel();
    }
}
