/*
 * Maps each UnlockCondition type to a read of the player's stored data and answers true or false;
 * evaluateAll combines a list with AND. Argument strings are turned back into ranks, shikigami or
 * barrier levels here. Unknown or unreadable arguments give false, except for rank, where they
 * become a requirement of 0.
 */
package com.caldanor.jujutsukaisenzone.technique.development;

import com.caldanor.jujutsukaisenzone.player.BarrierTechniqueLevel;
import com.caldanor.jujutsukaisenzone.player.PlayerBarrierTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedGradeData;
import com.caldanor.jujutsukaisenzone.player.PlayerDomainExpansionData;
import com.caldanor.jujutsukaisenzone.player.PlayerMeltdownRepairData;
import com.caldanor.jujutsukaisenzone.player.PlayerReverseTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsContractData;
import com.caldanor.jujutsukaisenzone.technique.commonskill.ReverseTechniqueCommonKeySkill;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;

import net.minecraft.world.entity.player.Player;

/**
 * {@link UnlockCondition} 求值器。无状态，只读不写。
 */
public final class UnlockConditionEvaluator {
    private UnlockConditionEvaluator() {
    }

    public static boolean evaluate(Player player, UnlockCondition condition) {
        // This is a switch expression over the enum with no default, so adding an
        // UnlockConditionType constant stops compilation until a case for it is added here.
        return switch (condition.type()) {
            case HAS_REVERSE_TECHNIQUE -> PlayerReverseTechniqueData.hasReverseTechnique(player);
            case HAS_COMMON_SKILL -> evaluateCommonSkill(player, condition.arg());
            // A null or non-numeric arg parses to 0, so the condition holds for any rank of 0 or
            // more.
            case MIN_CURSED_RANK ->
                    PlayerCursedGradeData.getRank(player) >= parseInt(condition.arg(), 0);
            case HAS_DOMAIN_EXPANSION -> PlayerDomainExpansionData.hasLearned(player);
            case HAS_MELTDOWN_REPAIR -> PlayerMeltdownRepairData.hasLearned(player);
            case ALWAYS_VISIBLE -> true;
            case HAS_TAMED_SHIKIGAMI ->
                    evaluateTamedShikigami(player, condition.arg());
            case MIN_BARRIER_TECHNIQUE_LEVEL ->
                    evaluateMinBarrierTechniqueLevel(player, condition.arg());
        };
    }

    private static boolean evaluateMinBarrierTechniqueLevel(Player player, String levelName) {
        BarrierTechniqueLevel required = BarrierTechniqueLevel.fromString(levelName);
        // Checked before reading the player, so a requirement of UNLEARNED is never met, whatever
        // the player's level.
        if (required == BarrierTechniqueLevel.UNLEARNED) {
            return false;
        }
        return PlayerBarrierTechniqueData.getLevel(player).getTier() >= required.getTier();
    }

    private static boolean evaluateTamedShikigami(Player player, String shikigamiId) {
        TenShadowsShikigami shikigami = TenShadowsShikigami.byId(shikigamiId);
        // An unknown id gives null, and the result is false without asking the contract data.
        return shikigami != null && PlayerTenShadowsContractData.isTamed(player, shikigami);
    }

    /** 全部条件满足（AND）。 */
    public static boolean evaluateAll(Player player, Iterable<UnlockCondition> conditions) {
        // Stops at the first false; an empty collection yields true.
        for (UnlockCondition condition : conditions) {
            if (!evaluate(player, condition)) {
                return false;
            }
        }
        return true;
    }

    private static boolean evaluateCommonSkill(Player player, String commonSkillId) {
        // With the constant on the left, a null id falls through to false, as does any id other
        // than these two.
        if (ReverseTechniqueCommonKeySkill.INSTANCE.skillId().equals(commonSkillId)) {
            return PlayerReverseTechniqueData.hasReverseTechnique(player);
        }
        if ("meltdown_repair".equals(commonSkillId)) {
            return PlayerMeltdownRepairData.hasLearned(player);
        }
        return false;
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }
}
