/*
 * Computes a player's physical and technique combat power as a running sum of labelled
 * contributions, and keeps a copy of the two totals on the player for the client. On a
 * ServerPlayer, resolve rebuilds both rows on every call in a fixed order: grade base, heavenly
 * restriction or reverse technique, intel, training, SP nodes, Ten Shadows, SE penalties, quality
 * overload, then crit stacks. The order matters because the serpent and crit-stack steps are
 * percentages of whatever total has built up before them. On any other Player it only reads the
 * two cached ints. addBonus and syncToClient refresh that cache and send the totals over the
 * network, and applyClientSnapshot stores values that have been received.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.Config;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.technique.se.CritPowerStackSeMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.PanelStat;
import com.caldanor.jujutsukaisenzone.technique.se.SeEffectRegistry;
import com.caldanor.jujutsukaisenzone.technique.se.SeMechanicRegistry;
import com.caldanor.jujutsukaisenzone.technique.se.SePenalty;
import com.caldanor.jujutsukaisenzone.technique.skill.tenshadows.TenShadowsPresenceBonuses;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** 体力 / 术力：由评级、咒术、先天、术式情报等自动汇总；服务端权威，客户端只读缓存。 */
public final class PlayerCombatPowerData {
    /**
     * Keys for the cached totals that cacheForClient writes and resolveClient reads; only the
     * final numbers are stored, not the contribution lists.
     */
    private static final String TAG_PHYSICAL = "jujutsukaisenzone_physical_power";
    private static final String TAG_TECHNIQUE = "jujutsukaisenzone_technique_power";

    private PlayerCombatPowerData() {}

    public static int physicalPower(Player player) {
        return resolve(player).physicalPower();
    }

    public static int techniquePower(Player player) {
        return resolve(player).techniquePower();
    }

