package com.caldanor.jujutsukaisenzone.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * 黑闪系统的玩家状态管理类
 * 存储在玩家 persistentData 中，追踪 Combo 次数、最近命中/击杀/预判/触发时间及绝域状态
 *
 * Combo 规则：
 * - Combo 层数上限 MAX_COMBO=8
 * - 仅在 Combo 窗口内按层数提供概率加成
 *
 * 击杀窗口规则：
 * - 记录击杀时间（world gameTime），窗口内 → 额外概率加成
 *
 * 闪避窗口规则：
 * - 记录预判成功的 Tick，窗口内 → 额外概率加成
 *
 * 绝域系统：
 * - 最大绝域等级 MAX_ZONE_LEVEL=3。
 * - 每级绝域需要的黑闪触发次数为 ZONE_TRIGGERS_PER_LEVEL=2。
 * - 绝域激活期间按等级提供额外黑闪加成。
 */
public final class PlayerBlackFlashData {
    /** 玩家 persistentData 中存储 Combo 计数的 NBT Key */
    static final String TAG_COMBO_COUNT = "jujutsukaisenzone_bf_combo_count";

    /** 记录最近一次攻击命中敌人的 Tick（用于判断 Combo 是否过期） */
    static final String TAG_LAST_HIT_TICK = "jujutsukaisenzone_bf_last_hit_tick";

    /** 记录最近一次击杀敌人的时间（用于判断击杀后窗口是否激活） */
    static final String TAG_LAST_KILL_TIME = "jujutsukaisenzone_bf_last_kill_time";

    /** 记录最近一次成功预判攻击意图的 Tick（用于判断闪避后反击窗口） */
    static final String TAG_LAST_DODGE_TICK = "jujutsukaisenzone_bf_last_dodge_tick";

    /** 标签：玩家预判事件监听器是否已注册（防止重复注册） */
    static final String TAG_DODGE_LISTENER_REGISTERED = "jujutsukaisenzone_bf_dodge_listener";

    /** 记录最近一次黑闪触发的 Tick（用于触发后冷却） */
    static final String TAG_LAST_TRIGGER_TICK = "jujutsukaisenzone_bf_last_trigger_tick";

    /** 最大 Combo 层数 */
    public static final int MAX_COMBO = 8;

    /** 最大绝域等级 */
    public static final int MAX_ZONE_LEVEL = 3;

    /** 绝域等级 NBT Key */
    static final String TAG_ZONE_LEVEL = "jujutsukaisenzone_bf_zone_level";

    /** 绝域过期 Tick（与玩家 tickCount 比较的绝对时间点） */
    static final String TAG_ZONE_EXPIRE_TICK = "jujutsukaisenzone_bf_zone_expire_tick";

    /** 绝域期间黑闪触发计数 */
    static final String TAG_ZONE_TRIGGER_COUNT = "jujutsukaisenzone_bf_zone_trigger_count";

    /** 每级绝域需要触发的黑闪次数 */
    public static final int ZONE_TRIGGERS_PER_LEVEL = 2;

    private PlayerBlackFlashData() {
    }

    // ===== Combo 管理 =====

    /** 获取当前 Combo 层数 */
    public static int getComboCount(Player player) {
        return player.getPersistentData().m_128451_(TAG_COMBO_COUNT);
    }

    /** 设置 Combo 层数（限制在 [0, MAX_COMBO] 范围内） */
    public static void setComboCount(Player player, int count) {
        // Out-of-range values are clamped, not rejected: -3 is stored as 0 and 12 as MAX_COMBO
        // (8).
        player.getPersistentData().m_128405_(TAG_COMBO_COUNT, Math.max(0, Math.min(count, MAX_COMBO)));
    }

    /** Combo +1（上限 MAX_COMBO） */
    public static void incrementCombo(Player player) {
        int current = getComboCount(player);
        // At MAX_COMBO the stored value is left as is, so repeated hits keep the count at 8.
        if (current < MAX_COMBO) {
            player.getPersistentData().m_128405_(TAG_COMBO_COUNT, current + 1);
        }
        // 已满层时不再增加，不重置
    }

