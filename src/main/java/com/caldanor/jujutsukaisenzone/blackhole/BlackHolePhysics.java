package com.caldanor.jujutsukaisenzone.blackhole;

/**
 * 黑洞物理方程
 */
public final class BlackHolePhysics {

    private BlackHolePhysics() {}

    /**
     * 光子球半径
     *
     * @param r_s 史瓦西半径 = 2GM/c²
     * @return r_photon = 1.5 * r_s
     */
    public static double photonSphereRadius(double r_s) {
        return 1.5 * r_s;
    }

    /**
     * 黑洞阴影半径
     *
     * @param r_s 史瓦西半径 = 2GM/c²
     * @return r_shadow = 3√3/2 * r_s
     */
    public static double shadowRadius(double r_s) {
        return SHADOW_FACTOR * r_s;
    }

    /** 阴影半径系数 = 3√3/2 ≈ 2.598 */
    public static final double SHADOW_FACTOR = 3.0 * Math.sqrt(3.0) / 2.0;

    /**
     * 最内稳定圆轨道 (ISCO)
     *
     * @param r_s 史瓦西半径 = 2GM/c²
     * @return r_ISCO = 3 * r_s
     */
    public static double iscoRadius(double r_s) {
        return 3.0 * r_s;
    }

    /**
     * 引力红移
     * 从距离 r 处看到的光频率相对于远方的红移
     *
     * @param r_s 史瓦西半径
     * @param r   观测距离
     * @return 红移量 z
     */
    public static double gravitationalRedshift(double r_s, double r) {
        // At r == r_s the formula divides by zero and below r_s the square root is of a negative,
        // so MAX_VALUE stands in for infinite redshift.
        if (r <= r_s) return Double.MAX_VALUE; // 视界内，无限红移
        // Example: r = 4·r_s gives 1/√0.75 − 1 ≈ 0.155.
        return 1.0 / Math.sqrt(1.0 - r_s / r) - 1.0;
    }

    /**
     * 黑体辐射颜色 (开尔文温度 -> RGB)
     *
     * @param temperatureK 绝对温度 (开尔文)
     * @return float[3] = {R, G, B} 各分量在 [0, 1] 范围内
     */
    public static float[] blackBodyColor(double temperatureK) {
        // 黑体辐射颜色近似算法
        final double t = Math.max(1000, Math.min(40000, temperatureK)) / 100.0;

        // 红色
        float r;
        // The clamp keeps t within 10..400 (1000 K to 40000 K). At t = 66 (6600 K) red and green
        // switch formulas.
        if (t <= 66) {
            r = 1.0f;
        } else {
            // Here t > 66, so t − 60 > 6 and the negative power stays finite.
            r = (float) Math.max(0, Math.min(1, 329.698727446 * Math.pow(t - 60, -0.1332047592) / 255.0));
        }

        // 绿色
        float g;
        if (t <= 66) {
            g = (float) Math.max(0, Math.min(1, (99.4708025861 * Math.log(t) - 161.1195681661) / 255.0));
        } else {
            g = (float) Math.max(0, Math.min(1, 288.1221695283 * Math.pow(t - 60, -0.0755148492) / 255.0));
        }

        // 蓝色
        float b;
        if (t >= 66) {
            b = 1.0f;
        } else if (t <= 19) {
            // This also keeps log(t − 10) away from log(0) at the lowest clamped t of 10.
            b = 0.0f;
        } else {
            b = (float) Math.max(0, Math.min(1, (138.5177312231 * Math.log(t - 10) - 305.0447927307) / 255.0));
        }

        return new float[]{r, g, b};
    }
}
