package com.caldanor.jujutsukaisenzone.technique.development;

/**
 * 技能树解锁条件类型。
 */
public enum UnlockConditionType {
    /** 玩家已掌握反转术式（{@code PlayerReverseTechniqueData#hasReverseTechnique}）。 */
    HAS_REVERSE_TECHNIQUE,
    /** arg = 通用技能 id（当前支持反转术式技能 id / {@code meltdown_repair}）。 */
    HAS_COMMON_SKILL,
    /** arg = 十进制最低咒术等级（{@code PlayerCursedGradeData#getRank}），解析失败按 0 处理。 */
    MIN_CURSED_RANK,
    /** 玩家已学会领域展开（{@code PlayerDomainExpansionData#hasLearned}）。 */
    HAS_DOMAIN_EXPANSION,
    /** 玩家已学会「疯狂的修复」（{@code PlayerMeltdownRepairData#hasLearned}）。 */
    HAS_MELTDOWN_REPAIR,
    /** 恒显——arg 忽略，恒为 true。 */
    ALWAYS_VISIBLE,
    /** arg = 已降伏式神 id（经 {@link com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami#byId} 解析）。 */
    HAS_TAMED_SHIKIGAMI,
    /** arg = 最低结界术等级（{@code BarrierTechniqueLevel#name}）——
     *  玩家等级档位 ≥ 此档位才满足，要求为 {@code BarrierTechniqueLevel#UNLEARNED} 时永远不满足。 */
    MIN_BARRIER_TECHNIQUE_LEVEL,
}
