// Stand-in for yesman.epicfight.api.client.animation.property.ClientAnimationProperties: only the members this mod calls.
package yesman.epicfight.api.client.animation.property;

import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.client.animation.Layer;

public class ClientAnimationProperties {
    public static final AnimationProperty.StaticAnimationProperty<Layer.Priority> PRIORITY = new AnimationProperty.StaticAnimationProperty<>();
}
