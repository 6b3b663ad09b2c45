/*
 * An Epic Fight main-frame animation that plays at the highest client layer priority. For its
 * whole duration it disables living-motion updates and marks the entity as in inaction. An
 * elapsed-time modifier pins playback just short of the end, so the entity stays frozen in the
 * final pose.
 */
package com.caldanor.jujutsukaisenzone.compat;

import com.mojang.datafixers.util.Pair;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.MainFrameAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.Layer;
import yesman.epicfight.api.client.animation.property.ClientAnimationProperties;
import yesman.epicfight.api.model.Armature;

public final class JjkzHoldLastFrameAnimation extends MainFrameAnimation {
    public JjkzHoldLastFrameAnimation(AnimationManager.AnimationAccessor<? extends JjkzHoldLastFrameAnimation> accessor, AssetAccessor<? extends Armature> armature) {
        // The first argument, 0.15F, is the same value that JjkzTechniqueCastAnimation passes.
        super(0.15F, accessor, armature);
        this.addProperty(ClientAnimationProperties.PRIORITY, Layer.Priority.HIGHEST);
        // The inherited state spectrum is cleared first, so only these states apply. The time pair
        // runs from 0 to Float.MAX_VALUE, which covers any playback length.
        this.stateSpectrumBlueprint.clear()
                .newTimePair(0.0F, Float.MAX_VALUE)
                .addState(EntityState.UPDATE_LIVING_MOTION, false)
                .addState(EntityState.INACTION, true);
        // Clamp playback just before the end so the final pose is held
        this.addProperty(AnimationProperty.StaticAnimationProperty.ELAPSED_TIME_MODIFIER, (self, entitypatch, speed, prevElapsedTime, elapsedTime) -> {
            float total = self.getTotalTime();
            // Worked example: a total of 2.0 gives a hold point of 1.999. Math.max keeps the hold
            // point at 0 when the total is below 0.001, for example when the total is zero.
            float hold = Math.max(0.0F, total - 0.001F);
            if (elapsedTime >= hold) {
                // Returning the hold point as both the previous and current time means time stops
                // advancing, so the pose no longer changes.
                return Pair.of(hold, hold);
            }
            // Before the hold point, both times pass through unchanged.
            return Pair.of(prevElapsedTime, elapsedTime);
        });
    }
}
