// Stand-in for yesman.epicfight.api.animation.LivingMotions: only the members this mod calls.
package yesman.epicfight.api.animation;

public enum LivingMotions {
    ALL, INACTION, IDLE, CONFRONT, ANGRY, FLOAT, WALK, RUN, SWIM, FLY, SNEAK, KNEEL, FALL, SIT, MOUNT, DEATH, CHASE,
    SPELLCAST, JUMP, CELEBRATE, LANDING_RECOVERY, CREATIVE_FLY, CREATIVE_IDLE, DIGGING, SLEEP
}
