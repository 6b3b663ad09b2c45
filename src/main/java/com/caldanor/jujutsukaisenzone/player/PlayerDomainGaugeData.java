/*
 * Keeps a per-player domain gauge that fills from combat hits and must be full before a domain can
 * be expanded. On the server the value lives in the JjkzPlayerDataStorage entry; on other sides
 * getGauge reads a persistent-data mirror written by applyClientSnapshot. Hit gains pass through
 * addChargeRaw, which scales them by chargeEfficiency, clamps them to getMax, marks storage dirty
 * and syncs the client. tryAllowDomainExpansion gates expansion and consumeOnExpand resets the
 * gauge to zero afterwards. When Config.domainGaugeEnabled is off, isFull reports full and every
 * mutator except setGauge does nothing.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.Config;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.registry.ModAttributes;
import com.caldanor.jujutsukaisenzone.technique.domain.DomainExpansionRouter;
import com.caldanor.jujutsukaisenzone.technique.se.DomainChargeCurveSeMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.DomainGaugeSeMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.PanelStat;
import com.caldanor.jujutsukaisenzone.technique.se.SeMechanicRegistry;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 领域量表：战斗累积，满槽解锁领域；展开消耗至 0；脑损伤可按比例降低积攒效率
 */
public final class PlayerDomainGaugeData {

    /**
     * The client mirror key is written only by applyClientSnapshot and read by getGauge when the
     * player is not a ServerPlayer.
     */
    private static final String CLIENT_TAG_GAUGE = "jujutsukaisenzone_domain_gauge";

    /**
     * Holds an absolute tick before which hit charges are rejected. It is kept in player
     * persistent data rather than the storage entry, and technique and martial hits share it.
     */
    private static final String TAG_HIT_CHARGE_COOLDOWN_UNTIL = "jujutsukaisenzone_domain_gauge_hit_cd";

    private PlayerDomainGaugeData() {
    }


    /**
     * 判断领域量表是否启用。
     * @return 是否启用
     */
    public static boolean enabled() {
        return Config.domainGaugeEnabled;
    }


    /**
     * 获取领域量表最大值，不计面板加成。
     * @return 最大值
     */
    public static int getMax() {
        // Passing null skips the panel bonus, so this returns only the configured base, or 100
        // when the config is zero or negative.
        return getMax(null);
    }

    /**
     * 领域量表上限 = 基准上限（配置无效时为 100）+ panel_stat 加算（向上取整）；
     * 下限 1，避免量表与 HUD 分母失真。
     */
    public static int getMax(Player player) {
        int base = Config.domainGaugeMax > 0 ? Config.domainGaugeMax : 100;
        if (player == null) {
            return base;
        }
        double penaltySum = PlayerSeLoadoutData.sumPenaltyAmount(
                player,
                PanelStat.ApplyKind.DOMAIN_GAUGE_MAX_ADD);
        // The panel sum is rounded up. For example, a sum of 2.1 gives a bonus of 3, so the max is
        // 103 on a base of 100. A sum of -150.5 rounds to -150, which gives -50, and the floor
        // then lifts the max to 1.
        int bonus = (int) Math.ceil(penaltySum);
        return Math.max(1, base + bonus);
    }

