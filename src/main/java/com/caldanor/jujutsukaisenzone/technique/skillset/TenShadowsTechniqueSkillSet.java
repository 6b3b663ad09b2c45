/*
 * Defines the Ten Shadows innate technique as a singleton skill set with one configurable skill,
 * hand shadow, in default slot 1. Its skill tree auto-grants the hand-shadow node, and every info
 * node requires it. Most info nodes, one per shikigami, become visible only once that shikigami is
 * tamed. Pressing hand shadow goes through useSkill, which runs it via castWithSkillEconomy and
 * applies a timed effect whose length grows with upgrade steps. Slot-level queries resolve a slot
 * through the default slot in the skill list.
 */
package com.caldanor.jujutsukaisenzone.technique.skillset;

import com.caldanor.jujutsukaisenzone.commandwheel.CommandWheelEntry;
import com.caldanor.jujutsukaisenzone.commandwheel.TenShadowsCommandWheelProvider;
import com.caldanor.jujutsukaisenzone.technique.development.SkillTreeNodeDef;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeLogic;
import com.caldanor.jujutsukaisenzone.technique.development.TechniqueSkillTree;
import com.caldanor.jujutsukaisenzone.technique.development.UnlockCondition;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

public final class TenShadowsTechniqueSkillSet extends AbstractInnateTechniqueSkillSet {

    /**
     * The only instance; the constructor is private.
     */
    public static final TenShadowsTechniqueSkillSet INSTANCE = new TenShadowsTechniqueSkillSet();

    public static final String SKILL_HAND_SHADOW = "hand_shadow";

    private static final int SLOT_HAND_SHADOW = 1;
    private static final int HAND_SHADOW_COST = 20;
    private static final int HAND_SHADOW_COOLDOWN_TICKS = 100;
    /** 基础隐身 3 秒，每级升级 +1 秒 */
    public static final int HAND_SHADOW_INVIS_TICKS = 3 * 20;

    private static final String ICON = "textures/gui/technique/placeholder_technique_skill.png";

    /**
     * Single skill: slot 1, cost 20, cooldown 100 ticks, plus its cooldown, unlock and level tag
     * keys. skillForSlot searches this list.
     */
    private static final List<TechniqueSkill> SKILLS = List.of(
            new TechniqueSkill(
                    SKILL_HAND_SHADOW, SLOT_HAND_SHADOW,
                    Component.m_237113_("手之影"), ICON,
                    HAND_SHADOW_COST, HAND_SHADOW_COOLDOWN_TICKS,
                    0,
                    "jujutsukaisenzone_ten_shadows_cooldown_hand_shadow",
                    "jujutsukaisenzone_ten_shadows_unlock_hand_shadow",
                    "jujutsukaisenzone_ten_shadows_level_hand_shadow"));

    /**
     * Hand shadow is the root. The two mode info nodes are always visible, while the shikigami
     * nodes depend on taming.
     */
    private static final TechniqueSkillTree SKILL_TREE = TechniqueSkillTree.builder("ten_shadows")
            .node(SkillTreeNodeDef.skill(SKILL_HAND_SHADOW, SKILL_HAND_SHADOW)
                    .autoGranted().build())
            .node(SkillTreeNodeDef.info("ten_shadows_shikigami_mode")
                    .titleKey("skill_tree.jujutsukaisenzone.ten_shadows_shikigami_mode.title")
                    .iconPath(ICON)
                    .descriptionKey("skill_tree.jujutsukaisenzone.ten_shadows_shikigami_mode.desc")
                    .requires(SKILL_HAND_SHADOW)
                    .visibleWhen(UnlockCondition.alwaysVisible())
                    .autoGranted()
                    .build())
            .node(SkillTreeNodeDef.info("ten_shadows_ritual")
                    .titleKey("skill_tree.jujutsukaisenzone.ten_shadows_ritual.title")
                    .iconPath(ICON)
                    .descriptionKey("skill_tree.jujutsukaisenzone.ten_shadows_ritual.desc")
                    .requires(SKILL_HAND_SHADOW)
                    .visibleWhen(UnlockCondition.alwaysVisible())
                    .autoGranted()
                    .build())
            .node(shikigamiInfo(TenShadowsShikigami.DIVINE_DOGS))
            .node(shikigamiInfo(TenShadowsShikigami.NUE))
            .node(shikigamiInfo(TenShadowsShikigami.TOAD))
            .node(shikigamiInfo(TenShadowsShikigami.GREAT_SERPENT))
            .node(shikigamiInfo(TenShadowsShikigami.MAX_ELEPHANT))
            .node(shikigamiInfo(TenShadowsShikigami.RABBIT_ESCAPE))
            .node(shikigamiInfo(TenShadowsShikigami.ROUND_DEER))
            .node(shikigamiInfo(TenShadowsShikigami.PIERCING_OX))
            .node(shikigamiInfo(TenShadowsShikigami.TIGER_FUNERAL))
            .node(shikigamiInfo(TenShadowsShikigami.MAHORAGA))
            .build();

    static {
        // Runs after SKILLS and SKILL_TREE are set, since static initializers run in textual
        // order, so the tree is checked against the skill list when the class loads.
        SKILL_TREE.validateAgainstSkills(SKILLS);
    }

