/*
 * Defines one innate technique's skills and routes its server-side casts. It holds four slot
 * skills, three slotless mechanic nodes, one special move and the skill tree that links them.
 * useSkill first checks battle mode and that the player's innate technique matches, then sends
 * each skill id to its handler. A star-mark cast goes through tryApplyMark, which applies, stacks
 * or detonates a mark; pull, gate and flight go to StarMarkRules or StarFlightSkillLogic inside
 * castWithSkillEconomy. Per-player mark state lives in PlayerStarMarkData, and the slot getters
 * all read the fixed SKILLS list by slot number.
 */
package com.caldanor.jujutsukaisenzone.technique.skillset;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.player.PlayerStarMarkData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.player.StarMark;
import com.caldanor.jujutsukaisenzone.player.StarMarkType;
import com.caldanor.jujutsukaisenzone.technique.SkillDamageResolver;
import com.caldanor.jujutsukaisenzone.technique.development.SkillTreeNodeDef;
import com.caldanor.jujutsukaisenzone.technique.development.TechniqueSkillTree;
import com.caldanor.jujutsukaisenzone.technique.development.UnlockCondition;
import com.caldanor.jujutsukaisenzone.technique.skill.StarMarkDetonation;
import com.caldanor.jujutsukaisenzone.technique.skill.StarMarkRules;
import com.caldanor.jujutsukaisenzone.technique.skill.StarMarkSkillLogic;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 爱与幽会术式：星星标记 / 牵引 / 禁行 / 飞行，穿越 四个可配置技能，
 * 以及引力弹弓、在星间穿梭、领域三个只挂在技能树上的机制节点。
 */
public final class LoveRendezvousTechniqueSkillSet extends AbstractInnateTechniqueSkillSet {

    /**
     * The shared instance is created before the static fields below it are set. The constructor
     * must therefore keep reading none of them, or it would see null.
     */
    public static final LoveRendezvousTechniqueSkillSet INSTANCE = new LoveRendezvousTechniqueSkillSet();

    /**
     * These ids key skill lookup, the skill-tree nodes and special-move matching. Renaming one
     * changes the id that the tree validation and the dispatch in useSkill compare against.
     */
    public static final String SKILL_STAR_MARK = "love_rendezvous_star_mark";
    public static final String SKILL_STAR_PULL = "love_rendezvous_star_pull";
    public static final String SKILL_STAR_GATE = "love_rendezvous_star_gate";
    public static final String SKILL_STAR_FLIGHT = "love_rendezvous_star_flight";
    public static final String SKILL_STAR_SLING = "love_rendezvous_star_sling";
    public static final String SKILL_STAR_CHAIN = "love_rendezvous_star_chain";
    public static final String NODE_DOMAIN_AIYUYOUHUI = "love_rendezvous_domain_aiyuyouhui";
    public static final String SKILL_DOMAIN = "love_rendezvous_domain";

    /**
     * Unlock tags for the three mechanic nodes. They are written out in full because tag() only
     * builds slot-based names.
     */
    private static final String TAG_SLING_UNLOCK = "jujutsukaisenzone_love_rendezvous_sling_unlock";
    private static final String TAG_CHAIN_UNLOCK = "jujutsukaisenzone_love_rendezvous_chain_unlock";
    private static final String TAG_DOMAIN_UNLOCK = "jujutsukaisenzone_love_rendezvous_domain_unlock";

    /**
     * Each slot number must equal its skill's index in SKILLS plus one, because skillForSlot reads
     * SKILLS.get(slot - 1).
     */
    private static final int SLOT_STAR_MARK = 1;
    private static final int SLOT_STAR_PULL = 2;
    private static final int SLOT_STAR_GATE = 3;
    private static final int SLOT_STAR_FLIGHT = 4;

    private static final int STAR_MARK_COST = 30;
    /**
     * A cooldown of zero lets the star mark recast on every press. Stacking and detonation also
     * pay this skill's cost of 30.
     */
    private static final int STAR_MARK_COOLDOWN_TICKS = 0;

    private static final int STAR_PULL_COST = 40;
    /**
     * The cooldowns are in ticks: 160 here, while 20 * 30 = 600 and 20 * 45 = 900 below are 30 and
     * 45 seconds at the standard 20 ticks per second.
     */
    private static final int STAR_PULL_COOLDOWN_TICKS = 160;

    private static final int STAR_GATE_COST = 60;
    private static final int STAR_GATE_COOLDOWN_TICKS = 20 * 30;

