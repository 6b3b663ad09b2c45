/*
 * Turns a skill tree node definition and the player's progress into what the skill tree screen
 * draws: a visual state, a border colour, a name, a subtitle and an icon. getVisualState sorts
 * each node into info, reference, special move or ordinary skill, and its result is the state
 * passed into getBorderColor and getSubtitle. The name and icon methods repeat the same node-kind
 * checks themselves. Unlock and lookup questions go to SkillUnlockLogic, SkillUpgradeLogic and the
 * registries, and player values come from the static player data classes, so the helper holds no
 * mutable state. Locked special moves and hidden ordinary skills are masked with the text XXX and
 * a question-mark icon.
 */
package com.caldanor.jujutsukaisenzone.client.gui.technique;

import com.caldanor.jujutsukaisenzone.player.BarrierTechniqueLevel;
import com.caldanor.jujutsukaisenzone.player.PlayerBarrierTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedGradeData;
import com.caldanor.jujutsukaisenzone.player.PlayerSeanceTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerShrineBlackFlashMilestoneData;
import com.caldanor.jujutsukaisenzone.player.PlayerSpData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueIntelData;
import com.caldanor.jujutsukaisenzone.player.SeanceTechniqueLevel;
import com.caldanor.jujutsukaisenzone.technique.commonskill.ReverseTechniqueCommonKeySkill;
import com.caldanor.jujutsukaisenzone.technique.development.MechanicLiberationDef;
import com.caldanor.jujutsukaisenzone.technique.development.MechanicLiberationRegistry;
import com.caldanor.jujutsukaisenzone.technique.development.SkillLevelRules;
import com.caldanor.jujutsukaisenzone.technique.development.SkillTreeNodeDef;
import com.caldanor.jujutsukaisenzone.technique.development.SkillTreeReferenceKind;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeCostRegistry;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkill;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSpecialMove;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 技能树 UI 统一入口：节点展示层级、下方文字、图标路径（含特殊技联动）。
 */
@OnlyIn(Dist.CLIENT)
public final class TechniqueSkillTreeViewHelper {

    /**
     * Visual state of one node. The REFERENCE_* values come only from reference nodes and SKILL_*
     * from special-move and ordinary skill nodes, except that an info node that is not visible is
     * also reported as SKILL_LOCKED.
     */
    public enum NodeVisualState {
        REFERENCE_SATISFIED,
        REFERENCE_LOCKED,
        /** 信息节点，可见时展示。 */
        INFO,
        SKILL_UNLOCKED,
        SKILL_CAN_UNLOCK,
        SKILL_LOCKED
    }

    /**
     * Question-mark texture drawn instead of the real icon for a locked special move or a hidden
     * ordinary skill.
     */
    private static final ResourceLocation LOCKED_SKILL_ICON =
            ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", "textures/gui/question_mark.png");

    private TechniqueSkillTreeViewHelper() {
    }

    /**
     * Node kinds are checked in a fixed order (info, reference, special move, ordinary skill), so
     * a node flagged as more than one kind is classified by the first match. For an ordinary
     * skill, a missing definition yields SKILL_LOCKED. Being unlocked is tested before
     * unlockability, so an owned skill never shows as SKILL_CAN_UNLOCK.
     */
    public static NodeVisualState getVisualState(Player player, String techniqueId, SkillTreeNodeDef node) {
        if (node.isInfoNode()) {
            return SkillUnlockLogic.isInfoNodeVisible(player, node)
                    ? NodeVisualState.INFO
                    : NodeVisualState.SKILL_LOCKED;
        }
        if (node.isReferenceNode()) {
            return SkillUnlockLogic.isReferenceSatisfied(player, node)
                    ? NodeVisualState.REFERENCE_SATISFIED
                    : NodeVisualState.REFERENCE_LOCKED;
        }
        if (node.isSpecialMoveNode()) {
            return SkillUnlockLogic.isSpecialMoveUnlocked(player, techniqueId, node)
                    ? NodeVisualState.SKILL_UNLOCKED
                    : NodeVisualState.SKILL_LOCKED;
        }
        Optional<TechniqueSkill> skillOpt = SkillUnlockLogic.findSkillDefinition(techniqueId, node.skillId());
        if (skillOpt.isEmpty()) {
            return NodeVisualState.SKILL_LOCKED;
        }
        if (SkillUnlockLogic.isSkillUnlocked(player, techniqueId, node.skillId(), skillOpt.get())) {
            return NodeVisualState.SKILL_UNLOCKED;
        }
        if (SkillUnlockLogic.canUnlockSkill(player, techniqueId, node.nodeId())) {
            return NodeVisualState.SKILL_CAN_UNLOCK;
        }
        return NodeVisualState.SKILL_LOCKED;
    }

