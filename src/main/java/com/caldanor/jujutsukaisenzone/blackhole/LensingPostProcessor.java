/*
 * Applies a screen-space gravitational lensing pass to the rendered frame. init compiles a vertex
 * and fragment shader loaded from the classpath, caches their uniform locations, and builds a
 * scene copy texture and a unit-square quad. Each frame the caller fills per-hole screen position,
 * radius and depth through setBlackHoleData, sets the count with setActiveBlackHoles, then calls
 * apply. apply blits the main target's color into the copy texture, draws the quad with the
 * shader, and puts back the GL state it changed. projectToScreen and screenSpaceRadius are static
 * helpers for deriving those screen values from world data, and a failed init frees what it built
 * and disables the instance for good.
 */
package com.caldanor.jujutsukaisenzone.blackhole;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 引力透镜后处理管理器
 * 复制当前画面，并按黑洞的屏幕位置对其进行引力透镜畸变。
 */
public class LensingPostProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(LensingPostProcessor.class);

    // 最大支持的透镜黑洞数量
    private static final int MAX_BLACK_HOLES = 8;

    // Shader 资源路径
    private static final String VERT_PATH = "/assets/jujutsukaisenzone/shaders/post/blackhole_lensing.vsh";
    private static final String FRAG_PATH = "/assets/jujutsukaisenzone/shaders/post/blackhole_lensing.fsh";

    // OpenGL 资源
    private int shaderProgram = -1;
    /**
     * Snapshot of the main target's color that the shader samples as SceneTexture; -1 until init
     * creates it, and its storage is only sized on the first copy.
     */
    private int sceneCopyTexture = -1;
    private int quadVAO = -1;
    private int quadVBO = -1;
    /**
     * Size the copy texture was last allocated with; both start at 0, so the first copy always
     * allocates, and cleanup zeroes them again.
     */
    private int lastTextureWidth, lastTextureHeight;
    private boolean initialized = false;
    /**
     * Once set, init returns at once on every later call; cleanup does not clear it, so a failed
     * load is never retried on this instance.
     */
    private boolean shaderFailed = false;

    // 缓存的 Uniform 位置
    private int uSceneTexture, uDepthTexture, uScreenSize, uNumBlackHoles;
    private int uBlackHoleScreenPos, uBlackHoleScreenRadius, uBlackHoleDepth;
    private int uLensingStrength, uNearPlane, uFarPlane;

    // CPU 侧数据缓冲区
    private final float[] screenPositions = new float[MAX_BLACK_HOLES * 2];
    /**
     * Sent to the shader whole each frame along with screenPositions, where hole i uses slots 2i
     * and 2i+1; entries past activeBlackHoles keep whatever was last written.
     */
    private final float[] screenRadii = new float[MAX_BLACK_HOLES];
    private final float[] linearDepths = new float[MAX_BLACK_HOLES];
    private int activeBlackHoles = 0;

    // 临时 FBO 用于复制屏幕
    private int blitFboId = -1;

    public LensingPostProcessor() {}

    /**
     * 初始化 shader 和 OpenGL 资源
     * 必须在渲染线程调用
     */
    public void init() {
        // Makes repeated calls cheap: after success or failure nothing is compiled again.
        if (initialized || shaderFailed) return;

        try {
            // 编译着色器
            String vertSrc = loadShaderSource(VERT_PATH);
            String fragSrc = loadShaderSource(FRAG_PATH);
            int vertShader = compileShader(GL20.GL_VERTEX_SHADER, vertSrc);
            int fragShader;
            try {
                fragShader = compileShader(GL20.GL_FRAGMENT_SHADER, fragSrc);
            } catch (RuntimeException e) {
                // Releases the already compiled vertex shader before rethrowing, since the outer
                // catch only frees program-level objects through cleanup.
                GL20.glDeleteShader(vertShader);
                throw e;
            }

            shaderProgram = GL20.glCreateProgram();
            GL20.glAttachShader(shaderProgram, vertShader);
            GL20.glAttachShader(shaderProgram, fragShader);
            // 顶点属性 0 绑定到 "Position"
            GL20.glBindAttribLocation(shaderProgram, 0, "Position");
            // Attribute bindings take effect at link time, so the Position binding above must
            // precede this call for the quad's attribute 0 to feed it.
            GL20.glLinkProgram(shaderProgram);
            // The program keeps the attached shaders alive, so they can be released here.
            GL20.glDeleteShader(vertShader);
            GL20.glDeleteShader(fragShader);

            // A failed link logs the info log, deletes the program through cleanup and marks the
            // processor failed instead of throwing.
            if (GL20.glGetProgrami(shaderProgram, GL20.GL_LINK_STATUS) == 0) {
                String log = GL20.glGetProgramInfoLog(shaderProgram);
                LOGGER.error("黑洞_A 透镜着色器链接失败: {}", log);
                cleanup();
                shaderFailed = true;
                return;
            }
            // 缓存 Uniform 位置
            uSceneTexture = GL20.glGetUniformLocation(shaderProgram, "SceneTexture");
            uDepthTexture = GL20.glGetUniformLocation(shaderProgram, "DepthTexture");
            uScreenSize = GL20.glGetUniformLocation(shaderProgram, "ScreenSize");
            uNumBlackHoles = GL20.glGetUniformLocation(shaderProgram, "NumBlackHoles");
            uBlackHoleScreenPos = GL20.glGetUniformLocation(shaderProgram, "BlackHoleScreenPos");
            uBlackHoleScreenRadius = GL20.glGetUniformLocation(shaderProgram, "BlackHoleScreenRadius");
            uBlackHoleDepth = GL20.glGetUniformLocation(shaderProgram, "BlackHoleDepth");
            uLensingStrength = GL20.glGetUniformLocation(shaderProgram, "LensingStrength");
            uNearPlane = GL20.glGetUniformLocation(shaderProgram, "NearPlane");
            uFarPlane = GL20.glGetUniformLocation(shaderProgram, "FarPlane");

            // 创建场景复制纹理
            sceneCopyTexture = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, sceneCopyTexture);
            // Linear filtering smooths the distorted lookups, and clamping keeps samples pushed
            // past the edge from wrapping to the opposite side.
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            // No storage is allocated here; copyFramebufferToTexture does that once it knows the
            // target size.
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);

            // 初始化全屏四边形
            initQuadGeometry();

            initialized = true;
            LOGGER.info("黑洞_A 引力透镜后处理器初始化成功");

        } catch (Exception e) {
            // Covers a missing shader file, a compile error and any other exception alike: every
            // path ends with resources freed and shaderFailed set.
            LOGGER.error("黑洞_A 引力透镜后处理器初始化失败", e);
            cleanup();
            shaderFailed = true;
        }
    }

    /**
     * 设置黑洞透镜数据
     *
     * @param index        黑洞索引 (0 ~ MAX_BLACK_HOLES-1)
     * @param screenX      屏幕 UV 坐标 X
     * @param screenY      屏幕 UV 坐标 Y
     * @param screenRadius 屏幕空间半径
     * @param linearDepth  线性深度 (相机到黑洞中心的距离)
     */
    public void setBlackHoleData(int index, float screenX, float screenY, float screenRadius, float linearDepth) {
        // Indices at or above MAX_BLACK_HOLES are dropped without error; index 2, for example,
        // writes screenPositions[4] and [5].
        if (index >= MAX_BLACK_HOLES) return;
        screenPositions[index * 2] = screenX;
        screenPositions[index * 2 + 1] = screenY;
        screenRadii[index] = screenRadius;
        linearDepths[index] = linearDepth;
    }

    /**
     * 设置活跃黑洞数量
     */
    public void setActiveBlackHoles(int count) {
        // Caps the count at the array length, so a count of 10 becomes 8.
        this.activeBlackHoles = Math.min(count, MAX_BLACK_HOLES);
    }

    /**
     * 应用引力透镜后处理效果
     */
    public void apply() {
        // With no registered holes the frame is left untouched and no GL state is read or changed.
        if (!initialized || shaderFailed || activeBlackHoles == 0) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        RenderTarget mainTarget = mc.m_91385_();

        // The target's size drives both the copy size and ScreenSize. The copy is made before the
        // shader is bound, so the shader samples a separate texture while the quad is drawn into
        // the framebuffer bound on entry.
        int width = mainTarget.f_83915_;
        int height = mainTarget.f_83916_;

        // 保存 OpenGL 状态
        int prevProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        // Texture bindings are per unit, so the active unit is switched to read units 0 and 1,
        // then set back to 0.
        int prevActiveTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        int prevTex0 = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL13.glActiveTexture(GL13.GL_TEXTURE1);
        int prevTex1 = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        int prevVAO = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        int prevArrayBuffer = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
        boolean prevBlend = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean prevDepthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean prevCullFace = GL11.glIsEnabled(GL11.GL_CULL_FACE);

        // 复制当前帧缓冲到场景纹理
        copyFramebufferToTexture(mainTarget, width, height);

        // OpenGL 状态设置
        RenderSystem.disableDepthTest();
        // With depth writes and the depth test off, the full-screen quad is neither rejected nor
        // written into depth. Blending off makes its output replace the pixels, and culling off
        // makes winding irrelevant.
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();
        GL11.glDisable(GL11.GL_CULL_FACE);

        // 使用透镜着色器
        GL20.glUseProgram(shaderProgram);

        // 绑定场景纹理 (SceneTexture -> GL_TEXTURE0)
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, sceneCopyTexture);
        GL20.glUniform1i(uSceneTexture, 0);

        // 绑定主帧缓冲纹理 (DepthTexture -> GL_TEXTURE1)
        GL13.glActiveTexture(GL13.GL_TEXTURE1);
        // Unit 1 gets whatever texture m_83975_() returns, reported to the shader as DepthTexture;
        // switching back to unit 0 keeps later binds off unit 1.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, mainTarget.m_83975_());
        GL20.glUniform1i(uDepthTexture, 1);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);

        // 设置 Uniform 值
        GL20.glUniform2f(uScreenSize, (float) width, (float) height);
        GL20.glUniform1i(uNumBlackHoles, activeBlackHoles);
        GL20.glUniform1f(uLensingStrength, BlackHoleVisualConfig.LENSING_STRENGTH);
        // NearPlane is fixed at 0.05; FarPlane is an option value read from mc.f_91066_ times 16,
        // so 12 gives 192.
        GL20.glUniform1f(uNearPlane, 0.05f);
        GL20.glUniform1f(uFarPlane, mc.f_91066_.m_231984_().m_231551_() * 16.0f);

        // 上传黑洞数据
        if (uBlackHoleScreenPos >= 0) GL20.glUniform2fv(uBlackHoleScreenPos, screenPositions);
        if (uBlackHoleScreenRadius >= 0) GL20.glUniform1fv(uBlackHoleScreenRadius, screenRadii);
        if (uBlackHoleDepth >= 0) GL20.glUniform1fv(uBlackHoleDepth, linearDepths);

        // 绘制全屏四边形
        drawFullscreenQuad();

        // 恢复 OpenGL 状态
        GL30.glBindVertexArray(prevVAO);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, prevArrayBuffer);
        GL13.glActiveTexture(GL13.GL_TEXTURE1);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, prevTex1);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, prevTex0);
        GL13.glActiveTexture(prevActiveTexture);
        GL20.glUseProgram(prevProgram);

        // 恢复开关状态，再重置 RenderSystem 状态
        if (prevBlend) GL11.glEnable(GL11.GL_BLEND); else GL11.glDisable(GL11.GL_BLEND);
        if (prevDepthTest) GL11.glEnable(GL11.GL_DEPTH_TEST); else GL11.glDisable(GL11.GL_DEPTH_TEST);
        if (prevCullFace) GL11.glEnable(GL11.GL_CULL_FACE); else GL11.glDisable(GL11.GL_CULL_FACE);
        // Unlike the raw GL calls above, these go through RenderSystem and leave blending on with
        // the default function, the depth test on and depth writes on, whatever the saved flags
        // were.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
    }

    /**
     * 将主帧缓冲复制到场景纹理
     */
    private void copyFramebufferToTexture(RenderTarget target, int width, int height) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, sceneCopyTexture);

        // New uninitialized RGBA8 storage is made only when the size changed, e.g. a window going
        // from 1920x1080 to 1280x720; otherwise the old storage is reused.
        if (width != lastTextureWidth || height != lastTextureHeight) {
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height,
                    0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
            lastTextureWidth = width;
            lastTextureHeight = height;
        }

        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);

        // 通过 FBO Blit 复制画面
        if (blitFboId < 0) {
            // The blit framebuffer is created on the first copy, with sceneCopyTexture as its
            // color attachment, and unbound right away.
            blitFboId = GL30.glGenFramebuffers();
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, blitFboId);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                    GL11.GL_TEXTURE_2D, sceneCopyTexture, 0);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        } else if (width != lastTextureWidth || height != lastTextureHeight) {
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, blitFboId);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                    GL11.GL_TEXTURE_2D, sceneCopyTexture, 0);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        }

        // Draw and read bindings are saved separately because the blit rebinds both, and each is
        // restored after the copy.
        int prevDraw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int prevRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);

        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, target.f_83920_);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, blitFboId);
        // Source and destination rectangles match, so this is a 1:1 color copy and the LINEAR
        // filter does no resampling.
        GL30.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height,
                GL11.GL_COLOR_BUFFER_BIT, GL11.GL_LINEAR);

        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, prevRead);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, prevDraw);
    }

    /**
     * 初始化全屏四边形几何数据
     */
    private void initQuadGeometry() {
        // Six 2D vertices forming two triangles over the unit square: (0,0),(1,0),(1,1) and
        // (0,0),(1,1),(0,1).
        float[] vertices = {
                0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f,
                0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f
        };

        quadVAO = GL30.glGenVertexArrays();
        quadVBO = GL15.glGenBuffers();

        GL30.glBindVertexArray(quadVAO);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, quadVBO);

        // The staging buffer lives off the Java heap and is freed right after upload, since
        // glBufferData copies the data into the GL buffer.
        FloatBuffer buffer = MemoryUtil.memAllocFloat(vertices.length);
        buffer.put(vertices).flip();
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, buffer, GL15.GL_STATIC_DRAW);
        MemoryUtil.memFree(buffer);

        // Attribute 0 takes two tightly packed floats per vertex from offset 0; the VAO records
        // this so drawFullscreenQuad only needs to bind it.
        GL20.glVertexAttribPointer(0, 2, GL11.GL_FLOAT, false, 0, 0L);
        GL20.glEnableVertexAttribArray(0);

        // Unbinding both leaves no later GL code able to change this VAO by accident.
        GL30.glBindVertexArray(0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
    }

    /**
     * 绘制全屏四边形
     */
    private void drawFullscreenQuad() {
        GL30.glBindVertexArray(quadVAO);
        // Draws all six vertices, the two triangles built in initQuadGeometry.
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 6);
        GL30.glBindVertexArray(0);
    }

    /**
     * 将世界空间坐标投影到屏幕UV坐标
     *
     * @param worldPos     世界空间坐标
     * @param modelViewMat 模型视图矩阵
     * @param projMat      投影矩阵
     * @return float[3] = {screenU, screenV, ndcZ}, null 如果在相机后面
     */
    public static float[] projectToScreen(Vector3f worldPos, Matrix4f modelViewMat, Matrix4f projMat) {
        // w = 1 lets the matrices' translation apply. JOML's mul(Matrix4f) multiplies the matrix
        // by the vector, so the model-view transform runs first, then the projection.
        Vector4f clipPos = new Vector4f(worldPos.x, worldPos.y, worldPos.z, 1.0f);
        clipPos.mul(modelViewMat);
        clipPos.mul(projMat);

        // A clip w at or below zero means the point is at or behind the camera plane; null is
        // returned instead of dividing by it.
        if (clipPos.w <= 0) return null;

        float ndcX = clipPos.x / clipPos.w;
        float ndcY = clipPos.y / clipPos.w;
        float ndcZ = clipPos.z / clipPos.w;

        // Maps NDC from [-1, 1] to [0, 1]: ndcX of -1, 0 and 1 give u of 0, 0.5 and 1; V is not
        // flipped, so it grows upward.
        float screenU = (ndcX + 1.0f) * 0.5f;
        float screenV = (ndcY + 1.0f) * 0.5f;

        return new float[]{screenU, screenV, ndcZ};
    }

    /**
     * 计算黑洞在屏幕上的大致半径 (UV空间)
     */
    public static float screenSpaceRadius(float radiusWorld, float distToCamera, float fov) {
        // A distance of zero or less returns 1.0 rather than dividing by it.
        if (distToCamera <= 0) return 1.0f;
        float angularSize = (float) Math.atan(radiusWorld / distToCamera);
        float halfFovRad = (float) Math.toRadians(fov * 0.5);
        // Angular radius as a fraction of the half field of view, halved: radius 1 at distance 1
        // with fov 90 gives atan(1) ≈ 0.785 over 0.785, so 0.5.
        return (angularSize / halfFovRad) * 0.5f;
    }

    /**
     * 清理 OpenGL 资源
     */
    public void cleanup() {
        // GL names start at 1 and these fields use -1 for none; each handle is reset to -1, so
        // calling cleanup twice does nothing the second time.
        if (shaderProgram > 0) {
            GL20.glDeleteProgram(shaderProgram);
            shaderProgram = -1;
        }
        if (sceneCopyTexture > 0) {
            GL11.glDeleteTextures(sceneCopyTexture);
            sceneCopyTexture = -1;
        }
        if (quadVAO > 0) {
            GL30.glDeleteVertexArrays(quadVAO);
            quadVAO = -1;
        }
        if (quadVBO > 0) {
            GL15.glDeleteBuffers(quadVBO);
            quadVBO = -1;
        }
        if (blitFboId > 0) {
            GL30.glDeleteFramebuffers(blitFboId);
            blitFboId = -1;
        }
        // Zeroing the size forces a fresh allocation on the next copy. initialized false makes
        // apply a no-op until init runs again, which only happens if shaderFailed is still false.
        lastTextureWidth = 0;
        lastTextureHeight = 0;
        initialized = false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean hasFailed() {
        return shaderFailed;
    }

    // ============================================================
    // 内部工具方法
    // ============================================================

    private int compileShader(int type, String source) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);

        // On failure the info log is read, the shader is deleted, and the RuntimeException carries
        // the log up to init.
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == 0) {
            String log = GL20.glGetShaderInfoLog(shader);
            String typeName = (type == GL20.GL_VERTEX_SHADER) ? "vertex" : "fragment";
            GL20.glDeleteShader(shader);
            throw new RuntimeException("Failed to compile " + typeName + " shader: " + log);
        }
        return shader;
    }

    private String loadShaderSource(String path) throws IOException {
        // The leading slash resolves the path from the classpath root; the stream is closed by
        // try-with-resources, and its bytes are decoded as UTF-8.
        try (InputStream is = LensingPostProcessor.class.getResourceAsStream(path)) {
            if (is == null) {
                throw new IOException("Shader resource not found: " + path);
            }
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

}
