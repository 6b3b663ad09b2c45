/*
 * Defines the "ratio" technique: six hotbar skills on slots 1 to 6, one mechanic skill (the
 * overtime vow) that has no slot, and a skill tree that links them. useSkill first checks whether
 * the player's hotbar input is accepted, then dispatches by skill id to a cast method. Each cast
 * method looks the skill up, runs its own pre-checks (which report a failure in the action bar),
 * and then passes the effect to the inherited castWithSkillEconomy together with the skill's cost
 * and cooldown. The slot hooks at the end map a slot number back to its skill through defaultSlot.
 */
package com.caldanor.jujutsukaisenzone.technique.skillset;

import com.caldanor.jujutsukaisenzone.player.PlayerRatioOvertimeData;
import com.caldanor.jujutsukaisenzone.technique.development.SkillTreeNodeDef;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.development.TechniqueSkillTree;
import com.caldanor.jujutsukaisenzone.technique.development.UnlockCondition;
import com.caldanor.jujutsukaisenzone.technique.skill.RatioAbsolutionLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.RatioCollapseLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.RatioIchimonjiLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.RatioImpactLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.RatioOvertimeLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.RatioSpotLogic;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * 「ratio」术式技能集：六个可配置技能位，外加加班契约机制。
 */
public final class RatioTechniqueSkillSet extends AbstractInnateTechniqueSkillSet {

    /**
     * Shared singleton; the private constructor leaves this as the only instance.
     */
    public static final RatioTechniqueSkillSet INSTANCE = new RatioTechniqueSkillSet();

    public static final String SKILL_RATIO_MARK = "ratio_mark";
    public static final String SKILL_ICHIMONJI = "ratio_ichimonji";
    public static final String SKILL_IMPACT = "ratio_impact";
    public static final String SKILL_COLLAPSE = "ratio_collapse";
    /** 加班契约（机制技能，不占技能位） */
    public static final String SKILL_OVERTIME_VOW = "ratio_overtime_vow";
    public static final String SKILL_OVERTIME = "ratio_overtime";
    public static final String SKILL_ABSOLUTION = "ratio_absolution";

    /**
     * These numbers are the defaultSlot values that skillForSlot matches. Keep them unique,
     * because skillForSlot returns the first skill with a matching slot.
     */
    private static final int SLOT_RATIO_MARK = 1;
    private static final int SLOT_ICHIMONJI = 2;
    private static final int SLOT_IMPACT = 3;
    private static final int SLOT_COLLAPSE = 4;
    private static final int SLOT_OVERTIME = 5;
    private static final int SLOT_ABSOLUTION = 6;

    /**
     * Cooldowns are in game ticks, at 20 per second: the mark's 20 ticks is 1 s, and overtime's
     * 600 ticks is 30 s.
     */
    private static final int RATIO_MARK_COST = 25;
    private static final int RATIO_MARK_COOLDOWN_TICKS = 20;
    private static final int ICHIMONJI_COST = 40;
    private static final int ICHIMONJI_COOLDOWN_TICKS = 120;
    private static final int IMPACT_COST = 30;
    private static final int IMPACT_COOLDOWN_TICKS = 160;
    private static final int COLLAPSE_COST = 55;
    private static final int COLLAPSE_COOLDOWN_TICKS = 240;
    private static final int OVERTIME_COST = 10;
    private static final int OVERTIME_COOLDOWN_TICKS = 600;
    private static final int ABSOLUTION_COST = 80;
    private static final int ABSOLUTION_COOLDOWN_TICKS = 400;

    private static final String ICON = "textures/gui/technique/placeholder_technique_skill.png";

    /**
     * Passed to the vow in the position where each slot skill carries its unlock_slot tag.
     */
    private static final String TAG_OVERTIME_VOW_UNLOCK = "jujutsukaisenzone_ratio_overtime_vow_unlock";

    /**
     * Mechanic entry with slot 0, zero cost, zero cooldown, and empty cooldown and level tags.
     * useSkill has no branch for its id, so a request for it goes to super.useSkill. It exists so
     * the tree can gate overtime and absolution behind it.
     */
    private static final TechniqueSkill MECHANIC_OVERTIME_VOW = new TechniqueSkill(
            SKILL_OVERTIME_VOW,
            0,
            Component.m_237113_("加班契约"),
            ICON,
            0,
            0,
            0,
            "",
            TAG_OVERTIME_VOW_UNLOCK,
            ""
    );

    private static final List<TechniqueSkill> MECHANICS = List.of(MECHANIC_OVERTIME_VOW);

