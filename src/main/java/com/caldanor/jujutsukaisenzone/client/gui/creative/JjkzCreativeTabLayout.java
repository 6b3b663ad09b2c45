package com.caldanor.jujutsukaisenzone.client.gui.creative;

/**
 * Layout constants for the creative-menu picker overlay.
 */
public final class JjkzCreativeTabLayout {
    private JjkzCreativeTabLayout() {}

    /** Offset from {@code getGuiLeft()} / {@code getGuiTop()}. */
    public static final int GRID_OFFSET_X = 9;
    public static final int GRID_OFFSET_Y = 18;

    /** Vanilla vertical item grid is 9 columns × 5 rows (45 slots). */
    public static final int GRID_COLS = 9;
    public static final int VANILLA_PICKER_ROWS = 5;

    /**
     * Both slot width and height; the overlay hit tests and grid layout all divide by this.
     */
    public static final int SLOT_STEP = 18;

    /** Top of player inventory in {@code getGuiTop()}-relative space. */
    public static final int PLAYER_INVENTORY_OFFSET_Y = 112;

    /** Long-button tabs above the item grid. */
    public static final int TAB_HEIGHT = 20;
    public static final int TAB_WIDTH = 50;
    public static final int TAB_GAP = 4;

    /** Panel width matches the 9-column picker; height includes tabs + the item grid. */
    public static final int PANEL_WIDTH = GRID_COLS * SLOT_STEP;
    /**
     * TAB_HEIGHT (20) plus ITEM_GRID_HEIGHT (70); the hit tests assume this sum.
     */
    public static final int PANEL_HEIGHT = 90;
    /**
     * 70 / 18 fits three full rows and part of a fourth, so rows at index 3 and up stay partly
     * hit-testable.
     */
    public static final int ITEM_GRID_HEIGHT = 70;

    /** Panel / tab fills (ColorRectTexture ARGB). */
    public static final int COLOR_PANEL_BG = 0xFF2A2A2A;
    public static final int COLOR_TAB_IDLE = 0xFF444444;
    public static final int COLOR_TAB_ACTIVE = 0xFF8866AA;
    public static final int COLOR_SLOT_BG = 0xFF8B8B8B;
}
