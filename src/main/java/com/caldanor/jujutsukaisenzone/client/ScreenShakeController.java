/*
 * Runs five kinds of client camera shake (decay, constant, sustained, smooth wobble and single)
 * from shared static state. Each begin method turns ticks into wall-clock milliseconds and stores
 * an end time, which replaces any running effect of the same kind rather than stacking with it. On
 * each ComputeCameraAngles event, the nested Subscriber calls onComputeCameraAngles. That method
 * adds the offset of every active effect to yaw, pitch and roll, so effects of different kinds
 * sum. Expired effects are zeroed the first time they are seen expired, and logging out clears
 * everything through resetAll.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.api.screen.ScreenShakeKind;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class ScreenShakeController {
    /**
     * An end time of 0 means idle, and the render path relies on that to run its cleanup branch
     * just once; the same convention holds for the constant, wobble and single end times.
     */
    private static long decayShakeEndMillis;
    private static long decayShakeDurationMillis;
    private static float decayShakeMaxDegrees;

    private static long constantShakeEndMillis;
    private static float constantShakeMaxDegrees;

    private static boolean sustainedActive;
    private static float sustainedMaxDegrees;

    private static long wobbleEndMillis;
    private static long wobbleDurationMillis;
    private static float wobbleMaxAmplitude;
    /**
     * Full yaw cycles over one wobble; for example, 3 cycles across 40 ticks (2000 ms) gives one
     * cycle about every 667 ms.
     */
    private static final float WOBBLE_OSCILLATIONS = 3.0f;

    private static long singleShakeEndMillis;
    private static long singleShakeDurationMillis;
    private static float singleShakeMaxDegrees;
    /**
     * Fixed by beginSingle for the whole run, so the single shake pushes in one direction instead
     * of jittering from frame to frame.
     */
    private static float singleShakeYawSign;
    private static float singleShakePitchSign;
    private static float singleShakeRollSign;

    private ScreenShakeController() {
    }

    /** Dispatches to the matching shake by kind. */
    public static void apply(ScreenShakeKind kind, int durationTicks, float amplitude, boolean sustainedActiveFlag) {
        // Only SUSTAINED reads sustainedActiveFlag and ignores durationTicks; every other kind
        // treats amplitude as its maximum.
        switch (kind) {
            case DECAY -> beginDecay(durationTicks, amplitude);
            case CONSTANT -> beginConstant(durationTicks, amplitude);
            case SUSTAINED -> setSustained(sustainedActiveFlag, amplitude);
            case SMOOTH_WOBBLE -> beginSmoothWobble(durationTicks, amplitude);
            case SINGLE -> beginSingle(durationTicks, amplitude);
            default -> {
                // Unknown — silently ignore
            }
        }
    }

    /**
     * Decay-shake. Starts at {@code maxDegrees} and decays to zero over
     * {@code durationTicks}.
     */
    public static void beginDecay(int durationTicks, float maxDegrees) {
        // Non-positive input returns early and leaves any running decay as it is; a valid call
        // overwrites it.
        if (durationTicks <= 0 || maxDegrees <= 0) {
            return;
        }

        // 50 ms per tick, with long arithmetic so large tick counts cannot overflow int; for
        // example, 20 ticks gives 1000 ms.
        long durationMs = durationTicks * 50L;
        decayShakeEndMillis = System.currentTimeMillis() + durationMs;
        // The total length is kept so the render path can compute the fraction of time still
        // remaining.
        decayShakeDurationMillis = durationMs;
        decayShakeMaxDegrees = maxDegrees;
    }

    /** Stop the decay-shake immediately. */
    public static void stopDecay() {
        decayShakeEndMillis = 0L;
        decayShakeDurationMillis = 0L;
        decayShakeMaxDegrees = 0.0F;
    }

    /**
     * Uses the same validation and tick conversion as beginDecay, but stores no duration because
     * the amplitude never changes over time.
     */
    public static void beginConstant(int durationTicks, float maxDegrees) {
        if (durationTicks <= 0 || maxDegrees <= 0) {
            return;
        }
        long durationMs = durationTicks * 50L;
        constantShakeEndMillis = System.currentTimeMillis() + durationMs;
        constantShakeMaxDegrees = maxDegrees;
    }

    public static void stopConstant() {
        constantShakeEndMillis = 0L;
        constantShakeMaxDegrees = 0.0F;
    }

    private static boolean isConstantShakeActive() {
        return constantShakeEndMillis > System.currentTimeMillis();
    }

    /**
     * Has no end time: the shake lasts until it is called with false or until resetAll runs.
     */
    public static void setSustained(boolean active, float maxDegrees) {
        sustainedActive = active;
        // The 4-tick burst goes through beginDecay, so it replaces any decay shake already
        // running.
        if (active && maxDegrees > 0.0F) {
            sustainedMaxDegrees = maxDegrees;

            // Short 4-tick decay burst when the sustained shake is switched on
            beginDecay(4, maxDegrees);
        } else if (!active) {
            // The amplitude is cleared as well as the flag; onComputeCameraAngles checks both.
            sustainedMaxDegrees = 0.0F;
            // the running decay burst will finish naturally
        }
    }

    /** Smooth wobble that fades out over the duration. */
    public static void beginSmoothWobble(int durationTicks, float maxAmplitude) {
        if (durationTicks <= 0 || maxAmplitude <= 0) {
            return;
        }
        long durationMs = durationTicks * 50L;
        wobbleEndMillis = System.currentTimeMillis() + durationMs;
        wobbleDurationMillis = durationMs;
        wobbleMaxAmplitude = maxAmplitude;
    }

    public static void beginSingle(int durationTicks, float maxDegrees) {
        if (durationTicks <= 0 || maxDegrees <= 0) {
            return;
        }
        long durationMs = durationTicks * 50L;
        singleShakeEndMillis = System.currentTimeMillis() + durationMs;
        singleShakeDurationMillis = durationMs;
        singleShakeMaxDegrees = maxDegrees;
        // Each axis gets its own coin flip, giving 8 possible direction combinations.
        ThreadLocalRandom random = ThreadLocalRandom.current();
        singleShakeYawSign = random.nextBoolean() ? 1.0F : -1.0F;
        singleShakePitchSign = random.nextBoolean() ? 1.0F : -1.0F;
        singleShakeRollSign = random.nextBoolean() ? 1.0F : -1.0F;
    }

    public static void stopWobble() {
        wobbleEndMillis = 0L;
        wobbleDurationMillis = 0L;
        wobbleMaxAmplitude = 0.0F;
    }

    public static void stopSingle() {
        singleShakeEndMillis = 0L;
        singleShakeDurationMillis = 0L;
        singleShakeMaxDegrees = 0.0F;
    }

    private static boolean isWobbleActive() {
        return wobbleEndMillis > System.currentTimeMillis();
    }

    private static boolean isSingleShakeActive() {
        return singleShakeEndMillis > System.currentTimeMillis();
    }

    /**
     * The Subscriber also calls this on logout, so no shake carries over into the next session.
     */
    public static void resetAll() {
        stopDecay();
        stopConstant();
        stopWobble();
        stopSingle();
        sustainedActive = false;
        sustainedMaxDegrees = 0.0F;
    }

    /**
     * Effects are applied in the order sustained, decay, constant, wobble, single; each adds to
     * the angles left by the previous one.
     */
    static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // When m_91104_ returns true, no offset is applied, but end times still run on the wall
        // clock, so an effect can expire during this time.
        if (minecraft.m_91104_()) {
            return;
        }

        if (sustainedActive && sustainedMaxDegrees > 0.0F) {
            applyShakeOffset(event, sustainedMaxDegrees);
        }

        if (isDecayShakeActive()) {
            // The remaining fraction is squared, giving quadratic fall-off; with 1000 ms total,
            // 500 ms left and 10° max, progress is 0.5 and the amplitude is 2.5°.
            long remainingMillis = decayShakeEndMillis - System.currentTimeMillis();
            float progress = decayShakeDurationMillis > 0
                    ? (float) remainingMillis / (float) decayShakeDurationMillis
                    : 0.0F;
            progress = Mth.m_14036_(progress, 0.0F, 1.0F);
            applyShakeOffset(event, decayShakeMaxDegrees * progress * progress);
        } else if (decayShakeEndMillis != 0L) {
            stopDecay();
        }

        if (isConstantShakeActive()) {
            applyShakeOffset(event, constantShakeMaxDegrees);
        } else if (constantShakeEndMillis != 0L) {
            stopConstant();
        }

        if (isWobbleActive()) {
            // Progress rises from 0 to 1 and drives the phase, while the envelope falls from 1 to
            // 0 and is squared; for example, 500 ms into 2000 ms gives progress 0.25 and envelope
            // 0.5625.
            long remainingMillis = wobbleEndMillis - System.currentTimeMillis();
            float progress = wobbleDurationMillis > 0
                    ? 1.0f - (float) remainingMillis / (float) wobbleDurationMillis
                    : 1.0f;
            float envelope = wobbleDurationMillis > 0
                    ? (float) remainingMillis / (float) wobbleDurationMillis
                    : 0.0f;
            envelope = envelope * envelope;
            applyWobbleOffset(event, wobbleMaxAmplitude * envelope, Mth.m_14036_(progress, 0.0f, 1.0f));
        } else if (wobbleEndMillis != 0L) {
            stopWobble();
        }

        if (isSingleShakeActive()) {
            long remainingMillis = singleShakeEndMillis - System.currentTimeMillis();
            float progress = singleShakeDurationMillis > 0
                    ? 1.0F - (float) remainingMillis / (float) singleShakeDurationMillis
                    : 1.0F;
            progress = Mth.m_14036_(progress, 0.0F, 1.0F);
            // The sine envelope rises from 0 to 1 at the midpoint and back to 0; for example, 250
            // ms into 1000 ms gives sin(π/4) ≈ 0.707.
            float envelope = (float) Math.sin(progress * Math.PI);
            applySingleOffset(event, singleShakeMaxDegrees * envelope);
        } else if (singleShakeEndMillis != 0L) {
            stopSingle();
        }
    }

    private static boolean isDecayShakeActive() {
        return decayShakeEndMillis > System.currentTimeMillis();
    }

    /**
     * Draws fresh random offsets every frame: yaw in [-amp, amp), pitch scaled by 0.55 and roll by
     * 0.35.
     */
    private static void applyShakeOffset(ViewportEvent.ComputeCameraAngles event, float amp) {
        if (amp <= 0.0F) {
            return;
        }

        ThreadLocalRandom random = ThreadLocalRandom.current();
        float dy = (random.nextFloat() - 0.5f) * 2.0f * amp;
        // Pitch + roll scale smaller for a gentler motion
        float dp = (random.nextFloat() - 0.5f) * 2.0f * amp * 0.55f;
        float dro = (random.nextFloat() - 0.5f) * 2.0f * amp * 0.35f;
        event.setYaw(event.getYaw() + dy);
        // Pitch goes through m_14036_ with bounds -89.9 and 89.9, so a stacked offset cannot reach
        // ±90.
        event.setPitch(Mth.m_14036_(event.getPitch() + dp, -89.9f, 89.9f));
        event.setRoll(event.getRoll() + dro);
    }

    /** Continuous sine-based wobble, yaw/pitch/roll out of phase. */
    private static void applyWobbleOffset(ViewportEvent.ComputeCameraAngles event, float amp, float progress) {
        if (amp <= 0.0F) {
            return;
        }
        // Deterministic, with no randomness: pitch uses cosine at 1.3 times the yaw frequency, and
        // roll is the sine shifted by π/2, which is the cosine of the phase.
        double phase = progress * WOBBLE_OSCILLATIONS * 2.0 * Math.PI;
        float dy = (float) Math.sin(phase) * amp;
        float dp = (float) Math.cos(phase * 1.3) * amp * 0.5f;
        float dro = (float) Math.sin(phase + Math.PI / 2.0) * amp * 0.3f;
        event.setYaw(event.getYaw() + dy);
        event.setPitch(Mth.m_14036_(event.getPitch() + dp, -89.9f, 89.9f));
        event.setRoll(event.getRoll() + dro);
    }

    private static void applySingleOffset(ViewportEvent.ComputeCameraAngles event, float amp) {
        if (amp <= 0.0F) {
            return;
        }
        // Offsets are scaled only by the sine envelope and fixed signs, so the camera leans one
        // way and returns to zero.
        event.setYaw(event.getYaw() + singleShakeYawSign * amp);
        event.setPitch(Mth.m_14036_(event.getPitch() + singleShakePitchSign * amp * 0.55f, -89.9f, 89.9f));
        event.setRoll(event.getRoll() + singleShakeRollSign * amp * 0.35f);
    }

    /**
     * Registered on the Forge bus for the client only; it forwards events into the static
     * controller.
     */
    @Mod.EventBusSubscriber(
            modid = "jujutsukaisenzone",
            bus = Mod.EventBusSubscriber.Bus.FORGE,
            value = Dist.CLIENT
    )
    public static final class Subscriber {
        private Subscriber() {
        }

        /**
         * Lowest priority, so the offsets build on angles already set by listeners with higher
         * priority.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
            ScreenShakeController.onComputeCameraAngles(event);
        }

        @SubscribeEvent
        public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            resetAll();
        }
    }
}