    /**
     * Domain Gauge
     * 获取领域量表当前值，仅服务端权威，客户端通过 persistent data。
     * @param player 玩家
     * @return 当前值
     */
    public static int getGauge(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            // Clamping on read means that if the max drops, for example after a panel bonus is
            // removed, the reported value never exceeds the new max, even though the stored number
            // is not rewritten.
            return clamp(player, getData(serverPlayer).domainGauge);
        }
        return clamp(player, player.getPersistentData().m_128451_(CLIENT_TAG_GAUGE));
    }

    /**
     * 判断领域量表是否已满。
     * @param player 玩家
     * @return 量表是否满
     */
    public static boolean isFull(Player player) {
        if (!enabled()) {
            // A disabled gauge counts as full, so tryAllowDomainExpansion and other callers of
            // isFull never block.
            return true;
        }
        return getGauge(player) >= getMax(player);
    }

    /**
     * 展开领域前检查量表是否允许展开，创造模式始终允许。
     * @param player 服务端玩家
     * @return 是否可展开
     */
    public static boolean tryAllowDomainExpansion(ServerPlayer player) {
        if (!enabled()) {
            return true;
        }
        // When m_7500_ returns true, the gauge check is skipped; consumeOnExpand skips draining in
        // the same case.
        if (player.m_7500_()) {
            return true;
        }
        if (isFull(player)) {
            return true;
        }
        player.m_5661_(Component.m_237113_(
                "领域量表不足（" + getGauge(player) + "/" + getMax(player) + "），需通过战斗积攒")
                .m_130940_(ChatFormatting.RED),
                true);
        return false;
    }

    /**
     * 展开领域后清空量表，创造模式不消耗。
     * @param player 服务端玩家
     */
    public static void consumeOnExpand(ServerPlayer player) {
        if (!enabled()) {
            return;
        }
        if (player.m_7500_()) {
            return;
        }
        JjkzPlayerDataStorage.PlayerDataEntry data = getData(player);
        // The gauge is reset to zero regardless of its previous value.
        data.domainGauge = 0;
        markDirty(player);
        syncToClient(player);
    }

    /**
     * 术式命中后增加领域量表，带命中冷却。
     * @param player 攻击者
     */
    public static void addChargeFromTechniqueHit(ServerPlayer player) {
        if (!enabled()) {
            return;
        }
        // The cooldown is spent before addChargeRaw runs. A hit that then adds nothing, because
        // efficiency is zero or the gauge is already full, still blocks further hits for the
        // cooldown window.
        if (!tryConsumeHitChargeCooldown(player)) {
            return;
        }
        addChargeRaw(player, Config.domainGaugeTechniqueHitGain);
    }

    /**
     * 拳脚命中后按装备的 {@link DomainGaugeSeMechanic} 比例增加领域量表，带命中冷却；未装备或比例不大于 0 时无效。
     * @param player 攻击者
     */
    public static void addChargeFromMartialHit(ServerPlayer player) {
        if (!enabled()) {
            return;
        }
        Optional<DomainGaugeSeMechanic> mechanic = SeMechanicRegistry.findEquipped(player, DomainGaugeSeMechanic.class);
        if (mechanic.isEmpty()) {
            return;
        }
        float ratio = mechanic.get().martialChargeRatio();
        if (ratio <= 0f) {
            return;
        }
        // For martial hits, the cooldown is consumed only after the mechanic and ratio checks
        // pass. An ineligible martial hit therefore does not delay the next technique hit.
        if (!tryConsumeHitChargeCooldown(player)) {
            return;
        }
        // For example, a configured hit gain of 10 with a ratio of 0.5 gives a base gain of 5.0
        // before efficiency is applied.
        addChargeRaw(player, Config.domainGaugeTechniqueHitGain * (double) ratio);
    }

    /**
     * 命中黑闪时增益领域量表，无冷却。
     * @param player 攻击者
     */
    public static void addChargeFromBlackFlash(ServerPlayer player) {
        if (!enabled()) {
            return;
        }
        // Black flash gains neither read nor set the hit cooldown tag.
        addChargeRaw(player, Config.domainGaugeBlackFlashGain);
    }

    /**
     * 尝试消耗命中增量冷却时间。
     * @param player 玩家
     * @return 是否成功
     */
    private static boolean tryConsumeHitChargeCooldown(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        long until = player.getPersistentData().m_128454_(TAG_HIT_CHARGE_COOLDOWN_UNTIL);
        // Ticks strictly before `until` are rejected. A hit at tick 100 with a 20-tick cooldown
        // sets `until` to 120, so hits at ticks 100 to 119 fail and a hit at 120 succeeds. A
        // negative config is treated as 0, so every hit passes.
        if (now < until) {
            return false;
        }
        player.getPersistentData().m_128356_(
                TAG_HIT_CHARGE_COOLDOWN_UNTIL,
                now + Math.max(0, Config.domainGaugeTechniqueHitCooldownTicks));
        return true;
    }

    /**
     * 计算领域量表增量效率 = 脑损伤等级效率 × 面板属性乘量；领域展开中或脑损伤已满时为 0。
     * @param player 玩家
     * @return 效率值
     */
    public static double chargeEfficiency(Player player) {
        // The active-domain check only applies to ServerPlayer. On other sides, efficiency depends
        // only on brain damage and the attribute.
        if (player instanceof ServerPlayer sp && DomainExpansionRouter.hasActiveDomain(sp)) {
            return 0.0;
        }
        if (PlayerBrainDamageData.isFull(player)) {
            return 0.0;
        }
        double brain = brainDamageEfficiency(player);
        double panel = ModAttributes.domainGaugeChargeEfficiencyMultiplier(player);
        return brain * panel;
    }

    /**
     * 脑损伤效率，与领域槽倍率共乘由 {@link #chargeEfficiency} 完成。
     */
    public static double brainDamageEfficiency(Player player) {
        int damage = PlayerBrainDamageData.getBrainDamage(player);
        double base;
        // Tiers are checked from highest to lowest. For example, a damage of 60 uses
        // domainGaugeEfficiency50, and the result is then passed to DomainChargeCurveSeMechanic if
        // one is equipped.
        if (damage >= 75) {
            base = Config.domainGaugeEfficiency75;
        } else if (damage >= 50) {
            base = Config.domainGaugeEfficiency50;
        } else if (damage >= 25) {
            base = Config.domainGaugeEfficiency25;
        } else {
            // Below 25 damage, the method returns 1.0 directly, so an equipped curve mechanic
            // never adjusts the lowest tier.
            return 1.0D;
        }
        Optional<DomainChargeCurveSeMechanic> curve = SeMechanicRegistry.findEquipped(
                player, DomainChargeCurveSeMechanic.class);
        if (curve.isEmpty()) {
            return base;
        }
        return curve.get().adjustBrainTierEfficiency(damage, base);
    }

    /**
     * 设置领域量表值，仅服务端。
     * @param player 服务端玩家
     * @param value 目标值
     */
    public static void setGauge(ServerPlayer player, int value) {
        // Unlike the hit paths, this ignores the enabled flag, the cooldown and efficiency; it
        // only clamps, saves and syncs.
        getData(player).domainGauge = clamp(player, value);
        markDirty(player);
        syncToClient(player);
    }

    /**
     * 客户端镜像写入领域量表值到 persistent data。
     * @param player 客户端镜像玩家
     * @param gauge 量表值
     */
    public static void applyClientSnapshot(Player player, int gauge) {
        // The clamp here uses the max computed from this player's own panel sum on the side that
        // received the snapshot.
        player.getPersistentData().m_128405_(CLIENT_TAG_GAUGE, clamp(player, gauge));
    }

    /**
     * 把脑损伤、展开次数、领域量表与熔毁修复次数一并同步到客户端。
     * @param player 服务端玩家
     */
    public static void syncToClient(ServerPlayer player) {
        // Every gauge change resends all four domain resources together, not just the gauge.
        ModNetwork.sendDomainResourcesSync(
                player,
                PlayerBrainDamageData.getBrainDamage(player),
                PlayerBrainDamageData.getExpandsToday(player),
                getGauge(player),
                PlayerBrainDamageData.getMeltdownRepairsToday(player));
    }

    /**
     * 增加领域量表值，基础增益经效率乘算，满临界时提示。
     * @param player 服务端玩家
     * @param baseGain 基础增益值
     */
    private static void addChargeRaw(ServerPlayer player, double baseGain) {
        if (baseGain <= 0.0) {
            return;
        }
        double e = chargeEfficiency(player);
        if (e <= 0.0) {
            return;
        }
        int before = getGauge(player);
        // A full gauge returns early without marking storage dirty or syncing.
        if (before >= getMax(player)) {
            return;
        }
        // Any positive efficiency adds at least 1. For example, 5.0 × 0.05 = 0.25 rounds to 0 and
        // is raised to 1, while 10 × 0.75 = 7.5 rounds to 8.
        int gain = Math.max(1, (int) Math.round(baseGain * e));
        JjkzPlayerDataStorage.PlayerDataEntry data = getData(player);
        // An overshoot is cut at the max. With a before value of 95, a gain of 8 and a max of 100,
        // the stored value becomes 100.
        data.domainGauge = clamp(player, before + gain);
        markDirty(player);
        syncToClient(player);
        // The earlier full check guarantees `before` is below the max, so the message appears only
        // on the hit that first reaches the max.
        if (before < getMax(player) && data.domainGauge >= getMax(player)) {
            player.m_5661_(Component.m_237113_("领域量表已满，可以展开领域")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        }
    }

    /**
     * 限制量表值在有效范围内。
     * @param player 玩家
     * @param value 原始值
     * @return 夹紧后的值
     */
    private static int clamp(Player player, int value) {
        return Math.max(0, Math.min(getMax(player), value));
    }

    /**
     * 获取玩家数据，未初始化时自动初始化。
     * @param player 服务端玩家
     * @return 玩家数据
     */
    private static JjkzPlayerDataStorage.PlayerDataEntry getData(ServerPlayer player) {
        // Each entry lookup first runs PlayerCursedEnergyData.initializeIfAbsent, so every read
        // and write here goes through that step.
        PlayerCursedEnergyData.initializeIfAbsent(player);
        return JjkzPlayerDataStorage.get(player).getOrCreate(player);
    }

    /**
     * 标记数据脏以待保存。
     * @param player 服务端玩家
     */
    private static void markDirty(ServerPlayer player) {
        JjkzPlayerDataStorage.get(player).m_77762_();
    }
}
