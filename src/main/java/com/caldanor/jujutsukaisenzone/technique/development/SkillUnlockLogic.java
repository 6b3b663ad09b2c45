/*
 * Decides on the server whether skill-tree nodes count as met or unlocked, performs paid unlocks,
 * and moves unlock and level flags to the client and between player objects. Node checks dispatch
 * by kind: reference nodes read other player data, info nodes evaluate visibility conditions,
 * special moves defer to their base skill node, and skill nodes use auto-grant rules, live
 * conditions or a boolean unlock tag. canUnlockSkill and tryUnlockSkill walk largely the same
 * checks, but only the latter spends XP levels or SP and writes the tag. The player's persistent
 * NBT compound is the shared state that the snapshot, sync and copy methods read.
 */
package com.caldanor.jujutsukaisenzone.technique.development;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.BarrierTechniqueLevel;
import com.caldanor.jujutsukaisenzone.player.PlayerBarrierTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedGradeData;
import com.caldanor.jujutsukaisenzone.player.PlayerSeanceTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerShrineBlackFlashMilestoneData;
import com.caldanor.jujutsukaisenzone.player.PlayerSpData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueIntelData;
import com.caldanor.jujutsukaisenzone.player.SeanceTechniqueLevel;
import com.caldanor.jujutsukaisenzone.technique.aerial.AerialCombatSkillRegistry;
import com.caldanor.jujutsukaisenzone.technique.commonskill.CommonTechniqueSkillRegistry;
import com.caldanor.jujutsukaisenzone.technique.commonskill.ReverseTechniqueCommonKeySkill;
import com.caldanor.jujutsukaisenzone.technique.skillset.IInnateTechniqueSkillSet;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkill;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkillSetRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** サーバー側のスキル解放判定・解放実行ロジック */
public final class SkillUnlockLogic {

    /**
     * Every unlock or level key handled by the snapshot, sync and copy methods must start with
     * this prefix; unlock keys must also contain UNLOCK_TAG_INFIX and level keys LEVEL_TAG_INFIX.
     */
    private static final String MOD_TAG_PREFIX = "jujutsukaisenzone_";
    private static final String UNLOCK_TAG_INFIX = "_unlock";
    private static final String LEVEL_TAG_INFIX = "_level_";

    private SkillUnlockLogic() {}

    /** スキルノードの解放条件を満たしているか（INFO・REFERENCE・SPECIAL_MOVE を含む） */
    public static boolean isNodeRequirementMet(Player player, String techniqueId, SkillTreeNodeDef node) {
        // The kind checks run in this order, and a node that is not a reference, info or
        // special-move node is treated as a skill node; arePrerequisitesMet calls this method for
        // each prerequisite, so prerequisites may be of any kind.
        if (node.isReferenceNode()) {
            return isReferenceSatisfied(player, node);
        }
        if (node.isInfoNode()) {
            return isInfoNodeVisible(player, node);
        }
        if (node.isSpecialMoveNode()) {
            return isSpecialMoveUnlocked(player, techniqueId, node);
        }
        return isSkillNodeUnlocked(player, techniqueId, node);
    }

    /** SPECIAL_MOVE が解放済みか（基礎 SKILL ノードの解放状態に従う） */
    public static boolean isSpecialMoveUnlocked(Player player, String techniqueId, SkillTreeNodeDef node) {
        if (!node.isSpecialMoveNode()) {
            return false;
        }
        // A special move has no unlock state of its own: it is unlocked exactly when its base
        // skill node is, and false when that base node cannot be found.
        return findBaseSkillNode(techniqueId, node)
                .map(base -> isSkillNodeUnlocked(player, techniqueId, base))
                .orElse(false);
    }

