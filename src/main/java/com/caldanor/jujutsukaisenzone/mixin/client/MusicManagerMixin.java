/*
 * Shuts off the vanilla music manager's own playback by taking over the start of its tick. The
 * first tick calls m_120186_ once, and every tick is then cancelled so the rest of the vanilla
 * tick never runs.
 */
package com.caldanor.jujutsukaisenzone.mixin.client;

import net.minecraft.client.sounds.MusicManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MusicManager.class)
public class MusicManagerMixin {

    /**
     * Per-instance flag, so m_120186_ runs on the first tick only and not on every tick.
     */
    @Unique
    private boolean jjkz$vanillaStopped;

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void jjkz$disableVanillaMusic(CallbackInfo ci) {
        if (!this.jjkz$vanillaStopped) {
            ((MusicManager) (Object) this).m_120186_();
            this.jjkz$vanillaStopped = true;
        }

        // Cancelling at HEAD skips the whole vanilla tick body on every tick, whether or not the
        // flag was just set.
        ci.cancel();
    }
}
