package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.api.screen.ScreenShakeKind;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side camera shake API. Trigger from anywhere on the client.
 *
 * <h3>Effects</h3>
 * <ul>
 *   <li>DECAY — short spike with quadratic fall-off.</li>
 *   <li>CONSTANT — flat-amplitude shake for a duration.</li>
 *   <li>SUSTAINED — shake that stays active until switched off.</li>
 *   <li>SMOOTH_WOBBLE — smooth sine wobble that fades out.</li>
 *   <li>SINGLE — one-shot shake in a random direction with a sine envelope.</li>
 * </ul>
 *
 * <p>Durations are given in ticks (50 ms each).
 */
@OnlyIn(Dist.CLIENT)
public final class ScreenShakeApi {
    private ScreenShakeApi() {
    }

    /** Dispatches to the matching shake by kind. */
    public static void apply(ScreenShakeKind kind, int durationTicks, float amplitude, boolean sustainedActive) {
        ScreenShakeController.apply(kind, durationTicks, amplitude, sustainedActive);
    }

    /** Short shake with eased fade-out. */
    public static void beginDecay(int durationTicks, float maxDegrees) {
        ScreenShakeController.beginDecay(durationTicks, maxDegrees);
    }

    /** Constant amplitude for a duration. */
    public static void beginConstant(int durationTicks, float maxDegrees) {
        ScreenShakeController.beginConstant(durationTicks, maxDegrees);
    }

    /** Turns the sustained shake on or off; switching on also starts a short DECAY burst. */
    public static void setSustained(boolean active, float maxDegrees) {
        ScreenShakeController.setSustained(active, maxDegrees);
    }

    /** Smooth wobble that fades out over the duration. */
    public static void beginSmoothWobble(int durationTicks, float maxAmplitude) {
        ScreenShakeController.beginSmoothWobble(durationTicks, maxAmplitude);
    }

    /** Sine-curve single shake. */
    public static void beginSingle(int durationTicks, float maxDegrees) {
        ScreenShakeController.beginSingle(durationTicks, maxDegrees);
    }

    public static void resetAll() {
        ScreenShakeController.resetAll();
    }
}