    /**
     * Colours are 0xAARRGGBB with an opaque alpha: green for met references and unlocked skills,
     * light blue for info, yellow for unlockable and grey for anything locked. The switch has no
     * default, so adding a NodeVisualState constant fails to compile until it is given a colour
     * here.
     */
    public static int getBorderColor(NodeVisualState state) {
        return switch (state) {
            case REFERENCE_SATISFIED, SKILL_UNLOCKED -> 0xFF55FF55;
            case INFO -> 0xFF88ccff;
            case SKILL_CAN_UNLOCK -> 0xFFFFFF55;
            case REFERENCE_LOCKED, SKILL_LOCKED -> 0xFF888888;
        };
    }

    /**
     * Special-move nodes get their own pair of colours instead of the general mapping: blue only
     * when SKILL_UNLOCKED and slate for every other state. A null node falls back to the
     * state-only overload.
     */
    public static int getBorderColor(NodeVisualState state, SkillTreeNodeDef node) {
        if (node != null && node.isSpecialMoveNode()) {
            return state == NodeVisualState.SKILL_UNLOCKED ? 0xFF66CCFF : 0xFF5A6B7A;
        }
        return getBorderColor(state);
    }

    /**
     * Builds the node label. Reference nodes are matched by kind and id in the order shown, and
     * any reference that matches none of them falls back to its raw nodeId. Numeric reference ids
     * are read through SkillUnlockLogic.parseRequiredCount; for example, a BLACK_FLASH_COUNT id
     * that parses to 10 gives 打出10发黑闪.
     */
    public static Component getDisplayName(Player player, String techniqueId, SkillTreeNodeDef node) {
        if (node.isInfoNode()) {
            return Component.m_237115_(node.infoTitleKey());
        }
        if (node.isReferenceNode()) {
            if (node.referenceKind() == SkillTreeReferenceKind.COMMON_SKILL
                    && ReverseTechniqueCommonKeySkill.INSTANCE.skillId().equals(node.referenceId())) {
                return Component.m_237115_("key.jujutsukaisenzone.reverse_technique");
            }
            if (node.referenceKind() == SkillTreeReferenceKind.COMMON_SKILL
                    && "meltdown_repair".equals(node.referenceId())) {
                return Component.m_237115_("gui.jujutsukaisenzone.player_data.meltdown_repair");
            }
            if (node.referenceKind() == SkillTreeReferenceKind.BLACK_FLASH_COUNT) {
                int required = SkillUnlockLogic.parseRequiredCount(node.referenceId());
                return Component.m_237113_("打出" + required + "发黑闪");
            }
            // The SEANCE_TECHNIQUE_LEVEL label is fixed text and ignores referenceId, whereas the
            // barrier branch below reads the required level from it.
            if (node.referenceKind() == SkillTreeReferenceKind.SEANCE_TECHNIQUE_LEVEL) {
                return Component.m_237113_("降灵术完全掌握");
            }
            if (node.referenceKind() == SkillTreeReferenceKind.BARRIER_TECHNIQUE_LEVEL) {
                BarrierTechniqueLevel required = BarrierTechniqueLevel.fromString(node.referenceId());
                return Component.m_237113_("结界术" + getBarrierLevelDisplayName(required));
            }
            if (node.referenceKind() == SkillTreeReferenceKind.CURSED_GRADE) {
                int required = SkillUnlockLogic.parseRequiredCount(node.referenceId());
                return Component.m_237113_("咒术等级：" + PlayerCursedGradeData.getRankDisplayName(required));
            }
            return Component.m_237113_(node.nodeId());
        }
        // A locked special move shows XXX, so its name stays hidden until it is unlocked.
        if (node.isSpecialMoveNode()) {
            if (!SkillUnlockLogic.isSpecialMoveUnlocked(player, techniqueId, node)) {
                return Component.m_237113_("XXX");
            }
            return getSpecialMoveDisplayName(techniqueId, node);
        }
        // Ordinary skill names are masked the same way whenever isSkillHidden is true. Otherwise
        // the definition's display name is used, with nodeId as the fallback; this fallback is
        // reached only when the player is null and no definition exists.
        if (isSkillHidden(player, techniqueId, node)) {
            return Component.m_237113_("XXX");
        }
        return SkillUnlockLogic.findSkillDefinition(techniqueId, node.skillId())
                .map(TechniqueSkill::displayName)
                .orElse(Component.m_237113_(node.nodeId()));
    }

