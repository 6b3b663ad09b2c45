/*
 * Holds one global hunger consumption mode, shared statically and starting at LOW. Each mode
 * carries a multiplier (0, 0.1 or 1.0) and a Chinese display label, and setMode swaps the current
 * value.
 */
package com.caldanor.jujutsukaisenzone.gameplay;

public final class HungerConsumptionSettings {
    public enum Mode {
        NONE(0.0f, "不消耗"),
        LOW(0.1f, "0.1倍"),
        VANILLA(1.0f, "原版");

        private final float multiplier;
        private final String zhLabel;

        Mode(float multiplier, String zhLabel) {
            this.multiplier = multiplier;
            this.zhLabel = zhLabel;
        }

        public float multiplier() {
            return multiplier;
        }

        public String zhLabel() {
            return zhLabel;
        }
    }

    /**
     * Volatile makes a mode set on one thread visible to reads on other threads.
     */
    private static volatile Mode currentMode = Mode.LOW;

    private HungerConsumptionSettings() {
    }

    public static Mode getMode() {
        return currentMode;
    }

    public static void setMode(Mode mode) {
        // Null falls back to LOW, the same mode used at startup.
        currentMode = mode == null ? Mode.LOW : mode;
    }
}