    // 六个可配置技能，按默认技能位 1-6 排列。
    private static final List<TechniqueSkill> SKILLS = List.of(
            new TechniqueSkill(
                    SKILL_RATIO_MARK,
                    SLOT_RATIO_MARK,
                    Component.m_237113_("十划"),
                    ICON,
                    RATIO_MARK_COST,
                    RATIO_MARK_COOLDOWN_TICKS,
                    0,
                    "jujutsukaisenzone_ratio_cooldown_slot_1",
                    "jujutsukaisenzone_ratio_unlock_slot_1",
                    "jujutsukaisenzone_ratio_level_slot_1"
            ),
            new TechniqueSkill(
                    SKILL_ICHIMONJI,
                    SLOT_ICHIMONJI,
                    Component.m_237113_("一文字斩"),
                    ICON,
                    ICHIMONJI_COST,
                    ICHIMONJI_COOLDOWN_TICKS,
                    0,
                    "jujutsukaisenzone_ratio_cooldown_slot_2",
                    "jujutsukaisenzone_ratio_unlock_slot_2",
                    "jujutsukaisenzone_ratio_level_slot_2"
            ),
            new TechniqueSkill(
                    SKILL_IMPACT,
                    SLOT_IMPACT,
                    Component.m_237113_("冲击"),
                    ICON,
                    IMPACT_COST,
                    IMPACT_COOLDOWN_TICKS,
                    0,
                    "jujutsukaisenzone_ratio_cooldown_slot_3",
                    "jujutsukaisenzone_ratio_unlock_slot_3",
                    "jujutsukaisenzone_ratio_level_slot_3"
            ),
            new TechniqueSkill(
                    SKILL_COLLAPSE,
                    SLOT_COLLAPSE,
                    Component.m_237113_("瓦落瓦落"),
                    ICON,
                    COLLAPSE_COST,
                    COLLAPSE_COOLDOWN_TICKS,
                    0,
                    "jujutsukaisenzone_ratio_cooldown_slot_4",
                    "jujutsukaisenzone_ratio_unlock_slot_4",
                    "jujutsukaisenzone_ratio_level_slot_4"
            ),
            new TechniqueSkill(
                    SKILL_OVERTIME,
                    SLOT_OVERTIME,
                    Component.m_237113_("加班"),
                    ICON,
                    OVERTIME_COST,
                    OVERTIME_COOLDOWN_TICKS,
                    0,
                    "jujutsukaisenzone_ratio_cooldown_slot_5",
                    "jujutsukaisenzone_ratio_unlock_slot_5",
                    "jujutsukaisenzone_ratio_level_slot_5"
            ),
            new TechniqueSkill(
                    SKILL_ABSOLUTION,
                    SLOT_ABSOLUTION,
                    Component.m_237113_("无可谅解"),
                    ICON,
                    ABSOLUTION_COST,
                    ABSOLUTION_COOLDOWN_TICKS,
                    0,
                    "jujutsukaisenzone_ratio_cooldown_slot_6",
                    "jujutsukaisenzone_ratio_unlock_slot_6",
                    "jujutsukaisenzone_ratio_level_slot_6"
            )
    );

    /**
     * Dependencies: ratio mark is the root; ichimonji and impact need the mark; collapse needs
     * ichimonji; the vow needs the mark; overtime and absolution need the vow. Among the skill
     * nodes, only the vow lacks autoGranted, so it must be unlocked separately.
     */
    private static final TechniqueSkillTree SKILL_TREE = TechniqueSkillTree.builder("ratio")
            .node(SkillTreeNodeDef.skill(SKILL_RATIO_MARK, SKILL_RATIO_MARK).autoGranted().build())
            .node(SkillTreeNodeDef.info("ratio_rule_73")
                    .titleKey("skill_tree.jujutsukaisenzone.ratio_rule_73.title")
                    .iconPath(ICON)
                    .descriptionKey("skill_tree.jujutsukaisenzone.ratio_rule_73.desc")
                    .requires(SKILL_RATIO_MARK)
                    .visibleWhen(UnlockCondition.alwaysVisible())
                    .autoGranted()
                    .build())
            .node(SkillTreeNodeDef.skill(SKILL_ICHIMONJI, SKILL_ICHIMONJI).requires(SKILL_RATIO_MARK).autoGranted().build())
            .node(SkillTreeNodeDef.skill(SKILL_IMPACT, SKILL_IMPACT).requires(SKILL_RATIO_MARK).autoGranted().build())
            .node(SkillTreeNodeDef.skill(SKILL_COLLAPSE, SKILL_COLLAPSE).requires(SKILL_ICHIMONJI).autoGranted().build())
            .node(SkillTreeNodeDef.skill(SKILL_OVERTIME_VOW, SKILL_OVERTIME_VOW).requires(SKILL_RATIO_MARK).build())
            .node(SkillTreeNodeDef.info("ratio_overtime_info")
                    .titleKey("skill_tree.jujutsukaisenzone.ratio_overtime_info.title")
                    .iconPath(ICON)
                    .descriptionKey("skill_tree.jujutsukaisenzone.ratio_overtime_info.desc")
                    .requires(SKILL_OVERTIME_VOW)
                    .visibleWhen(UnlockCondition.alwaysVisible())
                    .build())
            .node(SkillTreeNodeDef.skill(SKILL_OVERTIME, SKILL_OVERTIME).requires(SKILL_OVERTIME_VOW).autoGranted().build())
            .node(SkillTreeNodeDef.skill(SKILL_ABSOLUTION, SKILL_ABSOLUTION).requires(SKILL_OVERTIME_VOW).autoGranted().build())
            .build();

