/*
 * Holds the client's copy of the emotional-release charging flag and cooldown end time. applySync
 * overwrites both and shows or hides EmotionalReleaseChargeHud to match, while forceInterruptLocal
 * clears charging and hides the bar but leaves the cooldown as it is.
 */
package com.caldanor.jujutsukaisenzone.client;

public final class EmotionalReleaseClientState {

    private static long cooldownUntilGameTime;
    private static boolean charging;

    private EmotionalReleaseClientState() {
    }

    public static void applySync(boolean chargingNow, long chargeStartGameTime, long cooldownUntil) {
        charging = chargingNow;
        cooldownUntilGameTime = cooldownUntil;
        if (chargingNow) {
            // The start time is handed to begin(long) as a long.
            EmotionalReleaseChargeHud.begin(chargeStartGameTime);
        } else {
            EmotionalReleaseChargeHud.end();
        }
    }

    public static void forceInterruptLocal() {
        charging = false;
        EmotionalReleaseChargeHud.end();
    }

    public static boolean isCharging() {
        return charging;
    }

    public static boolean isOnCooldown(long localGameTimeEstimate) {
        // A cooldown end of 0 or less counts as none; otherwise an end of 500 is still active at
        // 499 and over at 500.
        return cooldownUntilGameTime > 0L && localGameTimeEstimate < cooldownUntilGameTime;
    }

    public static void setCooldownUntil(long gameTime) {
        cooldownUntilGameTime = gameTime;
    }
}
