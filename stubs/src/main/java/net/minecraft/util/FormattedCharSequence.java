// Stand-in for Minecraft's FormattedCharSequence: only the members this mod calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    /** Hands each code point with its style to the sink, in order; false if the sink stopped early. */
    boolean accept(FormattedCharSink sink);

    /** forward: the text's code points, all in one style. */
    static FormattedCharSequence m_13714_(String text, Style style) {
        return sink -> {
            int i = 0;
            while (i < text.length()) {
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }
}
