// Stand-in for yesman.epicfight.gameasset.Animations: only the members this mod calls.
package yesman.epicfight.gameasset;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;

/** Epic Fight's own biped animations. */
public class Animations {
    private static final AnimationManager.AnimationBuilder BUILDER = new AnimationManager.AnimationBuilder("epicfight");

    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_IDLE = loop("biped/living/idle");
    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_WALK = loop("biped/living/walk");
    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_RUN = loop("biped/living/run");
    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_JUMP = once("biped/living/jump");
    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_FALL = loop("biped/living/fall");
    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_SWIM = loop("biped/living/swim");
    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_FLOAT = loop("biped/living/float");
    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_MOUNT = loop("biped/living/mount");
    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_DEATH = once("biped/living/death");
    public static final AnimationManager.AnimationAccessor<StaticAnimation> FIST_AUTO1 = once("biped/combat/fist_auto1");
    public static final AnimationManager.AnimationAccessor<StaticAnimation> FIST_AUTO2 = once("biped/combat/fist_auto2");
    public static final AnimationManager.AnimationAccessor<StaticAnimation> FIST_AUTO3 = once("biped/combat/fist_auto3");

    private static AnimationManager.AnimationAccessor<StaticAnimation> loop(String id) {
        return BUILDER.nextAccessor(id, accessor -> new StaticAnimation(0.15F, true, accessor, Armatures.BIPED));
    }

    private static AnimationManager.AnimationAccessor<StaticAnimation> once(String id) {
        return BUILDER.nextAccessor(id, accessor -> new StaticAnimation(0.15F, false, accessor, Armatures.BIPED));
    }
}
