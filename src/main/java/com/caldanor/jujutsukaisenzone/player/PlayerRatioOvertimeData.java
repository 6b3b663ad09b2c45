/*
 * Keeps two pieces of ratio state in the player's persistent tags. The first is a vow-broken
 * marker that holds for one in-game day. The second is a timed efficiency window holding a bonus,
 * capped at EFFICIENCY_BONUS_CAP, and the cursed-energy value last seen by the window. breakVow
 * records the current day and ends any running window. startEfficiency opens a window
 * EFFICIENCY_DURATION_TICKS long with a zero bonus and records the current cursed energy. Bonus
 * reads and writes only take effect while the window is open.
 */
package com.caldanor.jujutsukaisenzone.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class PlayerRatioOvertimeData {
    private static final String TAG_VOW_BROKEN_DAY = "jujutsukaisenzone_ratio_vow_broken_day";
    private static final String TAG_EFFICIENCY_UNTIL = "jujutsukaisenzone_ratio_efficiency_until";
    private static final String TAG_EFFICIENCY_BONUS = "jujutsukaisenzone_ratio_efficiency_bonus";
    private static final String TAG_EFFICIENCY_LAST_CE = "jujutsukaisenzone_ratio_efficiency_last_ce";

    public static final double EFFICIENCY_BONUS_CAP = 20.0;
    public static final int EFFICIENCY_DURATION_TICKS = 200; // 10 seconds

    private PlayerRatioOvertimeData() {}

    public static long dayIndex(Level level) {
        // Divides the level's time by 24000 with floor division, so a time of 50000 gives day 2.
        return Math.floorDiv(level.m_46468_(), 24000L);
    }

    public static boolean isVowBroken(Player player) {
        if (!player.getPersistentData().m_128441_(TAG_VOW_BROKEN_DAY)) {
            return false;
        }
        long brokenDay = player.getPersistentData().m_128454_(TAG_VOW_BROKEN_DAY);
        // The vow only counts as broken on the day it was broken; on any other day index this
        // returns false even though the tag is still there.
        return brokenDay == dayIndex(player.m_9236_());
    }

    public static void breakVow(Player player) {
        player.getPersistentData().m_128356_(TAG_VOW_BROKEN_DAY, dayIndex(player.m_9236_()));
        clearEfficiency(player);
    }

    public static void startEfficiency(Player player) {
        // The window ends at the current time plus 200 ticks. Starting at time 1000 sets the end
        // to 1200, and the window stays active while the time is below 1200.
        long until = player.m_9236_().m_46467_() + EFFICIENCY_DURATION_TICKS;
        player.getPersistentData().m_128356_(TAG_EFFICIENCY_UNTIL, until);
        player.getPersistentData().m_128347_(TAG_EFFICIENCY_BONUS, 0.0);
        player.getPersistentData().m_128405_(TAG_EFFICIENCY_LAST_CE, PlayerCursedEnergyData.getCurrent(player));
    }

    public static boolean isEfficiencyActive(Player player) {
        long until = player.getPersistentData().m_128454_(TAG_EFFICIENCY_UNTIL);
        return until > player.m_9236_().m_46467_();
    }

    public static double getEfficiencyBonus(Player player) {
        if (!isEfficiencyActive(player)) {
            return 0.0;
        }
        // The stored bonus is clamped to the range 0 to 20 on read, and 0 is returned once the
        // window has closed.
        return Math.max(0.0, Math.min(EFFICIENCY_BONUS_CAP, player.getPersistentData().m_128459_(TAG_EFFICIENCY_BONUS)));
    }

    public static void addEfficiencyBonus(Player player, double delta) {
        if (!isEfficiencyActive(player) || delta <= 0.0) {
            return;
        }
        // The sum is capped: a bonus of 18 plus a delta of 5 is stored as 20.
        double next = Math.min(EFFICIENCY_BONUS_CAP, getEfficiencyBonus(player) + delta);
        player.getPersistentData().m_128347_(TAG_EFFICIENCY_BONUS, next);
    }

    /**
     * Returns the previously recorded energy and stores the current one, so a caller can take the
     * change since the last call as the current value minus the result.
     */
    public static int getAndUpdateLastCe(Player player) {
        int last = player.getPersistentData().m_128451_(TAG_EFFICIENCY_LAST_CE);
        int now = PlayerCursedEnergyData.getCurrent(player);
        player.getPersistentData().m_128405_(TAG_EFFICIENCY_LAST_CE, now);
        return last;
    }

    public static void clearEfficiency(Player player) {
        player.getPersistentData().m_128473_(TAG_EFFICIENCY_UNTIL);
        player.getPersistentData().m_128473_(TAG_EFFICIENCY_BONUS);
        player.getPersistentData().m_128473_(TAG_EFFICIENCY_LAST_CE);
    }
}
