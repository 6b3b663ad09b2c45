// Stand-in for yesman.epicfight.model.armature.HumanoidArmature: only the members this mod calls.
package yesman.epicfight.model.armature;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.model.Armature;

public class HumanoidArmature extends Armature {
    /** The right forearm's joint, at the elbow of the hanging arm; the model faces -z, so the right side is +x. */
    public final Joint armR = new Joint("Arm_R", 0.375F, 1.125F, 0.0F);

    public HumanoidArmature(String name) {
        super(name);
    }
}