    /** 重置 Combo 归零 */
    public static void resetCombo(Player player) {
        player.getPersistentData().m_128405_(TAG_COMBO_COUNT, 0);
    }

    // ===== 最近攻击 Tick 管理 =====

    /**
     * 获取最近一次攻击命中的时间戳（tick 数）
     * @param player 玩家
     * @return 最近命中时间，-1 代表从未命中
     */
    public static int getLastHitTick(Player player) {
        // A contains check comes first so that "never hit" (-1) stays distinct from a stored tick
        // of 0.
        if (!player.getPersistentData().m_128441_(TAG_LAST_HIT_TICK)) return -1;
        return player.getPersistentData().m_128451_(TAG_LAST_HIT_TICK);
    }

    /** 记录当前攻击命中时间 */
    public static void setLastHitTick(Player player, int tickCount) {
        player.getPersistentData().m_128405_(TAG_LAST_HIT_TICK, tickCount);
    }

    /**
     * 判断当前是否仍处于攻击 Combo 窗口内
     * @param player            玩家
     * @param comboWindowTicks  Combo 连续判定窗口（tick 数）
     * @return 若距上次命中不超过 comboWindowTicks 则返回 true
     */
    public static boolean isInComboWindow(Player player, int comboWindowTicks) {
        int last = getLastHitTick(player);
        if (last < 0) return false;
        // The bound is inclusive and is measured against the player's own tick counter. With
        // last=100 and window=20, tick 120 is still inside and tick 121 is outside.
        return player.f_19797_ - last <= comboWindowTicks;
    }

    // ===== 击杀窗口 =====

    /**
     * 获取最近一次击杀时间戳（world.getGameTime()）
     * @param player 玩家
     * @return 最近击杀时间，-1 代表从未击杀
     */
    public static long getLastKillTime(Player player) {
        if (!player.getPersistentData().m_128441_(TAG_LAST_KILL_TIME)) return -1;
        return player.getPersistentData().m_128454_(TAG_LAST_KILL_TIME);
    }

    /** 记录击杀时间 */
    public static void setLastKillTime(Player player, long gameTime) {
        player.getPersistentData().m_128356_(TAG_LAST_KILL_TIME, gameTime);
    }

    /**
     * 判断当前是否仍处于击杀后的黑闪概率提升窗口内
     * @param player      玩家
     * @param windowTicks 窗口时长（tick 数）
     * @return 若距上次击杀不超过 windowTicks 则返回 true
     */
    public static boolean isInKillWindow(Player player, int windowTicks) {
        long last = getLastKillTime(player);
        if (last < 0) return false;
        // This window uses world game time, not player ticks. setLastKillTime must be given the
        // same clock, or the difference is meaningless.
        return player.m_9236_().m_46467_() - last <= windowTicks;
    }

    // ===== 闪避窗口 =====

    /**
     * 获取最近一次成功预判攻击意图的 Tick
     * @param player 玩家
     * @return 最近预判时间，-1 代表从未预判
     */
    public static int getLastDodgeTick(Player player) {
        if (!player.getPersistentData().m_128441_(TAG_LAST_DODGE_TICK)) return -1;
        return player.getPersistentData().m_128451_(TAG_LAST_DODGE_TICK);
    }

    /** 记录预判成功时间 */
    public static void setLastDodgeTick(Player player, int tickCount) {
        player.getPersistentData().m_128405_(TAG_LAST_DODGE_TICK, tickCount);
    }

    /**
     * 判断当前是否仍处于闪避后的黑闪概率提升窗口内
     * @param player      玩家
     * @param windowTicks 窗口时长（tick 数）
     * @return 若距上次预判不超过 windowTicks 则返回 true
     */
    public static boolean isInDodgeWindow(Player player, int windowTicks) {
        int last = getLastDodgeTick(player);
        if (last < 0) return false;
        // Inclusive, on the same player tick counter as setLastDodgeTick. Last=50 with window=10
        // stays true through tick 60.
        return player.f_19797_ - last <= windowTicks;
    }

