package com.caldanor.jujutsukaisenzone.technique.barrier;

/**
 * Defines the expansion animation style for barriers.
 */
public enum ExpansionAnimationType {
    /** Blocks are placed from bottom to top */
    BOTTOM_UP,
    /** Blocks are placed from the back of the player to the front */
    BACK_TO_FRONT,
    /** Blocks are placed from the center outward */
    CENTER_OUT,
    /** Barrier appears instantly (no animation) */
    INSTANT
}
