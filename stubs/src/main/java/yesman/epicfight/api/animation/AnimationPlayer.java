// Stand-in for yesman.epicfight.api.animation.AnimationPlayer: only the members this mod calls.
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

/** What one layer is playing: nothing yet, an animation, or an animation that was stopped. */
public class AnimationPlayer {
    private AssetAccessor<? extends DynamicAnimation> animation;
    private boolean isEnd;

    public void setPlayAnimation(AssetAccessor<? extends DynamicAnimation> animation) {
        this.animation = animation;
        this.isEnd = false;
    }

    public void markEnd() {
        this.isEnd = true;
    }

    public boolean isEmpty() {
        return animation == null;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public AssetAccessor<? extends DynamicAnimation> getAnimation() {
        return animation;
    }
}
