/*
 * Describes a skill-tree condition as a type plus one string argument. The factories turn typed
 * inputs into that string, and evaluate hands the check to UnlockConditionEvaluator.
 */
package com.caldanor.jujutsukaisenzone.technique.development;

import com.caldanor.jujutsukaisenzone.player.BarrierTechniqueLevel;

import net.minecraft.world.entity.player.Player;

/**
 * 技能树解锁条件。
 *
 * <p>由 {@link UnlockConditionEvaluator} 求值：{@code (Player, UnlockCondition) -> boolean}。
 */
public record UnlockCondition(UnlockConditionType type, String arg) {
    /**
     * Conditions that take no argument store an empty string.
     */
    public static UnlockCondition hasReverseTechnique() {
        return new UnlockCondition(UnlockConditionType.HAS_REVERSE_TECHNIQUE, "");
    }

    /**
     * Unlike the other factories, this one keeps a null id as it is; the evaluator then matches no
     * known id and returns false.
     */
    public static UnlockCondition hasCommonSkill(String commonSkillId) {
        return new UnlockCondition(UnlockConditionType.HAS_COMMON_SKILL, commonSkillId);
    }

    public static UnlockCondition minCursedRank(int rank) {
        // The rank travels as decimal text, so 3 becomes "3", and the evaluator parses it back.
        return new UnlockCondition(UnlockConditionType.MIN_CURSED_RANK, Integer.toString(rank));
    }

    /**
     * 领域展开学会条件。
     * 经 {@link com.caldanor.jujutsukaisenzone.player.PlayerDomainExpansionData} 读取。
     */
    public static UnlockCondition hasDomainExpansion() {
        return new UnlockCondition(UnlockConditionType.HAS_DOMAIN_EXPANSION, "");
    }

    /**
     * 「疯狂的修复」学会条件。
     * 经 {@link com.caldanor.jujutsukaisenzone.player.PlayerMeltdownRepairData} 读取。
     */
    public static UnlockCondition hasMeltdownRepair() {
        return new UnlockCondition(UnlockConditionType.HAS_MELTDOWN_REPAIR, "");
    }

    /**
     * 恒显条件，求值恒为 true。
     */
    public static UnlockCondition alwaysVisible() {
        return new UnlockCondition(UnlockConditionType.ALWAYS_VISIBLE, "");
    }

    /**
     * 已降伏式神条件——arg 是式神 id（null 记为空串）；经
     * {@link com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsContractData#isTamed} 读取。
     */
    public static UnlockCondition hasTamedShikigami(String shikigamiId) {
        // Turning null into an empty string keeps arg non-null for this type.
        return new UnlockCondition(UnlockConditionType.HAS_TAMED_SHIKIGAMI, shikigamiId == null ? "" : shikigamiId);
    }

    /**
     * 结界术等级下限条件。arg 是 {@link BarrierTechniqueLevel#name()}（null 记为
     * {@link BarrierTechniqueLevel#UNLEARNED}）；经
     * {@link com.caldanor.jujutsukaisenzone.player.PlayerBarrierTechniqueData#getLevel(net.minecraft.world.entity.player.Player)}
     * 读取，要求等级为 {@link BarrierTechniqueLevel#UNLEARNED} 时该条件永远 false。
     */
    public static UnlockCondition minBarrierTechniqueLevel(BarrierTechniqueLevel level) {
        // Passing null creates a condition that is never met, because the evaluator returns false
        // for UNLEARNED before reading the player.
        return new UnlockCondition(UnlockConditionType.MIN_BARRIER_TECHNIQUE_LEVEL,
                level == null ? BarrierTechniqueLevel.UNLEARNED.name() : level.name());
    }

    public boolean evaluate(Player player) {
        return UnlockConditionEvaluator.evaluate(player, this);
    }
}
