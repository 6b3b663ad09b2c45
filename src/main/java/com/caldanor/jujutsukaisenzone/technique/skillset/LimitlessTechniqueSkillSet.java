/*
 * Defines the Limitless technique: six slot skills, three domain mechanic skills, the skill tree
 * that gates them, and the server-side code that creates each skill's effect entity. Casts arrive
 * by skill id or by slot and fan out to cast helpers. These aim from the caster's eyes, build a
 * SpecialEffectEntity or BlackHoleEntity, attach a behavior object and hand the entity to the
 * ServerLevel. The remote purple skill instead runs a hold-release cycle: begin creates a charging
 * entity and records it in PlayerHoldReleaseChargeData, then release, auto-completion or cancel
 * read that record to launch or remove the entity. Per-player state (cooldown expiry ticks,
 * levels, shift-variant flags, cast range tier) is kept in the player's persistent data under the
 * TAG_ keys, and public LivingEntity overloads let non-player casters reuse the same effects.
 */
package com.caldanor.jujutsukaisenzone.technique.skillset;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.entity.BlackHoleEntity;
import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.entity.behavior.LimitlessBlueBehavior;
import com.caldanor.jujutsukaisenzone.entity.behavior.LimitlessBlueStrangleBehavior;
import com.caldanor.jujutsukaisenzone.entity.behavior.LimitlessPurpleBehavior;
import com.caldanor.jujutsukaisenzone.entity.behavior.LimitlessRedBehavior;
import com.caldanor.jujutsukaisenzone.entity.behavior.LimitlessRemoteMurasakiBehavior;
import com.caldanor.jujutsukaisenzone.event.LimitlessPurpleShiftSpecialEvents;
import com.caldanor.jujutsukaisenzone.player.BarrierTechniqueLevel;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.caldanor.jujutsukaisenzone.player.PlayerHoldReleaseChargeData;
import com.caldanor.jujutsukaisenzone.registry.ModEntities;
import com.caldanor.jujutsukaisenzone.registry.ModSounds;
import com.caldanor.jujutsukaisenzone.technique.commonskill.ReverseTechniqueCommonKeySkill;
import com.caldanor.jujutsukaisenzone.technique.development.SkillTreeNodeDef;
import com.caldanor.jujutsukaisenzone.technique.development.SkillTreeReferenceKind;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.development.TechniqueSkillTree;
import com.caldanor.jujutsukaisenzone.technique.development.UnlockCondition;
import com.caldanor.jujutsukaisenzone.technique.scaling.LimitlessPurpleSkillGrowth;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 无下限术式技能集。
 *
 * <p>可配置技能：</p>
 * <ul>
 *   <li>苍（slot 1）。</li>
 *   <li>赫（slot 2）。</li>
 *   <li>茈（slot 3）。</li>
 *   <li>苍之绞杀（slot 5）：锁定视线前方目标。</li>
 *   <li>极之番——暗星（slot 6）。</li>
 *   <li>领域展开：作为机制技能经技能树解锁，不纳入基础技能槽。</li>
 * </ul>
 *
 * <p>本类统一承载这些技能的注册定义与释放逻辑入口。</p>
 */
public final class LimitlessTechniqueSkillSet extends AbstractInnateTechniqueSkillSet {
    /**
     * Single shared instance; the constructor is private, so all callers and the static tables
     * below go through this object.
     */
    public static final LimitlessTechniqueSkillSet INSTANCE = new LimitlessTechniqueSkillSet();

    /**
     * Slot numbers are the keys shared by castSkillSlot, getSlotCost, getSlotCooldownTicks,
     * isSlotUnlocked, getSlotSkillLevel, getSlotCooldownTag, getSlotDisplayName and
     * getSlotIconPath; changing one here changes every mapping at once.
     */
    private static final int SLOT_BLUE_NORMAL = 1;
    private static final int SLOT_RED_NORMAL = 2;
    private static final int SLOT_PURPLE_NORMAL = 3;
    /**
     * Slot 4 has no case in any of the slot switches below, so slot-based lookups return 0 or null
     * for it; remote purple is driven only through the hold-release methods.
     */
    private static final int SLOT_REMOTE_PURPLE = 4;
    private static final int SLOT_BLUE_STRANGLE = 5;
    private static final int SLOT_DARK_STAR = 6;

    /**
     * Cursed energy charged per cast. For remote purple the amount is checked when charging
     * begins, but it is only taken when the release completes.
     */
    private static final int BLUE_COST = 50;
    private static final int BLUE_STRANGLE_COST = 80;
    private static final int RED_COST = 100;
    private static final int PURPLE_COST = 120;
    private static final int REMOTE_PURPLE_COST = 200;
    private static final int DARK_STAR_COST = 150;

    /**
     * Base cooldowns in game ticks; at the 20 ticks per second used by formatCooldownSeconds, 100
     * ticks is 5 seconds and 600 is 30 seconds. Purple's value is overridden by
     * LimitlessPurpleSkillGrowth wherever a player or caster is known.
     */
    private static final int BLUE_COOLDOWN_TICKS = 100;
    private static final int BLUE_STRANGLE_COOLDOWN_TICKS = 240;
    private static final int RED_COOLDOWN_TICKS = 200;
    private static final int PURPLE_COOLDOWN_TICKS = 280;
    private static final int REMOTE_PURPLE_COOLDOWN_TICKS = 600;
    private static final int DARK_STAR_COOLDOWN_TICKS = 400;
    /**
     * Base Dark Star aiming distance in blocks, scaled by the cast range tier before use.
     */
    private static final double DARK_STAR_RANGE = 40.0;


