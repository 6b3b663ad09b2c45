// Stand-in for yesman.epicfight.api.utils.math.MathUtils: only the members this mod calls.
package yesman.epicfight.api.utils.math;

import net.minecraft.world.phys.Vec3;

public class MathUtils {
    /** The yaw, in Minecraft's degrees, of something facing along the vector. */
    public static float getYRotOfVector(Vec3 vec) {
        return (float) Math.toDegrees(Math.atan2(-vec.f_82479_, vec.f_82481_));
    }

    /** The pitch, in Minecraft's degrees (up is negative), of something facing along the vector. */
    public static float getXRotOfVector(Vec3 vec) {
        double horizontal = Math.sqrt(vec.f_82479_ * vec.f_82479_ + vec.f_82481_ * vec.f_82481_);
        return (float) Math.toDegrees(-Math.atan2(vec.f_82480_, horizontal));
    }
}
