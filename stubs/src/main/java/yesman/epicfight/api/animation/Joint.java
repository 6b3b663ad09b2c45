// Stand-in for yesman.epicfight.api.animation.Joint: only the members this mod calls.
package yesman.epicfight.api.animation;

/** A named bone of an armature, with where it stands in the rest pose (model space, in blocks from the feet). */
public class Joint {
    private final String name;
    private final float restX;
    private final float restY;
    private final float restZ;

    public Joint(String name) {
        this(name, 0.0F, 0.0F, 0.0F);
    }

    public Joint(String name, float restX, float restY, float restZ) {
        this.name = name;
        this.restX = restX;
        this.restY = restY;
        this.restZ = restZ;
    }

    /** The rest pose's transform of this joint: where it stands, unturned. */
    public yesman.epicfight.api.utils.math.OpenMatrix4f getRestTransform() {
        return yesman.epicfight.api.utils.math.OpenMatrix4f.createTranslation(restX, restY, restZ);
    }

    public String getName() {
        return name;
    }
}
