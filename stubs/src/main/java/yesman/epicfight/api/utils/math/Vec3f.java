// Stand-in for yesman.epicfight.api.utils.math.Vec3f: only the members this mod calls.
package yesman.epicfight.api.utils.math;

public class Vec3f {
    public static final Vec3f Y_AXIS = new Vec3f(0.0F, 1.0F, 0.0F);

    public float x;
    public float y;
    public float z;

    public Vec3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