    static {
        // Runs once when the class is initialised. The mechanic list is included because the tree
        // also has a node for the vow's id.
        SKILL_TREE.validateAgainstSkills(Stream.concat(SKILLS.stream(), MECHANICS.stream()).toList());
    }

    private RatioTechniqueSkillSet() {
    }

    @Override
    public String techniqueId() {
        return "ratio";
    }

    @Override
    public List<TechniqueSkill> getConfigurableSkills() {
        return SKILLS;
    }

    @Override
    public List<TechniqueSkill> getMechanicSkills() {
        return MECHANICS;
    }

    @Override
    public Optional<TechniqueSkillTree> getSkillTree() {
        return Optional.of(SKILL_TREE);
    }

    @Override
    public void useSkill(ServerPlayer player, String skillId) {
        // No skill runs, and no cost or cooldown applies, when hotbar input is not accepted.
        if (!acceptsClientHotbarInput(player)) {
            return;
        }
        if (SKILL_RATIO_MARK.equals(skillId)) {
            castRatioMark(player);
            return;
        }
        if (SKILL_ICHIMONJI.equals(skillId)) {
            castIchimonji(player);
            return;
        }
        if (SKILL_IMPACT.equals(skillId)) {
            castImpact(player);
            return;
        }
        if (SKILL_COLLAPSE.equals(skillId)) {
            castCollapse(player);
            return;
        }
        if (SKILL_OVERTIME.equals(skillId)) {
            castOvertimeBreach(player);
            return;
        }
        if (SKILL_ABSOLUTION.equals(skillId)) {
            castAbsolution(player);
            return;
        }
        // Reached by the vow's id and by any id this class does not handle.
        super.useSkill(player, skillId);
    }

    private void castRatioMark(ServerPlayer player) {
        TechniqueSkill skill = findSkillById(SKILL_RATIO_MARK);
        if (skill == null) {
            return;
        }
        // The crosshair lookup uses an 8-block reach; a null result means nothing valid was aimed
        // at.
        LivingEntity target = RatioSpotLogic.resolveCrosshairTarget(player, 8.0D);
        if (target == null) {
            player.m_5661_(
                    Component.m_237113_("请对准一名目标").m_130940_(ChatFormatting.YELLOW),
                    true
            );
            return;
        }
        // Compares squared distance with 8 squared to avoid a square root: a target 9 blocks away
        // gives 81, which is over 64, so it is rejected.
        if (player.m_20280_(target) > 8.0D * 8.0D) {
            player.m_5661_(
                    Component.m_237113_("目标太远").m_130940_(ChatFormatting.YELLOW),
                    true
            );
            return;
        }
        // The spot is applied inside the economy wrapper, after both targeting checks have passed.
        castWithSkillEconomy(player, skill, () -> RatioSpotLogic.tryApplySpot(player, target));
    }

    private void castIchimonji(ServerPlayer player) {
        TechniqueSkill skill = findSkillById(SKILL_ICHIMONJI);
        if (skill == null) {
            return;
        }
        // Blocks a second activation while a slash is in progress, so none is started through the
        // economy wrapper.
        if (RatioIchimonjiLogic.isSlashing(player)) {
            player.m_5661_(
                    Component.m_237113_("一文字斩进行中").m_130940_(ChatFormatting.YELLOW),
                    true
            );
            return;
        }
        castWithSkillEconomy(player, skill, () -> RatioIchimonjiLogic.tryBegin(player));
    }

    private void castImpact(ServerPlayer player) {
        // A pending second stage is resolved before the skill lookup and outside
        // castWithSkillEconomy, so here it neither charges the cost nor starts the cooldown.
        if (RatioImpactLogic.hasPendingFollowUp(player)) {
            RatioImpactLogic.tryFollowUp(player);
            return;
        }
        TechniqueSkill skill = findSkillById(SKILL_IMPACT);
        if (skill == null) {
            return;
        }
        // Only the first stage goes through the skill's cost and cooldown.
        castWithSkillEconomy(player, skill, () -> RatioImpactLogic.tryStageOne(player));
    }

