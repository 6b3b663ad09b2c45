package com.caldanor.jujutsukaisenzone.mixin;

import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;

import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@link TechniqueDamageSources} override the message id of a damage
 * source; when no override is set the vanilla id is used.
 */
@Mixin(DamageSource.class)
public class DamageSourceMixin {
    @Inject(method = "getMsgId", at = @At("HEAD"), cancellable = true)
    private void jjkz$narrativeDisplayMsgId(CallbackInfoReturnable<String> cir) {
        String override = TechniqueDamageSources.peekDisplayMsgId((DamageSource) (Object) this);
        if (override != null) cir.setReturnValue(override);
    }
}
