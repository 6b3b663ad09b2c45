// Stand-in for yesman.epicfight.api.animation.types.StaticAnimation: only the members this mod calls.
package yesman.epicfight.api.animation.types;

import java.util.HashMap;
import java.util.Map;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.StateSpectrum;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;

/** An animation made for one armature, with its settings and the entity states it sets. */
public class StaticAnimation extends DynamicAnimation {
    protected final AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor;
    protected final AssetAccessor<? extends Armature> armature;
    protected final StateSpectrum.Blueprint stateSpectrumBlueprint = new StateSpectrum.Blueprint();
    /**
     * Stored only: this stub never reads these properties or the state blueprint, while Epic Fight
     * applies both during playback.
     */
    protected final Map<AnimationProperty<?>, Object> properties = new HashMap<>();

    public StaticAnimation(float transitionTime, boolean isRepeat,
                           AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor,
                           AssetAccessor<? extends Armature> armature) {
        super(transitionTime, isRepeat);
        this.accessor = accessor;
        this.armature = armature;
    }

    public <V> StaticAnimation addProperty(AnimationProperty.StaticAnimationProperty<V> property, V value) {
        properties.put(property, value);
        return this;
    }
}
