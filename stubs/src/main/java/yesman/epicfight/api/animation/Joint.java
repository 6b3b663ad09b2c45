// Stand-in for yesman.epicfight.api.animation.Joint: only the members this mod calls.
package yesman.epicfight.api.animation;

/** A named bone of an armature. */
public class Joint {
    private final String name;

    public Joint(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
