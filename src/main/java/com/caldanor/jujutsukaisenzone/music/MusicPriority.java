package com.caldanor.jujutsukaisenzone.music;

/**
 * Music priority — higher rank can interrupt lower rank tracks.
 */
public enum MusicPriority {
    APPRECIATION(0),
    COMBAT(1),
    STORY(2);

    private final int rank;

    MusicPriority(int rank) {
        this.rank = rank;
    }

    public int rank() {
        return rank;
    }

    /** Whether this priority may replace {@code current}. */
    public boolean canOverride(MusicPriority current) {
        // Equal rank may replace the current track, and a null current always allows it.
        return current == null || this.rank >= current.rank;
    }

    /**
     * Indexes by declaration order, not rank. Out-of-range values such as -1 or 3 fall back to
     * APPRECIATION.
     */
    public static MusicPriority fromOrdinalSafe(int ordinal) {
        MusicPriority[] values = values();
        if (ordinal < 0 || ordinal >= values.length) {
            return APPRECIATION;
        }
        return values[ordinal];
    }
}