    /**
     * Persistent-data keys for per-slot unlock flags; SKILLS binds each skill to its own key.
     */
    private static final String TAG_LIMITLESS_UNLOCK_SLOT_1 = "jujutsukaisenzone_limitless_unlock_slot_1";
    private static final String TAG_LIMITLESS_UNLOCK_SLOT_2 = "jujutsukaisenzone_limitless_unlock_slot_2";
    private static final String TAG_LIMITLESS_UNLOCK_SLOT_3 = "jujutsukaisenzone_limitless_unlock_slot_3";
    private static final String TAG_LIMITLESS_UNLOCK_SLOT_4 = "jujutsukaisenzone_limitless_unlock_slot_4";
    private static final String TAG_LIMITLESS_UNLOCK_SLOT_5 = "jujutsukaisenzone_limitless_unlock_slot_5";
    private static final String TAG_LIMITLESS_UNLOCK_SLOT_6 = "jujutsukaisenzone_limitless_unlock_slot_6";
    /**
     * Shift-variant flags for slots 1 to 3. A player without the key counts as unlocked; see
     * isShiftVariantUnlockedForSlot1.
     */
    private static final String TAG_LIMITLESS_UNLOCK_VARIANT_SHIFT_SLOT_1 =
            "jujutsukaisenzone_limitless_unlock_variant_shift_slot_1";
    private static final String TAG_LIMITLESS_UNLOCK_VARIANT_SHIFT_SLOT_2 =
            "jujutsukaisenzone_limitless_unlock_variant_shift_slot_2";
    private static final String TAG_LIMITLESS_UNLOCK_VARIANT_SHIFT_SLOT_3 =
            "jujutsukaisenzone_limitless_unlock_variant_shift_slot_3";
    /**
     * Per-slot level keys read by getSlotSkillLevel; a missing or non-positive stored value yields
     * level 1.
     */
    private static final String TAG_LIMITLESS_LEVEL_SLOT_1 = "jujutsukaisenzone_limitless_level_slot_1";
    private static final String TAG_LIMITLESS_LEVEL_SLOT_2 = "jujutsukaisenzone_limitless_level_slot_2";
    private static final String TAG_LIMITLESS_LEVEL_SLOT_3 = "jujutsukaisenzone_limitless_level_slot_3";
    private static final String TAG_LIMITLESS_LEVEL_SLOT_4 = "jujutsukaisenzone_limitless_level_slot_4";
    private static final String TAG_LIMITLESS_LEVEL_SLOT_5 = "jujutsukaisenzone_limitless_level_slot_5";
    private static final String TAG_LIMITLESS_LEVEL_SLOT_6 = "jujutsukaisenzone_limitless_level_slot_6";
    /**
     * Per-slot keys holding the absolute game tick at which the cooldown ends, not a remaining
     * count.
     */
    private static final String TAG_LIMITLESS_COOLDOWN_SLOT_1 = "jujutsukaisenzone_limitless_cooldown_slot_1";
    private static final String TAG_LIMITLESS_COOLDOWN_SLOT_2 = "jujutsukaisenzone_limitless_cooldown_slot_2";
    private static final String TAG_LIMITLESS_COOLDOWN_SLOT_3 = "jujutsukaisenzone_limitless_cooldown_slot_3";
    private static final String TAG_LIMITLESS_COOLDOWN_SLOT_4 = "jujutsukaisenzone_limitless_cooldown_slot_4";
    private static final String TAG_LIMITLESS_COOLDOWN_SLOT_5 = "jujutsukaisenzone_limitless_cooldown_slot_5";
    private static final String TAG_LIMITLESS_COOLDOWN_SLOT_6 = "jujutsukaisenzone_limitless_cooldown_slot_6";
    /**
     * Stores the player's chosen cast range tier, written only by adjustCastRangeTier.
     */
    private static final String TAG_LIMITLESS_CAST_RANGE_TIER = "jujutsukaisenzone_limitless_cast_range_tier";
    /**
     * Tier range for cast distance; getEffectiveCastRange multiplies the base range by tier ×
     * 0.25, so tier 1 gives a quarter of the range and tier 4 the full range.
     */
    public static final int CAST_RANGE_TIER_MIN = 1;
    public static final int CAST_RANGE_TIER_MAX = 4;

    /** 蓝/基础球型术式的最大锁定距离（格）；实际距离随施放距离档位变化。 */
    private static final double BLUE_RANGE = 25.0;
    /** 赫在施放者眼睛前方的生成距离（格）。 */
    private static final double RED_SPAWN_FROM_EYE = 1.8;
    /** 赫生成点的竖直偏移（向下微调）。 */
    private static final double RED_SPAWN_Y_OFFSET = -0.28;

    /**
     * Skill ids used as switch labels in castSkill and castSpecialMoveBySkill, and as ids in
     * SKILLS and the tree.
     */
    public static final String SKILL_BLUE = "limitless_blue";
    public static final String SKILL_BLUE_STRANGLE = "limitless_blue_strangle";
    public static final String SKILL_RED = "limitless_red";
    public static final String SKILL_PURPLE = "limitless_purple";
    public static final String SKILL_REMOTE_PURPLE = "limitless_remote_murasaki";
    public static final String SKILL_DARK_STAR = "limitless_dark_star";

    /**
     * Tree node id for the domain, kept separate from SKILL_DOMAIN because the instant and open
     * domain nodes require the node id, not the skill id.
     */
    public static final String NODE_DOMAIN_MURYOKUSHO = "limitless_domain_muryokusho";
    public static final String SKILL_DOMAIN = "limitless_domain";
    public static final String SKILL_INSTANT_DOMAIN = "limitless_instant_domain";
    public static final String SKILL_OPEN_DOMAIN = "limitless_open_domain";

    /**
     * Ids of reference nodes in the skill tree; other nodes name them in requires.
     */
    public static final String REF_CURSED_GRADE_SPECIAL = "ref_cursed_grade_special";
    public static final String REF_BARRIER_MASTERED = "ref_barrier_mastered";

    /**
     * Unlock keys for the three mechanic skills; these skills have no slot, cost, cooldown tag or
     * level tag.
     */
    private static final String TAG_DOMAIN_UNLOCK = "jujutsukaisenzone_limitless_domain_unlock";
    private static final String TAG_INSTANT_DOMAIN_UNLOCK = "jujutsukaisenzone_limitless_instant_domain_unlock";
    private static final String TAG_OPEN_DOMAIN_UNLOCK = "jujutsukaisenzone_limitless_open_domain_unlock";

    private static final String ICON_DOMAIN = "textures/item/innate_technique_limitless.png";
    private static final String ICON_INSTANT_DOMAIN = "textures/item/innate_technique_limitless.png";
    private static final String ICON_OPEN_DOMAIN = "textures/item/innate_technique_limitless.png";

    /**
     * Mechanic skills use slot 0, zero cost and cooldown, and empty cooldown and level tags;
     * getRemainingSkillCooldownTicks and setSkillCooldown treat an empty tag as having no
     * cooldown.
     */
    private static final TechniqueSkill MECHANIC_DOMAIN =
            new TechniqueSkill(SKILL_DOMAIN, 0, Component.m_237113_("无量空处"),
                    ICON_DOMAIN, 0, 0, 0, "", TAG_DOMAIN_UNLOCK, "");
    private static final TechniqueSkill MECHANIC_INSTANT_DOMAIN =
            new TechniqueSkill(SKILL_INSTANT_DOMAIN, 0, Component.m_237113_("0.2秒的领域展开"),
                    ICON_INSTANT_DOMAIN, 0, 0, 0, "", TAG_INSTANT_DOMAIN_UNLOCK, "");
    private static final TechniqueSkill MECHANIC_OPEN_DOMAIN =
            new TechniqueSkill(SKILL_OPEN_DOMAIN, 0, Component.m_237113_("开放式无量空处"),
                    ICON_OPEN_DOMAIN, 0, 0, 0, "", TAG_OPEN_DOMAIN_UNLOCK, "");

    /**
     * Listed separately from SKILLS so slot-based code never sees the domains, yet the tree
     * validation still covers them.
     */
    private static final List<TechniqueSkill> MECHANICS = List.of(MECHANIC_DOMAIN, MECHANIC_INSTANT_DOMAIN,
            MECHANIC_OPEN_DOMAIN);