    private static final int STAR_FLIGHT_COST = 80;
    private static final int STAR_FLIGHT_COOLDOWN_TICKS = 20 * 45;

    private static final String ICON_STAR_MARK = "textures/gui/technique/star_mark.png";
    private static final String ICON_STAR_PULL = "textures/gui/technique/star_mark.png";
    private static final String ICON_STAR_GATE = "textures/gui/technique/star_mark.png";
    private static final String ICON_STAR_FLIGHT = "textures/gui/technique/star_mark.png";

    /**
     * The list order must follow slots 1 to 4, because slot lookup indexes into it directly. Each
     * entry gets its cooldown, unlock and level tags from tag() with its own slot number.
     */
    private static final List<TechniqueSkill> SKILLS = List.of(
            new TechniqueSkill(
                    SKILL_STAR_MARK, SLOT_STAR_MARK,
                    Component.m_237113_("星星标记"), ICON_STAR_MARK,
                    STAR_MARK_COST, STAR_MARK_COOLDOWN_TICKS, 0,
                    tag("cooldown", SLOT_STAR_MARK), tag("unlock", SLOT_STAR_MARK), tag("level", SLOT_STAR_MARK)
            ),
            new TechniqueSkill(
                    SKILL_STAR_PULL, SLOT_STAR_PULL,
                    Component.m_237113_("牵引"), ICON_STAR_PULL,
                    STAR_PULL_COST, STAR_PULL_COOLDOWN_TICKS, 0,
                    tag("cooldown", SLOT_STAR_PULL), tag("unlock", SLOT_STAR_PULL), tag("level", SLOT_STAR_PULL)
            ),
            new TechniqueSkill(
                    SKILL_STAR_GATE, SLOT_STAR_GATE,
                    Component.m_237113_("禁行"), ICON_STAR_GATE,
                    STAR_GATE_COST, STAR_GATE_COOLDOWN_TICKS, 0,
                    tag("cooldown", SLOT_STAR_GATE), tag("unlock", SLOT_STAR_GATE), tag("level", SLOT_STAR_GATE)
            ),
            new TechniqueSkill(
                    SKILL_STAR_FLIGHT, SLOT_STAR_FLIGHT,
                    Component.m_237113_("飞行，穿越"), ICON_STAR_FLIGHT,
                    STAR_FLIGHT_COST, STAR_FLIGHT_COOLDOWN_TICKS, 0,
                    tag("cooldown", SLOT_STAR_FLIGHT), tag("unlock", SLOT_STAR_FLIGHT), tag("level", SLOT_STAR_FLIGHT)
            )
    );

    /** 弹弓 / 穿梭 / 领域不占槽位，只作为技能树上可挂依赖的节点。 */
    private static final TechniqueSkill MECHANIC_SLING = new TechniqueSkill(
            SKILL_STAR_SLING, 0, Component.m_237113_("引力弹弓"), ICON_STAR_MARK,
            0, 0, 0, "", TAG_SLING_UNLOCK, "");
    /**
     * Like the sling entry, this has slot 0, zero cost and zero cooldown, and only an unlock tag.
     * Slot 0 falls outside skillForSlot's 1..size range, so it never appears as a slot.
     */
    private static final TechniqueSkill MECHANIC_CHAIN = new TechniqueSkill(
            SKILL_STAR_CHAIN, 0, Component.m_237113_("在星间穿梭"), ICON_STAR_MARK,
            0, 0, 0, "", TAG_CHAIN_UNLOCK, "");
    /**
     * The domain mechanic uses an item texture as its icon instead of the shared star icon.
     */
    private static final TechniqueSkill MECHANIC_DOMAIN = new TechniqueSkill(
            SKILL_DOMAIN, 0, Component.m_237113_("爱与幽会"), "textures/item/love_rendezvous.png",
            0, 0, 0, "", TAG_DOMAIN_UNLOCK, "");

    /**
     * Returned by getMechanicSkills and joined with SKILLS when the tree is validated.
     */
    private static final List<TechniqueSkill> MECHANICS = List.of(MECHANIC_SLING, MECHANIC_CHAIN, MECHANIC_DOMAIN);