    // ===== 低体力值检测 =====

    /**
     * 判断玩家是否处于低体力值状态
     * @param player    玩家
     * @param threshold 低体力值比例（0.0~1.0）
     * @return 若当前体力值 <= 最大体力值 * threshold 则返回 true
     */
    public static boolean isLowHp(Player player, double threshold) {
        float maxHp = player.m_21233_();
        // A guard for maxHp <= 0 prevents a division by zero.
        if (maxHp <= 0) return false;
        return player.m_21223_() / maxHp <= threshold;
    }

    // ===== 预判监听器注册管理 =====

    /**
     * 判断玩家的预判事件监听器是否已注册
     * @param player 玩家
     * @return 若已注册则返回 true（防止重复注册）
     */
    public static boolean isDodgeListenerRegistered(Player player) {
        return player.getPersistentData().m_128471_(TAG_DODGE_LISTENER_REGISTERED);
    }

    /** 标记预判事件监听器已注册 */
    public static void setDodgeListenerRegistered(Player player, boolean registered) {
        player.getPersistentData().m_128379_(TAG_DODGE_LISTENER_REGISTERED, registered);
    }

    // ===== 黑闪触发冷却 =====

    /**
     * 获取上次黑闪成功触发的 Tick
     * @param player 玩家
     * @return 上次触发时间，-1 代表从未触发
     */
    public static int getLastTriggerTick(Player player) {
        if (!player.getPersistentData().m_128441_(TAG_LAST_TRIGGER_TICK)) return -1;
        return player.getPersistentData().m_128451_(TAG_LAST_TRIGGER_TICK);
    }

    /** 记录黑闪触发时间 */
    public static void setLastTriggerTick(Player player, int tickCount) {
        player.getPersistentData().m_128405_(TAG_LAST_TRIGGER_TICK, tickCount);
    }

    /**
     * 判断黑闪触发后的冷却是否仍在生效
     * @param player   玩家
     * @param cooldownTicks 冷却时长（tick 数）
     * @return 若距上次触发不超过 cooldownTicks 则返回 true（仍在冷却中）
     */
    public static boolean isInTriggerCooldown(Player player, int cooldownTicks) {
        int last = getLastTriggerTick(player);
        if (last < 0) return false;
        // Returns true while still cooling down. Last=200 with cooldown=40 blocks through tick 240
        // inclusive.
        return player.f_19797_ - last <= cooldownTicks;
    }

    // ===== 下一次黑闪必中标记 =====

    /** 标签：下一次攻击必定触发黑闪（100% 成功） */
    static final String TAG_GUARANTEED_BLACK_FLASH = "jujutsukaisenzone_bf_guaranteed_black_flash";

    /**
     * 检查当前是否设置了"下一次必中黑闪"标记
     * @param player 玩家
     * @return 若标记存在则返回 true
     */
    public static boolean hasGuaranteedBlackFlash(Player player) {
        return player.getPersistentData().m_128471_(TAG_GUARANTEED_BLACK_FLASH);
    }

    /**
     * 设置/清除"下一次必中黑闪"标记
     * @param player    玩家
     * @param guaranteed 是否开启
     */
    public static void setGuaranteedBlackFlash(Player player, boolean guaranteed) {
        // Clearing removes the key instead of storing false. Both states read back as false.
        if (guaranteed) {
            player.getPersistentData().m_128379_(TAG_GUARANTEED_BLACK_FLASH, true);
        } else {
            player.getPersistentData().m_128473_(TAG_GUARANTEED_BLACK_FLASH);
        }
    }

    // ===== 绝域系统 =====

    /**
     * 获取当前绝域等级（0 = 未进入绝域，1~MAX_ZONE_LEVEL = 对应级别）
     */
    public static int getZoneLevel(Player player) {
        return player.getPersistentData().m_128451_(TAG_ZONE_LEVEL);
    }

