/*
 * Maps each Judgment verdict to a fixed numeric id and its display text: an English main title, a
 * Japanese sub-title and a Chinese label. fromId turns a stored or sent id back into a verdict,
 * and subTitleComponent gives the sub-title as chat text in a color chosen per verdict.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public enum JudgmentVerdictType {
    CONFISCATION(0, "Confiscation", "コンフィスケーション"),
    DEATH_SENTENCE(1, "Death Penalty", "デスペナルティー"),
    DEATH_SENTENCE_WITH_CONFISCATION(2, "Death Penalty with Confiscation", "コンフィスケーション付きデスペナルティー");

    /**
     * Ids match each constant's declaration position, 0 to 2, but fromId compares this field
     * rather than the ordinal.
     */
    private final int id;
    private final String mainTitle;
    private final String subTitle;

    JudgmentVerdictType(int id, String mainTitle, String subTitle) {
        this.id = id;
        this.mainTitle = mainTitle;
        this.subTitle = subTitle;
    }

    public int id() {
        return id;
    }

    public String mainTitle() {
        return mainTitle;
    }

    public String subTitle() {
        return subTitle;
    }

    /** Chinese display label for the verdict. */
    public String chineseLabel() {
        return switch (this) {
            case CONFISCATION -> "没收";
            case DEATH_SENTENCE -> "死刑";
            case DEATH_SENTENCE_WITH_CONFISCATION -> "附加了没收的死刑";
        };
    }

    /** Sub-title colored by verdict (red, dark purple, otherwise white). */
    public net.minecraft.network.chat.Component subTitleComponent() {
        ChatFormatting color = switch (this) {
            case DEATH_SENTENCE -> ChatFormatting.RED;
            case DEATH_SENTENCE_WITH_CONFISCATION -> ChatFormatting.DARK_PURPLE;
            // Only CONFISCATION reaches this branch.
            default -> ChatFormatting.WHITE;
        };
        return net.minecraft.network.chat.Component.m_237113_(subTitle).m_130940_(color);
    }

    public static JudgmentVerdictType fromId(int id) {
        for (JudgmentVerdictType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        // Any unknown id, for example 3 or -1, falls back to CONFISCATION instead of failing.
        return CONFISCATION;
    }
}