    /**
     * 无下限技能定义。
     */
    private static final List<TechniqueSkill> SKILLS =
            Arrays.asList(
                    new TechniqueSkill(SKILL_BLUE, SLOT_BLUE_NORMAL, Component.m_237113_("苍"),
                            "textures/gui/technique/limitless_blue.png", BLUE_COST, BLUE_COOLDOWN_TICKS, 60, TAG_LIMITLESS_COOLDOWN_SLOT_1, TAG_LIMITLESS_UNLOCK_SLOT_1, TAG_LIMITLESS_LEVEL_SLOT_1),
                    new TechniqueSkill(SKILL_BLUE_STRANGLE, SLOT_BLUE_STRANGLE, Component.m_237113_("苍之绞杀"),
                            "textures/gui/technique/limitless_blue.png", BLUE_STRANGLE_COST, BLUE_STRANGLE_COOLDOWN_TICKS, 0, TAG_LIMITLESS_COOLDOWN_SLOT_5, TAG_LIMITLESS_UNLOCK_SLOT_5, TAG_LIMITLESS_LEVEL_SLOT_5),
                    new TechniqueSkill(SKILL_RED, SLOT_RED_NORMAL, Component.m_237113_("赫"),
                            "textures/gui/technique/limitless_red.png", RED_COST, RED_COOLDOWN_TICKS, 60, TAG_LIMITLESS_COOLDOWN_SLOT_2, TAG_LIMITLESS_UNLOCK_SLOT_2, TAG_LIMITLESS_LEVEL_SLOT_2),
                    new TechniqueSkill(SKILL_PURPLE, SLOT_PURPLE_NORMAL, Component.m_237113_("茈"),
                            "textures/gui/technique/limitless_purple.png", PURPLE_COST, PURPLE_COOLDOWN_TICKS, 60, TAG_LIMITLESS_COOLDOWN_SLOT_3, TAG_LIMITLESS_UNLOCK_SLOT_3, TAG_LIMITLESS_LEVEL_SLOT_3),
                    new TechniqueSkill(SKILL_REMOTE_PURPLE, SLOT_REMOTE_PURPLE,
                            Component.m_237113_("「稍微乱来一下」· 超远程虚式茈"),
                            "textures/gui/technique/remote_murasaki.png",
                            REMOTE_PURPLE_COST, REMOTE_PURPLE_COOLDOWN_TICKS, 0, TAG_LIMITLESS_COOLDOWN_SLOT_4, TAG_LIMITLESS_UNLOCK_SLOT_4, TAG_LIMITLESS_LEVEL_SLOT_4),
                    new TechniqueSkill(SKILL_DARK_STAR, SLOT_DARK_STAR,
                            Component.m_237113_("极之番——暗星"),
                            "textures/gui/technique/limitless_purple.png", DARK_STAR_COST, DARK_STAR_COOLDOWN_TICKS, 0, TAG_LIMITLESS_COOLDOWN_SLOT_6, TAG_LIMITLESS_UNLOCK_SLOT_6, TAG_LIMITLESS_LEVEL_SLOT_6)
            );

    /**
     * Unlock graph for technique "limitless". In requires, arguments are node ids: SKILL_BLUE
     * works for blue strangle only because it equals the node id "limitless_blue". Blue is granted
     * automatically. Red needs the reverse-technique common skill. Purple needs blue and red.
     * Remote purple additionally needs the cursed-grade reference with value "5". The domain node
     * is visible and auto-unlocked only once the player has domain expansion. Instant and open
     * domain each need both the domain node and mastered barrier technique, plus matching unlock
     * conditions, at 300 intel each.
     */
    private static final TechniqueSkillTree SKILL_TREE = TechniqueSkillTree.builder("limitless")
            .node(SkillTreeNodeDef.skill("limitless_blue", SKILL_BLUE).autoGranted().build())
            .node(SkillTreeNodeDef.skill(SKILL_BLUE_STRANGLE, SKILL_BLUE_STRANGLE)
                    .requires(SKILL_BLUE)
                    .intelCost(150)
                    .build())
            .node(SkillTreeNodeDef.reference("ref_reverse_technique", SkillTreeReferenceKind.COMMON_SKILL,
                            ReverseTechniqueCommonKeySkill.INSTANCE.skillId())
                    .build())
            .node(SkillTreeNodeDef.skill("limitless_red", SKILL_RED)
                    .requires("ref_reverse_technique")
                    .intelCost(100)
                    .build())
            .node(SkillTreeNodeDef.skill("limitless_purple", SKILL_PURPLE)
                    .requires("limitless_blue", "limitless_red")
                    .intelCost(150)
                    .build())
            .node(SkillTreeNodeDef.reference(REF_CURSED_GRADE_SPECIAL, SkillTreeReferenceKind.CURSED_GRADE,
                            Integer.toString(5))
                    .build())
            .node(SkillTreeNodeDef.skill(SKILL_REMOTE_PURPLE, SKILL_REMOTE_PURPLE)
                    .requires("limitless_purple", REF_CURSED_GRADE_SPECIAL)
                    .intelCost(500)
                    .build())
            .node(SkillTreeNodeDef.skill(SKILL_DARK_STAR, SKILL_DARK_STAR)
                    .requires("limitless_purple")
                    .intelCost(300)
                    .build())
            .node(SkillTreeNodeDef.skill(NODE_DOMAIN_MURYOKUSHO, SKILL_DOMAIN)
                    .requires("limitless_purple")
                    .conditions(UnlockCondition.hasDomainExpansion())
                    .visibleWhen(UnlockCondition.hasDomainExpansion())
                    .autoUnlockWhenConditionsMet()
                    .build())
            .node(SkillTreeNodeDef.reference(REF_BARRIER_MASTERED, SkillTreeReferenceKind.BARRIER_TECHNIQUE_LEVEL,
                            BarrierTechniqueLevel.MASTERED.name())
                    .requires("limitless_purple")
                    .build())
            .node(SkillTreeNodeDef.skill(SKILL_INSTANT_DOMAIN, SKILL_INSTANT_DOMAIN)
                    .requires(NODE_DOMAIN_MURYOKUSHO, REF_BARRIER_MASTERED)
                    .conditions(UnlockCondition.hasDomainExpansion(),
                            UnlockCondition.minBarrierTechniqueLevel(BarrierTechniqueLevel.MASTERED))
                    .intelCost(300)
                    .build())
            .node(SkillTreeNodeDef.skill(SKILL_OPEN_DOMAIN, SKILL_OPEN_DOMAIN)
                    .requires(NODE_DOMAIN_MURYOKUSHO, REF_BARRIER_MASTERED)
                    .conditions(UnlockCondition.hasDomainExpansion(),
                            UnlockCondition.minBarrierTechniqueLevel(BarrierTechniqueLevel.MASTERED))
                    .intelCost(300)
                    .build())
            .build();

    /**
     * Shift variants of blue, red and purple, all bound to modifier mask 1, which is the only mask
     * castSpecialMove accepts.
     */
    private static final List<TechniqueSpecialMove> SPECIAL_MOVES = List.of(
            new TechniqueSpecialMove("limitless_blue_shift", SKILL_BLUE, 1,
                    Component.m_237113_("苍（机动）"), null),
            new TechniqueSpecialMove("limitless_red_shift", SKILL_RED, 1,
                    Component.m_237113_("赫（机动）"), null),
            new TechniqueSpecialMove("limitless_purple_shift", SKILL_PURPLE, 1,
                    Component.m_237113_("茈（升空悬停）"), null)
    );

    static {
        // Runs once when the class is initialised, checking the tree against the combined list of
        // slot and mechanic skills so that both kinds of node ids are covered.
        SKILL_TREE.validateAgainstSkills(
                Stream.concat(SKILLS.stream(), MECHANICS.stream()).toList());
    }

    @Override
    public List<TechniqueSpecialMove> getSpecialMoves(String baseSkillId) {
        // Returns the shift variants whose base skill matches; any id other than blue, red or
        // purple yields an empty list.
        return SPECIAL_MOVES.stream()
                .filter(move -> move.baseSkillId().equals(baseSkillId))
                .toList();
    }

    /**
     * Private so that INSTANCE stays the only instance.
     */
    private LimitlessTechniqueSkillSet() {
    }

    @Override
    public String techniqueId() {
        // Also passed to SkillUnlockLogic in isSlotUnlocked, so changing it changes which unlock
        // records are consulted.
        return "limitless";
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
        // Always present for this technique.
        return Optional.of(SKILL_TREE);
    }

    @Override
    protected void castSkill(ServerPlayer player, String skillId) {
        // Entry by skill id. Remote purple, like the mechanic skills, falls into the empty default
        // and does nothing here; it starts only through beginHoldReleaseChargeBySkill.
        switch (skillId) {
            case SKILL_BLUE -> castBlueNormal(player, false);
            case SKILL_BLUE_STRANGLE -> castBlueStrangle(player);
            case SKILL_RED -> castRedNormal(player, false);
            case SKILL_PURPLE -> castPurpleMiniNormal(player);
            case SKILL_DARK_STAR -> castDarkStar(player);
            default -> {
            }
        }
    }

