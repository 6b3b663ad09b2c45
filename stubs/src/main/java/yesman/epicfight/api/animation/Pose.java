// Stand-in for yesman.epicfight.api.animation.Pose: only the members this mod calls.
package yesman.epicfight.api.animation;

/** The joint transforms at one moment; with no animation data loaded here every pose is the rest pose. */
public class Pose {
}
