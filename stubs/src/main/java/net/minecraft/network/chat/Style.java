// Stand-in for Minecraft's Style: only the members this mod calls.
// Kept as data (colour, applied formats, click and hover events); nothing is drawn.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style f_131099_ = new Style(null, List.of(), null, null);
    public static final Style EMPTY = f_131099_;

    private final TextColor color;
    private final List<ChatFormatting> formats;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(TextColor color, List<ChatFormatting> formats, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.formats = formats;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    /** withColor(TextColor) */
    public Style m_131148_(TextColor color) {
        return new Style(color, formats, clickEvent, hoverEvent);
    }

    public Style withColor(TextColor color) {
        return m_131148_(color);
    }

    /** withColor(ChatFormatting) */
    public Style m_131140_(ChatFormatting format) {
        return m_131157_(format);
    }

    /** applyFormat: the formatting is kept in the order applied. */
    public Style m_131157_(ChatFormatting format) {
        List<ChatFormatting> list = new ArrayList<>(formats);
        list.add(format);
        return new Style(color, List.copyOf(list), clickEvent, hoverEvent);
    }

    /** withClickEvent */
    public Style m_131142_(ClickEvent event) {
        return new Style(color, formats, event, hoverEvent);
    }

    public Style withClickEvent(ClickEvent event) {
        return m_131142_(event);
    }

    /** withHoverEvent */
    public Style m_131144_(HoverEvent event) {
        return new Style(color, formats, clickEvent, event);
    }

    public Style withHoverEvent(HoverEvent event) {
        return m_131144_(event);
    }

    /** applyTo: this style's set parts over the given one's. */
    public Style m_131146_(Style base) {
        List<ChatFormatting> list = new ArrayList<>(base.formats);
        list.addAll(formats);
        return new Style(color != null ? color : base.color, List.copyOf(list),
                clickEvent != null ? clickEvent : base.clickEvent, hoverEvent != null ? hoverEvent : base.hoverEvent);
    }
}
