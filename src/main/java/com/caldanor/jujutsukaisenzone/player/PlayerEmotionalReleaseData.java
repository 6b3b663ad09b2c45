package com.caldanor.jujutsukaisenzone.player;

import net.minecraft.world.entity.player.Player;

/**
 * 情绪释放：蓄力、冷却与挂载特效状态，存于玩家 persistent data
 */
public final class PlayerEmotionalReleaseData {

    private static final String TAG_CHARGE_START = "jujutsukaisenzone_emotional_release_charge_start";
    private static final String TAG_COOLDOWN_UNTIL = "jujutsukaisenzone_emotional_release_cooldown_until";
    private static final String TAG_MOUNTED_FX = "jujutsukaisenzone_emotional_release_mounted_fx";
    private static final String TAG_LAST_REGEN_TICK = "jujutsukaisenzone_emotional_release_last_regen_tick";

    private PlayerEmotionalReleaseData() {
    }

    /**
     * 是否有当前蓄力（蓄力起始tick > 0）。
     * @param player 玩家
     * @return 是否正在蓄力
     */
    public static boolean isCharging(Player player) {
        // 0 means no charge, so a charge begun at gameTime 0 reads as not charging.
        return getChargeStartTick(player) > 0L;
    }

    /**
     * 蓄力起始 tick；无蓄力时为 0
     * @param player 玩家
     * @return 蓄力起始 tick，无则为 0
     */
    public static long getChargeStartTick(Player player) {
        return player.getPersistentData().m_128454_(TAG_CHARGE_START);
    }

    /**
     * 冷却结束 tick
     * @param player 玩家
     * @return 冷却结束 tick，无则为 0
     */
    public static long getCooldownUntilTick(Player player) {
        return player.getPersistentData().m_128454_(TAG_COOLDOWN_UNTIL);
    }

    /**
     * 当前挂载的特效 ID
     * @param player 玩家
     * @return 挂载的特效 ID，无则为空字符串
     */
    public static String getMountedFxId(Player player) {
        return player.getPersistentData().m_128461_(TAG_MOUNTED_FX);
    }

    /**
     * 获取上次回复 tick
     * @param player 玩家
     * @return 上次回复 tick，无则为 0
     */
    public static long getLastRegenTick(Player player) {
        return player.getPersistentData().m_128454_(TAG_LAST_REGEN_TICK);
    }

    /**
     * 开始蓄力：记录起始tick、挂载的特效 ID，并把上次回复 tick 设为起始tick。
     * @param player 玩家
     * @param gameTime 游戏时间
     * @param fxId 挂载的特效 ID
     */
    public static void beginCharge(Player player, long gameTime, String fxId) {
        player.getPersistentData().m_128356_(TAG_CHARGE_START, gameTime);
        // A null fx id is stored as an empty string.
        player.getPersistentData().m_128359_(TAG_MOUNTED_FX, fxId == null ? "" : fxId);
        // The regen timer starts at the charge start tick.
        player.getPersistentData().m_128356_(TAG_LAST_REGEN_TICK, gameTime);
    }

    /**
     * 设置冷却结束 tick
     * @param player 玩家
     * @param gameTime 冷却结束 tick
     */
    public static void setCooldownUntil(Player player, long gameTime) {
        player.getPersistentData().m_128356_(TAG_COOLDOWN_UNTIL, gameTime);
    }

    /**
     * 设置上次回复 tick
     * @param player 玩家
     * @param gameTime 上次回复 tick
     */
    public static void setLastRegenTick(Player player, long gameTime) {
        player.getPersistentData().m_128356_(TAG_LAST_REGEN_TICK, gameTime);
    }

    /**
     * 清除蓄力状态。
     * @param player 玩家
     */
    public static void clearCharge(Player player) {
        // Only charge state is removed; the cooldown survives, and clearAll removes it too.
        player.getPersistentData().m_128473_(TAG_CHARGE_START);
        player.getPersistentData().m_128473_(TAG_MOUNTED_FX);
        player.getPersistentData().m_128473_(TAG_LAST_REGEN_TICK);
    }

    /**
     * 清除所有状态（蓄力+冷却）。
     * @param player 玩家
     */
    public static void clearAll(Player player) {
        clearCharge(player);
        player.getPersistentData().m_128473_(TAG_COOLDOWN_UNTIL);
    }

    /**
     * 是否处于冷却（ticks 早于 until 冷却结束）。
     * @param player 玩家
     * @param gameTime 游戏时间
     * @return 是否正在冷却
     */
    public static boolean isOnCooldown(Player player, long gameTime) {
        long until = getCooldownUntilTick(player);
        // until 0 means no cooldown; at gameTime == until the cooldown is already over.
        return until > 0L && gameTime < until;
    }
}