    private void castCollapse(ServerPlayer player) {
        TechniqueSkill skill = findSkillById(SKILL_COLLAPSE);
        if (skill == null) {
            return;
        }
        castWithSkillEconomy(player, skill, () -> RatioCollapseLogic.tryCast(player));
    }

    private void castOvertimeBreach(ServerPlayer player) {
        TechniqueSkill skill = findSkillById(SKILL_OVERTIME);
        if (skill == null) {
            return;
        }
        // The vow is checked through the skill tree, which unlocks it manually.
        if (!SkillUnlockLogic.isSkillUnlockedById(player, techniqueId(), SKILL_OVERTIME_VOW)) {
            player.m_5661_(
                    Component.m_237113_("尚未立下加班契约").m_130940_(ChatFormatting.YELLOW),
                    true
            );
            return;
        }
        // After the vow is broken, overtime is refused before any cost or cooldown handling.
        if (PlayerRatioOvertimeData.isVowBroken(player)) {
            player.m_5661_(
                    Component.m_237113_("今日已违约").m_130940_(ChatFormatting.YELLOW),
                    true
            );
            return;
        }
        // Breaking the vow and the red warning both run as the economy action, not before it.
        castWithSkillEconomy(player, skill, () -> {
            PlayerRatioOvertimeData.breakVow(player);
            player.m_5661_(
                    Component.m_237113_("违约加班：今日不再受作息加减成，无可谅解不可用")
                            .m_130940_(ChatFormatting.RED),
                    true
            );
        });
    }

    private void castAbsolution(ServerPlayer player) {
        TechniqueSkill skill = findSkillById(SKILL_ABSOLUTION);
        if (skill == null) {
            return;
        }
        // 不满足使用条件时直接调用，不经过技能消耗与冷却
        if (!RatioOvertimeLogic.canUseAbsolution(player)) {
            RatioAbsolutionLogic.tryCast(player);
            return;
        }
        // Only when absolution is usable does its cast go through cost and cooldown.
        castWithSkillEconomy(player, skill, () -> RatioAbsolutionLogic.tryCast(player));
    }

    /**
     * Empty: every ratio skill is dispatched from useSkill, so nothing is cast here.
     */
    @Override
    protected void castSkill(ServerPlayer player, String skillId) {
    }

    @Override
    protected void castSkillSlot(ServerPlayer player, int slot) {
    }

    /**
     * Linear scan over the six slot skills. Slots outside 1 to 6, such as 0 or 7, return null, so
     * the vow is never found by slot.
     */
    private static TechniqueSkill skillForSlot(int slot) {
        for (TechniqueSkill skill : SKILLS) {
            if (skill.defaultSlot() == slot) {
                return skill;
            }
        }
        return null;
    }

    @Override
    protected int getSlotCost(int slot) {
        TechniqueSkill s = skillForSlot(slot);
        // An unmapped slot costs 0 rather than failing.
        return s == null ? 0 : s.cost();
    }

    @Override
    protected int getSlotCooldownTicks(int slot) {
        TechniqueSkill s = skillForSlot(slot);
        return s == null ? 0 : s.cooldownTicks();
    }

    @Override
    protected boolean isSlotUnlocked(Player player, int slot) {
        TechniqueSkill s = skillForSlot(slot);
        // An unmapped slot counts as locked. The skill object is passed as well as its id for the
        // unlock check.
        return s != null
                && SkillUnlockLogic.isSkillUnlocked(
                player, techniqueId(), s.skillId(), s
        );
    }

    @Override
    protected int getSlotSkillLevel(Player player, int slot) {
        TechniqueSkill s = skillForSlot(slot);
        if (s == null) {
            return 0;
        }
        // Each slot skill has its own level tag in the player's persistent data.
        String key = s.levelTag();
        if (key == null || key.isEmpty()) {
            return 0;
        }
        // A player with no stored level is treated as level 1, not 0.
        if (!player.getPersistentData().m_128441_(key)) {
            return 1;
        }
        // A stored value below 1 is raised to 1: a stored 0 or -2 reads as 1, while a stored 3
        // stays 3.
        return Math.max(1, player.getPersistentData().m_128451_(key));
    }

    @Override
    protected String getSlotCooldownTag(int slot) {
        TechniqueSkill s = skillForSlot(slot);
        // Returns null, not an empty string, for an unmapped slot.
        return s == null ? null : s.cooldownTag();
    }

    @Override
    public String getSlotDisplayName(int slot) {
        TechniqueSkill s = skillForSlot(slot);
        // Resolves the literal component to plain text for callers that need a String.
        return s == null ? null : s.displayName().getString();
    }

    @Override
    public String getSlotIconPath(int slot) {
        TechniqueSkill s = skillForSlot(slot);
        return s == null ? null : s.iconPath();
    }
}