    /**
     * Reports the charge time that turns a press into a hold: 100 ticks for remote purple when it
     * is unlocked and its level is positive, and 0 for everything else, including a locked remote
     * purple.
     */
    @Override
    public int getHoldReleaseChargeTicksBySkill(Player player, String skillId) {
        if (!SKILL_REMOTE_PURPLE.equals(skillId)) {
            return 0;
        }
        TechniqueSkill skill = findSkillById(skillId);
        if (skill == null || !isSkillUnlocked(player, skill) || getSkillLevel(player, skill) <= 0) {
            return 0;
        }
        return 100;
    }

    @Override
    public void beginHoldReleaseChargeBySkill(ServerPlayer player, String skillId, int slot) {
        // Validates and starts a remote purple charge. Checks run in order (skill id, an existing
        // charge, lookup, unlock, level, cooldown, energy), and each failure stops the call before
        // any entity is created.
        if (!SKILL_REMOTE_PURPLE.equals(skillId)) {
            return;
        }
        // A second begin while a charge is already recorded is ignored, so only one charging
        // entity exists per player.
        if (PlayerHoldReleaseChargeData.isCharging(player)) {
            return;
        }
        TechniqueSkill skill = findSkillById(skillId);
        if (skill == null) {
            return;
        }
        if (!isSkillUnlocked(player, skill)) {
            player.m_213846_(Component.m_237113_("该招式尚未解锁。"));
            return;
        }
        if (getSkillLevel(player, skill) <= 0) {
            player.m_213846_(Component.m_237113_("该招式等级异常，无法释放。"));
            return;
        }

        // Tick value used both for the cooldown comparison and as the recorded charge start tick.
        long now = player.m_9236_().m_46467_();
        if (usesSkillCooldown(player)) {
            int remain = getRemainingSkillCooldownTicks(player, skill, now);
            if (remain > 0) {
                player.m_213846_(Component.m_237113_(
                        "招式冷却中：" + formatCooldownSeconds(remain) + " 秒"));
                return;
            }
        }
        // Energy is only compared here, not taken; if m_7500_ is true for the player, the check is
        // skipped. Consumption happens in completeRemoteMurasakiHoldRelease, so energy spent
        // during the charge can still make the release fail.
        if (!player.m_7500_() && skill.cost() > 0 && PlayerCursedEnergyData.getCurrent(player) < skill.cost()) {
            player.m_213846_(Component.m_237113_("咒力不足，无法释放该招式。"));
            return;
        }
        beginRemoteMurasakiHoldRelease(player, skill, slot, now);
    }

    @Override
    public void cancelHoldReleaseChargeBySkill(ServerPlayer player, String skillId, int slot) {
        // Cancels only a charge started from this same slot, so releasing or cancelling on another
        // slot leaves the charge alone.
        if (!PlayerHoldReleaseChargeData.isCharging(player)
                || PlayerHoldReleaseChargeData.getChargingSlot(player) != slot) {
            return;
        }
        if (!SKILL_REMOTE_PURPLE.equals(PlayerHoldReleaseChargeData.getChargingSkillId(player))) {
            return;
        }
        // Must run before clear: this overload reads the entity UUID from the charge record and
        // returns early once that record is gone.
        discardRemoteMurasakiChargeEntity(player);
        PlayerHoldReleaseChargeData.clear(player);
    }

    /**
     * 蓄力满后自动完成释放，效果与松手相同；仅对当前蓄力实体生效。
     */
    public void tryAutoCompleteRemoteMurasakiHoldRelease(ServerPlayer player, UUID entityUuid) {
        // Called with the UUID of a charging entity; the UUID guard keeps a stale or foreign
        // entity from completing whichever charge is current.
        if (!PlayerHoldReleaseChargeData.isCharging(player)) {
            return;
        }
        if (!SKILL_REMOTE_PURPLE.equals(PlayerHoldReleaseChargeData.getChargingSkillId(player))) {
            return;
        }
        if (!PlayerHoldReleaseChargeData.getChargeEntityUuid(player).equals(entityUuid)) {
            return;
        }
        // Example: a charge started at tick 1000 auto-completes from tick 1100 on; at tick 1099
        // heldTicks is 99 and nothing happens.
        long heldTicks = player.m_9236_().m_46467_() - PlayerHoldReleaseChargeData.getChargeStartGameTick(player);
        if (heldTicks < 100L) {
            return;
        }
        completeRemoteMurasakiHoldRelease(player, entityUuid);
    }

    @Override
    public void releaseHoldReleaseChargeBySkill(ServerPlayer player, String skillId, int slot) {
        // Same slot guard as the cancel path, so only the slot that began the charge can release
        // it.
        if (!PlayerHoldReleaseChargeData.isCharging(player)
                || PlayerHoldReleaseChargeData.getChargingSlot(player) != slot) {
            return;
        }
        if (!SKILL_REMOTE_PURPLE.equals(skillId)
                || !SKILL_REMOTE_PURPLE.equals(PlayerHoldReleaseChargeData.getChargingSkillId(player))) {
            return;
        }
        // The UUID is captured before clear, because clear wipes the record that the later discard
        // needs.
        long now = player.m_9236_().m_46467_();
        long heldTicks = now - PlayerHoldReleaseChargeData.getChargeStartGameTick(player);
        UUID entityUuid = PlayerHoldReleaseChargeData.getChargeEntityUuid(player);
        // Releasing early (under 100 ticks) forfeits the cast: the entity is removed and no energy
        // or cooldown is charged.
        if (heldTicks < 100L) {
            PlayerHoldReleaseChargeData.clear(player);
            discardRemoteMurasakiChargeEntity(player, entityUuid);
            return;
        }
        completeRemoteMurasakiHoldRelease(player, entityUuid);
    }

    /**
     * 松手或蓄力完成后统一结算：解锁、冷却、咒力、脑损检定，再发射虚式茈。
     */
    private void completeRemoteMurasakiHoldRelease(ServerPlayer player, UUID entityUuid) {
        // Guards against a double completion, for example a release and an auto-complete in the
        // same tick; whichever runs second finds no charge.
        if (!PlayerHoldReleaseChargeData.isCharging(player)) {
            return;
        }
        TechniqueSkill skill = findSkillById(SKILL_REMOTE_PURPLE);
        if (skill == null) {
            PlayerHoldReleaseChargeData.clear(player);
            return;
        }

        long now = player.m_9236_().m_46467_();
        // The charge record is cleared before any check, so every exit below leaves the player
        // free to begin a new charge.
        PlayerHoldReleaseChargeData.clear(player);

        // Unlock and level are checked again because they may have changed while the charge was
        // held.
        if (!isSkillUnlocked(player, skill) || getSkillLevel(player, skill) <= 0) {
            discardRemoteMurasakiChargeEntity(player, entityUuid);
            return;
        }

        if (usesSkillCooldown(player)) {
            int remain = getRemainingSkillCooldownTicks(player, skill, now);
            if (remain > 0) {
                player.m_213846_(Component.m_237113_("招式冷却中，未能完成释放。"));
                discardRemoteMurasakiChargeEntity(player, entityUuid);
                return;
            }
        }
        // Energy is taken here with tryConsume, which reports a shortfall with false; nothing has
        // been charged at that point, so the cast is simply dropped.
        if (!player.m_7500_() && skill.cost() > 0) {
            if (!PlayerCursedEnergyData.tryConsume(player, skill.cost())) {
                player.m_213846_(Component.m_237113_("咒力不足，未能完成释放。"));
                discardRemoteMurasakiChargeEntity(player, entityUuid);
                return;
            }
        }
        // Cooldown is set after energy is spent and before the brain-damage check, so a cast
        // aborted by that check still costs energy and still starts the cooldown.
        if (usesSkillCooldown(player)) {
            setSkillCooldown(player, skill, now + skill.cooldownTicks());
        }
        if (abortCastIfBrainDamageFailed(player)) {
            discardRemoteMurasakiChargeEntity(player, entityUuid);
            return;
        }

        // Only reached after every check has passed; the already-charging entity is told to fire
        // instead of a new one being created.
        launchRemoteMurasakiHoldRelease(player, entityUuid);
    }

