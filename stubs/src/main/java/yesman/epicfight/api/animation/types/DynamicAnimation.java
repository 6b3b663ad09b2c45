// Stand-in for yesman.epicfight.api.animation.types.DynamicAnimation: only the members this mod calls.
package yesman.epicfight.api.animation.types;

/** An animation with a length and a blend-in time; no key frames are loaded here, so the length is 0. */
public abstract class DynamicAnimation {
    protected final float transitionTime;
    protected final boolean isRepeat;
    protected float totalTime;

    protected DynamicAnimation(float transitionTime, boolean isRepeat) {
        this.transitionTime = transitionTime;
        this.isRepeat = isRepeat;
    }

    public float getTotalTime() {
        return totalTime;
    }
}
