// Stand-in for yesman.epicfight.model.armature.HumanoidArmature: only the members this mod calls.
package yesman.epicfight.model.armature;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.model.Armature;

public class HumanoidArmature extends Armature {
    public final Joint armR = new Joint("Arm_R");

    public HumanoidArmature(String name) {
        super(name);
    }
}