    @Override
    protected void castSpecialMoveBySkill(ServerPlayer player, String skillId, int modifierMask) {
        // Dispatch for shift variants by skill id. Blue and red reuse the normal casts with the
        // owner pull or knockback flag set; purple hands off to LimitlessPurpleShiftSpecialEvents.
        switch (skillId) {
            case SKILL_BLUE -> castBlueNormal(player, true);
            case SKILL_RED -> castRedNormal(player, true);
            case SKILL_PURPLE -> LimitlessPurpleShiftSpecialEvents.begin(player);
            default -> {
            }
        }
    }

    @Override
    protected boolean isSpecialMoveUnlocked(ServerPlayer player, String skillId, int modifierMask) {
        // Skills without a shift flag, including any unknown id, count as unlocked.
        return switch (skillId) {
            case SKILL_BLUE -> isShiftVariantUnlockedForSlot1(player);
            case SKILL_RED -> isShiftVariantUnlockedForSlot2(player);
            case SKILL_PURPLE -> isShiftVariantUnlockedForSlot3(player);
            default -> true;
        };
    }

    @Override
    public boolean supportsCastRangeTiers() {
        // Enables the range-tier methods below for this technique.
        return true;
    }

    @Override
    public int adjustCastRangeTier(ServerPlayer player, int delta) {
        // Clamps the new tier to 1 to 4 and writes only on change. Example: at tier 2, delta -3
        // gives max(1, min(4, -1)) = 1, which is stored; at tier 4, delta +1 stays 4 and nothing
        // is written.
        int current = getCastRangeTier(player);
        int next = Math.max(CAST_RANGE_TIER_MIN, Math.min(CAST_RANGE_TIER_MAX, current + delta));
        if (next != current) {
            player.getPersistentData().m_128405_(TAG_LIMITLESS_CAST_RANGE_TIER, next);
        }
        return next;
    }

    @Override
    public int getCastRangeTier(ServerPlayer player) {
        // A player with no stored tier gets tier 4, full range. A stored value outside 1 to 4 is
        // clamped on read, so 7 reads as 4 and 0 reads as 1.
        if (!player.getPersistentData().m_128441_(TAG_LIMITLESS_CAST_RANGE_TIER)) {
            return CAST_RANGE_TIER_MAX;
        }
        return Math.max(CAST_RANGE_TIER_MIN,
                Math.min(CAST_RANGE_TIER_MAX, player.getPersistentData().m_128451_(TAG_LIMITLESS_CAST_RANGE_TIER)));
    }

    @Override
    protected void castSkillSlot(ServerPlayer player, int slot) {
        // Slot-based entry that mirrors castSkill; slot 4 and unknown slots fall through without
        // doing anything.
        if (slot == SLOT_BLUE_NORMAL) {
            castBlueNormal(player, false);
        } else if (slot == SLOT_BLUE_STRANGLE) {
            castBlueStrangle(player);
        } else if (slot == SLOT_RED_NORMAL) {
            castRedNormal(player, false);
        } else if (slot == SLOT_PURPLE_NORMAL) {
            castPurpleMiniNormal(player);
        } else if (slot == SLOT_DARK_STAR) {
            castDarkStar(player);
        }
    }

    @Override
    protected void castSpecialMove(ServerPlayer player, SpecialMoveInput input) {
        // Only modifier mask 1 (the one registered in SPECIAL_MOVES) triggers anything; every
        // other combination is ignored.
        if (input.modifierMask() != 1) {
            return;
        }
        int slot = input.baseSlot();
        if (slot == SLOT_BLUE_NORMAL) {
            // castWithSlotEconomy receives the cast as a lambda plus the matching unlock
            // predicate, so the economy handling is shared across the three variants.
            castWithSlotEconomy(player, slot, () -> castBlueNormal(player, true),
                    LimitlessTechniqueSkillSet::isShiftVariantUnlockedForSlot1);
        } else if (slot == SLOT_RED_NORMAL) {
            castWithSlotEconomy(player, slot, () -> castRedNormal(player, true),
                    LimitlessTechniqueSkillSet::isShiftVariantUnlockedForSlot2);
        } else if (slot == SLOT_PURPLE_NORMAL) {
            castWithSlotEconomy(player, slot, () -> LimitlessPurpleShiftSpecialEvents.begin(player),
                    LimitlessTechniqueSkillSet::isShiftVariantUnlockedForSlot3);
        }
    }

    /**
     * Unlocked unless the flag exists and is false: if m_128441_ is false for the tag, the result
     * is true; otherwise the stored m_128471_ value decides.
     */
    private static boolean isShiftVariantUnlockedForSlot1(Player player) {
        return !player.getPersistentData().m_128441_(TAG_LIMITLESS_UNLOCK_VARIANT_SHIFT_SLOT_1)
                || player.getPersistentData().m_128471_(TAG_LIMITLESS_UNLOCK_VARIANT_SHIFT_SLOT_1);
    }

    private static boolean isShiftVariantUnlockedForSlot2(Player player) {
        return !player.getPersistentData().m_128441_(TAG_LIMITLESS_UNLOCK_VARIANT_SHIFT_SLOT_2)
                || player.getPersistentData().m_128471_(TAG_LIMITLESS_UNLOCK_VARIANT_SHIFT_SLOT_2);
    }

    private static boolean isShiftVariantUnlockedForSlot3(Player player) {
        return !player.getPersistentData().m_128441_(TAG_LIMITLESS_UNLOCK_VARIANT_SHIFT_SLOT_3)
                || player.getPersistentData().m_128471_(TAG_LIMITLESS_UNLOCK_VARIANT_SHIFT_SLOT_3);
    }

    @Override
    protected int getSlotCost(int slot) {
        // Slot costs mirror the cost fields; slot 4 and unknown slots return 0.
        return switch (slot) {
            case SLOT_BLUE_NORMAL -> BLUE_COST;
            case SLOT_BLUE_STRANGLE -> BLUE_STRANGLE_COST;
            case SLOT_RED_NORMAL -> RED_COST;
            case SLOT_PURPLE_NORMAL -> PURPLE_COST;
            case SLOT_DARK_STAR -> DARK_STAR_COST;
            default -> 0;
        };
    }

    @Override
    protected int getSlotCooldownTicks(Player player, int slot) {
        // Purple's slot cooldown scales with the player through LimitlessPurpleSkillGrowth; every
        // other slot defers to the parent.
        if (slot == SLOT_PURPLE_NORMAL) {
            return LimitlessPurpleSkillGrowth.cooldownTicks(player);
        }
        return super.getSlotCooldownTicks(player, slot);
    }

    @Override
    protected int getSkillCooldownTicks(Player player, TechniqueSkill skill) {
        // Same purple rule as the slot version, for lookups by skill definition.
        if (SKILL_PURPLE.equals(skill.skillId())) {
            return LimitlessPurpleSkillGrowth.cooldownTicks(player);
        }
        return super.getSkillCooldownTicks(player, skill);
    }

