/*
 * Tracks a per-player brain-damage score that rises with domain expansions beyond a daily free
 * quota, with meltdown repairs and with dwelling in the limitless domain, and falls with days of
 * rest or direct healing. On the server each mutator edits the player's storage entry, then marks
 * the storage dirty, recomputes the speed and attack modifiers and calls syncToClient, in that
 * order. On the client the getters read tags written by applyClientSnapshot. Daily counters for
 * expansions and repairs are keyed to the overworld day and reset lazily by syncExpandDay and
 * syncRepairDay before they are read or incremented. Stored and reported values are clamped to
 * 0..getBrainMax, which shrinks with equipped SE penalties.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.Config;
import com.caldanor.jujutsukaisenzone.effect.TechniqueMeltdownEffect;
import com.caldanor.jujutsukaisenzone.technique.se.MeltdownRepairSeMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.PanelStat;
import com.caldanor.jujutsukaisenzone.technique.se.SeMechanicRegistry;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * 脑损数据：领域展开、修复术式熔断与无量空処停留会累积脑损，随休息天数恢复；
 * 服务端存于玩家数据存储，客户端存于持久化 NBT 快照。
 */
public final class PlayerBrainDamageData {
    /**
     * Keys in the client player's persistent data that hold the last snapshot; server-side getters
     * do not read them.
     */
    private static final String CLIENT_TAG_DAMAGE = "jujutsukaisenzone_brain_damage";
    private static final String CLIENT_TAG_EXPANDS_TODAY = "jujutsukaisenzone_domain_expands_today";
    private static final String CLIENT_TAG_MELTDOWN_REPAIRS = "jujutsukaisenzone_meltdown_repairs_today";
    /**
     * Fixed UUIDs identify this class's attribute modifiers so refreshDebuffs can remove them
     * before adding new ones.
     */
    private static final UUID SPEED_DEBUFF_UUID = UUID.fromString("6b2c9a01-4001-4000-8000-000000000001");
    private static final UUID ATTACK_DEBUFF_UUID = UUID.fromString("6b2c9a01-4002-4000-8000-000000000002");

    /** 脑损达到该值（含）起，术式释放可能失败 */
    private static final int SKILL_FAIL_BRAIN_THRESHOLD = 50;
    /** 脑损达到 {@link #getBrainMax}（满值）时的术式失败概率，也是失败概率的上限 */
    private static final double SKILL_FAIL_CHANCE_AT_FULL = 0.5;

    private PlayerBrainDamageData() {
    }

    /**
     * Server players read the stored entry; other players read the client snapshot tag. Both paths
     * clamp against the current maximum, so a lowered maximum caps the reported value even before
     * the stored one is rewritten.
     */
    public static int getBrainDamage(Player player) {
        if (player instanceof ServerPlayer sp) {
            return clampDamage(player, getData(sp).brainDamage);
        }
        return clampDamage(player, player.getPersistentData().m_128451_(CLIENT_TAG_DAMAGE));
    }

    /** 今日领域展开累计次数 */
    public static int getExpandsToday(Player player) {
        if (player instanceof ServerPlayer sp) {
            // Resets the counter first if the overworld day has changed, so a count left from an
            // earlier day is reported as 0.
            syncExpandDay(sp);
            return Math.max(0, getData(sp).domainExpandsToday);
        }
        return Math.max(0, player.getPersistentData().m_128451_(CLIENT_TAG_EXPANDS_TODAY));
    }

    public static int getMeltdownRepairsToday(Player player) {
        if (player instanceof ServerPlayer sp) {
            syncRepairDay(sp);
            return Math.max(0, getData(sp).meltdownRepairsToday);
        }
        return Math.max(0, player.getPersistentData().m_128451_(CLIENT_TAG_MELTDOWN_REPAIRS));
    }

    public static int getFreeDailyQuota() {
        // A negative config value means no free expansions.
        return Math.max(0, Config.domainBrainFreeDailyExpansions);
    }

    /** 配置上限（未配置时为 100）减去已装备 SE 的脑损上限惩罚，至少为 1 */
    public static int getBrainMax(Player player) {
        int base;
        if (Config.domainBrainMax > 0) {
            base = Config.domainBrainMax;
        } else {
            base = 100;
        }
        // The summed SE penalty is rounded up, e.g. base 100 with a penalty of 12.3 gives 100 - 13
        // = 87; a penalty of 100 or more still leaves a maximum of 1.
        int penalty = (int) Math.ceil(PlayerSeLoadoutData.sumPenaltyAmount(player, PanelStat.ApplyKind.BRAIN_DAMAGE_MAX_SUBTRACT));
        return Math.max(1, base - penalty);
    }

