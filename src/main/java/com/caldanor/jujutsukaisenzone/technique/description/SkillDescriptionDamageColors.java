/*
 * Recolors a skill description by flattening it to plain text and rebuilding it as literal runs.
 * Known damage phrases, in Chinese and English, get the blue TECHNIQUE or yellow MARTIAL style,
 * and all other text gets dark gray BASE. apply walks the string: findAt checks whether a phrase
 * starts at the cursor, and otherwise nextPhraseIndex finds where the next one begins. Each
 * character therefore lands in exactly one run.
 */
package com.caldanor.jujutsukaisenzone.technique.description;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public final class SkillDescriptionDamageColors {
    private static final Style BASE = Style.f_131099_.m_131140_(ChatFormatting.DARK_GRAY);
    private static final Style TECHNIQUE = Style.f_131099_.m_131140_(ChatFormatting.BLUE);
    private static final Style MARTIAL = Style.f_131099_.m_131140_(ChatFormatting.YELLOW);

    // Longer phrases come first so they win over their shorter prefixes.
    private static final Phrase[] PHRASES = {
            new Phrase("术式单体伤害", TECHNIQUE),
            new Phrase("术式冲撞伤害", TECHNIQUE),
            new Phrase("术式伤害", TECHNIQUE),
            new Phrase("体术冲撞伤害", MARTIAL),
            new Phrase("体术伤害", MARTIAL),
            new Phrase("technique single-target damage", TECHNIQUE),
            new Phrase("technique damage", TECHNIQUE),
            new Phrase("martial impact damage", MARTIAL),
            new Phrase("martial damage", MARTIAL)
    };

    private SkillDescriptionDamageColors() {
    }

    /**
     * Null yields an empty component, and empty text returns the description with BASE. For
     * example, "deals technique damage" gives gray "deals " (the next phrase is at 6), then blue
     * "technique damage", and ends at 22.
     */
    public static Component apply(Component description) {
        if (description == null) {
            return Component.m_237119_();
        }
        String text = description.getString();
        if (text.isEmpty()) {
            return description.m_6881_().m_130948_(BASE);
        }

        MutableComponent result = Component.m_237119_();
        int i = 0;
        while (i < text.length()) {
            Phrase hit = findAt(text, i);
            if (hit != null) {
                result.m_7220_(Component.m_237113_(hit.text()).m_130948_(hit.style()));
                i += hit.text().length();
                continue;
            }

            // findAt just failed at i, so any phrase match lies beyond i. That keeps next greater
            // than i and the loop always advancing.
            int next = nextPhraseIndex(text, i);
            result.m_7220_(Component.m_237113_(text.substring(i, next)).m_130948_(BASE));
            i = next;
        }
        return result;
    }

    private static Phrase findAt(String text, int index) {
        for (Phrase phrase : PHRASES) {
            if (text.startsWith(phrase.text(), index)) {
                return phrase;
            }
        }
        return null;
    }

    private static int nextPhraseIndex(String text, int from) {
        // Defaults to the end, so text with no later phrase becomes one final BASE run.
        int best = text.length();
        for (Phrase phrase : PHRASES) {
            int at = text.indexOf(phrase.text(), from);
            if (at >= 0 && at < best) {
                best = at;
            }
        }
        return best;
    }

    private record Phrase(String text, Style style) {
    }
}
