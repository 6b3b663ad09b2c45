// Stand-in for yesman.epicfight.api.model.Armature: only the members this mod calls.
package yesman.epicfight.api.model;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

/** A skeleton of named joints. */
public class Armature {
    protected final String name;

    public Armature(String name) {
        this.name = name;
    }

    /** The joint's transform in model space for the pose; every pose is the rest pose here (no animation plays). */
    public OpenMatrix4f getBoundTransformFor(Pose pose, Joint joint) {
        return joint.getRestTransform();
    }
}