    /**
     * Dependency chain: star mark (auto-granted), then pull (intel cost 200), then gate (300).
     * Sling and flight (400) both need gate, and chain needs flight. The domain node needs flight
     * plus a domain expansion. Info nodes hang under their skill and stay always visible. The
     * domain node's id differs from its skill id (NODE_DOMAIN_AIYUYOUHUI versus SKILL_DOMAIN), so
     * the two must not be swapped.
     */
    private static final TechniqueSkillTree SKILL_TREE = TechniqueSkillTree.builder("love_rendezvous")
            // 第一层：星星标记（自动授予）+ 两条说明分支。
            .node(SkillTreeNodeDef.skill(SKILL_STAR_MARK, SKILL_STAR_MARK).autoGranted().build())
            .node(SkillTreeNodeDef.info("love_rendezvous_star_mark_controls")
                    .titleKey("skill_tree.jujutsukaisenzone.love_rendezvous_star_mark_controls.title")
                    .iconPath(ICON_STAR_MARK)
                    .descriptionKey("skill_tree.jujutsukaisenzone.love_rendezvous_star_mark_controls.desc")
                    .requires(SKILL_STAR_MARK).visibleWhen(UnlockCondition.alwaysVisible()).build())
            .node(SkillTreeNodeDef.info("love_rendezvous_star_mark_effects")
                    .titleKey("skill_tree.jujutsukaisenzone.love_rendezvous_star_mark_effects.title")
                    .iconPath(ICON_STAR_MARK)
                    .descriptionKey("skill_tree.jujutsukaisenzone.love_rendezvous_star_mark_effects.desc")
                    .requires(SKILL_STAR_MARK).visibleWhen(UnlockCondition.alwaysVisible()).build())
            // 第二层：牵引。
            .node(SkillTreeNodeDef.skill(SKILL_STAR_PULL, SKILL_STAR_PULL)
                    .requires(SKILL_STAR_MARK).intelCost(200).build())
            // 第三层：禁行 + 说明分支。
            .node(SkillTreeNodeDef.skill(SKILL_STAR_GATE, SKILL_STAR_GATE)
                    .requires(SKILL_STAR_PULL).intelCost(300).build())
            .node(SkillTreeNodeDef.info("love_rendezvous_star_gate_collision")
                    .titleKey("skill_tree.jujutsukaisenzone.love_rendezvous_star_gate_collision.title")
                    .iconPath(ICON_STAR_GATE)
                    .descriptionKey("skill_tree.jujutsukaisenzone.love_rendezvous_star_gate_collision.desc")
                    .requires(SKILL_STAR_GATE).visibleWhen(UnlockCondition.alwaysVisible()).build())
            // 第四层：引力弹弓挂在禁行之后。
            .node(SkillTreeNodeDef.skill(SKILL_STAR_SLING, SKILL_STAR_SLING)
                    .requires(SKILL_STAR_GATE).build())
            // 第四层：飞行 + 星间穿梭 + 说明分支。
            .node(SkillTreeNodeDef.skill(SKILL_STAR_FLIGHT, SKILL_STAR_FLIGHT)
                    .requires(SKILL_STAR_GATE).intelCost(400).build())
            .node(SkillTreeNodeDef.skill(SKILL_STAR_CHAIN, SKILL_STAR_CHAIN)
                    .requires(SKILL_STAR_FLIGHT).build())
            .node(SkillTreeNodeDef.info("love_rendezvous_star_flight_details")
                    .titleKey("skill_tree.jujutsukaisenzone.love_rendezvous_star_flight_details.title")
                    .iconPath(ICON_STAR_FLIGHT)
                    .descriptionKey("skill_tree.jujutsukaisenzone.love_rendezvous_star_flight_details.desc")
                    .requires(SKILL_STAR_FLIGHT).visibleWhen(UnlockCondition.alwaysVisible()).build())
            // 第五层：领域，拥有领域展开时可见并自动解锁。
            .node(SkillTreeNodeDef.skill(NODE_DOMAIN_AIYUYOUHUI, SKILL_DOMAIN)
                    .requires(SKILL_STAR_FLIGHT)
                    .conditions(UnlockCondition.hasDomainExpansion())
                    .visibleWhen(UnlockCondition.hasDomainExpansion())
                    .autoUnlockWhenConditionsMet()
                    .build())
            .build();

    /** 禁行的原地形态特殊招式。 */
    private static final List<TechniqueSpecialMove> SPECIAL_MOVES = List.of(
            new TechniqueSpecialMove(
                    "love_rendezvous_star_gate_shift",
                    SKILL_STAR_GATE,
                    1,
                    Component.m_237113_("禁行（原地）"),
                    null
            )
    );