    /**
     * Returns null when there is nothing to draw: an info node without a non-blank path, a node
     * that is none of info, special move or skill, or a skill whose definition is missing. An
     * unlocked special move prefers its own icon and otherwise borrows the icon of its base skill.
     */
    public static ResourceLocation getIconLocation(Player player, String techniqueId, SkillTreeNodeDef node) {
        if (node.isInfoNode()) {
            return node.infoIconPath() == null || node.infoIconPath().isBlank()
                    ? null
                    : iconResource(node.infoIconPath());
        }
        if (node.isSpecialMoveNode()) {
            if (!SkillUnlockLogic.isSpecialMoveUnlocked(player, techniqueId, node)) {
                return LOCKED_SKILL_ICON;
            }
            TechniqueSpecialMove move = node.specialMove();
            if (move != null && move.hasOwnIcon()) {
                return iconResource(move.iconPath());
            }
            return baseSkillIcon(techniqueId, node);
        }
        if (!node.isSkillNode()) {
            return null;
        }
        if (isSkillHidden(player, techniqueId, node)) {
            return LOCKED_SKILL_ICON;
        }
        return SkillUnlockLogic.findSkillDefinition(techniqueId, node.skillId())
                .map(skill -> iconResource(skill.iconPath()))
                .orElse(null);
    }

    /**
     * Looks up the node's baseSkillId within the same technique. It returns null when that id is
     * absent or no definition matches it.
     */
    private static ResourceLocation baseSkillIcon(String techniqueId, SkillTreeNodeDef node) {
        String baseSkillId = node.baseSkillId();
        if (baseSkillId == null) {
            return null;
        }
        return SkillUnlockLogic.findSkillDefinition(techniqueId, baseSkillId)
                .map(skill -> iconResource(skill.iconPath()))
                .orElse(null);
    }

    /**
     * Name for an unlocked special move. An explicit displayName wins. Otherwise the base skill's
     * name goes through m_6881_ and then m_7220_ with the modifier label in full-width
     * parentheses, so a label L gives name（L）. A null move falls back to nodeId.
     */
    private static Component getSpecialMoveDisplayName(String techniqueId, SkillTreeNodeDef node) {
        TechniqueSpecialMove move = node.specialMove();
        if (move == null) {
            return Component.m_237113_(node.nodeId());
        }
        if (move.displayName() != null) {
            return move.displayName();
        }
        return baseSkillDisplayName(techniqueId, move.baseSkillId()).m_6881_()
                .m_7220_(Component.m_237113_("（" + move.modifierLabel() + "）"));
    }

    /**
     * When the technique has no skill with baseSkillId, the raw id itself becomes the text, so
     * callers always get a non-empty name.
     */
    public static Component baseSkillDisplayName(String techniqueId, String baseSkillId) {
        return SkillUnlockLogic.findSkillDefinition(techniqueId, baseSkillId)
                .map(TechniqueSkill::displayName)
                .orElse(Component.m_237113_(baseSkillId));
    }

    /**
     * A null player or a reference node is never hidden. Otherwise a skill is hidden when it is
     * not unlocked, and a missing definition counts as hidden through orElse(true).
     */
    private static boolean isSkillHidden(Player player, String techniqueId, SkillTreeNodeDef node) {
        if (player == null || node.isReferenceNode()) {
            return false;
        }
        return SkillUnlockLogic.findSkillDefinition(techniqueId, node.skillId())
                .map(skill -> !SkillUnlockLogic.isSkillUnlocked(player, techniqueId, node.skillId(), skill))
                .orElse(true);
    }

