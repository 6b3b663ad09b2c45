// Stand-in for com.lowdragmc.lowdraglib.utils.Position: only the members this mod calls.
package com.lowdragmc.lowdraglib.utils;

/** A point in GUI pixels. */
public final class Position {
    public static final Position ORIGIN = new Position(0, 0);

    public final int x;
    public final int y;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Position add(Position other) {
        return new Position(x + other.x, y + other.y);
    }
}
