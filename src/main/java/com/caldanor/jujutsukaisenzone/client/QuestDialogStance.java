package com.caldanor.jujutsukaisenzone.client;

/**
 * Relationship to the player, used to tint the leading "Speaker:" label in
 * captions. The mapping lives in {@link QuestDialogSpeakerPalette}; the overlays
 * only read the resulting {@link #rgb()}.
 */
public enum QuestDialogStance {
    FRIENDLY(0x7EC8E3),
    NEUTRAL(0xB0B0B0),
    HOSTILE(0xE74C3C);

    private final int rgb;

    QuestDialogStance(int rgb) {
        // The mask keeps 24-bit RGB; any alpha bits are dropped.
        this.rgb = rgb & 0xFFFFFF;
    }

    public int rgb() {
        return rgb;
    }
}
