// Stand-in for com.lowdragmc.lowdraglib.utils.Size: only the members this mod calls.
package com.lowdragmc.lowdraglib.utils;

/** A width and height in GUI pixels. */
public final class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
