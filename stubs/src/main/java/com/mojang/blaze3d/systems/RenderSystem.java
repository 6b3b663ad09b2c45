// Stand-in for com.mojang.blaze3d.systems.RenderSystem: only the members this mod calls. No GL: the state calls do nothing;
// the matrices are kept so what the mod reads back is what it set.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

public final class RenderSystem {
    private static final PoseStack MODEL_VIEW_STACK = new PoseStack();
    private static final Matrix4f MODEL_VIEW_MATRIX = new Matrix4f();
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static Matrix4f savedProjectionMatrix = new Matrix4f();

    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthMask(boolean flag) {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void setShader(Supplier<ShaderInstance> shader) {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }

    public static void setShaderTexture(int unit, int textureId) {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }

    public static void resetTextureMatrix() {
    }

    public static PoseStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    public static void applyModelViewMatrix() {
        MODEL_VIEW_MATRIX.set(MODEL_VIEW_STACK.m_85850_().m_252922_());
    }

    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW_MATRIX;
    }

    /**
     * The sorting argument is dropped here; Minecraft stores it with the matrix, and
     * backupProjectionMatrix and restoreProjectionMatrix save and restore it too.
     */
    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projectionMatrix = new Matrix4f(matrix);
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static void backupProjectionMatrix() {
        savedProjectionMatrix = projectionMatrix;
    }

    public static void restoreProjectionMatrix() {
        projectionMatrix = savedProjectionMatrix;
    }
}