    /**
     * 判断玩家当前是否处于绝域状态
     * （等级 > 0 且未过期）
     */
    public static boolean isZoneActive(Player player) {
        int level = getZoneLevel(player);
        if (level <= 0) return false;
        int expire = player.getPersistentData().m_128451_(TAG_ZONE_EXPIRE_TICK);
        // An expire tick of 0 is treated as "no zone", which is the value clearZone writes. The
        // comparison is strict, so the zone is already inactive at tick == expire.
        return expire > 0 && player.f_19797_ < expire;
    }

    /**
     * 强制进入指定绝域等级
     * 直接设置等级和过期 tick，并清零触发计数
     *
     * @param player     玩家
     * @param level      要进入的绝域等级（1~MAX_ZONE_LEVEL）
     * @param expireTick 绝域过期 tick
     */
    public static void forceEnterZoneLevel(Player player, int level, int expireTick) {
        // The level is forced into 1..MAX_ZONE_LEVEL: 0 becomes 1 and 5 becomes 3. This method
        // therefore cannot clear the zone.
        int clamped = Math.max(1, Math.min(level, MAX_ZONE_LEVEL));
        player.getPersistentData().m_128405_(TAG_ZONE_LEVEL, clamped);
        player.getPersistentData().m_128405_(TAG_ZONE_EXPIRE_TICK, expireTick);
        player.getPersistentData().m_128405_(TAG_ZONE_TRIGGER_COUNT, 0);
    }

    /** 进入绝域 lv1 */
    public static void enterZone(Player player, int expireTick) {
        // Unlike forceEnterZoneLevel, this keeps the existing trigger count.
        player.getPersistentData().m_128405_(TAG_ZONE_LEVEL, 1);
        player.getPersistentData().m_128405_(TAG_ZONE_EXPIRE_TICK, expireTick);
    }

    /**
     * 提升绝域等级
     */
    public static void levelUpZone(Player player, int expireTick) {
        int current = getZoneLevel(player);
        // At MAX_ZONE_LEVEL the level stays 3 and only the expiry is refreshed.
        int next = Math.min(current + 1, MAX_ZONE_LEVEL);
        player.getPersistentData().m_128405_(TAG_ZONE_LEVEL, next);
        player.getPersistentData().m_128405_(TAG_ZONE_EXPIRE_TICK, expireTick);
    }

    /**
     * 设置绝域过期时间
     */
    public static void setZoneExpireTick(Player player, int expireTick) {
        player.getPersistentData().m_128405_(TAG_ZONE_EXPIRE_TICK, expireTick);
    }

    /** 清除绝域状态 */
    public static void clearZone(Player player) {
        player.getPersistentData().m_128405_(TAG_ZONE_LEVEL, 0);
        player.getPersistentData().m_128405_(TAG_ZONE_EXPIRE_TICK, 0);
        player.getPersistentData().m_128405_(TAG_ZONE_TRIGGER_COUNT, 0);
    }

    // ===== 绝域黑闪触发计数 =====

    /** 获取当前绝域期间已触发的黑闪次数 */
    public static int getZoneTriggerCount(Player player) {
        return player.getPersistentData().m_128451_(TAG_ZONE_TRIGGER_COUNT);
    }

    /** 设置绝域黑闪触发计数 */
    public static void setZoneTriggerCount(Player player, int count) {
        player.getPersistentData().m_128405_(TAG_ZONE_TRIGGER_COUNT, count);
    }

    /** 绝域黑闪触发计数 +1 */
    public static void incrementZoneTriggerCount(Player player) {
        int current = getZoneTriggerCount(player);
        // There is no upper bound here. Comparing against ZONE_TRIGGERS_PER_LEVEL is left to the
        // caller.
        player.getPersistentData().m_128405_(TAG_ZONE_TRIGGER_COUNT, current + 1);
    }

