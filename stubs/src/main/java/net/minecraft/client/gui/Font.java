// Stand-in for net.minecraft.client.gui.Font: only the members this mod calls. No glyphs: a plain width per character
// (space 4, wide CJK 9, others 6); drawn text is recorded with GuiGraphics' list.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Font {
    /** lineHeight (the SRG names and the plain one hold the same value) */
    public final int f_92710_ = 9;
    public final int f_92713_ = 9;
    public final int lineHeight = 9;

    /**
     * Unlike the real Font, which measures each glyph, widths here are fixed, so "ab c" measures 6
     * + 6 + 4 + 6 = 22.
     */
    static int charWidth(int codePoint) {
        if (codePoint == ' ') {
            return 4;
        }
        return codePoint >= 0x2E80 ? 9 : 6;
    }

    static String text(FormattedCharSequence sequence) {
        StringBuilder builder = new StringBuilder();
        sequence.accept((index, style, codePoint) -> {
            builder.appendCodePoint(codePoint);
            return true;
        });
        return builder.toString();
    }

    /** width(String) */
    public int m_92895_(String text) {
        if (text == null) {
            return 0;
        }
        return text.codePoints().map(Font::charWidth).sum();
    }

    public int width(String text) {
        return m_92895_(text);
    }

    /** width(FormattedText) */
    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    public int width(Component text) {
        return m_92852_(text);
    }

    /** width(FormattedCharSequence) */
    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(text(text));
    }

    /** split: wraps at spaces where it can, else between characters; line breaks are kept. */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        // Every line takes the root style only; the real split keeps each part's own formatting.
        Style style = text.m_7383_();
        for (String paragraph : text.getString().split("\n", -1)) {
            int start = 0;
            while (start < paragraph.length()) {
                int width = 0;
                int end = start;
                int lastSpace = -1;
                while (end < paragraph.length()) {
                    int cp = paragraph.codePointAt(end);
                    int w = charWidth(cp);
                    if (width + w > maxWidth && end > start) {
                        break;
                    }
                    if (cp == ' ') {
                        lastSpace = end;
                    }
                    width += w;
                    end += Character.charCount(cp);
                }
                if (end < paragraph.length() && lastSpace > start) {
                    end = lastSpace;
                }
                lines.add(FormattedCharSequence.m_13714_(paragraph.substring(start, end), style));
                start = end;
                while (start < paragraph.length() && paragraph.charAt(start) == ' ' && end < paragraph.length()) {
                    start++;
                }
            }
            if (paragraph.isEmpty()) {
                lines.add(FormattedCharSequence.m_13714_("", style));
            }
        }
        return lines;
    }

    /** drawInBatch(String, ...): records the text where the matrix puts it; returns the end x. */
    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f matrix, MultiBufferSource buffer,
                         DisplayMode mode, int backgroundColor, int packedLight) {
        // Colour, buffer, mode, background and light are ignored, where the real Font writes glyph
        // quads into the buffer; only the text and its transformed position are kept.
        Vector3f at = matrix.transformPosition(new Vector3f(x, y, 0.0F));
        GuiGraphics.record(Math.round(at.x), Math.round(at.y), text);
        return (int) x + m_92895_(text) + (shadow ? 1 : 0);
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
