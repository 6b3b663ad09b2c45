/*
 * Defines the judgment innate technique through one shared instance. It has four slotted, castable
 * skills, four unlock-only mechanic entries, and a skill tree that gates them. useSkill handles
 * the trial, accuse and view-file ids itself. Each needs battle mode and the judgment innate
 * technique, then a readiness check on unlock, level, cooldown and cursed energy, before the
 * matching logic class runs; any other id goes to the base class. Trial works in two steps:
 * starting the lock only checks readiness, and finalizeTrialEconomy takes the energy and writes
 * the cooldown. Per-player unlock, level and cooldown values live in persistent data under the tag
 * constants.
 */
package com.caldanor.jujutsukaisenzone.technique.skillset;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.technique.development.SkillTreeNodeDef;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.development.TechniqueSkillTree;
import com.caldanor.jujutsukaisenzone.technique.development.UnlockCondition;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentAccuseSkillLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentTrialSkillLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentViewFileSkillLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentWeaponLogic;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * The constructor is private, so INSTANCE is the only instance. The slot overrides map slot
 * numbers 1 to 4 onto the same constants the SKILLS entries are built from.
 */
public final class JudgmentTechniqueSkillSet extends AbstractInnateTechniqueSkillSet {

    public static final JudgmentTechniqueSkillSet INSTANCE = new JudgmentTechniqueSkillSet();

    /**
     * Every slot switch below treats any number other than 1 to 4 as unknown and returns 0, null
     * or false for it.
     */
    private static final int SLOT_GAVEL = 1;
    private static final int SLOT_TRIAL = 2;
    private static final int SLOT_ACCUSE = 3;
    private static final int SLOT_VIEW_FILE = 4;

    private static final int GAVEL_COST = 20;

    private static final int GAVEL_COOLDOWN_TICKS = 0;

    private static final int TRIAL_COST = 120;
    /**
     * Cooldowns are in game ticks. The remaining-time message divides by 20.0, so 200 ticks shows
     * as 10.0 seconds.
     */
    private static final int TRIAL_COOLDOWN_TICKS = 200;
    private static final int ACCUSE_COST = 80;
    private static final int ACCUSE_COOLDOWN_TICKS = 300;
    private static final int VIEW_FILE_COST = 50;
    private static final int VIEW_FILE_COOLDOWN_TICKS = 400;

    /**
     * These ids are shared by the SKILLS entries, the tree nodes and the useSkill dispatch.
     * Renaming one means changing all three places.
     */
    public static final String SKILL_GAVEL = "judgment_gavel";
    public static final String SKILL_TRIAL = "judgment_trial";
    public static final String SKILL_ACCUSE = "judgment_accuse";
    public static final String SKILL_VIEW_FILE = "judgment_view_file";
    public static final String SKILL_GAVEL_FORMS = "judgment_gavel_forms";
    public static final String SKILL_SENTENCING = "judgment_sentencing";
    public static final String SKILL_AGGRAVATION = "judgment_aggravation";
    /**
     * This is the tree node id, kept separate from SKILL_DOMAIN, which is the skill id that this
     * node grants.
     */
    public static final String NODE_DOMAIN_ZHUFUCISI = "judgment_domain_zhufucisi";
    public static final String SKILL_DOMAIN = "judgment_domain";

