// Stand-in for net.minecraft.client.player.Input: only the members this mod calls. The movement the player is asking for.
package net.minecraft.client.player;

public class Input {
    /** leftImpulse, forwardImpulse */
    public float f_108566_;
    public float f_108567_;
    /** up, down, left, right, jumping, shiftKeyDown */
    public boolean f_108568_;
    public boolean f_108569_;
    public boolean f_108570_;
    public boolean f_108571_;
    public boolean f_108572_;
    public boolean f_108573_;
}
