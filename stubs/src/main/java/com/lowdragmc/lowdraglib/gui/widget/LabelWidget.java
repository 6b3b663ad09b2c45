// Stand-in for com.lowdragmc.lowdraglib.gui.widget.LabelWidget: only the members this mod calls.
package com.lowdragmc.lowdraglib.gui.widget;

import com.lowdragmc.lowdraglib.utils.LocalizationUtils;
import com.lowdragmc.lowdraglib.utils.Position;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** One line of text; the text is a translation key, or a supplier read on every draw. */
public class LabelWidget extends Widget {
    private Supplier<String> textSupplier;
    private int color = 0xFFFFFF;

    public LabelWidget(int x, int y, String text) {
        this(x, y, () -> text);
    }

    public LabelWidget(int x, int y, Supplier<String> textSupplier) {
        super(x, y, 0, 9);
        this.textSupplier = textSupplier;
    }

    public LabelWidget setTextColor(int color) {
        this.color = color;
        return this;
    }

    public void setText(String text) {
        this.textSupplier = () -> text;
    }

    @Override
    public void drawInBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.drawInBackground(graphics, mouseX, mouseY, partialTicks);
        Font font = Minecraft.m_91087_().f_91062_;
        Position pos = getPosition();
        graphics.m_280056_(font, LocalizationUtils.format(textSupplier.get()), pos.x, pos.y, color, false);
    }
}