    /**
     * Only the gate skill has a special move. Any other id, including null, matches nothing
     * because equals is called on the move's own id, so the result is an empty list.
     */
    @Override
    public List<TechniqueSpecialMove> getSpecialMoves(String baseSkillId) {
        return SPECIAL_MOVES.stream()
                .filter(move -> move.baseSkillId().equals(baseSkillId))
                .toList();
    }

    static {
        // Runs after SKILLS, MECHANICS and SKILL_TREE are assigned because static initialisers
        // execute in source order. It checks the tree against all seven skills, both slot and
        // mechanic, so it must stay below those declarations.
        SKILL_TREE.validateAgainstSkills(java.util.stream.Stream.concat(SKILLS.stream(), MECHANICS.stream()).toList());
    }

    private LoveRendezvousTechniqueSkillSet() {}

    /**
     * For example, tag("cooldown", 2) gives "jujutsukaisenzone_love_rendezvous_cooldown_slot_2".
     */
    private static String tag(String type, int slot) {
        return "jujutsukaisenzone_love_rendezvous_" + type + "_slot_" + slot;
    }

    /**
     * Maps slot 1..4 to index 0..3. Slot 0, negative slots, or anything past the list size give
     * null, and every slot getter below turns that null into 0 or null.
     */
    private static TechniqueSkill skillForSlot(int slot) {
        if (slot < 1 || slot > SKILLS.size()) {
            return null;
        }
        return SKILLS.get(slot - 1);
    }