    /**
     * 获取当前绝域等级对应的黑闪额外加成
     */
    public static double getZoneBlackFlashBonus(Player player,
                                                double bonusI, double bonusII, double bonusIII) {
        int level = getZoneLevel(player);
        return switch (level) {
            case 1 -> bonusI;
            case 2 -> bonusII;
            case 3 -> bonusIII;
            // Level 0, or any value outside 1..3, gives no bonus.
            default -> 0.0;
        };
    }

    // ===== 综合概率计算 =====

    /**
     * 综合基准概率
     *
     * @param player             玩家
     * @param baseChance         基准概率
     * @param comboBonusPerHit   每层 Combo 加成
     * @param killBonus          击杀窗口概率加成
     * @param lowHpThreshold     低体力值阈值
     * @param lowHpBonus         低体力值概率加成
     * @param dodgeBonus         预判后概率加成
     * @param comboWindowTicks   Combo 判定窗口（tick）
     * @param killWindowTicks    击杀窗口（tick）
     * @param dodgeWindowTicks   预判窗口（tick）
     * @param zoneBonusI         第1级绝域额外加成
     * @param zoneBonusII        第2级绝域额外加成
     * @param zoneBonusIII       第3级绝域额外加成
     * @param targetLowHpBonus   目标低体力值额外加成（直接计入）
     * @return 最终黑闪触发概率（不超过 1.0）
     */
    public static double calculateChance(
            Player player,
            double baseChance,
            double comboBonusPerHit,
            double killBonus,
            double lowHpThreshold,
            double lowHpBonus,
            double dodgeBonus,
            int comboWindowTicks,
            int killWindowTicks,
            int dodgeWindowTicks,
            double zoneBonusI,
            double zoneBonusII,
            double zoneBonusIII,
            double targetLowHpBonus
    ) {
        double chance = baseChance;

        // Combo 加成，上限由 MAX_COMBO 控制
        if (PlayerBlackFlashData.isInComboWindow(player, comboWindowTicks)) {
            // The count is capped by the setters, so this term is at most 8 × comboBonusPerHit.
            // For example, 8 × 0.05 adds 0.4.
            chance += PlayerBlackFlashData.getComboCount(player) * comboBonusPerHit;
        }

        // 击杀窗口额外加成
        if (PlayerBlackFlashData.isInKillWindow(player, killWindowTicks)) {
            chance += killBonus;
        }

        // 低体力值加成
        if (PlayerBlackFlashData.isLowHp(player, lowHpThreshold)) {
            chance += lowHpBonus;
        }

        // 预判（闪避）后加成：整个窗口内持续生效
        if (isInDodgeWindow(player, dodgeWindowTicks)) {
            chance += dodgeBonus;
        }

        // 绝域加成
        if (isZoneActive(player)) {
            chance += getZoneBlackFlashBonus(player, zoneBonusI, zoneBonusII, zoneBonusIII);
        }

        // 目标低体力值加成
        chance += targetLowHpBonus;

        // 最高100%
        return Math.min(chance, 1.0);
    }

    /**
     * 重置玩家所有黑闪相关状态
     */
    public static void resetAll(Player player) {
        // TAG_DODGE_LISTENER_REGISTERED is not removed, so the listener flag survives a full
        // reset.
        CompoundTag tag = player.getPersistentData();
        tag.m_128473_(TAG_COMBO_COUNT);
        tag.m_128473_(TAG_LAST_HIT_TICK);
        tag.m_128473_(TAG_LAST_KILL_TIME);
        tag.m_128473_(TAG_LAST_DODGE_TICK);
        tag.m_128473_(TAG_LAST_TRIGGER_TICK);
        tag.m_128473_(TAG_GUARANTEED_BLACK_FLASH);
        tag.m_128473_(TAG_ZONE_LEVEL);
        tag.m_128473_(TAG_ZONE_EXPIRE_TICK);
        tag.m_128473_(TAG_ZONE_TRIGGER_COUNT);
    }
}