    @Override
    protected int getSlotCooldownTicks(int slot) {
        // Fixed per-slot cooldowns without player scaling; the player-aware overload above takes
        // precedence for purple.
        return switch (slot) {
            case SLOT_BLUE_NORMAL -> BLUE_COOLDOWN_TICKS;
            case SLOT_BLUE_STRANGLE -> BLUE_STRANGLE_COOLDOWN_TICKS;
            case SLOT_RED_NORMAL -> RED_COOLDOWN_TICKS;
            case SLOT_PURPLE_NORMAL -> PURPLE_COOLDOWN_TICKS;
            case SLOT_DARK_STAR -> DARK_STAR_COOLDOWN_TICKS;
            default -> 0;
        };
    }

    @Override
    protected boolean isSlotUnlocked(Player player, int slot) {
        // Maps the slot to its skill definition and asks SkillUnlockLogic under this technique's
        // id; slot 4 and unknown slots map to null and count as locked.
        TechniqueSkill skill = switch (slot) {
            case SLOT_BLUE_NORMAL -> findSkillById(SKILL_BLUE);
            case SLOT_RED_NORMAL -> findSkillById(SKILL_RED);
            case SLOT_PURPLE_NORMAL -> findSkillById(SKILL_PURPLE);
            case SLOT_BLUE_STRANGLE -> findSkillById(SKILL_BLUE_STRANGLE);
            case SLOT_DARK_STAR -> findSkillById(SKILL_DARK_STAR);
            default -> null;
        };
        TechniqueSkill resolvedSkill = skill;
        if (resolvedSkill == null) {
            return false;
        }
        return SkillUnlockLogic.isSkillUnlocked(player, techniqueId(), resolvedSkill.skillId(), resolvedSkill);
    }

    @Override
    protected int getSlotSkillLevel(Player player, int slot) {
        // Level key per slot; slot 4 has none, so its level is 0.
        String key = switch (slot) {
            case SLOT_BLUE_NORMAL -> TAG_LIMITLESS_LEVEL_SLOT_1;
            case SLOT_RED_NORMAL -> TAG_LIMITLESS_LEVEL_SLOT_2;
            case SLOT_PURPLE_NORMAL -> TAG_LIMITLESS_LEVEL_SLOT_3;
            case SLOT_BLUE_STRANGLE -> TAG_LIMITLESS_LEVEL_SLOT_5;
            case SLOT_DARK_STAR -> TAG_LIMITLESS_LEVEL_SLOT_6;
            default -> null;
        };
        if (key == null) {
            return 0;
        }
        // A player with no stored level starts at level 1.
        if (!player.getPersistentData().m_128441_(key)) {
            return 1;
        }
        // A stored 0 or negative level is raised to 1, so a mapped slot never reports less than 1.
        return Math.max(1, player.getPersistentData().m_128451_(key));
    }

    @Override
    protected String getSlotCooldownTag(int slot) {
        // Null for slot 4 and unknown slots, meaning no slot cooldown key exists for them.
        return switch (slot) {
            case SLOT_BLUE_NORMAL -> TAG_LIMITLESS_COOLDOWN_SLOT_1;
            case SLOT_BLUE_STRANGLE -> TAG_LIMITLESS_COOLDOWN_SLOT_5;
            case SLOT_RED_NORMAL -> TAG_LIMITLESS_COOLDOWN_SLOT_2;
            case SLOT_PURPLE_NORMAL -> TAG_LIMITLESS_COOLDOWN_SLOT_3;
            case SLOT_DARK_STAR -> TAG_LIMITLESS_COOLDOWN_SLOT_6;
            default -> null;
        };
    }

    @Override
    public String getSlotDisplayName(int slot) {
        // Display names for slots 1, 2, 3, 5 and 6; null otherwise.
        return switch (slot) {
            case SLOT_BLUE_NORMAL -> "苍";
            case SLOT_RED_NORMAL -> "赫";
            case SLOT_PURPLE_NORMAL -> "茈";
            case SLOT_BLUE_STRANGLE -> "苍之绞杀";
            case SLOT_DARK_STAR -> "极之番——暗星";
            default -> null;
        };
    }

    @Override
    public String getSlotIconPath(int slot) {
        // Icon paths matching the SKILLS entries; strangle reuses the blue icon and Dark Star the
        // purple one.
        return switch (slot) {
            case SLOT_BLUE_NORMAL -> "textures/gui/technique/limitless_blue.png";
            case SLOT_RED_NORMAL -> "textures/gui/technique/limitless_red.png";
            case SLOT_PURPLE_NORMAL -> "textures/gui/technique/limitless_purple.png";
            case SLOT_BLUE_STRANGLE -> "textures/gui/technique/limitless_blue.png";
            case SLOT_DARK_STAR -> "textures/gui/technique/limitless_purple.png";
            default -> null;
        };
    }

    private void castBlueNormal(ServerPlayer player, boolean allowOwnerPull) {
        // Aim distance is the blue base range scaled by tier. Example: tier 3 gives 25 × 0.75 =
        // 18.75 blocks.
        double effectiveRange = getEffectiveCastRange(player, BLUE_RANGE);
        castBlueNormal(player, allowOwnerPull, resolveCrosshairPosition(player, effectiveRange));
    }

    public void castBlueNormal(LivingEntity caster, boolean allowOwnerPull, Vec3 targetPos) {
        // Only runs on a ServerLevel, and a null target aborts without spending anything inside
        // this method.
        if (!(caster.m_9236_() instanceof ServerLevel level) || targetPos == null) {
            return;
        }
        SpecialEffectEntity entity = ModEntities.SPECIAL_EFFECT_ENTITY.get().m_20615_(level);
        if (entity == null) {
            return;
        }

        // The effect is placed at the aimed point itself, not at the caster, using the caster's
        // yaw and pitch 0.
        entity.m_7678_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, caster.m_146908_(), 0.0F);

        LimitlessBlueBehavior blue = new LimitlessBlueBehavior();
        // The behavior is configured and attached before the entity is handed to the level, so its
        // first tick already has a caster.
        blue.configure(caster, allowOwnerPull);
        entity.attach(blue);
        // When m_7967_ returns false, the sound and effect command are skipped because there is no
        // entity to carry them.
        if (!level.m_7967_(entity)) {
            return;
        }
        level.m_6263_(null, targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, ModSounds.LIMITLESS_BLUE_INHALE.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        // Builds a command source from the new entity at permission level 2 so that "@s" in the
        // command refers to that entity; the effect then follows it.
        CommandSourceStack commandSource = entity.m_20203_().m_81325_(2).m_81324_();
        level.m_7654_().m_129892_().m_230957_(commandSource, "photon fx photon:limitless_blue_1 entity @s");
    }

    private void castDarkStar(ServerPlayer player) {
        // Dark Star uses its own 40-block base range; at tier 2 that is 40 × 0.5 = 20 blocks.
        double effectiveRange = getEffectiveCastRange(player, DARK_STAR_RANGE);
        castDarkStar(player, resolveCrosshairPosition(player, effectiveRange));
    }

