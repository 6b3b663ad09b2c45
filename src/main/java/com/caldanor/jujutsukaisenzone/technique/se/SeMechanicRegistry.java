/*
 * Maps SE ids to their effect handlers and answers which handlers a player has equipped, filtered
 * by handler interface. A fixed list of narrow interfaces drives two rules: a candidate SE
 * conflicts with an equipped one when both handlers implement the same narrow interface, and at
 * startup each handler may implement at most one of them. validatePairedWithEffects cross-checks
 * this table against SeEffectRegistry in both directions and checks that the ON_MARTIAL_CRIT
 * trigger lines up with MartialCritSeMechanic. Both registries must therefore be bootstrapped
 * before it runs.
 */
package com.caldanor.jujutsukaisenzone.technique.se;

import com.caldanor.jujutsukaisenzone.player.PlayerSeLoadoutData;
import com.caldanor.jujutsukaisenzone.technique.se.mechanic.BloodiedBandageMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.mechanic.BrainChargeDullMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.mechanic.CauterizedCottonMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.mechanic.CleanGauzeRollMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.mechanic.DamagedLeatherWatchMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.mechanic.FilledTimesheetMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.mechanic.LeadWaistGuardMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.mechanic.MartialCritIgniteMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.mechanic.MartialDomainSiphonMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.mechanic.MeltdownSoftResetMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.mechanic.ShrineFinishCutMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.mechanic.StarEarringZenoPushMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.mechanic.StrongestProofMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.mechanic.WornDollMechanic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * SE 效果处理器注册表——与 {@link SeEffectRegistry}（数据表）按 seId 配对。
 * 数据表说「这张 SE 长什么样」，本表说「这张 SE 装上后怎么生效」。
 */
public final class SeMechanicRegistry {

    /**
     * Insertion-ordered, with one handler per seId, which register enforces.
     */
    private static final Map<String, SeMechanic> BY_ID = new LinkedHashMap<>();

    /**
     * 窄道接口的唯一登记处：{@link #hasNarrowInterfaceConflict} 据此判「同窄道互斥」，
     * {@link #validatePairedWithEffects} 据此校验「一条 mechanic 至多实现一个窄道」。
     */
    private static final List<Class<? extends SeMechanic>> NARROW_INTERFACES = List.of(
            MartialCritSeMechanic.class,
            DomainGaugeSeMechanic.class,
            DomainChargeCurveSeMechanic.class,
            MeltdownRepairSeMechanic.class,
            ShrineFinishCutSeMechanic.class,
            ZenoWallSeMechanic.class,
            LimitlessNearCasterExemptSeMechanic.class,
            WorkEfficiencySeMechanic.class,
            CritPowerStackSeMechanic.class,
            CutMarkCapBonusSeMechanic.class,
            CutMarkRecoverySeMechanic.class,
            DismembermentBleedImmuneSeMechanic.class,
            CutMarkBaseBonusSeMechanic.class,
            CutMarkInflictBonusSeMechanic.class);

    private SeMechanicRegistry() {}

    // ══════════════════════════ 注册 ══════════════════════════

    public static void bootstrap() {
        // Needed before re-registering, because register throws on any id already present.
        BY_ID.clear();
        register(new MartialCritIgniteMechanic());
        register(new MartialDomainSiphonMechanic());
        register(new MeltdownSoftResetMechanic());
        register(new BrainChargeDullMechanic());
        register(new ShrineFinishCutMechanic());
        register(new StarEarringZenoPushMechanic());
        register(new StrongestProofMechanic());
        register(new FilledTimesheetMechanic());
        register(new DamagedLeatherWatchMechanic());
        register(new LeadWaistGuardMechanic());
        register(new CleanGauzeRollMechanic());
        register(new CauterizedCottonMechanic());
        register(new WornDollMechanic());
        register(new BloodiedBandageMechanic());
    }

    private static void register(SeMechanic mechanic) {
        // Validation happens before the put so a handler without an id never reaches the map.
        if (mechanic == null || mechanic.seId() == null || mechanic.seId().isBlank()) {
            throw new IllegalArgumentException("SeMechanic 缺少 seId");
        }
        // put returns the previous handler for the id, so a non-null result means a duplicate
        // registration.
        if (BY_ID.put(mechanic.seId(), mechanic) != null) {
            throw new IllegalStateException("重复注册 SE mechanic：" + mechanic.seId());
        }
    }

    // ══════════════════════════ 查询 ══════════════════════════

    public static Optional<SeMechanic> find(String seId) {
        return seId == null || seId.isBlank()
                ? Optional.empty() : Optional.ofNullable(BY_ID.get(seId));
    }

    /** 在玩家已装载 SE 中按装载序查找第一条实现指定接口的 mechanic。 */
    public static <T extends SeMechanic> Optional<T> findEquipped(Player player, Class<T> type) {
        if (player == null || type == null) return Optional.empty();
        // Equipped ids with no registered handler give null from the map, and isInstance(null) is
        // false, so they are skipped rather than failing.
        for (String seId : PlayerSeLoadoutData.getEquippedIds(player)) {
            SeMechanic mechanic = BY_ID.get(seId);
            // Returns on the first match in loadout order; a later SE implementing the same
            // interface is ignored here.
            if (type.isInstance(mechanic)) return Optional.of(type.cast(mechanic));
        }
        return Optional.empty();
    }

