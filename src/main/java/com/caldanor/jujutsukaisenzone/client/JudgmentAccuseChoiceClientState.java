/*
 * Holds the last prompt values synced from the server, which the key handler and HUD read each
 * tick and frame.
 */
package com.caldanor.jujutsukaisenzone.client;

public final class JudgmentAccuseChoiceClientState {

    private static boolean active;
    private static int remainingTicks;
    private static String crimeChinese = "";
    private static String crimeEnglish = "";

    private JudgmentAccuseChoiceClientState() {}

    public static void applySync(boolean active, int remainingTicks, String crimeChinese, String crimeEnglish) {
        JudgmentAccuseChoiceClientState.active = active;
        JudgmentAccuseChoiceClientState.remainingTicks = remainingTicks;
        // A null crime name is stored as empty, so the HUD's concatenation never shows the text
        // "null".
        JudgmentAccuseChoiceClientState.crimeChinese = crimeChinese != null ? crimeChinese : "";
        JudgmentAccuseChoiceClientState.crimeEnglish = crimeEnglish != null ? crimeEnglish : "";
        // Hiding here takes effect at once instead of waiting for the handler's next tick.
        if (!active) {
            JudgmentAccuseChoiceHud.hide();
        }
    }

    public static boolean isActive() {
        return active;
    }

    public static int remainingTicks() {
        return remainingTicks;
    }

    public static String crimeChinese() {
        return crimeChinese;
    }

    public static String crimeEnglish() {
        return crimeEnglish;
    }
}