    /** 召唤极之番——暗星：在施放者视线前方生成黑洞并发射。 */
    public void castDarkStar(LivingEntity caster, @Nullable Vec3 targetPos) {
        // A null target aborts the cast; otherwise the hole is placed relative to the caster, not
        // at targetPos.
        if (!(caster.m_9236_() instanceof ServerLevel level) || targetPos == null) {
            return;
        }
        Vec3 look = caster.m_20154_();
        // Spawn point is 1.5 blocks ahead of the eye along the look vector.
        Vec3 spawnPos = caster.m_146892_().m_82549_(look.m_82490_(1.5));
        BlackHoleEntity blackHole = ModEntities.BLACK_HOLE_A.get().m_20615_(level);
        if (blackHole == null) {
            return;
        }

        blackHole.m_7678_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, caster.m_146908_(), 0.0F);
        // launchAsSkill is called before the hole is handed to the level, so it starts already
        // tied to the caster.
        blackHole.launchAsSkill(caster);
        level.m_7967_(blackHole);
    }

    private void castRedNormal(ServerPlayer player, boolean allowOwnerKnockback) {
        castRedNormal((LivingEntity) player, allowOwnerKnockback);
    }

    private void castBlueStrangle(ServerPlayer player) {
        // The player-facing path finds its own target and reports when none lies in the cone
        // ahead.
        LivingEntity target = findBlueStrangleTarget(player);
        if (target == null) {
            player.m_213846_(Component.m_237113_("视线前方没有可绞杀的目标。"));
            return;
        }
        castBlueStrangle(player, target);
    }

    /** 苍之绞杀：在指定目标处生成绞杀效果实体。 */
    public void castBlueStrangle(LivingEntity caster, LivingEntity target) {
        // Also skips a target that fails m_6084_, so a target that became invalid between search
        // and cast produces nothing.
        if (!(caster.m_9236_() instanceof ServerLevel level) || target == null || !target.m_6084_()) {
            return;
        }
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_215771_,
                SoundSource.PLAYERS, 1.4F, 1.0F);
        // Centre point at half the target's m_20206_ value above its position, used for the
        // particle burst.
        Vec3 center = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
        level.m_8767_(ParticleTypes.f_235902_, center.f_82479_, center.f_82480_, center.f_82481_,
                1, 0.0, 0.0, 0.0, 0.0);

        SpecialEffectEntity entity = ModEntities.SPECIAL_EFFECT_ENTITY.get().m_20615_(level);
        if (entity == null) {
            return;
        }
        // The strangle entity sits at the target's position but faces along the caster's yaw.
        entity.m_7678_(target.m_20185_(), target.m_20186_(), target.m_20189_(), caster.m_146908_(), 0.0F);

        LimitlessBlueStrangleBehavior strangle = new LimitlessBlueStrangleBehavior();
        strangle.configure(caster, target);
        entity.attach(strangle);
        level.m_7967_(entity);
    }

    @Nullable
    private LivingEntity findBlueStrangleTarget(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Search radius of 12 blocks, kept squared (12 × 12 = 144) so candidates can be compared
        // without square roots.
        double maxDistSqr = 144.0;
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        LivingEntity best = null;
        // Starting the best distance at the limit rejects anything past 12 blocks, and each
        // accepted candidate then tightens the limit, so the nearest qualifying entity wins.
        double bestDistSqr = maxDistSqr;
        for (LivingEntity candidate : level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(12.0),
                e -> e.m_6084_() && e != player && e.m_142065_())) {
            // Direction is taken to the candidate's mid-height rather than its feet, which makes
            // aiming at tall entities match the crosshair better.
            Vec3 to = candidate.m_20182_().m_82520_(0.0, candidate.m_20206_() * 0.5, 0.0).m_82546_(eye);
            double distSqr = to.m_82556_();
            // A near-zero vector (under 1.0E-4 squared) is skipped before it would be normalised
            // in the cone test below.
            if (distSqr > bestDistSqr || distSqr < 1.0E-4) {
                continue;
            }
            // Cone test against the look vector: a value of 0.6 corresponds to roughly 53 degrees
            // off the crosshair, and anything wider is rejected.
            if (to.m_82541_().m_82526_(look) < 0.6) {
                continue;
            }
            best = candidate;
            bestDistSqr = distSqr;
        }
        return best;
    }

    public void castRedNormal(LivingEntity caster, boolean allowOwnerKnockback) {
        // Animation and charge sound play before the entity is created, so they still play if
        // creation fails.
        if (!(caster.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        EpicFightCompat.playLimitlessAkaShortAnimation(caster);
        level.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                ModSounds.LIMITLESS_AKA_SHORT_CHARGE.get(), SoundSource.PLAYERS, 1.0F, 1.0F);

        // 在施放者眼睛前方生成赫的实体
        Vec3 spawn = caster.m_20299_(1.0F)
                .m_82549_(caster.m_20154_().m_82490_(RED_SPAWN_FROM_EYE))
                .m_82520_(0.0, RED_SPAWN_Y_OFFSET, 0.0);
        SpecialEffectEntity entity = ModEntities.SPECIAL_EFFECT_ENTITY.get().m_20615_(level);
        if (entity == null) {
            return;
        }
        // The red entity spawns 1.8 blocks ahead of the eye and 0.28 lower, facing the caster's
        // yaw and pitch. Example: with an eye at y 65.62 looking level, it appears 1.8 blocks
        // forward at y 65.34.
        entity.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, caster.m_146908_(), caster.m_146909_());

        LimitlessRedBehavior red = new LimitlessRedBehavior();
        // The knockback flag is true only for the shift variant, which lets the effect move its
        // own caster.
        red.configure(caster, allowOwnerKnockback);
        entity.attach(red);
        if (!level.m_7967_(entity)) {
            return;
        }
    }

    private void beginRemoteMurasakiHoldRelease(ServerPlayer player, TechniqueSkill skill, int slot, long startTick) {
        // Charge data is recorded only when the entity was actually created; a null UUID leaves
        // the player without a charge so another begin can be attempted.
        UUID entityUuid = beginRemoteMurasakiHoldRelease(player);
        if (entityUuid == null) {
            return;
        }
        PlayerHoldReleaseChargeData.beginCharge(player, slot, skill.skillId(), entityUuid, startTick);
    }

    @Nullable
    public UUID beginRemoteMurasakiHoldRelease(LivingEntity caster) {
        // Non-server levels return null, which callers treat as a failed start.
        if (!(caster.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        level.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                ModSounds.LIMITLESS_REMOTE_MURASAKI.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        SpecialEffectEntity entity = ModEntities.SPECIAL_EFFECT_ENTITY.get().m_20615_(level);
        if (entity == null) {
            return null;
        }
        // The charging entity starts at the caster's position and rotation; launching is deferred
        // to launchFromHoldRelease.
        entity.m_7678_(caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), caster.m_146908_(), caster.m_146909_());

        LimitlessRemoteMurasakiBehavior murasaki = new LimitlessRemoteMurasakiBehavior();
        murasaki.configure(caster);
        entity.attach(murasaki);
        // When m_7967_ returns false the UUID is not returned, so no charge record points at a
        // missing entity.
        if (!level.m_7967_(entity)) {
            return null;
        }
        // This UUID is the handle used by every later release, auto-complete or discard.
        return entity.m_20148_();
    }

    private void launchRemoteMurasakiHoldRelease(ServerPlayer player, UUID entityUuid) {
        launchRemoteMurasakiHoldRelease((LivingEntity) player, entityUuid);
    }

    public void launchRemoteMurasakiHoldRelease(LivingEntity caster, UUID entityUuid) {
        // The lookup fails for a missing entity or one whose behavior is no longer remote purple;
        // in that case nothing fires.
        SpecialEffectEntity entity = findRemoteMurasakiChargeEntity(caster, entityUuid);
        if (entity == null) {
            return;
        }
        // Fires the existing charge entity; if its behavior is anything else, the entity is
        // removed rather than left behind.
        if (entity.getEffectBehavior() instanceof LimitlessRemoteMurasakiBehavior behavior) {
            behavior.launchFromHoldRelease(entity);
        } else {
            entity.m_146870_();
        }
    }

    private void discardRemoteMurasakiChargeEntity(ServerPlayer player) {
        // Needs an active charge record to know which entity to remove, which is why callers run
        // it before clear.
        if (!PlayerHoldReleaseChargeData.isCharging(player)) {
            return;
        }
        discardRemoteMurasakiChargeEntity(player, PlayerHoldReleaseChargeData.getChargeEntityUuid(player));
    }

    private void discardRemoteMurasakiChargeEntity(ServerPlayer player, UUID entityUuid) {
        // Stops the start animation and sound before removing the entity, so an aborted charge
        // leaves no presentation playing.
        abortRemoteMurasakiStartPresentation(player);
        SpecialEffectEntity entity = findRemoteMurasakiChargeEntity(player, entityUuid);
        if (entity != null) {
            entity.m_146870_();
        }
    }

    /**
     * 停止超远程虚式茈的开场动画（Epic Fight）与开场音效。
     */
    public static void abortRemoteMurasakiStartPresentation(ServerPlayer player) {
        EpicFightCompat.stopRemoteMurasakiStartAnimation(player);
        stopRemoteMurasakiStartSound(player);
    }

    private static void stopRemoteMurasakiStartSound(ServerPlayer player) {
        // Sends the stop packet only to this player's connection, for the remote purple sound in
        // the PLAYERS category.
        player.f_8906_.m_9829_(new ClientboundStopSoundPacket(ModSounds.LIMITLESS_REMOTE_MURASAKI.get().m_11660_(), SoundSource.PLAYERS));
    }

    @Nullable
    private SpecialEffectEntity findRemoteMurasakiChargeEntity(LivingEntity caster, UUID entityUuid) {
        // A null UUID or a non-server level gives null, so discarding with no entity is harmless.
        if (!(caster.m_9236_() instanceof ServerLevel level) || entityUuid == null) {
            return null;
        }
        Entity entity = level.m_8791_(entityUuid);
        // Only an effect entity carrying LimitlessRemoteMurasakiBehavior matches, so a UUID that
        // now names a different effect is never discarded or launched by mistake.
        if (entity instanceof SpecialEffectEntity fx && fx.getEffectBehavior() instanceof LimitlessRemoteMurasakiBehavior) {
            return fx;
        }
        return null;
    }

    private int getRemainingSkillCooldownTicks(ServerPlayer player, TechniqueSkill skill, long now) {
        // An empty or null cooldown tag means the skill has no cooldown, which covers the mechanic
        // skills.
        String key = skill.cooldownTag();
        if (key == null || key.isEmpty()) {
            return 0;
        }
        // Remaining time is the stored expiry minus now. Example: expiry 1200 at tick 1150 gives
        // 50; at tick 1200 or later it gives 0.
        long expire = player.getPersistentData().m_128454_(key);
        return expire > now ? (int) (expire - now) : 0;
    }

    /**
     * Stores an absolute expiry tick; a skill with an empty tag is never written.
     */
    private void setSkillCooldown(ServerPlayer player, TechniqueSkill skill, long expireTick) {
        String key = skill.cooldownTag();
        if (key == null || key.isEmpty()) {
            return;
        }
        player.getPersistentData().m_128356_(key, expireTick);
    }

    private static String formatCooldownSeconds(int ticks) {
        // Rounds up to whole seconds at 20 ticks each: 21 ticks gives (21 + 19) / 20 = 2, 20 ticks
        // gives 1, and 1 tick gives 1, so a running cooldown never shows as 0.
        return Integer.toString((ticks + 19) / 20);
    }

    public void castPurpleMiniNormal(ServerPlayer player) {
        castPurpleMiniNormal((LivingEntity) player);
    }

    public void castPurpleMiniNormal(LivingEntity caster) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // The anchor point comes from SpecialEffectEntity so that the cast position and the
        // entity's own anchor logic agree.
        Vec3 chest = SpecialEffectEntity.limitlessPurpleMiniAnchorWorldPosition(caster);
        SpecialEffectEntity entity = ModEntities.SPECIAL_EFFECT_ENTITY.get().m_20615_(level);
        if (entity == null) {
            return;
        }
        // Spawned with the caster's yaw and pitch, so it faces where the caster is looking.
        entity.m_7678_(chest.f_82479_, chest.f_82480_, chest.f_82481_, caster.m_146908_(), caster.m_146909_());

        LimitlessPurpleBehavior purpleMini = new LimitlessPurpleBehavior();
        purpleMini.configure(caster);
        entity.attach(purpleMini);
        if (!level.m_7967_(entity)) {
            return;
        }
        // Same command-source pattern as blue: the effect command targets the new entity through
        // "@s".
        CommandSourceStack commandSource = entity.m_20203_().m_81325_(2).m_81324_();
        level.m_7654_().m_129892_().m_230957_(commandSource,
                "photon fx photon:limitless_purple_mini_fire entity @s");
    }

    /** 从玩家眼睛沿视线最多 {@code maxDistance} 格处取一点；若未命中方块则取该射线终点。 */
    private static Vec3 resolveCrosshairPosition(ServerPlayer player, double maxDistance) {
        // Ray length is the given distance, with false as the third argument to m_19907_.
        HitResult hitResult = player.m_19907_(maxDistance, 1.0F, false);
        if (hitResult.m_6662_() != HitResult.Type.MISS) {
            return hitResult.m_82450_();
        }
        // When nothing is hit, the point lies the full distance out along the look vector.
        // Example: a 25-block ray looking straight up from eye y 70 gives y 95.
        return player.m_146892_().m_82549_(player.m_20154_().m_82490_(maxDistance));
    }

    /**
     * 按施放者视线解析目标点（玩家用准心射线，非玩家用朝向射线）。
     *
     * @param caster      施放者
     * @param maxDistance 最大射线距离
     * @return 视线方向上的落点
     */
    public static Vec3 resolveLookTargetPosition(LivingEntity caster, double maxDistance) {
        // Players aim with the block ray; other casters have no crosshair and use the plain
        // look-vector endpoint.
        if (caster instanceof ServerPlayer player) {
            return resolveCrosshairPosition(player, maxDistance);
        }
        return caster.m_146892_().m_82549_(caster.m_20154_().m_82490_(maxDistance));
    }

    private double getEffectiveCastRange(ServerPlayer player, double baseRange) {
        return getEffectiveCastRange((LivingEntity) player, baseRange);
    }

    public double getEffectiveCastRange(LivingEntity caster, double baseRange) {
        // Only players have a stored tier; other casters always use tier 4 and therefore the full
        // base range.
        int tier = caster instanceof ServerPlayer player ? getCastRangeTier(player) : CAST_RANGE_TIER_MAX;
        double ratio = tier * 0.25D;
        return baseRange * ratio;
    }

    /** 苍等球型术式施放距离。 */
    public double blueCastRange(LivingEntity caster) {
        // Lets behaviors and non-player casters use blue's range with the same tier scaling as the
        // player path.
        return getEffectiveCastRange(caster, BLUE_RANGE);
    }

    /** 按 skillId 查询技能定义。 */
    public TechniqueSkill skillDefinition(String skillId) {
        // Thin public wrapper over findSkillById for code outside this class hierarchy.
        return findSkillById(skillId);
    }

    /** 查询施放方当前技能冷却（ticks）。 */
    public int skillCooldownTicksFor(LivingEntity caster, TechniqueSkill skill) {
        // Works for any LivingEntity. A null skill gives 0, purple scales through
        // LimitlessPurpleSkillGrowth, and other skills return their fixed cooldownTicks.
        if (skill == null) {
            return 0;
        }
        if (SKILL_PURPLE.equals(skill.skillId())) {
            return LimitlessPurpleSkillGrowth.cooldownTicks(caster);
        }
        return skill.cooldownTicks();
    }
}
