// Stand-in for Minecraft's TextColor: only the members this mod calls.
package net.minecraft.network.chat;

public final class TextColor {
    private final int value;

    private TextColor(int value) {
        this.value = value;
    }

    /** fromRgb */
    public static TextColor m_131266_(int rgb) {
        return new TextColor(rgb & 0xFFFFFF);
    }

    public static TextColor fromRgb(int rgb) {
        return m_131266_(rgb);
    }

    /** getValue */
    public int m_131265_() {
        return value;
    }
}
