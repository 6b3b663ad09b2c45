// Stand-in for yesman.epicfight.world.damagesource.StunType: only the members this mod calls.
package yesman.epicfight.world.damagesource;

public enum StunType {
    NONE, SHORT, LONG, HOLD, KNOCKDOWN, NEUTRALIZE, FALL
}