    /**
     * Builds the second line under the node. Reference subtitles show progress as current /
     * required until state is REFERENCE_SATISFIED, then collapse to 已达成. Reference kinds without a
     * progress form show 已习得 or 未习得. Satisfaction is judged only from the state argument, so it
     * should come from getVisualState for the same node.
     */
    public static String getSubtitle(Player player, String techniqueId, SkillTreeNodeDef node, NodeVisualState state) {
        if (node.isInfoNode()) {
            return Component.m_237115_("gui.jujutsukaisenzone.skill_tree.info").getString();
        }
        if (node.isReferenceNode()) {
            if (node.referenceKind() == SkillTreeReferenceKind.BLACK_FLASH_COUNT) {
                int required = SkillUnlockLogic.parseRequiredCount(node.referenceId());
                if (state == NodeVisualState.REFERENCE_SATISFIED) {
                    return "已达成";
                }
                // Reads the player's current black flash count; for example, 3 of a required 10
                // shows 3/10.
                return PlayerShrineBlackFlashMilestoneData.getCount(player) + "/" + required;
            }
            if (node.referenceKind() == SkillTreeReferenceKind.SEANCE_TECHNIQUE_LEVEL) {
                if (state == NodeVisualState.REFERENCE_SATISFIED) {
                    return "已达成";
                }
                SeanceTechniqueLevel required = SeanceTechniqueLevel.fromString(node.referenceId());
                return getSeanceLevelDisplayName(PlayerSeanceTechniqueData.getLevel(player))
                        + " / " + getSeanceLevelDisplayName(required);
            }
            if (node.referenceKind() == SkillTreeReferenceKind.BARRIER_TECHNIQUE_LEVEL) {
                if (state == NodeVisualState.REFERENCE_SATISFIED) {
                    return "已达成";
                }
                BarrierTechniqueLevel required = BarrierTechniqueLevel.fromString(node.referenceId());
                return getBarrierLevelDisplayName(PlayerBarrierTechniqueData.getLevel(player))
                        + " / " + getBarrierLevelDisplayName(required);
            }
            // The required grade and the player's rank are both shown through
            // PlayerCursedGradeData.getRankDisplayName, so both sides use the same naming.
            if (node.referenceKind() == SkillTreeReferenceKind.CURSED_GRADE) {
                int required = SkillUnlockLogic.parseRequiredCount(node.referenceId());
                if (state == NodeVisualState.REFERENCE_SATISFIED) {
                    return "已达成";
                }
                return PlayerCursedGradeData.getRankDisplayName(PlayerCursedGradeData.getRank(player))
                        + " / " + PlayerCursedGradeData.getRankDisplayName(required);
            }
            return state == NodeVisualState.REFERENCE_SATISFIED ? "已习得" : "未习得";
        }
        if (node.isSpecialMoveNode()) {
            TechniqueSpecialMove move = node.specialMove();
            if (move == null) {
                return "";
            }
            // An unlocked special move describes its trigger modifier. A locked one names the base
            // skill it follows, through the same lookup with id fallback as baseSkillDisplayName.
            if (state == NodeVisualState.SKILL_UNLOCKED) {
                return Component.m_237110_("gui.jujutsukaisenzone.skill_tree.special_move_trigger", move.modifierLabel()).getString();
            }
            return Component.m_237110_("gui.jujutsukaisenzone.skill_tree.special_move_follows",
                    baseSkillDisplayName(techniqueId, move.baseSkillId())).getString();
        }
        // Ordinary skills dispatch on state. The default branch covers the reference and info
        // states, which ordinary skill nodes do not get from getVisualState, and yields an empty
        // string.
        return switch (state) {
            case SKILL_UNLOCKED -> getUnlockedSubtitle(player, techniqueId, node);
            case SKILL_CAN_UNLOCK -> getCanUnlockSubtitle(player, techniqueId, node);
            case SKILL_LOCKED -> getLockedSubtitle(player, techniqueId, node);
            default -> "";
        };
    }

    /**
     * Checks run in order: domain nodes, then mechanic skills, then skills absent from the
     * upgrade-cost registry. Only the remaining upgradeable skills show a level; for example,
     * level 3 below the maximum gives Lv.3 · 右键升级.
     */
    private static String getUnlockedSubtitle(Player player, String techniqueId, SkillTreeNodeDef node) {
        if (node.isDomainNode()) {
            return "已习得";
        }
        if (SkillUnlockLogic.isMechanicSkill(techniqueId, node.skillId())) {
            return "已解放";
        }
        if (!SkillUpgradeCostRegistry.isUpgradeable(node.skillId())) {
            return "已解锁";
        }
        int level = SkillUpgradeLogic.getSkillLevel(player, techniqueId, node.skillId());
        if (SkillLevelRules.isMaxLevel(level)) {
            return "Lv." + level + " 满级";
        }
        return "Lv." + level + " · 右键升级";
    }