    /**
     * Each slot has three persistent-data keys: an unlock flag, a level, and a cooldown key that
     * holds the game time at which the cooldown ends.
     */
    private static final String TAG_JUDGMENT_UNLOCK_SLOT_1 =
            "jujutsukaisenzone_judgment_unlock_slot_1";
    private static final String TAG_JUDGMENT_LEVEL_SLOT_1 =
            "jujutsukaisenzone_judgment_level_slot_1";
    private static final String TAG_JUDGMENT_COOLDOWN_SLOT_1 =
            "jujutsukaisenzone_judgment_cooldown_slot_1";
    private static final String TAG_JUDGMENT_UNLOCK_SLOT_2 =
            "jujutsukaisenzone_judgment_unlock_slot_2";
    private static final String TAG_JUDGMENT_LEVEL_SLOT_2 =
            "jujutsukaisenzone_judgment_level_slot_2";
    private static final String TAG_JUDGMENT_COOLDOWN_SLOT_2 =
            "jujutsukaisenzone_judgment_cooldown_slot_2";
    private static final String TAG_JUDGMENT_UNLOCK_SLOT_3 =
            "jujutsukaisenzone_judgment_unlock_slot_3";
    private static final String TAG_JUDGMENT_LEVEL_SLOT_3 =
            "jujutsukaisenzone_judgment_level_slot_3";
    private static final String TAG_JUDGMENT_COOLDOWN_SLOT_3 =
            "jujutsukaisenzone_judgment_cooldown_slot_3";
    private static final String TAG_JUDGMENT_UNLOCK_SLOT_4 =
            "jujutsukaisenzone_judgment_unlock_slot_4";
    private static final String TAG_JUDGMENT_LEVEL_SLOT_4 =
            "jujutsukaisenzone_judgment_level_slot_4";
    private static final String TAG_JUDGMENT_COOLDOWN_SLOT_4 =
            "jujutsukaisenzone_judgment_cooldown_slot_4";
    /**
     * Unlock keys for the mechanic entries, which have no slot, cost or cooldown of their own.
     */
    private static final String TAG_GAVEL_FORMS_UNLOCK =
            "jujutsukaisenzone_judgment_gavel_forms_unlock";
    private static final String TAG_SENTENCING_UNLOCK =
            "jujutsukaisenzone_judgment_sentencing_unlock";
    private static final String TAG_AGGRAVATION_UNLOCK =
            "jujutsukaisenzone_judgment_aggravation_unlock";
    private static final String TAG_DOMAIN_UNLOCK =
            "jujutsukaisenzone_judgment_domain_unlock";

    private static final String ICON_GAVEL = "textures/gui/technique/gavel.png";
    private static final String ICON_TRIAL = "textures/gui/technique/trial.png";
    private static final String ICON_ACCUSE = "textures/gui/technique/accuse.png";
    private static final String ICON_DOMAIN = "textures/item/trial_technique.png";

    /**
     * Order matters here. isSlotUnlocked picks entries by index 0 to 3 for slots 1 to 4, so
     * reordering this list would check the wrong skill's unlock.
     */
    private static final List<TechniqueSkill> SKILLS = Arrays.asList(
            new TechniqueSkill(
                    SKILL_GAVEL, SLOT_GAVEL,
                    Component.m_237113_("法槌"), ICON_GAVEL,
                    GAVEL_COST, GAVEL_COOLDOWN_TICKS, 0,
                    TAG_JUDGMENT_COOLDOWN_SLOT_1,
                    TAG_JUDGMENT_UNLOCK_SLOT_1,
                    TAG_JUDGMENT_LEVEL_SLOT_1
            ),
            new TechniqueSkill(
                    SKILL_TRIAL, SLOT_TRIAL,
                    Component.m_237113_("审判"), ICON_TRIAL,
                    TRIAL_COST, TRIAL_COOLDOWN_TICKS, 0,
                    TAG_JUDGMENT_COOLDOWN_SLOT_2,
                    TAG_JUDGMENT_UNLOCK_SLOT_2,
                    TAG_JUDGMENT_LEVEL_SLOT_2
            ),
            new TechniqueSkill(
                    SKILL_ACCUSE, SLOT_ACCUSE,
                    Component.m_237113_("指控"), ICON_ACCUSE,
                    ACCUSE_COST, ACCUSE_COOLDOWN_TICKS, 0,
                    TAG_JUDGMENT_COOLDOWN_SLOT_3,
                    TAG_JUDGMENT_UNLOCK_SLOT_3,
                    TAG_JUDGMENT_LEVEL_SLOT_3
            ),
            new TechniqueSkill(
                    SKILL_VIEW_FILE, SLOT_VIEW_FILE,
                    Component.m_237113_("查看档案"), "textures/gui/technique/viewfile.png",
                    VIEW_FILE_COST, VIEW_FILE_COOLDOWN_TICKS, 0,
                    TAG_JUDGMENT_COOLDOWN_SLOT_4,
                    TAG_JUDGMENT_UNLOCK_SLOT_4,
                    TAG_JUDGMENT_LEVEL_SLOT_4
            )
    );

