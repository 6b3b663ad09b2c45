package com.caldanor.jujutsukaisenzone.api.screen;

/**
 * How a screen shake is applied to the camera.
 */
public enum ScreenShakeKind {
    /**
     * These are the ways a shake can be applied to the camera.
     */
    DECAY,
    CONSTANT,
    SUSTAINED,
    SMOOTH_WOBBLE,
    SINGLE,
}
