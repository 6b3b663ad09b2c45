/*
 * Keeps a player's cursed energy. The server stores a random base maximum and the current value in
 * the storage entry; the effective maximum is recomputed on each read from the base, a grade bonus
 * and SE penalties, and is forced to 0 under heavenly restriction. Clients read mirrored
 * current/max tags instead. The server writes those tags from setCurrent and
 * recalculateAfterGradeChange. tryConsume is the spending path: it checks confiscation, applies
 * innate billing, deducts, syncs, and may trigger the work-efficiency SE.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.effect.ConfiscationEffect;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.talent.InnateTalent;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentLottery;
import com.caldanor.jujutsukaisenzone.technique.se.PanelStat;
import com.caldanor.jujutsukaisenzone.technique.se.SeMechanicRegistry;
import com.caldanor.jujutsukaisenzone.technique.se.WorkEfficiencySeMechanic;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/** 咒力上限由咒术等级加成（确定值）+ 第一次上线时加成的随机 base（0~512）构成。 */
public final class PlayerCursedEnergyData {
    public static final int HEAVENLY_RESTRICTION_THRESHOLD = 50;

    private static final String TAG_MAX = "jujutsukaisenzone_cursed_energy_max";
    private static final String TAG_CURRENT = "jujutsukaisenzone_cursed_energy_current";

    private static final int MIN_MAX_CURSED_ENERGY = 0;
    private static final int MAX_MAX_CURSED_ENERGY = 512;

    private PlayerCursedEnergyData() {}

    /** 仅在首次初始化时写入随机 base，并以有效上限填满当前咒力。 */
    public static void initializeIfAbsent(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        JjkzPlayerDataStorage.PlayerDataEntry data = getServerData(serverPlayer);
        if (data.cursedEnergyInitialized) {
            return;
        }
        RandomSource random = player.m_217043_();
        // The bound is 512 − 0 + 1 = 513, which gives the inclusive 0–512 range from the class
        // comment.
        int baseMax = MIN_MAX_CURSED_ENERGY + random.m_188503_(MAX_MAX_CURSED_ENERGY - MIN_MAX_CURSED_ENERGY + 1);
        // The flag and base are stored before the talent roll, and the effective maximum is
        // computed after it, so a heavenly restriction rolled here already starts current at 0.
        data.cursedEnergyInitialized = true;
        data.cursedEnergyBaseMax = baseMax;
        // 先天在随机咒力之后掷骰
        InnateTalentLottery.rollOnFirstEnergyInit(serverPlayer, baseMax);
        int effective = computeEffectiveMax(player, baseMax);
        data.cursedEnergyCurrent = effective;
        markDirty(serverPlayer);
    }

