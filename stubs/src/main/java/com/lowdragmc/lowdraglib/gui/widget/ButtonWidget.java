// Stand-in for com.lowdragmc.lowdraglib.gui.widget.ButtonWidget: only the members this mod calls.
package com.lowdragmc.lowdraglib.gui.widget;

import com.lowdragmc.lowdraglib.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib.gui.util.ClickData;
import com.lowdragmc.lowdraglib.utils.Position;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;

/** A rectangle drawn with its texture that runs its callback when clicked. */
public class ButtonWidget extends Widget {
    private IGuiTexture[] buttonTexture;
    private final Consumer<ClickData> onPressCallback;

    public ButtonWidget(int x, int y, int width, int height, IGuiTexture buttonTexture, Consumer<ClickData> onPressed) {
        super(x, y, width, height);
        this.buttonTexture = new IGuiTexture[] {buttonTexture};
        this.onPressCallback = onPressed;
    }

    public ButtonWidget setButtonTexture(IGuiTexture... buttonTexture) {
        this.buttonTexture = buttonTexture;
        return this;
    }

    @Override
    public void drawInBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.drawInBackground(graphics, mouseX, mouseY, partialTicks);
        Position pos = getPosition();
        for (IGuiTexture texture : buttonTexture) {
            texture.draw(graphics, mouseX, mouseY, pos.x, pos.y, getSize().width, getSize().height);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isMouseOverElement(mouseX, mouseY)) {
            return false;
        }
        if (onPressCallback != null) {
            // Shift and ctrl always come through as not held, unlike LDLib, whose ClickData
            // records the held modifier keys.
            onPressCallback.accept(new ClickData(button, false, false));
        }
        return true;
    }
}
