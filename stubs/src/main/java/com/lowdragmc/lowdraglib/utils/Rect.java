// Stand-in for com.lowdragmc.lowdraglib.utils.Rect: only the members this mod calls.
package com.lowdragmc.lowdraglib.utils;

/** A rectangle given by its four edges. */
public final class Rect {
    public final int left;
    public final int right;
    public final int up;
    public final int down;

    public Rect(int left, int right, int up, int down) {
        this.left = left;
        this.right = right;
        this.up = up;
        this.down = down;
    }

    public static Rect ofRelative(int x, int width, int y, int height) {
        return new Rect(x, x + width, y, y + height);
    }
}
