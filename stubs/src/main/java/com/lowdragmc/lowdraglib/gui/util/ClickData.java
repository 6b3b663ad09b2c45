// Stand-in for com.lowdragmc.lowdraglib.gui.util.ClickData: only the members this mod calls.
package com.lowdragmc.lowdraglib.gui.util;

/** What a button press carried: the mouse button and the held modifier keys. */
public final class ClickData {
    public final int button;
    public final boolean isShiftClick;
    public final boolean isCtrlClick;

    public ClickData(int button, boolean isShiftClick, boolean isCtrlClick) {
        this.button = button;
        this.isShiftClick = isShiftClick;
        this.isCtrlClick = isCtrlClick;
    }
}
