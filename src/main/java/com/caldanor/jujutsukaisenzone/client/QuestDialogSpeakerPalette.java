/*
 * Looks up a caption speaker's stance by name in a static map filled at class load, matching names
 * after trimming and lowercasing them; unknown, null or blank names are neutral.
 */
package com.caldanor.jujutsukaisenzone.client;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

/** Maps localized speaker prefixes ({@code Kiro:}) to stances for caption colors. */
public final class QuestDialogSpeakerPalette {
    private QuestDialogSpeakerPalette() {}

    /**
     * Keys are normalized names; registering a name twice keeps the later stance.
     */
    private static final Map<String, QuestDialogStance> BY_NAME = new HashMap<>();

    static {
        register("Kiro", QuestDialogStance.FRIENDLY);
        register("小石子", QuestDialogStance.FRIENDLY);
        register("XiaoShiZi", QuestDialogStance.FRIENDLY);
        register("你", QuestDialogStance.FRIENDLY);
        register("You", QuestDialogStance.FRIENDLY);
        register("三级咒灵甲", QuestDialogStance.HOSTILE);
        register("Grade 3 Spirit A", QuestDialogStance.HOSTILE);
        register("神秘白发男子", QuestDialogStance.FRIENDLY);
        register("Mysterious White-Haired Man", QuestDialogStance.FRIENDLY);
        register("五条悟", QuestDialogStance.FRIENDLY);
        register("Gojo Satoru", QuestDialogStance.FRIENDLY);
    }

    /**
     * Null, blank or stance-less registrations are ignored.
     */
    public static void register(String speakerName, QuestDialogStance stance) {
        if (speakerName == null || speakerName.isBlank() || stance == null) {
            return;
        }
        BY_NAME.put(normalize(speakerName), stance);
    }

    public static QuestDialogStance stanceOf(@Nullable String speakerName) {
        if (speakerName == null || speakerName.isBlank()) {
            return QuestDialogStance.NEUTRAL;
        }
        return BY_NAME.getOrDefault(normalize(speakerName), QuestDialogStance.NEUTRAL);
    }

    /**
     * Trimming removes spaces left around the name when it is cut at the colon; lowercasing with
     * ROOT makes Latin names case-insensitive and leaves Chinese characters unchanged.
     */
    private static String normalize(String name) {
        return name.trim().toLowerCase(Locale.ROOT);
    }
}
