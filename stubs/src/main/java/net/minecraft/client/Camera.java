// Stand-in for net.minecraft.client.Camera: only the members this mod calls. Keeps the position and rotation it is given.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();

    /** setRotation */
    public void m_90572_(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.rotation.rotationYXZ(-yRot * ((float) Math.PI / 180F), xRot * ((float) Math.PI / 180F), 0.0F);
    }

    /** setPosition */
    public void m_90584_(Vec3 position) {
        this.position = position;
    }

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }

    public Vec3 getPosition() {
        return m_90583_();
    }

    /** getXRot */
    public float m_90589_() {
        return xRot;
    }

    public float getXRot() {
        return m_90589_();
    }

    /** getYRot */
    public float m_90590_() {
        return yRot;
    }

    public float getYRot() {
        return m_90590_();
    }

    /** rotation */
    public Quaternionf m_253121_() {
        return rotation;
    }
}
