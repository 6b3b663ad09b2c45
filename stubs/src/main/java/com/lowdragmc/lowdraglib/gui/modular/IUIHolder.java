// Stand-in for com.lowdragmc.lowdraglib.gui.modular.IUIHolder: only the members this mod calls.
package com.lowdragmc.lowdraglib.gui.modular;

/** What a ModularUI belongs to (a block, an item, or nothing). */
public interface IUIHolder {
    IUIHolder EMPTY = new IUIHolder() {
    };
}
