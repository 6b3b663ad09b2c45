/*
 * Compile-time switches and sizes for the black hole visuals: lensing and accretion disk toggles,
 * lensing distortion strength, a cap on lensed black holes, disk mesh segment and ring counts, and
 * a pixelated shading flag. LensingPostProcessor.apply sends LENSING_STRENGTH to its shader.
 */
package com.caldanor.jujutsukaisenzone.blackhole;

/**
 * 黑洞视觉效果配置开关
 */
public final class BlackHoleVisualConfig {

    private BlackHoleVisualConfig() {}

    // --- 引力透镜开关 ---
    /** 是否启用屏幕空间引力透镜效果 */
    public static final boolean ENABLE_LENSING = true;

    /** 是否启用吸积盘效果 */
    public static final boolean ENABLE_ACCRETION_DISK = true;

    /** 引力透镜畸变强度 */
    public static final float LENSING_STRENGTH = 1.5f;

    /** 最大支持的同时渲染透镜效果黑洞数量 */
    public static final int MAX_LENSED_BLACK_HOLES = 4;

    // --- 吸积盘 ---
    /** 吸积盘分段数 */
    public static final int ACCRETION_DISK_SEGMENTS = 96;

    /** 吸积盘环数 */
    public static final int ACCRETION_DISK_RINGS = 12;

    // --- Minecraftify 模式 ---
    /** 像素化着色效果 */
    public static final boolean MINECRAFTIFY = false;
}