    /**
     * 在玩家已装载 SE 中收集所有实现指定接口的 mechanic（按装载序，返回只读列表）。
     * 与 {@link #findEquipped} 的「取第一条」互补。
     */
    public static <T extends SeMechanic> List<T> allEquipped(Player player, Class<T> type) {
        if (player == null || type == null) return List.of();
        List<T> result = new ArrayList<>();
        for (String seId : PlayerSeLoadoutData.getEquippedIds(player)) {
            SeMechanic mechanic = BY_ID.get(seId);
            if (type.isInstance(mechanic)) result.add(type.cast(mechanic));
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * 两张 SE mechanic 是否同时实现了同一个窄道接口。任一为空或二者为同一实例时为 false。
     */
    public static boolean shareNarrowInterface(@Nullable SeMechanic a, @Nullable SeMechanic b) {
        // The same-instance check means an SE never conflicts with itself. Because find returns
        // the stored instance, an id compared against itself yields a == b.
        if (a == null || b == null || a == b) return false;
        for (Class<? extends SeMechanic> narrow : NARROW_INTERFACES) {
            // For example, two handlers that both implement CutMarkCapBonusSeMechanic return true
            // on that entry. Handlers implementing different narrow interfaces, or none, fall
            // through to false.
            if (narrow.isInstance(a) && narrow.isInstance(b)) return true;
        }
        return false;
    }

    /**
     * 候选 SE 是否与任一已装载 SE 同窄道（按 {@link #shareNarrowInterface} 判）。
     * 候选未注册 mechanic 或 equippedIds 为空时为 false；未注册 mechanic 的已装载 SE 不算冲突。
     */
    public static boolean hasNarrowInterfaceConflict(Collection<String> equippedIds, String candidateId) {
        // An unregistered, null or blank candidate id yields null here and therefore reports no
        // conflict.
        SeMechanic candidate = find(candidateId).orElse(null);
        if (candidate == null || equippedIds == null) return false;
        for (String equippedId : equippedIds) {
            // If candidateId is already in equippedIds, that pair is the same instance and is
            // skipped. Re-checking an equipped SE against its own loadout therefore reports no
            // conflict.
            if (shareNarrowInterface(find(equippedId).orElse(null), candidate)) return true;
        }
        return false;
    }

    // ══════════════════════════ 自检 ══════════════════════════

    /**
     * 配对硬闸：每张 SE 的数据定义与 mechanic 必须一一成对；没有数据的 mechanic 与
     * 没有处理器的数据定义都直接抛错。
     *
     * <p>此外每条 mechanic 至多实现一个窄道接口，且 trigger 为 {@link SeTrigger#ON_MARTIAL_CRIT}
     * 当且仅当 mechanic 实现 {@link MartialCritSeMechanic}。
     */
    public static void validatePairedWithEffects() {
        // An empty table is reported as a missing bootstrap rather than as the first definition
        // lacking a handler.
        if (BY_ID.isEmpty()) {
            throw new IllegalStateException("SeMechanicRegistry 是空的：bootstrap() 没有生效");
        }
        // Forward pass: every definition needs a handler.
        for (SeEffectDef def : SeEffectRegistry.all()) {
            if (!BY_ID.containsKey(def.seId())) {
                throw new IllegalStateException("SE「" + def.seId()
                        + "」没有注册 SeMechanic——装载元数据有了，效果处理器缺失");
            }
        }
        // Backward pass: every handler needs a definition. Together the two passes make the two id
        // sets equal.
        for (String seId : BY_ID.keySet()) {
            if (SeEffectRegistry.find(seId).isEmpty()) {
                throw new IllegalStateException("SeMechanic「" + seId
                        + "」没有对应 SeEffectDef——效果处理器悬空");
            }
        }
        // 配对之外的第二闸：一条 mechanic 最多实现一个窄道接口，且 trigger 与 MartialCritSeMechanic 一致
        for (Map.Entry<String, SeMechanic> entry : BY_ID.entrySet()) {
            SeMechanic mechanic = entry.getValue();
            SeEffectDef def = SeEffectRegistry.find(entry.getKey()).orElse(null);
            // The backward pass has already thrown for any handler without a definition, so def is
            // non-null whenever this line is reached.
            if (def == null) continue; // 上方闸已抛错，不会到达
            int narrowCount = 0;
            // The loop counts every match instead of stopping at the first, which is what lets a
            // handler implementing two narrow interfaces be detected.
            for (Class<? extends SeMechanic> narrow : NARROW_INTERFACES) {
                if (narrow.isInstance(mechanic)) narrowCount++;
            }
            if (narrowCount > 1) {
                throw new IllegalStateException("SeMechanic「" + entry.getKey()
                        + "」同时实现了多个窄口——装载互斥与 findEquipped 的「取第一条」都会失去意义，请拆成两条 SE");
            }
            // Both directions are checked. martial_crit_ignite is ON_MARTIAL_CRIT, so its handler
            // must implement MartialCritSeMechanic. A PASSIVE definition whose handler implements
            // it fails as well.
            boolean declaredConditional = def.trigger() == SeTrigger.ON_MARTIAL_CRIT;
            boolean implementedConditional = mechanic instanceof MartialCritSeMechanic;
            if (declaredConditional != implementedConditional) {
                throw new IllegalStateException("SE「" + def.seId()
                        + "」trigger=" + def.trigger() + " 与 mechanic 形态不一致："
                        + (declaredConditional
                        ? "声明为条件触发，但 mechanic 没实现 MartialCritSeMechanic，事件链永远回调不到它"
                        : "实现了 MartialCritSeMechanic，但 trigger 不是 ON_MARTIAL_CRIT") + "——两处必须同时改");
            }
        }
    }
}