    /**
     * Server players get a full recomputation each time, so physicalPower and techniquePower on
     * the server redo every step below on each call.
     */
    public static CombatPowerStats resolve(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            return resolveServer(serverPlayer);
        }
        return resolveClient(player);
    }

    private static CombatPowerStats resolveServer(ServerPlayer player) {
        int rank = PlayerCursedGradeData.getRank(player);
        // Both rows start from the same rounded base; e.g. base 100, per-rank 25 and rank 3 give
        // 175 on each row.
        int base = (int) Math.round(Config.combatPowerBase + Config.combatPowerPerRank * rank);
        List<CombatPowerStats.Contribution> physical = new ArrayList<>();
        List<CombatPowerStats.Contribution> technique = new ArrayList<>();

        physical.add(new CombatPowerStats.Contribution("基础 / 咒术等级", base));
        technique.add(new CombatPowerStats.Contribution("基础 / 咒术等级", base));

        int physicalTotal = base;
        int techniqueTotal = base;

        // Heavenly restriction replaces the technique row with one zero entry and takes the
        // else-if branch away, so a reverse-technique bonus is never added for such players.
        boolean heavenly = PlayerCursedEnergyData.isHeavenlyRestricted(player);
        if (heavenly) {
            technique.clear();
            technique.add(new CombatPowerStats.Contribution("天与咒缚（无咒力）", 0));
            techniqueTotal = 0;

            // The entry records the difference so the labelled entries still add up to the total;
            // e.g. 175 × 1.5 = 262.5 rounds to 263, giving an entry of +88.
            int boosted = (int) Math.round(physicalTotal * Config.combatPowerHeavenlyPhysicalMultiplier);
            physical.add(new CombatPowerStats.Contribution("天与咒缚", boosted - physicalTotal));
            physicalTotal = boosted;
        } else if (PlayerReverseTechniqueData.hasReverseTechnique(player)) {
            int reverse = (int) Math.round(Config.combatPowerReverseTechniqueBonus);
            if (reverse != 0) {
                technique.add(new CombatPowerStats.Contribution("反转术式", reverse));
                techniqueTotal += reverse;
            }
        }

        // 术式情报
        int intelTotal = 0;
        // Negative intel values count as 0, so they cannot cancel positive ones.
        for (int value : com.caldanor.jujutsukaisenzone.player.PlayerTechniqueIntelData.snapshot(player).values()) {
            intelTotal += Math.max(0, value);
        }
        // Intel comes after the heavenly/reverse step because its soft cap depends on the
        // technique power gathered so far; for a heavenly player techniqueTotal is 0 here, so the
        // headroom is the whole soft cap.
        IntelBonusResult intel = resolveIntelBonus(intelTotal, techniqueTotal);
        if (intel.bonus() != 0) {
            String label = intel.softCapped() ? "术式情报 x" + intelTotal + "（软顶）" : "术式情报 x" + intelTotal;
            technique.add(new CombatPowerStats.Contribution(label, intel.bonus()));
            techniqueTotal += intel.bonus();
        }

        // 修炼
        JjkzPlayerDataStorage.PlayerDataEntry data = JjkzPlayerDataStorage.get(player).getOrCreate(player);
        // Training bonuses are the stored values that addBonus keeps at or above 0; a zero adds no
        // line to the breakdown.
        if (data.physicalPowerBonus != 0) {
            physical.add(new CombatPowerStats.Contribution("修炼", data.physicalPowerBonus));
            physicalTotal += data.physicalPowerBonus;
        }
        if (data.techniquePowerBonus != 0) {
            technique.add(new CombatPowerStats.Contribution("修炼", data.techniquePowerBonus));
            techniqueTotal += data.techniquePowerBonus;
        }

        // SP 节点
        int spPhys = PlayerSpNodeData.sumPhysicalBonus(player);
        int spTech = PlayerSpNodeData.sumTechniqueBonus(player);
        if (spPhys != 0) {
            physical.add(new CombatPowerStats.Contribution("SP节点", spPhys));
            physicalTotal += spPhys;
        }
        if (spTech != 0) {
            technique.add(new CombatPowerStats.Contribution("SP节点", spTech));
            techniqueTotal += spTech;
        }

        // 十影
        int dogBonus = TenShadowsPresenceBonuses.divineDogTechniqueBonus(player);
        // The divine-dog bonus affects only the technique row, and only positive values are
        // counted.
        if (dogBonus > 0) {
            technique.add(new CombatPowerStats.Contribution("十影·玉犬", dogBonus));
            techniqueTotal += dogBonus;
        }
        if (TenShadowsPresenceBonuses.hasSerpent(player)) {
            // The serpent adds 8% of each running total, so it scales base, intel, training, SP
            // and dog bonuses but not the penalties applied later; e.g. technique 300 gains 24.
            int physBoost = (int) Math.round(physicalTotal * 0.08);
            int techBoost = (int) Math.round(techniqueTotal * 0.08);
            if (physBoost != 0) {
                physical.add(new CombatPowerStats.Contribution("十影·大蛇", physBoost));
                physicalTotal += physBoost;
            }
            if (techBoost != 0) {
                technique.add(new CombatPowerStats.Contribution("十影·大蛇", techBoost));
                techniqueTotal += techBoost;
            }
        }

        // SE 负面（仅 physical_power / technique_power 行计入展板）
        for (Map.Entry<String, SeEquippedEntry> e : PlayerSeLoadoutData.getEquippedMap(player).entrySet()) {
            SePenalty penalty = e.getValue().penalty;
            // Only penalties on a power row count here. Any power-row stat other than
            // PHYSICAL_POWER is charged to the technique row.
            if (!penalty.stat().isPowerRow()) {
                continue;
            }
            int amount = penalty.powerRowPenalty();
            if (amount == 0) {
                continue;
            }
            // The label uses the SE item's display name when the registry knows the key, and the
            // raw key otherwise.
            String label = "SE·" + SeEffectRegistry.find(e.getKey())
                    .map(def -> def.item().m_41466_().getString())
                    .orElse(e.getKey());
            if (penalty.stat() == PanelStat.PHYSICAL_POWER) {
                physical.add(new CombatPowerStats.Contribution(label, -amount));
                physicalTotal -= amount;
            } else {
                technique.add(new CombatPowerStats.Contribution(label, -amount));
                techniqueTotal -= amount;
            }
        }

        // 质量超载
        int overload = PlayerQualityPoolData.overload(player);
        // A negative per-point config is clamped to 0, so overload can only lower power; e.g. 3
        // points at 5 each take 15 from both rows.
        int overloadPenaltyPerPoint = Math.max(0, Config.seOverloadPowerPenaltyPerPoint);
        int overloadPenalty = overload * overloadPenaltyPerPoint;
        if (overloadPenalty != 0) {
            String label = "质量超载 x" + overload;
            physical.add(new CombatPowerStats.Contribution(label, -overloadPenalty));
            technique.add(new CombatPowerStats.Contribution(label, -overloadPenalty));
            physicalTotal -= overloadPenalty;
            techniqueTotal -= overloadPenalty;
        }

        // 暴击叠层
        Optional<CritPowerStackSeMechanic> critMechanic =
                SeMechanicRegistry.findEquipped(player, CritPowerStackSeMechanic.class);
        // Stored stacks are read only while the mechanic is equipped, and getStacks first drops
        // expired stacks.
        int critStacks = critMechanic.isPresent() ? PlayerCritPowerStackData.getStacks(player) : 0;
        if (critStacks > 0 && critMechanic.isPresent()) {
            // The ratio applies to the totals after every penalty; e.g. 0.05 per stack × 4 stacks
            // = 0.2, so physical 250 gains 50.
            double ratio = critMechanic.get().bonusPerStack() * critStacks;
            int physBoost = (int) Math.round(physicalTotal * ratio);
            int techBoost = (int) Math.round(techniqueTotal * ratio);
            String label = "SE·暴击叠层 x" + critStacks;
            if (physBoost != 0) {
                physical.add(new CombatPowerStats.Contribution(label, physBoost));
                physicalTotal += physBoost;
            }
            if (techBoost != 0) {
                technique.add(new CombatPowerStats.Contribution(label, techBoost));
                techniqueTotal += techBoost;
            }
        }

        // The floor at 0 is applied only here. The contribution lists are not adjusted to match it
        // and are returned as unmodifiable copies.
        return new CombatPowerStats(Math.max(0, physicalTotal), Math.max(0, techniqueTotal),
                List.copyOf(physical), List.copyOf(technique));
    }

    /**
     * There is no breakdown on this path. Reading -1 for both values means one of the cached tags
     * was missing, which a real total can never give, since resolveServer clamps totals at 0.
     */
    private static CombatPowerStats resolveClient(Player player) {
        CompoundTag tag = player.getPersistentData();
        if (tag.m_128441_(TAG_PHYSICAL) && tag.m_128441_(TAG_TECHNIQUE)) {
            return new CombatPowerStats(
                    tag.m_128451_(TAG_PHYSICAL),
                    tag.m_128451_(TAG_TECHNIQUE));
        }
        return new CombatPowerStats(-1, -1);
    }

    /** 情报加成：基础线性；超过「软顶冗余」后对超出部分做对数回落。 */
    static IntelBonusResult resolveIntelBonus(int intelTotal, int techniqueBeforeIntel) {
        // No intel, or a non-positive per-level rate, gives no bonus and no soft-cap flag.
        if (intelTotal <= 0 || Config.combatPowerIntelPerLevel <= 0) {
            return new IntelBonusResult(0, false);
        }
        double rate = Config.combatPowerIntelPerLevel;
        double linear = rate * intelTotal;
        int softCap = Config.combatPowerIntelSoftCap;
        // A soft cap of 0 or less turns capping off and leaves the bonus purely linear.
        if (softCap <= 0) {
            return new IntelBonusResult((int) Math.round(linear), false);
        }
        // Headroom is how far technique power sits below the soft cap before intel is added. A
        // linear bonus that fits inside it is kept unchanged, and the 1e-9 absorbs floating-point
        // error.
        double headroom = Math.max(0.0, softCap - (double) techniqueBeforeIntel);
        if (linear <= headroom + 1e-9) {
            return new IntelBonusResult((int) Math.round(linear), false);
        }
        // Example: rate 10 and intel 20 give a linear bonus of 200; soft cap 500 and technique 400
        // give headroom 100, so excessIntel is 10; with scale 5, excessPower = 10·5·ln 3 ≈ 54.93,
        // and the bonus is round(154.93) = 155.
        double excessIntel = (linear - headroom) / rate;
        // The scale is floored so that excessIntel / scale never divides by zero.
        double scale = Math.max(0.001, Config.combatPowerIntelSoftScale);
        double excessPower = rate * scale * Math.log(1.0 + excessIntel / scale);
        int bonus = (int) Math.round(headroom + excessPower);
        return new IntelBonusResult(Math.max(0, bonus), true);
    }

    /**
     * The flag only changes the label text in resolveServer.
     */
    record IntelBonusResult(int bonus, boolean softCapped) {}

    /**
     * Deltas may be negative. Each stored bonus is floored at 0 on its own, so a bonus of 3 with a
     * delta of -5 becomes 0. The new totals are then pushed straight away.
     */
    public static void addBonus(ServerPlayer player, int physicalDelta, int techniqueDelta) {
        JjkzPlayerDataStorage.PlayerDataEntry data = JjkzPlayerDataStorage.get(player).getOrCreate(player);
        data.physicalPowerBonus = Math.max(0, data.physicalPowerBonus + physicalDelta);
        data.techniquePowerBonus = Math.max(0, data.techniquePowerBonus + techniqueDelta);
        JjkzPlayerDataStorage.get(player).m_77762_();
        syncToClient(player);
    }

    public static void syncToClient(ServerPlayer player) {
        // Recomputes from scratch and writes the server player's own cache as well, so
        // resolveClient-style reads of those tags match what was sent.
        CombatPowerStats stats = resolveServer(player);
        cacheForClient(player, stats.physicalPower(), stats.techniquePower());
        ModNetwork.sendCombatPowerSync(player, stats.physicalPower(), stats.techniquePower());
    }

    public static void applyClientSnapshot(Player player, int physical, int technique) {
        cacheForClient(player, physical, technique);
    }

    private static void cacheForClient(Player player, int physical, int technique) {
        player.getPersistentData().m_128405_(TAG_PHYSICAL, physical);
        player.getPersistentData().m_128405_(TAG_TECHNIQUE, technique);
    }
}
