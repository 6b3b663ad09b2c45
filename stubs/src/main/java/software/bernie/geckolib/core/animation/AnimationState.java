// Stand-in for software.bernie.geckolib.core.animation.AnimationState: only the members this mod calls.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** What a controller's handler is told each frame: its controller and whether the owner moves. */
public class AnimationState<T extends GeoAnimatable> {
    private final AnimationController<T> controller;
    private final boolean isMoving;

    public AnimationState(AnimationController<T> controller, boolean isMoving) {
        this.controller = controller;
        this.isMoving = isMoving;
    }

    public boolean isMoving() {
        return isMoving;
    }

    public AnimationController<T> getController() {
        return controller;
    }
}
