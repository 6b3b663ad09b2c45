/*
 * An Epic Fight main-frame animation for technique casts. It plays at the highest client layer
 * priority and disables living-motion updates for its whole duration. Unlike
 * JjkzHoldLastFrameAnimation, it sets no inaction state and has no elapsed-time modifier.
 */
package com.caldanor.jujutsukaisenzone.compat;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.MainFrameAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.Layer;
import yesman.epicfight.api.client.animation.property.ClientAnimationProperties;
import yesman.epicfight.api.model.Armature;

public final class JjkzTechniqueCastAnimation extends MainFrameAnimation {
    public JjkzTechniqueCastAnimation(AnimationManager.AnimationAccessor<? extends JjkzTechniqueCastAnimation> accessor, AssetAccessor<? extends Armature> armature) {
        super(0.15F, accessor, armature);
        this.addProperty(ClientAnimationProperties.PRIORITY, Layer.Priority.HIGHEST);
        // The inherited spectrum is cleared, then one time pair from 0 to Float.MAX_VALUE is
        // added, so the living-motion lock covers the entire animation.
        this.stateSpectrumBlueprint.clear()
                .newTimePair(0.0F, Float.MAX_VALUE)
                .addState(EntityState.UPDATE_LIVING_MOTION, false);
    }
}
