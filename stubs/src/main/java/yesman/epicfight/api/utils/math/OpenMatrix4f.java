// Stand-in for yesman.epicfight.api.utils.math.OpenMatrix4f: only the members this mod calls.
package yesman.epicfight.api.utils.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/** A 4x4 transform; mulBack and mulFront change this matrix and return it. */
public class OpenMatrix4f {
    private final Matrix4f matrix;

    public OpenMatrix4f() {
        this(new Matrix4f());
    }

    private OpenMatrix4f(Matrix4f matrix) {
        this.matrix = matrix;
    }

    public static OpenMatrix4f createTranslation(float x, float y, float z) {
        return new OpenMatrix4f(new Matrix4f().translation(x, y, z));
    }

    public static OpenMatrix4f createRotatorDeg(float degrees, Vec3f axis) {
        return new OpenMatrix4f(new Matrix4f().rotation((float) Math.toRadians(degrees), axis.x, axis.y, axis.z));
    }

    /** this = this x other */
    public OpenMatrix4f mulBack(OpenMatrix4f other) {
        matrix.mul(other.matrix);
        return this;
    }

    /** this = other x this */
    public OpenMatrix4f mulFront(OpenMatrix4f other) {
        matrix.set(new Matrix4f(other.matrix).mul(matrix));
        return this;
    }

    /** The point moved by the matrix. */
    public static Vec3 transform(OpenMatrix4f matrix, Vec3 point) {
        Vector4f result = matrix.matrix.transform(
            new Vector4f((float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_, 1.0F));
        return new Vec3(result.x, result.y, result.z);
    }
}