    /**
     * Mechanic entries use slot 0 with zero cost and cooldown, and carry only an unlock tag. They
     * are returned by getMechanicSkills and included in the tree validation.
     */
    private static final TechniqueSkill MECHANIC_GAVEL_FORMS = new TechniqueSkill(
            SKILL_GAVEL_FORMS, 0,
            Component.m_237113_("三式法槌"), ICON_GAVEL,
            0, 0, 0,
            "", TAG_GAVEL_FORMS_UNLOCK, ""
    );
    private static final TechniqueSkill MECHANIC_SENTENCING = new TechniqueSkill(
            SKILL_SENTENCING, 0,
            Component.m_237113_("量刑"), ICON_TRIAL,
            0, 0, 0,
            "", TAG_SENTENCING_UNLOCK, ""
    );
    private static final TechniqueSkill MECHANIC_AGGRAVATION = new TechniqueSkill(
            SKILL_AGGRAVATION, 0,
            Component.m_237113_("从重论处"), ICON_ACCUSE,
            0, 0, 0,
            "", TAG_AGGRAVATION_UNLOCK, ""
    );
    private static final TechniqueSkill MECHANIC_DOMAIN = new TechniqueSkill(
            SKILL_DOMAIN, 0,
            Component.m_237113_("诛伏赐死"), ICON_DOMAIN,
            0, 0, 0,
            "", TAG_DOMAIN_UNLOCK, ""
    );

    private static final List<TechniqueSkill> MECHANICS = List.of(
            MECHANIC_GAVEL_FORMS, MECHANIC_SENTENCING,
            MECHANIC_AGGRAVATION, MECHANIC_DOMAIN
    );

    /**
     * Gavel is granted automatically. Trial, accuse and view file each require gavel and cost 200,
     * 300 and 500 intel. The domain node requires trial, is shown and conditioned on
     * hasDomainExpansion, and unlocks itself once that holds; the appeal info node is shown under
     * the same condition. Gavel forms hangs off gavel, sentencing needs trial and aggravation
     * needs sentencing, which gives the chain gavel, trial, sentencing, aggravation.
     */
    private static final TechniqueSkillTree SKILL_TREE = TechniqueSkillTree
            .builder("judgment")
            .node(SkillTreeNodeDef.skill(SKILL_GAVEL, SKILL_GAVEL).autoGranted().build())
            .node(SkillTreeNodeDef.info("judgment_sinful_one")
                    .titleKey("skill_tree.jujutsukaisenzone.judgment_sinful_one.title")
                    .iconPath(ICON_GAVEL)
                    .descriptionKey("skill_tree.jujutsukaisenzone.judgment_sinful_one.desc")
                    .requires(SKILL_GAVEL)
                    .visibleWhen(UnlockCondition.alwaysVisible())
                    .autoGranted().build())
            .node(SkillTreeNodeDef.skill(SKILL_TRIAL, SKILL_TRIAL)
                    .requires(SKILL_GAVEL).intelCost(200).build())
            .node(SkillTreeNodeDef.skill(SKILL_ACCUSE, SKILL_ACCUSE)
                    .requires(SKILL_GAVEL).intelCost(300).build())
            .node(SkillTreeNodeDef.skill(SKILL_VIEW_FILE, SKILL_VIEW_FILE)
                    .requires(SKILL_GAVEL).intelCost(500).build())
            .node(SkillTreeNodeDef.skill(NODE_DOMAIN_ZHUFUCISI, SKILL_DOMAIN)
                    .requires(SKILL_TRIAL)
                    .conditions(UnlockCondition.hasDomainExpansion())
                    .visibleWhen(UnlockCondition.hasDomainExpansion())
                    .autoUnlockWhenConditionsMet()
                    .build())
            .node(SkillTreeNodeDef.info("judgment_appeal")
                    .titleKey("skill_tree.jujutsukaisenzone.judgment_appeal.title")
                    .iconPath(ICON_DOMAIN)
                    .descriptionKey("skill_tree.jujutsukaisenzone.judgment_appeal.desc")
                    .requires(SKILL_TRIAL)
                    .visibleWhen(UnlockCondition.hasDomainExpansion())
                    .build())
            .node(SkillTreeNodeDef.skill(SKILL_GAVEL_FORMS, SKILL_GAVEL_FORMS)
                    .requires(SKILL_GAVEL).build())
            .node(SkillTreeNodeDef.skill(SKILL_SENTENCING, SKILL_SENTENCING)
                    .requires(SKILL_TRIAL).build())
            .node(SkillTreeNodeDef.skill(SKILL_AGGRAVATION, SKILL_AGGRAVATION)
                    .requires(SKILL_SENTENCING).build())
            .build();