    /**
     * For a shikigami id x the node id is ten_shadows_x, with keys
     * skill_tree.jujutsukaisenzone.ten_shadows_x.title and .desc. The node is auto-granted but
     * stays hidden until x is tamed.
     */
    private static SkillTreeNodeDef shikigamiInfo(TenShadowsShikigami shikigami) {
        String nodeId = "ten_shadows_" + shikigami.id();
        return SkillTreeNodeDef.info(nodeId)
                .titleKey("skill_tree.jujutsukaisenzone." + nodeId + ".title")
                .iconPath(ICON)
                .descriptionKey("skill_tree.jujutsukaisenzone." + nodeId + ".desc")
                .requires(SKILL_HAND_SHADOW)
                .visibleWhen(UnlockCondition.hasTamedShikigami(shikigami.id()))
                .autoGranted()
                .build();
    }

    private TenShadowsTechniqueSkillSet() {
    }

    @Override
    public String techniqueId() {
        return "ten_shadows";
    }

    @Override
    public List<TechniqueSkill> getConfigurableSkills() {
        return SKILLS;
    }

    @Override
    public Optional<TechniqueSkillTree> getSkillTree() {
        return Optional.of(SKILL_TREE);
    }

    @Override
    public List<CommandWheelEntry> commandWheelEntries() {
        return TenShadowsCommandWheelProvider.ENTRIES;
    }

    @Override
    public void useSkill(ServerPlayer player, String skillId) {
        // Input refused by acceptsClientHotbarInput is dropped before any skill lookup.
        if (!acceptsClientHotbarInput(player)) {
            return;
        }
        if (SKILL_HAND_SHADOW.equals(skillId)) {
            // findSkillById may return null, and this guard keeps the cast from running without a
            // skill record.
            TechniqueSkill skill = findSkillById(SKILL_HAND_SHADOW);
            if (skill == null) {
                return;
            }
            // The skill record supplies cost and cooldown data to the economy helper, and
            // castHandShadow runs as the action.
            castWithSkillEconomy(player, skill, () -> castHandShadow(player));
            return;
        }
        // Any other id goes to the base class.
        super.useSkill(player, skillId);
    }

    private static void castHandShadow(ServerPlayer player) {
        // Duration comes from handShadowInvisTicks, with amplifier 0. The flags are not ambient,
        // particles hidden and icon shown.
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19609_,
                handShadowInvisTicks(player),
                0,
                false,
                false,
                true));
        player.m_5661_(
                Component.m_237113_("手之影 · 遁入影子（占位）")
                        .m_130940_(ChatFormatting.DARK_GRAY),
                true);
    }

    /** 手之影隐身时长（刻）；每级升级 +20t（1 秒） */
    public static int handShadowInvisTicks(ServerPlayer player) {
        // For example, 2 upgrade steps give 60 + 2 * 20 = 100 ticks, and 0 steps give the base 60.
        int steps = SkillUpgradeLogic.upgradeSteps(player, "ten_shadows", SKILL_HAND_SHADOW);
        return HAND_SHADOW_INVIS_TICKS + 20 * steps;
    }

    /**
     * Empty: hand shadow is cast from useSkill, so this hook does nothing for this technique.
     */
    @Override
    protected void castSkill(ServerPlayer player, String skillId) {
    }

    /**
     * Empty for the same reason as castSkill.
     */
    @Override
    protected void castSkillSlot(ServerPlayer player, int slot) {
    }

    /**
     * Linear search by defaultSlot, not by the player's skill-bar binding. Only slot 1 matches,
     * and any other slot gives null.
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
        // Slots without a skill cost 0; slot 1 costs 20.
        TechniqueSkill skill = skillForSlot(slot);
        return skill == null ? 0 : skill.cost();
    }

    @Override
    protected int getSlotCooldownTicks(int slot) {
        // Slots without a skill have no cooldown; slot 1 gives 100 ticks.
        TechniqueSkill skill = skillForSlot(slot);
        return skill == null ? 0 : skill.cooldownTicks();
    }

    @Override
    protected boolean isSlotUnlocked(Player player, int slot) {
        // False for any slot without a skill; otherwise SkillUnlockLogic decides.
        TechniqueSkill skill = skillForSlot(slot);
        return skill != null
                && SkillUnlockLogic.isSkillUnlocked(player, techniqueId(), skill.skillId(), skill);
    }

    @Override
    protected int getSlotSkillLevel(Player player, int slot) {
        TechniqueSkill skill = skillForSlot(slot);
        if (skill == null) {
            return 0;
        }
        // A skill with no level tag reports level 0.
        String key = skill.levelTag();
        if (key == null || key.isEmpty()) {
            return 0;
        }
        // When the key check fails, the level defaults to 1.
        if (!player.getPersistentData().m_128441_(key)) {
            return 1;
        }
        // Stored values below 1 are raised to 1, e.g. 0 gives 1 and 3 stays 3.
        return Math.max(1, player.getPersistentData().m_128451_(key));
    }

    @Override
    protected String getSlotCooldownTag(int slot) {
        // Null when the slot has no skill.
        TechniqueSkill skill = skillForSlot(slot);
        return skill == null ? null : skill.cooldownTag();
    }

    @Override
    public String getSlotDisplayName(int slot) {
        TechniqueSkill skill = skillForSlot(slot);
        // Uses the plain string of the display component; null for any slot without a skill.
        return skill == null ? null : skill.displayName().getString();
    }

    @Override
    public String getSlotIconPath(int slot) {
        TechniqueSkill skill = skillForSlot(slot);
        return skill == null ? null : skill.iconPath();
    }
}