    @Override
    public String techniqueId() {
        return "love_rendezvous";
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
    public java.util.Optional<TechniqueSkillTree> getSkillTree() {
        return java.util.Optional.of(SKILL_TREE);
    }

    /**
     * 主动技能：星星标记 / 牵引 / 禁行 / 飞行，穿越；其它技能交给基类。
     * 仅在战斗模式且天生术式为本术式时生效。
     */
    @Override
    public void useSkill(ServerPlayer player, String skillId) {
        // Leaves silently on any failed guard, before any cost or cooldown is touched.
        if (!EpicFightCompat.isBattleMode(player) || !techniqueId().equals(PlayerTechniqueData.getInnateTechnique(player))) return;
        // findSkillById is inherited. An id that it does not know ends the call here, before the
        // base fallback at the end of this method can run.
        TechniqueSkill skill = findSkillById(skillId);
        if (skill == null) return;
        // The star mark is not wrapped in castWithSkillEconomy here, because tryApplyMark picks
        // apply, stack or detonate and wraps each of them itself.
        if (SKILL_STAR_MARK.equals(skillId)) {
            // 对准星所指的方块打标；没有看向方块时回显当前标记状态。
            net.minecraft.world.phys.BlockHitResult blockHit =
                    com.caldanor.jujutsukaisenzone.technique.skill.StarMarkSkillLogic.lookedAtBlockHit(player);
            // With no block in view, the player only gets a status message, and no cost is paid.
            if (blockHit == null) {
                notifyStarMarkStatus(player);
                return;
            }
            tryApplyMark(player, StarMarkSkillLogic.markOfBlock(player, blockHit),
                    StarMarkSkillLogic.describeBlock(blockHit.m_82425_()));
        } else if (SKILL_STAR_PULL.equals(skillId)) {
            // Pull and gate always go through the skill economy. What happens when there is
            // nothing to pull or gate is decided inside StarMarkRules.
            castWithSkillEconomy(player, skill, () -> com.caldanor.jujutsukaisenzone.technique.skill.StarMarkRules.activatePull(player));
        } else if (SKILL_STAR_GATE.equals(skillId)) {
            castWithSkillEconomy(player, skill, () ->
                    com.caldanor.jujutsukaisenzone.technique.skill.StarMarkRules.activateGate(player));
        } else if (SKILL_STAR_FLIGHT.equals(skillId)) {
            // 无目标 → 不施放、不扣费、不上冷却。
            com.caldanor.jujutsukaisenzone.technique.skill.StarFlightSkillLogic.Target target =
                    com.caldanor.jujutsukaisenzone.technique.skill.StarFlightSkillLogic.pickTarget(player);
            if (target != null) {
                castWithSkillEconomy(player, skill,
                        () -> com.caldanor.jujutsukaisenzone.technique.skill.StarFlightSkillLogic.cast(player, target));
            }
        } else {
            // Ids that are not among the four active skills, such as the mechanic nodes, go to the
            // base behaviour.
            super.useSkill(player, skillId);
        }
    }

    /**
     * 星星标记与禁行的特殊招式入口；其它技能交给基类。
     * 需要战斗模式、本术式、存活且不是旁观者。
     */
    @Override
    public void useSpecialMove(ServerPlayer player, String skillId, int modifierMask) {
        // Only star mark and gate are handled here. Every other skill id goes straight to the base
        // class without this class's own guards.
        boolean star = SKILL_STAR_MARK.equals(skillId);
        boolean gate = SKILL_STAR_GATE.equals(skillId);
        if (!star && !gate) {
            super.useSpecialMove(player, skillId, modifierMask);
            return;
        }
        // The guards come after the id check, so the battle-mode, technique, alive and spectator
        // checks apply only to these two skills.
        if (!EpicFightCompat.isBattleMode(player)
                || !techniqueId().equals(PlayerTechniqueData.getInnateTechnique(player))
                || !player.m_6084_() || player.m_5833_()) {
            return;
        }
        if (star) {
            // 2：清除当前选中星种的全部标记；1：已有自身标记则清除，否则走基类流程标记自身。
            if (modifierMask == 2) {
                // Mask 2 on the star mark never reaches the base flow, so castSpecialMoveBySkill
                // does not run for it.
                clearSelectedType(player);
                return;
            }
            if (modifierMask == 1) {
                // Mask 1 works as a toggle. With an own mark it clears that mark and returns;
                // without one it falls through to the base call at the bottom. Masks other than 1
                // and 2 stop here.
                if (hasOwnMark(player)) {
                    clearOwnMark(player);
                    return;
                }
            } else {
                return;
            }
        } else {
            // 2：解除当前生效中的星域；1：走基类流程展开原地禁行。
            if (modifierMask == 2) {
                // The message reports whether a gate was actually closed, based on the boolean
                // that deactivateGate returns.
                boolean closed = StarMarkRules.deactivateGate(player);
                player.m_5661_(Component.m_237113_(closed ? "★禁行 · 星域解除"
                        : "★禁行 · 当前没有生效中的星域"), true);
                return;
            }
            // Only mask 1 reaches the base class for gate.
            if (modifierMask != 1) return;
        }
        super.useSpecialMove(player, skillId, modifierMask);
    }

    /** 星星标记接受修饰 1 / 2，禁行额外接受修饰 2；其余交给基类判断。 */
    @Override
    protected boolean acceptsSpecialMove(ServerPlayer player, String skillId, int modifierMask) {
        // The star mark accepts exactly masks 1 and 2, and the base class is never asked. Gate
        // mask 1 is left to the base class.
        if (SKILL_STAR_MARK.equals(skillId)) {
            return modifierMask == 1 || modifierMask == 2;
        }
        if (SKILL_STAR_GATE.equals(skillId) && modifierMask == 2) return true;
        return super.acceptsSpecialMove(player, skillId, modifierMask);
    }

    /** 特殊招式效果：禁行展开固定星域；星星标记标记自身。 */
    @Override
    protected void castSpecialMoveBySkill(ServerPlayer player, String skillId, int modifierMask) {
        // Mask 2 is handled in useSpecialMove, so only mask 1 does anything here.
        if (modifierMask != 1) return;
        if (SKILL_STAR_GATE.equals(skillId)) {
            StarMarkRules.activateFixedGate(player);
            return;
        }
        if (!SKILL_STAR_MARK.equals(skillId)) return;
        // The player is marked as an entity target using their currently selected mark type.
        StarMark self = StarMarkSkillLogic.markOfEntity(player, player);
        // The existing mark is read before put, so the message can still name the type it
        // replaces.
        StarMark existing = PlayerStarMarkData.findTarget(player, self);
        PlayerStarMarkData.PutOutcome outcome = PlayerStarMarkData.put(player, self);
        playStarMarkSound(player, self);
        String suffix = existing == null ? "" : "（已覆盖 " + existing.type().displayName() + "）";
        player.m_5661_(Component.m_237113_(self.type().displayName() + " · 已标记自身" + suffix + evictionNote(player, outcome)), true);
    }

    /** 标记登记后的音效，在标记锚点位置播放。 */
    private static void playStarMarkSound(ServerPlayer player, StarMark mark) {
        // The sound plays at the mark's anchor. For a block mark, or an entity that is gone,
        // resolveAnchor gives null and anchorOf works from the mark alone.
        net.minecraft.server.level.ServerLevel level = player.m_284548_();
        net.minecraft.world.phys.Vec3 pos = StarMarkSkillLogic.anchorOf(mark, resolveAnchor(player, mark));
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                com.caldanor.jujutsukaisenzone.registry.ModSounds.STAR_MARK.get(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /** 玩家自身是否带有标记。 */
    private static boolean hasOwnMark(ServerPlayer player) {
        // Builds the same self-mark that castSpecialMoveBySkill would put, and checks whether a
        // mark already exists on that target.
        return PlayerStarMarkData.findTarget(player,
                com.caldanor.jujutsukaisenzone.technique.skill.StarMarkSkillLogic.markOfEntity(player, player)) != null;
    }

    /** 清除玩家自身的标记，其它标记保留。 */
    private void clearOwnMark(ServerPlayer player) {
        StarMark own = com.caldanor.jujutsukaisenzone.technique.skill.StarMarkSkillLogic.markOfEntity(player, player);
        StarMark existing = PlayerStarMarkData.findTarget(player, own);
        // Without this check the removal would still run, but the message would have no type to
        // name.
        if (existing == null) return;
        PlayerStarMarkData.remove(player, own);
        player.m_5661_(Component.m_237113_("★已清除自身标记：" + existing.type().displayName()), true);
    }

    /** 清除当前选中星种的全部标记，并中断牵引。 */
    private void clearSelectedType(ServerPlayer player) {
        // Only marks of the selected type are removed, and marks of other types stay.
        StarMarkType type = PlayerStarMarkData.getSelected(player);
        int removed = PlayerStarMarkData.removeByType(player, type);
        // When nothing was removed, the pull is left alone.
        if (removed <= 0) {
            player.m_5661_(Component.m_237113_("★" + type.displayName() + " 当前没有标记"), true);
            return;
        }
        // The pull is cleared only after at least one mark was removed. The message adds the
        // interruption note only when clearPull returns true.
        boolean pulled = StarMarkRules.clearPull(player);
        player.m_5661_(Component.m_237113_("★定向清除 " + type.displayName()
                + " · 共 " + removed + " 个标记" + (pulled ? "，牵引已中断" : "")), true);
    }

    /**
     * 清除准星指向目标的标记（任意颜色）；准星没指中带标目标时清除全部标记并中断牵引。
     */
    public void clearByCrosshair(ServerPlayer player) {
        // Uses the same guards as useSpecialMove, so a player outside battle mode or with another
        // technique gets no message at all.
        if (!EpicFightCompat.isBattleMode(player) || !techniqueId().equals(PlayerTechniqueData.getInnateTechnique(player))
                || !player.m_6084_() || player.m_5833_()) return;
        StarMark target = com.caldanor.jujutsukaisenzone.technique.skill.StarMarkSkillLogic.pickMarkedTarget(player);
        // A targeted removal does not touch the pull. Only the fallback that clears every mark
        // below does.
        if (target != null) {
            // The lookup happens before removal so the message can show the mark's type. If the
            // lookup finds nothing, the type part is left out.
            StarMark existing = PlayerStarMarkData.findTarget(player, target);
            PlayerStarMarkData.remove(player, target);
            player.m_5661_(Component.m_237113_("★已清除 " + labelOf(player, target)
                    + " 的标记" + (existing == null ? "" : "（" + existing.type().displayName() + "）")), true);
            return;
        }
        // clearAll returns how many marks were removed. A result of zero means there was nothing
        // to clear.
        int removed = PlayerStarMarkData.clearAll(player);
        if (removed <= 0) {
            player.m_5661_(Component.m_237113_("★当前没有标记"), true);
            return;
        }
        com.caldanor.jujutsukaisenzone.technique.skill.StarMarkRules.clearPull(player);
        player.m_5661_(Component.m_237113_("★已清除全部标记 · 共 " + removed + " 个"), true);
    }

    /**
     * 标记的展示名：非方块标记且实体仍在 → 用实体当前描述；否则用标记上存的 targetLabel。
     */
    private static String labelOf(ServerPlayer player, StarMark mark) {
        // Block marks, and entity marks whose entity can no longer be found in the player's level,
        // fall back to the label stored on the mark.
        if (mark.kind() != StarMark.Kind.BLOCK && mark.entityId() != null) {
            net.minecraft.world.entity.Entity live = player.m_284548_().m_8791_(mark.entityId());
            if (live != null) return com.caldanor.jujutsukaisenzone.technique.skill.StarMarkSkillLogic.describeTarget(live);
        }
        return mark.targetLabel();
    }

    /**
     * 对目标打标：同星种已有标记时叠层，满 5 层则引爆；否则新建或覆盖标记。
     * 均走星星标记技能的费用与冷却流程。
     */
    public void tryApplyMark(ServerPlayer player, StarMark mark, String targetName) {
        // Public, so it repeats the battle-mode and technique guards itself for callers outside
        // useSkill.
        if (!EpicFightCompat.isBattleMode(player) || !techniqueId().equals(PlayerTechniqueData.getInnateTechnique(player))) return;
        if (player.m_5833_() || !player.m_6084_()) return;

        // 实体标记先交给魔虚罗适应判定，被接管时不再打标。
        if (mark.kind() == StarMark.Kind.ENTITY && mark.entityId() != null) {
            net.minecraft.world.entity.Entity root =
                    player.m_284548_().m_8791_(mark.entityId());
            if (root instanceof net.minecraft.world.entity.LivingEntity livingRoot
                    && com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.mahoraga.MahoragaAdaptation
                        .tryEngage(livingRoot, SKILL_STAR_MARK)) {
                return;
            }
        }

        // Stacking needs a mark on the same target whose type equals the selected one. A mark of
        // another type falls to applyMark, which overwrites it.
        StarMarkType selected = PlayerStarMarkData.getSelected(player);
        StarMark existing = PlayerStarMarkData.findTarget(player, mark);
        TechniqueSkill starMarkSkill = findSkillById(SKILL_STAR_MARK);
        if (starMarkSkill == null) return;
        if (existing != null && existing.type() == selected) {
            // For example, an existing mark with 5 stacks detonates, while one with 3 becomes 4
            // through stackMark. All three paths pay the star-mark cost through
            // castWithSkillEconomy.
            if (existing.stacks() >= 5) {
                castWithSkillEconomy(player, starMarkSkill, () -> detonateMark(player, existing, targetName));
                return;
            }
            castWithSkillEconomy(player, starMarkSkill, () -> stackMark(player, mark, existing, targetName));
            return;
        }
        castWithSkillEconomy(player, starMarkSkill, () -> applyMark(player, mark, targetName, existing));
    }

    /** 登记成功后告诉玩家：当前星 + 目标名 + 是否覆盖了旧标记 + 是否触顶淘汰最旧的标记。 */
    private void applyMark(ServerPlayer player, StarMark mark, String targetName, @org.jetbrains.annotations.Nullable StarMark overwritten) {
        // The outcome carries any marks that were pushed out when the limit was reached, and
        // evictionNote lists them.
        PlayerStarMarkData.PutOutcome outcome = PlayerStarMarkData.put(player, mark);
        playStarMarkSound(player, mark);
        String tail = overwritten == null ? "" : "（已覆盖 " + overwritten.type().displayName() + "）";
        player.m_5661_(Component.m_237113_(mark.type().displayName() + " · 已标记" + targetName + tail + evictionNote(player, outcome)), true);
    }

    /** 拼"触顶淘汰"提示尾巴（没有被淘汰的标记时为空串）。 */
    private static String evictionNote(ServerPlayer player, PlayerStarMarkData.PutOutcome outcome) {
        // With no evictions, nothing is added to the message.
        if (outcome.evicted().isEmpty()) return "";
        StringBuilder note = new StringBuilder("；已达上限 32 条，顶掉最旧的 ");
        // Labels are joined with the '、' separator. Two evicted marks, A and B, give "…A、B".
        for (int i = 0; i < outcome.evicted().size(); i++) {
            if (i > 0) note.append('、');
            note.append(labelOf(player, outcome.evicted().get(i)));
        }
        return note.toString();
    }

    /** 叠加一层星位并回显 n/5。 */
    private void stackMark(ServerPlayer player, StarMark mark, StarMark existing, String targetName) {
        // The new count comes from the stored mark. withStacks copies it onto the freshly built
        // mark, so the target data is refreshed while the count goes up by one.
        int newStacks = existing.stacks() + 1;
        StarMark updated = mark.withStacks(newStacks);
        // The outcome of put is not read here, so evictions during a stack are not reported.
        PlayerStarMarkData.put(player, updated);
        playStarMarkSound(player, updated);
        player.m_5661_(Component.m_237113_(existing.type().displayName() + " · " + targetName
                + " 星位 " + newStacks + "/5"), true);
    }

    /** 满 5 层引爆：以标记锚点为中心结算，并回显伤害、波及、传染、拉满与淘汰数量。 */
    private void detonateMark(ServerPlayer player, StarMark mark, String targetName) {
        // The blast centre is the mark's anchor, found the same way the sound position is.
        net.minecraft.world.phys.Vec3 center = StarMarkSkillLogic.anchorOf(mark, resolveAnchor(player, mark));
        StarMarkDetonation.Result result = StarMarkDetonation.detonate(player, mark, center);
        // Each optional part of the message appears only when its flag is true or its count is
        // positive. The single-target part shows the ratio text for 1.1.
        player.m_5661_(Component.m_237113_("★" + mark.type().displayName() + " 星位满溢 · "
                + targetName + " 引爆" + (result.damaged() ? "；单体 " + SkillDamageResolver.ratioText(1.1F) : "") + "；波及 " + result.affected() + " 个目标"
                + (result.spread() > 0 ? "，标记传染 " + result.spread() + " 个" : "")
                + (result.empowered() > 0 ? "，同星拉满 " + result.empowered() + " 个" : "")
                + (result.evicted() > 0 ? "，顶掉最旧 " + result.evicted() + " 条" : "")), true);
    }

    /** 取标记绑定的实体；没有实体 id 或找不到实体时为 null。 */
    @org.jetbrains.annotations.Nullable
    private static net.minecraft.world.entity.Entity resolveAnchor(ServerPlayer player, StarMark mark) {
        // A null entity id skips the level lookup entirely.
        return mark.entityId() == null ? null
                : player.m_284548_().m_8791_(mark.entityId());
    }

    /** 准星没有看向方块时回显当前标记分布。 */
    private void notifyStarMarkStatus(ServerPlayer player) {
        // Shows how many marks of the selected type exist next to the total, and adds
        // StarMarkRules' unlock status.
        StarMarkType selected = PlayerStarMarkData.getSelected(player);
        int sameType = PlayerStarMarkData.countOfType(player, selected);
        int pressure = PlayerStarMarkData.count(player);
        player.m_5661_(Component.m_237113_("★当前标记 " + selected.displayName()
                + " · 本星 " + sameType + " 个、共 " + pressure + "/32 个目标"
                + "；近战命中实体 / 看向方块按技能键即可打标"
                + com.caldanor.jujutsukaisenzone.technique.skill.StarMarkRules.unlockStatus(player)), true);
    }

    // 空实现：本术式的槽位技能在 useSkill 中分别处理。
    @Override
    protected void castSkillSlot(ServerPlayer player, int slot) {
    }

    /**
     * Out-of-range slots cost 0.
     */
    @Override
    protected int getSlotCost(int slot) {
        TechniqueSkill skill = skillForSlot(slot);
        return skill == null ? 0 : skill.cost();
    }

    /**
     * Out-of-range slots have no cooldown.
     */
    @Override
    protected int getSlotCooldownTicks(int slot) {
        TechniqueSkill skill = skillForSlot(slot);
        return skill == null ? 0 : skill.cooldownTicks();
    }

    @Override
    protected boolean isSlotUnlocked(Player player, int slot) {
        // An unknown slot is reported as locked. Otherwise the answer comes from SkillUnlockLogic,
        // using this technique's id.
        TechniqueSkill skill = skillForSlot(slot);
        return skill != null && com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic
                .isSkillUnlocked(player, techniqueId(), skill.skillId(), skill);
    }

    @Override
    protected int getSlotSkillLevel(Player player, int slot) {
        // The result is 0 for an unknown slot or a skill with no level tag.
        TechniqueSkill skill = skillForSlot(slot);
        if (skill == null) return 0;
        String levelTag = skill.levelTag();
        if (levelTag == null || levelTag.isEmpty()) return 0;
        // If the tag is missing the level is 1. A stored value of 0 or less is also raised to 1,
        // so a stored 3 gives 3 and a stored 0 gives 1.
        if (!player.getPersistentData().m_128441_(levelTag)) return 1;
        return Math.max(1, player.getPersistentData().m_128451_(levelTag));
    }

    @Override
    protected String getSlotCooldownTag(int slot) {
        // The cooldown tag is the one tag() built for that slot, or null outside slots 1 to 4.
        TechniqueSkill skill = skillForSlot(slot);
        return skill == null ? null : skill.cooldownTag();
    }

    @Override
    public String getSlotDisplayName(int slot) {
        TechniqueSkill skill = skillForSlot(slot);
        // Returns the plain text of the display component, or null for an unknown slot.
        return skill == null ? null : skill.displayName().getString();
    }

    @Override
    public String getSlotIconPath(int slot) {
        // All four slots currently share the same icon path.
        TechniqueSkill skill = skillForSlot(slot);
        return skill == null ? null : skill.iconPath();
    }
}