    /** SPECIAL_MOVE の基礎 SKILL ノードを返す */
    public static Optional<SkillTreeNodeDef> findBaseSkillNode(String techniqueId, SkillTreeNodeDef node) {
        if (!node.isSpecialMoveNode() || node.specialMove() == null) {
            return Optional.empty();
        }
        // The base is looked up as a skill node by the special move's baseSkillId in this
        // technique's tree; empty if either the tree or the node is missing.
        return TechniqueSkillTreeRegistry.get(techniqueId)
                .flatMap(tree -> tree.findSkillNode(node.specialMove().baseSkillId()));
    }

    /** INFO ノードの表示条件を満たしているか */
    public static boolean isInfoNodeVisible(Player player, SkillTreeNodeDef node) {
        if (!node.isInfoNode()) {
            return false;
        }
        // Visibility uses visibilityConditions, not unlockConditions, and every one of them must
        // hold.
        return UnlockConditionEvaluator.evaluateAll(player, node.visibilityConditions());
    }

    /** REFERENCE ノードの参照先の条件を満たしているか */
    public static boolean isReferenceSatisfied(Player player, SkillTreeNodeDef node) {
        if (!node.isReferenceNode()) {
            return false;
        }
        // Two common skills have dedicated checks keyed by id; any other COMMON_SKILL id, and any
        // reference kind not matched below, falls through to the generic hasCommonSkill check at
        // the end.
        if (node.referenceKind() == SkillTreeReferenceKind.COMMON_SKILL
                && ReverseTechniqueCommonKeySkill.INSTANCE.skillId().equals(node.referenceId())) {
            return UnlockConditionEvaluator.evaluate(player, UnlockCondition.hasReverseTechnique());
        }
        if (node.referenceKind() == SkillTreeReferenceKind.COMMON_SKILL
                && "meltdown_repair".equals(node.referenceId())) {
            return UnlockConditionEvaluator.evaluate(player, UnlockCondition.hasMeltdownRepair());
        }
        if (node.referenceKind() == SkillTreeReferenceKind.BLACK_FLASH_COUNT) {
            // For count-style kinds the referenceId holds a number as text, e.g. "3" requires the
            // black flash milestone for 3.
            return PlayerShrineBlackFlashMilestoneData.isMilestoneMet(player, parseRequiredCount(node.referenceId()));
        }
        if (node.referenceKind() == SkillTreeReferenceKind.SEANCE_TECHNIQUE_LEVEL) {
            return isSeanceTechniqueLevelMet(player, node.referenceId());
        }
        if (node.referenceKind() == SkillTreeReferenceKind.BARRIER_TECHNIQUE_LEVEL) {
            return isBarrierTechniqueLevelMet(player, node.referenceId());
        }
        if (node.referenceKind() == SkillTreeReferenceKind.CURSED_GRADE) {
            // Example: referenceId "2" needs a cursed grade rank of 2 or more; a blank or
            // non-numeric id parses to 0, so any rank of 0 or above passes.
            return PlayerCursedGradeData.getRank(player) >= parseRequiredCount(node.referenceId());
        }
        return UnlockConditionEvaluator.evaluate(player, UnlockCondition.hasCommonSkill(node.referenceId()));
    }