    static {
        // Static initializers run in textual order, so this block must stay below SKILLS,
        // MECHANICS and SKILL_TREE. Placed above them, it would see null fields.
        SKILL_TREE.validateAgainstSkills(Stream.concat(SKILLS.stream(), MECHANICS.stream()).toList());
    }

    private JudgmentTechniqueSkillSet() {
    }

    @Override
    public String techniqueId() {
        return "judgment";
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

    /**
     * Trial, accuse and view file are fully handled here and return without reaching
     * super.useSkill.
     */
    @Override
    public void useSkill(ServerPlayer player, String skillId) {
        if (SKILL_TRIAL.equals(skillId)) {
            // Outside battle mode the call returns silently, with no message to the player.
            if (!EpicFightCompat.isBattleMode(player)) {
                return;
            }
            // The call is also silent when the player's innate technique is not judgment, so
            // holding the skill id alone is not enough.
            if (!techniqueId().equals(PlayerTechniqueData.getInnateTechnique(player))) {
                return;
            }
            // No cost or cooldown is taken at this point; finalizeTrialEconomy performs that
            // charge separately.
            tryBeginTrialLock(player);
            return;
        }
        if (SKILL_ACCUSE.equals(skillId)) {
            if (!EpicFightCompat.isBattleMode(player)) {
                return;
            }
            if (!techniqueId().equals(PlayerTechniqueData.getInnateTechnique(player))) {
                return;
            }
            TechniqueSkill accuse = findSkillById(SKILL_ACCUSE);
            // A null lookup or any failed readiness check ends the call before
            // castWithSkillEconomy runs.
            if (accuse == null || !validateAccuseReady(player, accuse)) {
                return;
            }
            // The logic call is passed as a lambda so that castWithSkillEconomy from the base
            // class wraps it.
            castWithSkillEconomy(player, accuse, () -> JudgmentAccuseSkillLogic.tryBeginAccuse(player));
            return;
        }
        if (SKILL_VIEW_FILE.equals(skillId)) {
            if (!EpicFightCompat.isBattleMode(player)) {
                return;
            }
            if (!techniqueId().equals(PlayerTechniqueData.getInnateTechnique(player))) {
                return;
            }
            TechniqueSkill viewFile = findSkillById(SKILL_VIEW_FILE);
            if (viewFile == null || !validateViewFileReady(player, viewFile)) {
                return;
            }
            castWithSkillEconomy(player, viewFile, () -> JudgmentViewFileSkillLogic.tryViewFile(player));
            return;
        }
        // Gavel and every other id continue in the base class.
        super.useSkill(player, skillId);
    }

    /**
     * Only the gavel id acts here, by granting the gavel weapon. Trial, accuse and view file are
     * returned from useSkill before super.useSkill, so they do not arrive through that path.
     */
    @Override
    protected void castSkill(ServerPlayer player, String skillId) {
        if (SKILL_GAVEL.equals(skillId)) {
            JudgmentWeaponLogic.tryGrantGavelWeapon(player);
        }
    }

    /**
     * The shared readiness check runs first, so its failures message the player. After that, an
     * active accuse or a running trial lock refuses silently, and only a missing crosshair target
     * gets the yellow hint.
     */
    private boolean validateAccuseReady(ServerPlayer player, TechniqueSkill accuse) {
        if (!validateTrialLockReady(player, accuse)) {
            return false;
        }
        if (JudgmentAccuseSkillLogic.isActive(player)) {
            return false;
        }
        if (JudgmentTrialSkillLogic.isLocking(player)) {
            return false;
        }
        if (!JudgmentAccuseSkillLogic.hasCrosshairTarget(player)) {
            player.m_5661_(
                    Component.m_237113_("请对准指控目标").m_130940_(ChatFormatting.YELLOW), true);
            return false;
        }
        return true;
    }

    /**
     * Runs the same shared checks, then requires a player under the crosshair. Unlike accuse, it
     * does not refuse while a trial lock or an accuse is active.
     */
    private boolean validateViewFileReady(ServerPlayer player, TechniqueSkill viewFile) {
        if (!validateTrialLockReady(player, viewFile)) {
            return false;
        }
        if (!JudgmentViewFileSkillLogic.hasCrosshairPlayerTarget(player)) {
            player.m_5661_(
                    Component.m_237113_("请对准一名玩家").m_130940_(ChatFormatting.YELLOW), true);
            return false;
        }
        return true;
    }

    /**
     * Returns true only when a session was actually started. It refuses while a lock is already
     * running, so a second press cannot start a parallel session.
     */
    public boolean tryBeginTrialLock(ServerPlayer player) {
        TechniqueSkill trial = findSkillById(SKILL_TRIAL);
        if (trial == null || !validateTrialLockReady(player, trial)) {
            return false;
        }
        if (JudgmentTrialSkillLogic.isLocking(player)) {
            return false;
        }
        JudgmentTrialSkillLogic.startSession(player);
        return true;
    }

    /**
     * Energy is consumed unless player.m_7500_() is true; then the cooldown tag is set to the
     * current game time plus getSkillCooldownTicks. For example, at game time 1000 with 200
     * cooldown ticks, the tag stores 1200. abortCastIfBrainDamageFailed runs last, after cost and
     * cooldown are applied, and a true result from it makes this method return false.
     */
    public boolean finalizeTrialEconomy(ServerPlayer player) {
        TechniqueSkill trial = findSkillById(SKILL_TRIAL);
        if (trial == null) {
            return false;
        }
        // A false result from tryConsume returns before any cooldown is written.
        if (!player.m_7500_() && !PlayerCursedEnergyData.tryConsume(player, trial.cost())) {
            return false;
        }
        long gameTime = player.m_9236_().m_46467_();
        if (usesSkillCooldown(player)) {
            String cd = trial.cooldownTag();
            // A null or empty cooldown tag skips the write entirely.
            if (cd != null && !cd.isEmpty()) {
                player.getPersistentData().m_128356_(cd, gameTime + getSkillCooldownTicks(player, trial));
            }
        }
        if (abortCastIfBrainDamageFailed(player)) {
            return false;
        }
        return true;
    }

    /**
     * The parameter is named trial, but this checks any skill passed in, and accuse and view file
     * reuse it. Checks run in the order unlock, level, cooldown, energy, and the first failure
     * sends its message and returns false.
     */
    private boolean validateTrialLockReady(ServerPlayer player, TechniqueSkill trial) {
        if (!isSkillUnlocked(player, trial)) {
            player.m_213846_(Component.m_237113_("该招式尚未解锁。"));
            return false;
        }
        // A level of 0 or below is refused.
        if (getSkillLevel(player, trial) <= 0) {
            player.m_213846_(Component.m_237113_("该招式等级异常，无法释放。"));
            return false;
        }
        long gameTime = player.m_9236_().m_46467_();
        if (usesSkillCooldown(player)) {
            String cd = trial.cooldownTag();
            if (cd != null && !cd.isEmpty()) {
                long expireAt = player.getPersistentData().m_128454_(cd);
                // For example, an expiry of 1150 at game time 1000 leaves 150 ticks, shown as 7.5
                // seconds.
                if (expireAt > gameTime) {
                    int remain = (int) (expireAt - gameTime);
                    player.m_213846_(Component.m_237113_(
                            "招式冷却中：" + String.format("%.1f", remain / 20.0) + " 秒"));
                    return false;
                }
            }
        }
        // This only compares the balance and deducts nothing. The check is skipped when
        // player.m_7500_() is true.
        if (!player.m_7500_() && PlayerCursedEnergyData.getCurrent(player) < trial.cost()) {
            player.m_213846_(Component.m_237113_("咒力不足，无法释放该招式。"));
            return false;
        }
        return true;
    }

    /**
     * This override does nothing for any slot.
     */
    @Override
    protected void castSkillSlot(ServerPlayer player, int skillSlot) {
    }

    @Override
    protected int getSlotCost(int skillSlot) {
        // These values must match the cost each SKILLS entry carries, since both come from the
        // same constants.
        return switch (skillSlot) {
            case SLOT_GAVEL -> GAVEL_COST;
            case SLOT_TRIAL -> TRIAL_COST;
            case SLOT_ACCUSE -> ACCUSE_COST;
            case SLOT_VIEW_FILE -> VIEW_FILE_COST;
            default -> 0;
        };
    }

    @Override
    protected int getSlotCooldownTicks(int skillSlot) {
        return switch (skillSlot) {
            case SLOT_GAVEL -> GAVEL_COOLDOWN_TICKS;
            case SLOT_TRIAL -> TRIAL_COOLDOWN_TICKS;
            case SLOT_ACCUSE -> ACCUSE_COOLDOWN_TICKS;
            case SLOT_VIEW_FILE -> VIEW_FILE_COOLDOWN_TICKS;
            default -> 0;
        };
    }

    @Override
    protected boolean isSlotUnlocked(Player player, int skillSlot) {
        // Resolves the slot to its SKILLS entry by index, then delegates to SkillUnlockLogic with
        // the judgment technique id.
        TechniqueSkill skill = switch (skillSlot) {
            case SLOT_GAVEL -> SKILLS.get(0);
            case SLOT_TRIAL -> SKILLS.get(1);
            case SLOT_ACCUSE -> SKILLS.get(2);
            case SLOT_VIEW_FILE -> SKILLS.get(3);
            default -> null;
        };
        if (skill == null) {
            return false;
        }
        return SkillUnlockLogic.isSkillUnlocked(player, techniqueId(), skill.skillId(), skill);
    }

    @Override
    protected int getSlotSkillLevel(Player player, int skillSlot) {
        String tag = switch (skillSlot) {
            case SLOT_GAVEL -> TAG_JUDGMENT_LEVEL_SLOT_1;
            case SLOT_TRIAL -> TAG_JUDGMENT_LEVEL_SLOT_2;
            case SLOT_ACCUSE -> TAG_JUDGMENT_LEVEL_SLOT_3;
            case SLOT_VIEW_FILE -> TAG_JUDGMENT_LEVEL_SLOT_4;
            default -> null;
        };
        if (tag == null) {
            return 0;
        }
        // A slot with no stored level counts as level 1, and the max below raises stored values
        // under 1: a stored 0 reads as 1, a stored 3 as 3. Unknown slots give 0.
        if (!player.getPersistentData().m_128441_(tag)) {
            return 1;
        }
        return Math.max(1, player.getPersistentData().m_128451_(tag));
    }

    @Override
    protected String getSlotCooldownTag(int skillSlot) {
        // These are the same keys the SKILLS entries use as cooldownTag, so the slot-based and
        // id-based paths read one shared expiry.
        return switch (skillSlot) {
            case SLOT_GAVEL -> TAG_JUDGMENT_COOLDOWN_SLOT_1;
            case SLOT_TRIAL -> TAG_JUDGMENT_COOLDOWN_SLOT_2;
            case SLOT_ACCUSE -> TAG_JUDGMENT_COOLDOWN_SLOT_3;
            case SLOT_VIEW_FILE -> TAG_JUDGMENT_COOLDOWN_SLOT_4;
            default -> null;
        };
    }

    @Override
    public String getSlotDisplayName(int skillSlot) {
        // Names and icons repeat those in SKILLS, so keep both in step when editing a slot.
        return switch (skillSlot) {
            case SLOT_GAVEL -> "法槌";
            case SLOT_TRIAL -> "审判";
            case SLOT_ACCUSE -> "指控";
            case SLOT_VIEW_FILE -> "查看档案";
            default -> null;
        };
    }

    @Override
    public String getSlotIconPath(int skillSlot) {
        return switch (skillSlot) {
            case SLOT_GAVEL -> ICON_GAVEL;
            case SLOT_TRIAL -> ICON_TRIAL;
            case SLOT_ACCUSE -> ICON_ACCUSE;
            // The view-file icon path is a literal both here and in SKILLS rather than a constant,
            // so a path change must edit both places.
            case SLOT_VIEW_FILE -> "textures/gui/technique/viewfile.png";
            default -> null;
        };
    }
}
