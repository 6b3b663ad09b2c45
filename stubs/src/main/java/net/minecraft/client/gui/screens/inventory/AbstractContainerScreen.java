// Stand-in for net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: only the members this mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    /** imageWidth, imageHeight */
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    /** leftPos, topPos */
    protected int f_97735_;
    protected int f_97736_;
    /** menu */
    protected final T f_97732_;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.f_97732_ = menu;
    }

    @Override
    protected void m_7856_() {
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
    }

    /** getMenu */
    public T m_6262_() {
        return f_97732_;
    }

    public int getGuiLeft() {
        return f_97735_;
    }

    public int getGuiTop() {
        return f_97736_;
    }

    /** slotClicked (the mod reaches it through its mixin invoker): inventory clicks are not modelled here. */
    protected void slotClicked(Slot slot, int slotId, int mouseButton, ClickType clickType) {
    }
}