    /**
     * Turns a numeric referenceId into a non-negative count: " 5 " gives 5, "-2" gives 0, and
     * null, blank or non-numeric text gives 0.
     */
    public static int parseRequiredCount(String referenceId) {
        if (referenceId == null || referenceId.isBlank()) {
            return 0;
        }
        try {
            return Math.max(0, Integer.parseInt(referenceId.trim()));
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /** 技術とスキルIDから解放済みかを判定 */
    public static boolean isSkillUnlocked(Player player, String techniqueId, String skillId, TechniqueSkill skill) {
        // Common skills keep their unlock state in their own registry and bypass the tree.
        // Otherwise the tree node decides, and when the technique has no tree or the skill has no
        // node the tag fallback in legacyUnlocked applies.
        if (CommonTechniqueSkillRegistry.isRegistered(skillId)) {
            return CommonTechniqueSkillRegistry.isUnlocked(player, skillId);
        }
        Optional<TechniqueSkillTree> treeOpt = TechniqueSkillTreeRegistry.get(techniqueId);
        if (treeOpt.isEmpty()) {
            return legacyUnlocked(player, skill);
        }
        Optional<SkillTreeNodeDef> nodeOpt = treeOpt.get().findSkillNode(skillId);
        if (nodeOpt.isEmpty()) {
            return legacyUnlocked(player, skill);
        }
        return isSkillNodeUnlocked(player, techniqueId, nodeOpt.get());
    }

    /** 解放可能か（前提・条件・機能解放/コスト） */
    public static boolean canUnlockSkill(Player player, String techniqueId, String nodeId) {
        // Read-only counterpart of tryUnlockSkill's checks without its technique-ownership check;
        // false for a missing tree or node, a non-skill node, or a node already unlocked.
        Optional<TechniqueSkillTree> treeOpt = TechniqueSkillTreeRegistry.get(techniqueId);
        if (treeOpt.isEmpty()) {
            return false;
        }
        SkillTreeNodeDef node = treeOpt.get().findNode(nodeId).orElse(null);
        if (node == null || !node.isSkillNode()) {
            return false;
        }
        if (isSkillNodeUnlocked(player, techniqueId, node)) {
            return false;
        }
        if (!arePrerequisitesMet(player, techniqueId, node)) {
            return false;
        }
        if (!UnlockConditionEvaluator.evaluateAll(player, node.unlockConditions())) {
            return false;
        }
        // Liberation mechanics are paid in SP once the required active skill is at max level, and
        // skip the XP and intel costs below.
        if (MechanicLiberationRegistry.isLiberationMechanic(node.skillId())) {
            return canLiberateMechanic(player, techniqueId, node.skillId());
        }
        // A positive vanilla XP level cost replaces the intel cost; only with no XP cost is the
        // technique's intel compared with intelCost. Example: cost 5 needs experience level 5 or
        // more, whatever the intel.
        if (node.vanillaXpLevelCost() > 0) {
            return player.f_36078_ >= node.vanillaXpLevelCost();
        }
        return PlayerTechniqueIntelData.getIntel(player, techniqueId) >= node.intelCost();
    }

    /** スキル解放を試行 */
    public static SkillUnlockResult tryUnlockSkill(ServerPlayer player, String techniqueId, String nodeId) {
        // The aerial_combat tree is open to any player; any other technique must be the player's
        // innate one.
        if (!"aerial_combat".equals(techniqueId)
                && !techniqueId.equals(PlayerTechniqueData.getInnateTechnique(player))) {
            return SkillUnlockResult.WRONG_TECHNIQUE;
        }
        Optional<TechniqueSkillTree> treeOpt = TechniqueSkillTreeRegistry.get(techniqueId);
        if (treeOpt.isEmpty()) {
            return SkillUnlockResult.UNKNOWN_NODE;
        }
        SkillTreeNodeDef node = treeOpt.get().findNode(nodeId).orElse(null);
        if (node == null) {
            return SkillUnlockResult.UNKNOWN_NODE;
        }
        if (!node.isSkillNode()) {
            return SkillUnlockResult.NOT_SKILL_NODE;
        }
        // Each check maps to its own result, so this order decides which message the player sees
        // when several would fail.
        if (isSkillNodeUnlocked(player, techniqueId, node)) {
            return SkillUnlockResult.ALREADY_UNLOCKED;
        }
        if (!arePrerequisitesMet(player, techniqueId, node)) {
            return SkillUnlockResult.MISSING_PREREQUISITES;
        }
        if (!UnlockConditionEvaluator.evaluateAll(player, node.unlockConditions())) {
            return SkillUnlockResult.CONDITIONS_NOT_MET;
        }
        if (MechanicLiberationRegistry.isLiberationMechanic(node.skillId())) {
            return tryLiberateMechanic(player, techniqueId, node);
        }
        // Affordability is checked before anything is spent, so a rejected unlock leaves the
        // player's levels untouched.
        if (node.vanillaXpLevelCost() > 0) {
            if (player.f_36078_ < node.vanillaXpLevelCost()) {
                return SkillUnlockResult.INSUFFICIENT_VANILLA_XP;
            }
        } else if (PlayerTechniqueIntelData.getIntel(player, techniqueId) < node.intelCost()) {
            return SkillUnlockResult.INSUFFICIENT_INTEL;
        }
        if (node.vanillaXpLevelCost() > 0) {
            // A negative amount removes that many experience levels; e.g. a cost of 5 at level 12
            // leaves level 7.
            player.m_6749_(-node.vanillaXpLevelCost());
        }
        // Only the persistent unlock tag is written here; sending it to the client is done through
        // syncToClient.
        setSkillUnlocked(player, techniqueId, node, true);
        return SkillUnlockResult.SUCCESS;
    }

    /** 機能解放に必要なアクティブ習得レベルとSPを満たすか */
    public static boolean canLiberateMechanic(Player player, String techniqueId, String mechanicSkillId) {
        // A skill with no liberation definition cannot be liberated. The required active skill
        // must be at the maximum level per SkillLevelRules, then available SP must cover spCost.
        Optional<MechanicLiberationDef> defOpt = MechanicLiberationRegistry.find(mechanicSkillId);
        if (defOpt.isEmpty()) {
            return false;
        }
        MechanicLiberationDef def = defOpt.get();
        int activeLevel = SkillUpgradeLogic.getSkillLevel(player, techniqueId, def.requiredActiveSkillId());
        if (!SkillLevelRules.isMaxLevel(activeLevel)) {
            return false;
        }
        return PlayerSpData.getAvailable(player) >= def.spCost();
    }

    private static SkillUnlockResult tryLiberateMechanic(ServerPlayer player, String techniqueId, SkillTreeNodeDef node) {
        // Same checks as canLiberateMechanic but with distinct results; tryConsumeLiberation both
        // checks and spends the SP, and the tag is written only after it succeeds.
        Optional<MechanicLiberationDef> defOpt = MechanicLiberationRegistry.find(node.skillId());
        if (defOpt.isEmpty()) {
            return SkillUnlockResult.UNKNOWN_NODE;
        }
        MechanicLiberationDef def = defOpt.get();
        int activeLevel = SkillUpgradeLogic.getSkillLevel(player, techniqueId, def.requiredActiveSkillId());
        if (!SkillLevelRules.isMaxLevel(activeLevel)) {
            return SkillUnlockResult.ACTIVE_NOT_MAX_LEVEL;
        }
        if (!PlayerSpData.tryConsumeLiberation(player, def.spCost())) {
            return SkillUnlockResult.INSUFFICIENT_SP;
        }
        setSkillUnlocked(player, techniqueId, node, true);
        return SkillUnlockResult.SUCCESS;
    }

    /** 技術スキル定義を検索 */
    public static Optional<TechniqueSkill> findSkillDefinition(String techniqueId, String skillId) {
        // Search order matters when ids collide: aerial skills win, then common skills, then the
        // technique's configurable skills followed by its mechanic skills, taking the first match.
        Optional<TechniqueSkill> aerial = AerialCombatSkillRegistry.find(skillId);
        if (aerial.isPresent()) {
            return aerial;
        }
        Optional<TechniqueSkill> common = CommonTechniqueSkillRegistry.find(skillId);
        if (common.isPresent()) {
            return common;
        }
        return TechniqueSkillSetRegistry.get(techniqueId)
                .flatMap(set -> Stream.concat(
                                set.getConfigurableSkills().stream(),
                                set.getMechanicSkills().stream())
                        .filter(skill -> skill.skillId().equals(skillId))
                        .findFirst());
    }

    public static boolean isSkillUnlockedById(Player player, String techniqueId, String skillId) {
        // An id with no definition anywhere counts as locked.
        return findSkillDefinition(techniqueId, skillId)
                .map(skill -> isSkillUnlocked(player, techniqueId, skillId, skill))
                .orElse(false);
    }

    public static boolean isMechanicSkill(String techniqueId, String skillId) {
        // Only the technique's own mechanic skill list is searched; a blank id or an unknown
        // technique gives false.
        if (skillId == null || skillId.isBlank()) {
            return false;
        }
        return TechniqueSkillSetRegistry.get(techniqueId)
                .map(set -> set.getMechanicSkills().stream()
                        .anyMatch(skill -> skill.skillId().equals(skillId)))
                .orElse(false);
    }

    /** スキルバーに表示すべきスロット候補（解放済みのみ） */
    public static List<TechniqueSkill> getUnlockedConfigurableSkills(Player player, String techniqueId) {
        // Technique skills come first in skill-set order, followed by unlocked common configurable
        // skills; a blank technique id returns the immutable empty list instead of a new one.
        if (techniqueId == null || techniqueId.isBlank()) {
            return Collections.emptyList();
        }
        List<TechniqueSkill> result = new ArrayList<>();
        TechniqueSkillSetRegistry.get(techniqueId).ifPresent(set ->
                set.getConfigurableSkills().stream()
                        .filter(skill -> isSkillBarEligible(player, techniqueId, skill, set))
                        .forEach(result::add));
        CommonTechniqueSkillRegistry.getConfigurableSkills().stream()
                .filter(skill -> CommonTechniqueSkillRegistry.isUnlocked(player, skill.skillId()))
                .forEach(result::add);
        return result;
    }

    /** スキルバーに表示可能か（解放済みかつスキルセット側で表示対象） */
    public static boolean isSkillBarEligible(Player player, String techniqueId, TechniqueSkill skill,
                                             IInnateTechniqueSkillSet skillSet) {
        // Both the unlock state and the skill set's own visibility rule must pass, with the unlock
        // check run first.
        return isSkillUnlocked(player, techniqueId, skill.skillId(), skill)
                && skillSet.isSkillVisibleInSkillBar(player, skill);
    }

    /** プレイヤーの jujutsukaisenzone_* 解放タグをクライアント同期用に抽出 */
    public static Map<String, Boolean> snapshotUnlockTags(ServerPlayer player) {
        // Order follows the compound's key iteration, and only tags whose value is true are
        // included, so false flags are never sent.
        Map<String, Boolean> result = new LinkedHashMap<>();
        CompoundTag data = player.getPersistentData();
        for (String key : data.m_128431_()) {
            if (isUnlockTagKey(key, data) && data.m_128471_(key)) {
                result.put(key, true);
            }
        }
        return result;
    }

    /**
     * 旧プレイヤーから解放タグ・スキルレベルタグ等の進行タグを新プレイヤーへ引き継ぐ。
     */
    public static void copyProgressionFrom(Player newPlayer, Player originalPlayer) {
        CompoundTag oldData = originalPlayer.getPersistentData();
        // A compound with no keys has nothing to copy.
        if (oldData.m_128456_()) {
            return;
        }
        CompoundTag newData = newPlayer.getPersistentData();
        for (String key : oldData.m_128431_()) {
            // Only mod-prefixed unlock bytes and level ints are copied; other keys are skipped and
            // other data on the new player is left as it is.
            if (!isUnlockTagKey(key, oldData) && !isLevelTagKey(key, oldData)) {
                continue;
            }
            // Each tag is copied so the two players do not share one tag object; a key already
            // present on the new player is overwritten.
            newData.m_128365_(key, oldData.m_128423_(key).m_6426_());
        }
    }

    // 1 = byte タグ
    private static boolean isUnlockTagKey(String key, CompoundTag data) {
        // The key must also hold a byte tag, so a matching name of another tag type is ignored.
        return key.startsWith(MOD_TAG_PREFIX)
                && key.contains(UNLOCK_TAG_INFIX)
                && data.m_128425_(key, 1);
    }

    // 3 = int タグ
    private static boolean isLevelTagKey(String key, CompoundTag data) {
        return key.startsWith(MOD_TAG_PREFIX)
                && key.contains(LEVEL_TAG_INFIX)
                && data.m_128425_(key, 3);
    }

    /** サーバー同期データをクライアントプレイヤーに適用 */
    public static void applyClientUnlockTags(Player player, Map<String, Boolean> unlockTags) {
        for (Map.Entry<String, Boolean> entry : unlockTags.entrySet()) {
            // Only true entries are written; false or null values leave the client's existing flag
            // unchanged.
            if (Boolean.TRUE.equals(entry.getValue())) {
                player.getPersistentData().m_128379_(entry.getKey(), true);
            }
        }
    }

    /** 解放済みタグをクライアントへ送信 */
    public static void syncToClient(ServerPlayer player) {
        // Unlock flags and levels go out as two separate packets, flags first.
        ModNetwork.sendSkillUnlocksSync(player, snapshotUnlockTags(player));
        syncLevelsToClient(player);
    }

    public static Map<String, Integer> snapshotLevelTags(ServerPlayer player) {
        Map<String, Integer> result = new LinkedHashMap<>();
        CompoundTag data = player.getPersistentData();
        for (String key : data.m_128431_()) {
            if (isLevelTagKey(key, data)) {
                // Stored levels are clamped by SkillLevelRules before sending, so an out-of-range
                // stored value reaches the client in range.
                result.put(key, SkillLevelRules.clampLevel(data.m_128451_(key)));
            }
        }
        return result;
    }

    public static void applyClientLevelTags(Player player, Map<String, Integer> levelTags) {
        for (Map.Entry<String, Integer> entry : levelTags.entrySet()) {
            // Entries with a null or blank key are skipped, and values are clamped again on
            // receipt.
            if (entry.getKey() == null || entry.getKey().isBlank()) {
                continue;
            }
            player.getPersistentData().m_128405_(entry.getKey(),
                    SkillLevelRules.clampLevel(entry.getValue()));
        }
    }

    public static void syncLevelsToClient(ServerPlayer player) {
        ModNetwork.sendSkillLevelsSync(player, snapshotLevelTags(player));
    }

    /** スロット内のスキルがスキルバーに表示可能か検証し、不可なら空文字を返す */
    public static String sanitizeSkillBarSlot(Player player, String techniqueId, String skillId) {
        // Returns the id unchanged when it may stay in the slot and an empty string otherwise, so
        // callers can store the result directly. Common skills need only their registry unlock;
        // technique skills need a known skill set, a definition and bar eligibility.
        if (skillId == null || skillId.isBlank()) {
            return "";
        }
        if (CommonTechniqueSkillRegistry.isRegistered(skillId)) {
            return CommonTechniqueSkillRegistry.isUnlocked(player, skillId) ? skillId : "";
        }
        return TechniqueSkillSetRegistry.get(techniqueId)
                .flatMap(set -> findSkillDefinition(techniqueId, skillId)
                        .filter(skill -> isSkillBarEligible(player, techniqueId, skill, set))
                        .map(TechniqueSkill::skillId))
                .orElse("");
    }

    /** 降霊術式が参照レベルに到達しているか（上位レベル所持で下位成立） */
    private static boolean isSeanceTechniqueLevelMet(Player player, String referenceId) {
        // Comparing tiers means a higher held level satisfies a lower requirement; a referenceId
        // that resolves to UNLEARNED never passes.
        SeanceTechniqueLevel required = SeanceTechniqueLevel.fromString(referenceId);
        if (required == SeanceTechniqueLevel.UNLEARNED) {
            return false;
        }
        return PlayerSeanceTechniqueData.getLevel(player).getTier() >= required.getTier();
    }

    /** 結界術式が参照レベルに到達しているか（上位レベル所持で下位成立） */
    private static boolean isBarrierTechniqueLevelMet(Player player, String referenceId) {
        // Same tier rule as the seance check, applied to barrier technique levels.
        BarrierTechniqueLevel required = BarrierTechniqueLevel.fromString(referenceId);
        if (required == BarrierTechniqueLevel.UNLEARNED) {
            return false;
        }
        return PlayerBarrierTechniqueData.getLevel(player).getTier() >= required.getTier();
    }

    private static boolean isSkillNodeUnlocked(Player player, String techniqueId, SkillTreeNodeDef node) {
        // autoGranted nodes are unlocked for any player whose innate technique is this one, with
        // no tag involved. Nodes flagged autoUnlockWhenConditionsMet are evaluated live: they
        // count as unlocked whenever their unlock conditions hold at the time of the call.
        if (node.autoGranted()) {
            return PlayerTechniqueData.getInnateTechnique(player).equals(techniqueId);
        }
        if (node.autoUnlockWhenConditionsMet()) {
            return UnlockConditionEvaluator.evaluateAll(player, node.unlockConditions());
        }
        // Otherwise the stored tag decides; a node whose skill has no definition is locked.
        Optional<TechniqueSkill> skillOpt = findSkillDefinition(techniqueId, node.skillId());
        if (skillOpt.isEmpty()) {
            return false;
        }
        return readUnlockTag(player, skillOpt.get());
    }

    private static boolean arePrerequisitesMet(Player player, String techniqueId, SkillTreeNodeDef node) {
        // Every prerequisite must exist in this technique's tree and be met; an empty prerequisite
        // list passes.
        for (String prereqId : node.prerequisiteNodeIds()) {
            Optional<SkillTreeNodeDef> prereqOpt = TechniqueSkillTreeRegistry.get(techniqueId)
                    .flatMap(tree -> tree.findNode(prereqId));
            if (prereqOpt.isEmpty() || !isNodeRequirementMet(player, techniqueId, prereqOpt.get())) {
                return false;
            }
        }
        return true;
    }

    private static void setSkillUnlocked(Player player, String techniqueId, SkillTreeNodeDef node, boolean unlocked) {
        // Nothing is written when the node's skill has no definition.
        findSkillDefinition(techniqueId, node.skillId()).ifPresent(skill ->
                writeUnlockTag(player, skill, unlocked));
    }

    /** 永続タグから解放状態を読み取る（設定なし技は解放済み） */
    private static boolean readUnlockTag(Player player, TechniqueSkill skill) {
        String key = skill.unlockTag();
        // A skill with no unlock tag counts as unlocked; with a tag, an absent key reads as false,
        // i.e. locked.
        if (key == null || key.isEmpty()) {
            return true;
        }
        return player.getPersistentData().m_128471_(key);
    }

    private static void writeUnlockTag(Player player, TechniqueSkill skill, boolean unlocked) {
        String key = skill.unlockTag();
        // With no tag key there is nothing to store.
        if (key == null || key.isEmpty()) {
            return;
        }
        player.getPersistentData().m_128379_(key, unlocked);
    }

    /** ツリーにノードが無いスキル用: 解放タグが未設定なら解放済み扱い */
    private static boolean legacyUnlocked(Player player, TechniqueSkill skill) {
        String key = skill.unlockTag();
        if (key == null || key.isEmpty()) {
            return true;
        }
        // Unlike readUnlockTag, an absent key counts as unlocked; only a key that is present and
        // false locks the skill. Example: no key gives true, false gives false, true gives true.
        return !player.getPersistentData().m_128441_(key) || player.getPersistentData().m_128471_(key);
    }
}