    public static int getMax(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            int base = getBaseMax(serverPlayer);
            return computeEffectiveMax(player, base);
        }
        // Clients see the cached maximum, floored at 0.
        return Math.max(0, player.getPersistentData().m_128451_(TAG_MAX));
    }

    private static int computeEffectiveMax(Player player, int baseMax) {
        // 天与咒缚：咒力上限恒为 0
        if (InnateTalentData.is(player, InnateTalent.HEAVENLY_RESTRICTION)) {
            return 0;
        }
        // Uses the raw rank, where the combat power calculation uses getRank.
        int rank = com.caldanor.jujutsukaisenzone.player.PlayerCursedGradeData.getRawRank(player);
        int effective = Math.max(0, baseMax + CursedGradeBonuses.getMaxEnergyBonus(rank));
        // The SE penalty sum is rounded up before it is subtracted; e.g. base 300, bonus 100 and
        // penalty 40.5 give 400 − 41 = 359.
        int sePenalty = (int) Math.ceil(PlayerSeLoadoutData.sumPenaltyAmount(player,
                PanelStat.ApplyKind.CURSED_ENERGY_MAX_SUBTRACT));
        return Math.max(0, effective - sePenalty);
    }

    /** 是否持有天与咒缚先天。 */
    public static boolean isHeavenlyRestricted(Player player) {
        return InnateTalentData.is(player, InnateTalent.HEAVENLY_RESTRICTION);
    }

    private static int getBaseMax(ServerPlayer player) {
        return Math.max(0, getServerData(player).cursedEnergyBaseMax);
    }

    public static int getCurrent(Player player) {
        int max = getMax(player);
        int current = player instanceof ServerPlayer serverPlayer
                ? getServerData(serverPlayer).cursedEnergyCurrent
                : player.getPersistentData().m_128451_(TAG_CURRENT);
        // Current is clamped to the maximum on every read, so a lower maximum caps the value even
        // before storage is rewritten.
        return Math.max(0, Math.min(current, max));
    }

    public static void setCurrent(Player player, int value) {
        int max = getMax(player);
        int clamped = Math.max(0, Math.min(value, max));
        // The server branch updates storage and the cache but sends no packet; tryConsume sends
        // the sync itself right after.
        if (player instanceof ServerPlayer serverPlayer) {
            getServerData(serverPlayer).cursedEnergyCurrent = clamped;
            markDirty(serverPlayer);
            // 同步更新玩家持久化数据中的 current/max 缓存
            cacheForClient(serverPlayer, clamped, max);
        } else {
            player.getPersistentData().m_128405_(TAG_CURRENT, clamped);
        }
    }

    /**
     * Writes only the persistent-data tags, not the server storage entry, with current clamped to
     * the new maximum.
     */
    public static void setMaxAndCurrent(Player player, int maxValue, int currentValue) {
        int clampedMax = Math.max(0, maxValue);
        player.getPersistentData().m_128405_(TAG_MAX, clampedMax);
        player.getPersistentData().m_128405_(TAG_CURRENT,
                Math.max(0, Math.min(currentValue, clampedMax)));
    }

    /** 术师评级变化时按「当前 base + 等级加成」重算有效上限（下限 0），current 夹到 [0, max]。 */
    public static void recalculateAfterGradeChange(ServerPlayer player) {
        int base = getBaseMax(player);
        int newMax = computeEffectiveMax(player, base);
        JjkzPlayerDataStorage.PlayerDataEntry data = getServerData(player);
        int cur = Math.max(0, Math.min(data.cursedEnergyCurrent, newMax));
        data.cursedEnergyCurrent = cur;
        markDirty(player);
        cacheForClient(player, cur, newMax);
        ModNetwork.sendCursedEnergySync(player, cur, newMax);
    }

    /** GM：直接覆盖基础上限，并按当前评级重算有效上限。 */
    public static void setBaseMaxForCheat(ServerPlayer player, int baseMax) {
        int clamped = Math.max(0, baseMax);
        JjkzPlayerDataStorage.PlayerDataEntry data = getServerData(player);
        // Marking the player initialized keeps initializeIfAbsent from later replacing this value
        // with a random base.
        data.cursedEnergyInitialized = true;
        data.cursedEnergyBaseMax = clamped;
        markDirty(player);
        recalculateAfterGradeChange(player);
    }

    /** 扣除咒力：被没收时拒绝；按先天折算后扣除，不足则拒绝且不扣。 */
    public static boolean tryConsume(ServerPlayer player, int amount) {
        // Confiscation is checked only for positive amounts; a non-positive request always
        // succeeds.
        if (amount > 0
                && ConfiscationEffect.blockCursedEnergyUse(player)) {
            return false;
        }
        if (amount <= 0) {
            return true;
        }
        // Billing can change the cost. A billed cost of 0 or less succeeds without deducting
        // anything or triggering the SE.
        int billed = InnateTalentData.billCursedEnergy(player, amount);
        if (billed <= 0) {
            return true;
        }
        int cur = getCurrent(player);
        // If current energy is too low, nothing is deducted.
        if (cur < billed) {
            return false;
        }
        setCurrent(player, cur - billed);
        ModNetwork.sendCursedEnergySync(player, getCurrent(player), getMax(player));
        maybeTriggerWorkEfficiencySe(player, billed);
        return true;
    }

    private static void maybeTriggerWorkEfficiencySe(ServerPlayer player, int amount) {
        SeMechanicRegistry
                .findEquipped(player,
                        WorkEfficiencySeMechanic.class)
                .ifPresent(mechanic -> {
                    // The threshold is compared with the billed cost, not the requested amount.
                    // startEfficiency runs whether or not efficiency was already active, and only
                    // the message wording differs.
                    if (amount < mechanic.triggerConsumeThreshold()) {
                        return;
                    }
                    boolean wasActive = PlayerRatioOvertimeData.isEfficiencyActive(player);
                    PlayerRatioOvertimeData.startEfficiency(player);
                    player.m_5661_(
                            Component.m_237113_(wasActive ? "工作效率已刷新" : "工作效率")
                                    .m_130940_(ChatFormatting.GOLD),
                            true);
                });
    }

    private static JjkzPlayerDataStorage.PlayerDataEntry getServerData(ServerPlayer player) {
        return JjkzPlayerDataStorage.get(player).getOrCreate(player);
    }

    private static void markDirty(ServerPlayer player) {
        JjkzPlayerDataStorage.get(player).m_77762_();
    }

    private static void cacheForClient(Player player, int current, int max) {
        player.getPersistentData().m_128405_(TAG_CURRENT, current);
        player.getPersistentData().m_128405_(TAG_MAX, max);
    }
}