    public static boolean isFull(Player player) {
        return getBrainDamage(player) >= getBrainMax(player);
    }

    /**
     * 是否允许展开领域；若脑损已满则对玩家造成伤害并返回 false。
     */
    public static boolean tryAllowDomainExpansion(ServerPlayer player) {
        if (!Config.domainBrainEnabled) {
            return true;
        }
        // The m_7500_ check exempts the player from the brain system here, as it does in the other
        // gain paths.
        if (player.m_7500_()) {
            return true;
        }
        syncExpandDay(player);
        if (!isFull(player)) {
            return true;
        }
        float damage = (float) Config.domainBrainFullAttemptDamage;
        // Only a positive configured damage is dealt; the message is sent and false returned
        // either way.
        if (damage > 0.0F) {
            player.m_6469_(player.m_269291_().m_269425_(), damage);
        }
        player.m_5661_(Component.m_237113_("脑损过重，强行展开领域会对大脑造成进一步伤害")
                .m_130940_(ChatFormatting.DARK_RED), true);
        return false;
    }

    /**
     * 展开领域成功后调用；超出每日免费次数时增加脑损。
     */
    public static void onDomainExpanded(ServerPlayer player) {
        if (!Config.domainBrainEnabled) {
            return;
        }
        if (player.m_7500_()) {
            return;
        }
        // Syncing the day before incrementing means the first expansion on a new day counts as 1,
        // not as the old count plus 1.
        syncExpandDay(player);
        JjkzPlayerDataStorage.PlayerDataEntry data = getData(player);
        data.domainExpandsToday = Math.max(0, data.domainExpandsToday) + 1;
        int expands = data.domainExpandsToday;
        int free = getFreeDailyQuota();
        if (expands > free) {
            // The overage index counts expansions past the quota: with 2 free expansions, the
            // third of the day gets index 1 and domainBrainOverageGain1, the sixth gets index 4
            // and the Rest gain.
            int overageIndex = expands - free;
            int gain = resolveOverageGain(overageIndex);
            if (gain > 0) {
                int before = data.brainDamage;
                data.brainDamage = clampDamage(player, data.brainDamage + gain);
                // The shown increase is the clamped difference, so near the maximum it can be
                // smaller than the configured gain.
                player.m_5661_(Component.m_237113_(
                                "今日领域展开过多，脑损 +" + (data.brainDamage - before) + "（当前 " + data.brainDamage + "/" + getBrainMax(player) + "）")
                        .m_130940_(ChatFormatting.RED), true);
            }
        }
        // Runs even when no gain applied, because the expansion counter itself changed.
        markDirty(player);
        refreshDebuffs(player);
        syncToClient(player);
    }