    /**
     * Cost text follows a priority order: a mechanic liberation entry shows its SP cost, then a
     * positive vanilla XP level cost, then the intel cost. For example, an intelCost of 40 gives
     * 可解锁 · 40 情报. An XP cost of zero or below counts as no XP cost.
     */
    private static String getCanUnlockSubtitle(Player player, String techniqueId, SkillTreeNodeDef node) {
        Optional<MechanicLiberationDef> liberation = MechanicLiberationRegistry.find(node.skillId());
        if (liberation.isPresent()) {
            return "可解放 · " + liberation.get().spCost() + " SP";
        }
        if (node.vanillaXpLevelCost() > 0) {
            return Component.m_237110_(
                    "gui.jujutsukaisenzone.skill_tree.can_unlock_xp",
                    node.vanillaXpLevelCost()).getString();
        }
        return "可解锁 · " + node.intelCost() + " 情报";
    }

    /**
     * Follows the same priority as getCanUnlockSubtitle but also shows what the player has. For a
     * liberation, the linked active skill must reach max level before SP is mentioned; for
     * example, active level 2 shows 需关联主动满级（2/5）.
     */
    private static String getLockedSubtitle(Player player, String techniqueId, SkillTreeNodeDef node) {
        Optional<MechanicLiberationDef> liberation = MechanicLiberationRegistry.find(node.skillId());
        if (liberation.isPresent()) {
            MechanicLiberationDef def = liberation.get();
            int activeLevel = SkillUpgradeLogic.getSkillLevel(player, techniqueId, def.requiredActiveSkillId());
            int sp = PlayerSpData.getAvailable(player);
            if (!SkillLevelRules.isMaxLevel(activeLevel)) {
                return "需关联主动满级（" + activeLevel + "/5）";
            }
            // Only once the active skill is at max level does the text show the SP cost beside the
            // player's available SP.
            return "需 " + def.spCost() + " SP（" + sp + "）";
        }
        if (node.vanillaXpLevelCost() > 0) {
            return Component.m_237110_(
                    "gui.jujutsukaisenzone.skill_tree.need_xp",
                    node.vanillaXpLevelCost(),
                    player.f_36078_).getString();
        }
        // Intel is counted per technique; for example, needing 40 while holding 12 shows 需 40
        // 情报（12）.
        int have = PlayerTechniqueIntelData.getIntel(player, techniqueId);
        return "需 " + node.intelCost() + " 情报（" + have + "）";
    }

    /**
     * A string containing a colon is parsed as written, e.g. minecraft:textures/item/apple.png,
     * and any other path is placed under the jujutsukaisenzone namespace. Null or blank paths give
     * null, which callers return as "no icon".
     */
    public static ResourceLocation iconResource(String path) {
        if (path == null || path.isBlank()) {
            return null;
        }
        if (path.contains(":")) {
            return ResourceLocation.parse(path);
        }
        return ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", path);
    }

    /**
     * Reads f_91074_ from the object returned by Minecraft.m_91087_(). Its result can be passed as
     * the player argument above, and isSkillHidden treats a null player as not hidden.
     */
    public static Player localPlayer() {
        return Minecraft.m_91087_().f_91074_;
    }

    /**
     * The switch has no default, so a new SeanceTechniqueLevel constant must be given a name here
     * before this compiles.
     */
    private static String getSeanceLevelDisplayName(SeanceTechniqueLevel level) {
        return switch (level) {
            case UNLEARNED -> "未习得";
            case BEGINNER -> "初习";
            case MASTERED -> "掌握";
            case COMPLETE -> "完全掌握";
        };
    }

    /**
     * The same names for barrier levels, used in reference labels and in current / required
     * subtitles alike.
     */
    private static String getBarrierLevelDisplayName(BarrierTechniqueLevel level) {
        return switch (level) {
            case UNLEARNED -> "未习得";
            case BEGINNER -> "初习";
            case MASTERED -> "掌握";
            case COMPLETE -> "完全掌握";
        };
    }
}
