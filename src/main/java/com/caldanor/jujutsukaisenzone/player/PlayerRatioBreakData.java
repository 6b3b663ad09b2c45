package com.caldanor.jujutsukaisenzone.player;

import net.minecraft.world.entity.player.Player;

/**
 * Stores a ratio-break count in the player's persistent tags, always kept between 0 and
 * MAX_BREAKS.
 */
public final class PlayerRatioBreakData {
    public static final int MAX_BREAKS = 8;
    private static final String TAG_BREAK_COUNT = "jujutsukaisenzone_ratio_break_count";

    private PlayerRatioBreakData() {}

    public static int get(Player player) {
        return Math.max(0, player.getPersistentData().m_128451_(TAG_BREAK_COUNT));
    }

    public static void set(Player player, int value) {
        player.getPersistentData().m_128405_(TAG_BREAK_COUNT, Math.max(0, Math.min(MAX_BREAKS, value)));
    }

    /**
     * Returns the stored value after clamping. For example, with 7 stored, adding 3 gives 10,
     * which is saved as 8, and 8 is returned.
     */
    public static int add(Player player, int delta) {
        int next = get(player) + delta;
        set(player, next);
        return get(player);
    }

    /**
     * Returns how many were actually taken. With 5 stored and a request for 7, it uses 5 and
     * leaves 0. A negative request uses nothing.
     */
    public static int consume(Player player, int amount) {
        int have = get(player);
        int used = Math.min(have, Math.max(0, amount));
        set(player, have - used);
        return used;
    }

    public static void clear(Player player) {
        player.getPersistentData().m_128473_(TAG_BREAK_COUNT);
    }
}
