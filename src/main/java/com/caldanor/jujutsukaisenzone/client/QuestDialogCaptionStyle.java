/*
 * Builds a caption component that colours the "Speaker:" prefix by the speaker's stance and the
 * rest white, and can style a partly shown line by using the full line to find where the name
 * ends.
 */
package com.caldanor.jujutsukaisenzone.client;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

public final class QuestDialogCaptionStyle {
    private QuestDialogCaptionStyle() {}

    public static final int BODY_RGB = 0xFFFFFF;

    /**
     * Example: full "Kiro: Hi" has its colon at 4, so nameLen is 5; "Kiro:" gets the friendly
     * colour and " Hi" white, while a visible text of 5 or fewer characters is all name-coloured.
     */
    public static Component style(String fullLine, String visible) {
        if (visible == null || visible.isEmpty()) {
            return Component.empty();
        }
        if (fullLine == null || fullLine.isEmpty()) {
            return Component.literal(visible).setStyle(bodyStyle());
        }
        int colonIndex = indexOfSpeakerColon(fullLine);
        if (colonIndex < 0) {
            return Component.literal(visible).setStyle(bodyStyle());
        }
        String speaker = fullLine.substring(0, colonIndex);
        QuestDialogStance stance = QuestDialogSpeakerPalette.stanceOf(speaker);
        // The name part includes the colon itself.
        int nameLen = colonIndex + 1;
        if (visible.length() <= nameLen) {
            return Component.literal(visible).setStyle(nameStyle(stance));
        }
        MutableComponent out = Component.literal(visible.substring(0, nameLen)).setStyle(nameStyle(stance));
        out.append(Component.literal(visible.substring(nameLen)).setStyle(bodyStyle()));
        return out;
    }

    public static Component styleFull(String fullLine) {
        return style(fullLine, fullLine == null ? "" : fullLine);
    }

    /**
     * Returns the earlier of the first fullwidth and first ASCII colon, or -1 when there is
     * neither or the text is null or empty.
     */
    public static int indexOfSpeakerColon(String plain) {
        if (plain == null || plain.isEmpty()) {
            return -1;
        }
        int idxFull = plain.indexOf('：');
        int idxAscii = plain.indexOf(':');
        if (idxFull < 0) {
            return idxAscii;
        }
        if (idxAscii < 0) {
            return idxFull;
        }
        return Math.min(idxFull, idxAscii);
    }

    /**
     * Takes only the stance's RGB value as the text colour.
     */
    public static Style nameStyle(QuestDialogStance stance) {
        return Style.EMPTY.withColor(TextColor.fromRgb(stance.rgb()));
    }

    public static Style bodyStyle() {
        return Style.EMPTY.withColor(TextColor.fromRgb(BODY_RGB));
    }
}