    /**
     * 消耗咒力修复术式熔断。
     * 非创造模式下按今日第几次修复增加脑损，脑损较高时额外增加。
     */
    public static boolean tryRepairMeltdown(ServerPlayer player) {
        // Every refusal check runs before cursed energy is consumed, so a refused repair costs
        // nothing.
        if (!Config.domainMeltdownRepairEnabled) {
            player.m_5661_(Component.m_237113_("修复熔断未启用").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        if (!PlayerMeltdownRepairData.hasLearned(player)) {
            player.m_5661_(Component.m_237113_("尚未习得修复术式熔断").m_130940_(ChatFormatting.RED), true);
            return false;
        }
        if (!TechniqueMeltdownEffect.isActive(player)) {
            player.m_5661_(Component.m_237113_("当前没有术式熔断").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        if (isFull(player)) {
            player.m_5661_(Component.m_237113_("脑损已满，无法强行修复熔断").m_130940_(ChatFormatting.DARK_RED), true);
            return false;
        }
        int cost = Math.max(0, Config.domainMeltdownRepairCost);
        Optional<MeltdownRepairSeMechanic> repairMechanic = SeMechanicRegistry.findEquipped(
                player,
                MeltdownRepairSeMechanic.class);
        if (repairMechanic.isPresent()) {
            // The equipped mechanic scales the cost with rounding, e.g. cost 100 and multiplier
            // 0.45 gives 45; the result never drops below 0.
            cost = Math.max(0, (int) Math.round(cost * repairMechanic.get().repairCostMultiplier()));
        }
        // This is the last gate: once energy is consumed the meltdown is cleared and the repair is
        // always counted.
        if (!PlayerCursedEnergyData.tryConsume(player, cost)) {
            player.m_5661_(Component.m_237113_("咒力不足，无法修复熔断（需要 " + cost + "）")
                    .m_130940_(ChatFormatting.RED), true);
            return false;
        }

        TechniqueMeltdownEffect.clear(player);
        // Syncing the day before the increment restarts the repair count at 1 on a new overworld
        // day.
        syncRepairDay(player);
        JjkzPlayerDataStorage.PlayerDataEntry data = getData(player);
        data.meltdownRepairsToday = Math.max(0, data.meltdownRepairsToday) + 1;
        int repairIndex = data.meltdownRepairsToday;
        int gain = 0;
        if (!player.m_7500_()) {
            gain = resolveRepairGain(repairIndex);
            // The high-brain check uses the damage from before this repair, and the extra is added
            // before the mechanic multiplier, so it is scaled too: gain 10 plus extra 5 with
            // multiplier 0.5 gives round(7.5) = 8.
            if (data.brainDamage >= Config.domainMeltdownRepairHighBrainThreshold) {
                gain += Math.max(0, Config.domainMeltdownRepairHighBrainExtra);
            }
            if (repairMechanic.isPresent()) {
                gain = Math.max(0, (int) Math.round(gain * repairMechanic.get().repairBrainGainMultiplier()));
            }
        }
        int before = data.brainDamage;
        // In the m_7500_ case gain stays 0, so this only re-clamps the stored value while the
        // repair count still rises.
        data.brainDamage = clampDamage(player, data.brainDamage + gain);
        int actualGain = data.brainDamage - before;
        markDirty(player);
        refreshDebuffs(player);
        syncToClient(player);
        if (player.m_7500_()) {
            player.m_5661_(
                            Component.m_237113_("术式熔断已修复（创造模式不增加脑损）")
                                    .m_130940_(ChatFormatting.LIGHT_PURPLE),
                            true);
        } else {
            player.m_5661_(
                            Component.m_237113_(
                                            "术式熔断已修复，脑损 +" + actualGain + "（当前 " + data.brainDamage + "/" + getBrainMax(player)
                                                    + "，今日第 " + repairIndex + " 次）")
                                    .m_130940_(ChatFormatting.LIGHT_PURPLE),
                            true);
        }
        return true;
    }

    /**
     * 按经过的天数统一结算脑损恢复（每天恢复配置值）。
     */
    public static void recoverForDaysPassed(ServerPlayer player, long daysPassed) {
        // Zero or negative day counts do nothing; otherwise the daily counters are re-synced even
        // when there is nothing to recover.
        if (!Config.domainBrainEnabled || daysPassed <= 0L) {
            return;
        }
        JjkzPlayerDataStorage.PlayerDataEntry data = getData(player);
        int before = data.brainDamage;
        if (before <= 0) {
            syncExpandDay(player);
            syncRepairDay(player);
            return;
        }
        // Example: 30 damage, 2 days at 10 per day recovers 20 and leaves 10. Taking the minimum
        // with before keeps the long within int range before the cast and keeps the result from
        // going below 0.
        long totalRecover = daysPassed * Config.domainBrainRecoverPerDay;
        data.brainDamage = clampDamage(player, before - (int) Math.min(before, totalRecover));
        syncExpandDay(player);
        syncRepairDay(player);
        markDirty(player);
        refreshDebuffs(player);
        syncToClient(player);
        // The rest message is only sent when damage actually dropped.
        if (data.brainDamage < before) {
            player.m_213846_(Component.m_237113_("经过休息，脑损缓解 " + (before - data.brainDamage) + "（当前 " + data.brainDamage + "/" + getBrainMax(player) + "）"));
        }
    }

    /**
     * 将脑损直接减少（下限 0）。
     * @return 实际减少的数值
     */
    public static int heal(ServerPlayer player, int amount) {
        if (amount <= 0) {
            return 0;
        }
        JjkzPlayerDataStorage.PlayerDataEntry data = getData(player);
        int before = data.brainDamage;
        // With no damage there is no write, sync or debuff refresh.
        if (before <= 0) {
            return 0;
        }
        data.brainDamage = clampDamage(player, before - amount);
        markDirty(player);
        refreshDebuffs(player);
        syncToClient(player);
        return before - data.brainDamage;
    }

    public static void setBrainDamage(ServerPlayer player, int value) {
        // No enabled or m_7500_ checks apply here; the value is only clamped.
        getData(player).brainDamage = clampDamage(player, value);
        markDirty(player);
        refreshDebuffs(player);
        syncToClient(player);
    }

    /**
     * 无量空処内停留累计：{@code dwellTicks / 20} 向下取整后为增加的脑损。
     * 开启「瞬时展开领域」时，增加的脑损再乘 2。
     *
     * @return 实际增加的脑损数值
     */
    public static int addFromLimitlessDomainDwell(ServerPlayer player, int dwellTicks, boolean instantDomain) {
        if (!Config.domainBrainEnabled) {
            return 0;
        }
        if (player.m_7500_()) {
            return 0;
        }
        if (dwellTicks <= 0) {
            return 0;
        }
        // Whole seconds at 20 ticks each: 59 ticks gives 2, doubled to 4 for an instant domain;
        // fewer than 20 ticks gives 0 and returns early.
        int gain = dwellTicks / 20;
        if (instantDomain) {
            gain *= 2;
        }
        if (gain <= 0) {
            return 0;
        }
        JjkzPlayerDataStorage.PlayerDataEntry data = getData(player);
        int before = data.brainDamage;
        data.brainDamage = clampDamage(player, data.brainDamage + gain);
        int actual = data.brainDamage - before;
        // Storage, debuffs and client are only touched when the clamped value actually rose.
        if (actual > 0) {
            markDirty(player);
            refreshDebuffs(player);
            syncToClient(player);
        }
        return actual;
    }

    /**
     * 脑损高时放术式有概率失败：从 {@link #SKILL_FAIL_BRAIN_THRESHOLD} 起，
     * 到 {@link #getBrainMax} 线性升至 {@link #SKILL_FAIL_CHANCE_AT_FULL}；上限不高于阈值时直接取该概率。
     * 创造模式与未开脑损系统时不参与。
     *
     * @return 本次是否失败
     */
    public static boolean rollInnateSkillCastFailure(ServerPlayer player) {
        if (!Config.domainBrainEnabled || player.m_7500_()) {
            return false;
        }
        int damage = getBrainDamage(player);
        // At exactly the threshold the ramp below yields 0, so failures only become possible above
        // it.
        if (damage < SKILL_FAIL_BRAIN_THRESHOLD) {
            return false;
        }
        int maxBrain = getBrainMax(player);
        // Example: maximum 100 and damage 75 give span 50 and p = 25 / 50 × 0.5 = 0.25; a maximum
        // at or below 50 makes every damage from 50 up use 0.5.
        int span = maxBrain - SKILL_FAIL_BRAIN_THRESHOLD;
        double p;
        if (span <= 0) {
            p = SKILL_FAIL_CHANCE_AT_FULL;
        } else {
            p = (damage - SKILL_FAIL_BRAIN_THRESHOLD) / (double) span * SKILL_FAIL_CHANCE_AT_FULL;
            if (p < 0.0) {
                p = 0.0;
            } else if (p > SKILL_FAIL_CHANCE_AT_FULL) {
                p = SKILL_FAIL_CHANCE_AT_FULL;
            }
        }
        if (p <= 0.0) {
            return false;
        }
        return player.m_217043_().m_188500_() < p;
    }

    public static void notifyInnateSkillCastFailed(ServerPlayer player) {
        player.m_5661_(Component.m_237113_("脑损过重，术式释放失败").m_130940_(ChatFormatting.DARK_RED), true);
    }

    public static void applyClientSnapshot(Player player, int brainDamage, int expandsToday, int meltdownRepairsToday) {
        // Values are clamped on write as well, the damage against getBrainMax as computed for this
        // player on the receiving side.
        player.getPersistentData().m_128405_(CLIENT_TAG_DAMAGE, clampDamage(player, brainDamage));
        player.getPersistentData().m_128405_(CLIENT_TAG_EXPANDS_TODAY, Math.max(0, expandsToday));
        player.getPersistentData().m_128405_(CLIENT_TAG_MELTDOWN_REPAIRS, Math.max(0, meltdownRepairsToday));
    }

    public static void syncToClient(ServerPlayer player) {
        PlayerDomainGaugeData.syncToClient(player);
    }

    public static void refreshDebuffs(ServerPlayer player) {
        // Both modifiers are removed first so each call starts from none and re-adding under the
        // same UUID cannot collide; when the system is disabled this removal alone clears every
        // debuff.
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        AttributeInstance attack = player.m_21051_(Attributes.f_22281_);
        if (speed != null) {
            speed.m_22120_(SPEED_DEBUFF_UUID);
        }
        if (attack != null) {
            attack.m_22120_(ATTACK_DEBUFF_UUID);
        }
        if (!Config.domainBrainEnabled) {
            return;
        }
        int damage = getBrainDamage(player);
        // Thresholds here are fixed numbers rather than relative to getBrainMax: speed drops 15%
        // from 75, attack 20% from 50, replaced by 35% from 75.
        if (damage >= 75 && speed != null) {
            speed.m_22125_(new AttributeModifier(SPEED_DEBUFF_UUID,
                    "jjkz_brain_damage_speed", -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        if (damage >= 50 && attack != null) {
            attack.m_22125_(new AttributeModifier(ATTACK_DEBUFF_UUID,
                    "jjkz_brain_damage_attack", -0.20, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        if (damage >= 75 && attack != null) {
            // The 20% attack modifier added just above shares this UUID, so it is removed before
            // the 35% one goes on.
            attack.m_22120_(ATTACK_DEBUFF_UUID);
            attack.m_22125_(new AttributeModifier(ATTACK_DEBUFF_UUID,
                    "jjkz_brain_damage_attack", -0.35, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private static int resolveOverageGain(int overageIndex) {
        // Indexes above 3 all use the Rest value; callers only pass indexes of at least 1.
        return switch (overageIndex) {
            case 1 -> Config.domainBrainOverageGain1;
            case 2 -> Config.domainBrainOverageGain2;
            case 3 -> Config.domainBrainOverageGain3;
            default -> Config.domainBrainOverageGainRest;
        };
    }

    private static int resolveRepairGain(int repairIndex) {
        return switch (repairIndex) {
            case 1 -> Config.domainMeltdownRepairGain1;
            case 2 -> Config.domainMeltdownRepairGain2;
            case 3 -> Config.domainMeltdownRepairGain3;
            default -> Config.domainMeltdownRepairGainRest;
        };
    }

    /**
     * Compares the stored day with the current overworld day and, on any change, records the new
     * day and zeroes the expansion count; storage is marked dirty only when a reset happened.
     */
    private static void syncExpandDay(ServerPlayer player) {
        long day = currentGameDay(player);
        JjkzPlayerDataStorage.PlayerDataEntry data = getData(player);
        if (data.domainExpandCountDay != day) {
            data.domainExpandCountDay = day;
            data.domainExpandsToday = 0;
            markDirty(player);
        }
    }

    private static void syncRepairDay(ServerPlayer player) {
        long day = currentGameDay(player);
        JjkzPlayerDataStorage.PlayerDataEntry data = getData(player);
        if (data.meltdownRepairCountDay != day) {
            data.meltdownRepairCountDay = day;
            data.meltdownRepairsToday = 0;
            markDirty(player);
        }
    }

    /** 以主世界时间计算的游戏日 */
    private static long currentGameDay(ServerPlayer player) {
        // A game day is 24000 ticks, so an overworld time of 50000 falls on day 2.
        return player.f_8924_.m_129783_().m_46468_() / 24_000L;
    }

    private static int clampDamage(Player player, int value) {
        // Bounds a value to 0..getBrainMax, e.g. 130 with a maximum of 87 becomes 87 and -5
        // becomes 0.
        return Math.max(0, Math.min(getBrainMax(player), value));
    }

    private static JjkzPlayerDataStorage.PlayerDataEntry getData(ServerPlayer player) {
        // Runs the cursed-energy initializer before each lookup; getOrCreate returns the entry
        // that the mutators here edit in place, which is why each change is followed by markDirty.
        PlayerCursedEnergyData.initializeIfAbsent(player);
        return JjkzPlayerDataStorage.get(player).getOrCreate(player);
    }

    private static void markDirty(ServerPlayer player) {
        JjkzPlayerDataStorage.get(player).m_77762_();
    }
}
