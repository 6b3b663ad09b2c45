/*
 * Computes where one Epic Fight joint of a living entity sits in the world and which way it
 * points. The right-forearm entry point gets the joint from the entity's humanoid armature and
 * passes it to the general joint routine. That routine combines the animated pose with the
 * entity's position and model matrix. Each step looks up the patch on its own, and both return
 * null when there is no patch or no humanoid armature, so every caller must handle null.
 */
package com.caldanor.jujutsukaisenzone.compat;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.utils.math.MathUtils;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.model.armature.HumanoidArmature;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Epic Fight 骨骼封装：提供「读某条骨骼在世界系中的位置 + 朝向」的几何读取。
 * 调用方拿到的是已经转换好世界系的 {@link BoneTransform}。
 *
 * <p>右前臂关节取自 {@link HumanoidArmature#armR}；装配不是人形时返回 null，调用方应自行降级。
 */
public final class EpicFightBoneUtil {

    /**
     * Private so the class acts only as a holder for its static helpers.
     */
    private EpicFightBoneUtil() {
    }

    /** 右前臂关节名。 */
    public static final String RIGHT_FOREARM_JOINT_NAME = "Arm_R";

    /**
     * 单根骨骼在世界系中的"瞬时位姿"快照。
     *
     * @param position 世界坐标
     * @param yRot     绕 Y 轴朝向
     * @param xRot     绕 X 轴俯仰
     */
    public record BoneTransform(Vec3 position, float yRot, float xRot) {
    }

    /**
     * 取具备 EF 人形装配的 {@link LivingEntity} 的右前臂关节对象。
     * 调用方通常据此再走 {@link #getRightForearmWorldTransform(LivingEntity, float)} 直接拿世界位姿。
     */
    @Nullable
    public static Joint resolveRightForearmJoint(LivingEntity owner) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(owner, LivingEntityPatch.class);
        if (patch == null) {
            return null;
        }
        // Only a HumanoidArmature exposes armR. Any other armature type returns null, the same
        // result as a missing patch.
        if (patch.getArmature() instanceof HumanoidArmature humanoid) {
            return humanoid.armR;
        }
        return null;
    }

    /**
     * 求右前臂的世界系位姿；EF 装配未就绪或不是人形装配时返回 null，调用方应自行降级。
     */
    @Nullable
    public static BoneTransform getRightForearmWorldTransform(LivingEntity owner, float partialTick) {
        Joint joint = resolveRightForearmJoint(owner);
        if (joint == null) {
            return null;
        }
        return getJointWorldTransform(owner, joint, partialTick);
    }

    /**
     * 把任意关节当前帧的位姿换算成世界系：关节绑定变换左乘「实体位置平移 × yaw 180° 翻转 × 模型矩阵」，
     * 再用它变换原点与 -Z 方向得到位置与朝向；朝向退化时改用实体视线方向。
     */
    @Nullable
    public static BoneTransform getJointWorldTransform(LivingEntity owner, Joint joint, float partialTick) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(owner, LivingEntityPatch.class);
        if (patch == null) {
            return null;
        }
        // The pose, the position and the model matrix are all sampled with the same partialTick,
        // so the three describe one instant.
        Pose pose = patch.getAnimator().getPose(partialTick);
        Vec3 position = owner.m_20318_(partialTick);
        // The chain translation × 180° Y rotation × model matrix is multiplied in front of the
        // joint's bound transform. Swapping mulFront and mulBack, or reordering the inner mulBack
        // calls, changes the composition order and moves the result.
        OpenMatrix4f worldTransform = patch.getArmature().getBoundTransformFor(pose, joint)
                .mulFront(OpenMatrix4f.createTranslation(
                        (float) position.f_82479_, (float) position.f_82480_, (float) position.f_82481_)
                        .mulBack(OpenMatrix4f.createRotatorDeg(180.0F, Vec3f.Y_AXIS)
                                .mulBack(patch.getModelMatrix(partialTick))));
        Vec3 worldPos = OpenMatrix4f.transform(worldTransform, Vec3.f_82478_);
        // Subtracting worldPos turns the transformed (0, 0, -1) point into a direction relative to
        // the joint, so the joint's own translation does not skew the angles.
        Vec3 forward = OpenMatrix4f.transform(worldTransform, new Vec3(0.0D, 0.0D, -1.0D)).m_82546_(worldPos);
        // A result whose m_82556_ is below 1.0E-8 gives no usable angle, so the entity's m_20154_
        // vector replaces it. Otherwise the result is passed through m_82541_ before the angles
        // are read.
        if (forward.m_82556_() < 1.0E-8D) {
            forward = owner.m_20154_();
        } else {
            forward = forward.m_82541_();
        }
        // Both angles come from the same chosen direction, while the position is always the
        // transformed joint point, even when the fallback direction is used.
        float yRot = MathUtils.getYRotOfVector(forward);
        float xRot = MathUtils.getXRotOfVector(forward);
        return new BoneTransform(worldPos, yRot, xRot);
    }
}
