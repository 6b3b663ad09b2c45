/*
 * Defines the shrine innate technique as a single shared skill set. It holds four slot skills with
 * costs, cooldown, unlock and level tags, two domain mechanic entries, and a skill tree that gates
 * them. Slot casts and skill-id casts both lead to castKai, castKaiFlyobj or castHachi, and each
 * spawns a SpecialEffectEntity whose attached behaviour carries the effect. In this class Fuga
 * runs only through the hold-release methods: begin spawns the charging entity and records it in
 * PlayerHoldReleaseChargeData, then release or cancel must read that record before clearing it.
 * Cast range tier, slot levels and cooldown expiry ticks are kept in the player's persistent data
 * under the TAG_ keys.
 */
package com.caldanor.jujutsukaisenzone.technique.skillset;

import com.caldanor.jujutsukaisenzone.api.mimicry.MimicryVoiceLineEvents;
import com.caldanor.jujutsukaisenzone.api.mimicry.MimicryVoiceLines;
import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.entity.behavior.ShrineFugaBehavior;
import com.caldanor.jujutsukaisenzone.entity.behavior.ShrineHachiBehavior;
import com.caldanor.jujutsukaisenzone.entity.behavior.ShrineKaiArrowBehavior;
import com.caldanor.jujutsukaisenzone.entity.behavior.ShrineKaiDelayBehavior;
import com.caldanor.jujutsukaisenzone.player.BarrierTechniqueLevel;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.caldanor.jujutsukaisenzone.player.PlayerHoldReleaseChargeData;
import com.caldanor.jujutsukaisenzone.player.PlayerMimicryData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.player.SeanceTechniqueLevel;
import com.caldanor.jujutsukaisenzone.registry.ModEntities;
import com.caldanor.jujutsukaisenzone.registry.ModSounds;
import com.caldanor.jujutsukaisenzone.technique.development.SkillTreeNodeDef;
import com.caldanor.jujutsukaisenzone.technique.development.SkillTreeReferenceKind;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.development.TechniqueSkillTree;
import com.caldanor.jujutsukaisenzone.technique.development.UnlockCondition;
import com.caldanor.jujutsukaisenzone.technique.se.SeMechanicRegistry;
import com.caldanor.jujutsukaisenzone.technique.se.ShrineFinishCutMarks;
import com.caldanor.jujutsukaisenzone.technique.se.ShrineFinishCutSeMechanic;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 宿傩能力模板。
 * <ul>
 *   <li>{@link #SKILL_KAI}：随机发动横/竖挥砍动画，并延迟生成斩击 FX。</li>
 *   <li>{@link #SKILL_KAI_FLYOBJ}：单发弹道斩击，使用 {@link ShrineKaiArrowBehavior}。</li>
 *   <li>{@link #SKILL_HACHI}：收刀；若前方无可收刀则寻找已标记 {@link ShrineFinishCutMarks} 的目标。</li>
 *   <li>{@link #SKILL_FUGA}：按住蓄力、松开释放。</li>
 *   <li>{@link #SKILL_DOMAIN}：领域展开。</li>
 *   <li>{@link #SKILL_INSTANT_DOMAIN}：即时领域展开。</li>
 *   <li>[{@link #REF_BLACK_FLASH_3} 3次黑闪]</li>
 *   <li>[{@link #REF_SEANCE_COMPLETE} 降灵术圆满]</li>
 *   <li>{@link #NODE_DOMAIN_FUMOSHINKAN} [伏魔神龛]（领域）：{@link #SKILL_DOMAIN}</li>
 *   <li>[{@link #REF_BARRIER_MASTERED} 结界术圆满]</li>
 *   <li>{@link #SKILL_INSTANT_DOMAIN}（领域 + 结界术）</li>
 * </ul>
 */
public final class ShrineTechniqueSkillSet extends AbstractInnateTechniqueSkillSet {
    /**
     * Single shared instance; the constructor is private, so every caller goes through this object
     * and the static tables below.
     */
    public static final ShrineTechniqueSkillSet INSTANCE = new ShrineTechniqueSkillSet();

    /**
     * Slot numbers start at 1 and are the keys for the slot switches below; isSlotUnlocked maps
     * slot n to SKILLS index n-1, so the SKILLS order must follow these numbers.
     */
    private static final int SLOT_KAI = 1;
    private static final int SLOT_KAI_FLYOBJ = 2;
    private static final int SLOT_HACHI = 3;
    private static final int SLOT_FUGA = 4;

    private static final int KAI_COST = 40;
    private static final int KAI_FLYOBJ_COST = 40;
    private static final int HACHI_COST = 40;
    private static final int FUGA_COST = 40;

    /**
     * All four cooldowns are zero, so setSkillCooldown stores an expiry equal to the current tick
     * and getRemainingSkillCooldownTicks then reports 0, because expire > now is false.
     */
    private static final int KAI_COOLDOWN_TICKS = 0;
    private static final int KAI_FLYOBJ_COOLDOWN_TICKS = 0;
    private static final int HACHI_COOLDOWN_TICKS = 0;
    private static final int FUGA_COOLDOWN_TICKS = 0;

    /**
     * Persistent-data keys per slot: unlock flags, stored levels read by getSlotSkillLevel, and
     * cooldown expiry game ticks stored as longs; the digit in each name matches the SLOT_
     * constants 1 to 4.
     */
    private static final String TAG_SHRINE_UNLOCK_SLOT_1 = "jujutsukaisenzone_shrine_unlock_slot_1";
    private static final String TAG_SHRINE_UNLOCK_SLOT_2 = "jujutsukaisenzone_shrine_unlock_slot_2";
    private static final String TAG_SHRINE_UNLOCK_SLOT_3 = "jujutsukaisenzone_shrine_unlock_slot_3";
    private static final String TAG_SHRINE_UNLOCK_SLOT_4 = "jujutsukaisenzone_shrine_unlock_slot_4";
    private static final String TAG_SHRINE_LEVEL_SLOT_1 = "jujutsukaisenzone_shrine_level_slot_1";
    private static final String TAG_SHRINE_LEVEL_SLOT_2 = "jujutsukaisenzone_shrine_level_slot_2";
    private static final String TAG_SHRINE_LEVEL_SLOT_3 = "jujutsukaisenzone_shrine_level_slot_3";
    private static final String TAG_SHRINE_LEVEL_SLOT_4 = "jujutsukaisenzone_shrine_level_slot_4";
    private static final String TAG_SHRINE_COOLDOWN_SLOT_1 = "jujutsukaisenzone_shrine_cooldown_slot_1";
    private static final String TAG_SHRINE_COOLDOWN_SLOT_2 = "jujutsukaisenzone_shrine_cooldown_slot_2";
    private static final String TAG_SHRINE_COOLDOWN_SLOT_3 = "jujutsukaisenzone_shrine_cooldown_slot_3";
    private static final String TAG_SHRINE_COOLDOWN_SLOT_4 = "jujutsukaisenzone_shrine_cooldown_slot_4";
    /**
     * Holds the player's chosen range tier; an absent key reads as CAST_RANGE_TIER_MAX and stored
     * values are clamped into 1..4 when read.
     */
    private static final String TAG_SHRINE_CAST_RANGE_TIER = "jujutsukaisenzone_shrine_cast_range_tier";
    public static final int CAST_RANGE_TIER_MIN = 1;
    public static final int CAST_RANGE_TIER_MAX = 4;
    /**
     * Only Kai's range is scaled by tier in getEffectiveCastRange; the flying Kai always gets the
     * full 50 blocks and Hachi's melee search uses the fixed 2-block radius.
     */
    private static final double KAI_BASE_RANGE = 25.0;
    private static final double KAI_FLYOBJ_RANGE = 50.0;
    private static final double HACHI_CAST_RANGE = 2.0;

    public static final String SKILL_KAI = "shrine_kai";
    public static final String SKILL_KAI_FLYOBJ = "shrine_kai_flyobj";
    public static final String SKILL_HACHI = "shrine_hachi";
    public static final String SKILL_FUGA = "shrine_fuga";
    /**
     * Reference node ids stand for progress tracked outside this technique (black flash count,
     * seance and barrier levels); they appear only as skill tree nodes, not in SKILLS.
     */
    public static final String REF_BLACK_FLASH_3 = "ref_shrine_black_flash_3";
    public static final String REF_SEANCE_COMPLETE = "ref_seance_technique_complete";
    public static final String NODE_DOMAIN_FUMOSHINKAN = "shrine_domain_fumoshinkan";
    public static final String SKILL_DOMAIN = "shrine_domain";
    public static final String SKILL_INSTANT_DOMAIN = "shrine_instant_domain";
    public static final String REF_BARRIER_MASTERED = "ref_shrine_barrier_mastered";
    private static final String TAG_DOMAIN_UNLOCK = "jujutsukaisenzone_shrine_domain_unlock";
    private static final String TAG_INSTANT_DOMAIN_UNLOCK = "jujutsukaisenzone_shrine_instant_domain_unlock";
    private static final String ICON_DOMAIN = "textures/item/slash_technique_sukuna.png";
    private static final String ICON_INSTANT_DOMAIN = "textures/item/slash_technique_sukuna.png";

    /**
     * Mechanic entries use slot 0, zero cost and cooldown, and empty cooldown and level tags, so
     * none of the slot switches reach them, and the cooldown helpers return early on their empty
     * tag.
     */
    private static final TechniqueSkill MECHANIC_DOMAIN = new TechniqueSkill(
            SKILL_DOMAIN, 0, Component.m_237113_("伏魔神龛"), ICON_DOMAIN, 0, 0, 0,
            "", TAG_DOMAIN_UNLOCK, "");
    private static final TechniqueSkill MECHANIC_INSTANT_DOMAIN = new TechniqueSkill(
            SKILL_INSTANT_DOMAIN, 0, Component.m_237113_("真正的咒术"), ICON_INSTANT_DOMAIN, 0, 0, 0,
            "", TAG_INSTANT_DOMAIN_UNLOCK, "");

    private static final List<TechniqueSkill> MECHANICS = List.of(
            MECHANIC_DOMAIN,
            MECHANIC_INSTANT_DOMAIN);

    /**
     * Entries must stay in slot order, since isSlotUnlocked picks SKILLS.get(slot - 1); the names
     * and icons here repeat getSlotDisplayName and getSlotIconPath, so a change has to be made in
     * both places.
     */
    private static final List<TechniqueSkill> SKILLS = Arrays.asList(
            new TechniqueSkill(SKILL_KAI, SLOT_KAI, Component.m_237113_("「解」挥砍"), "textures/gui/technique/slash_kai_1.png", KAI_COST, KAI_COOLDOWN_TICKS, 0, TAG_SHRINE_COOLDOWN_SLOT_1, TAG_SHRINE_UNLOCK_SLOT_1, TAG_SHRINE_LEVEL_SLOT_1),
            new TechniqueSkill(SKILL_KAI_FLYOBJ, SLOT_KAI_FLYOBJ, Component.m_237113_("「解」切割"), "textures/gui/technique/kai_flyobj.png", KAI_FLYOBJ_COST, KAI_FLYOBJ_COOLDOWN_TICKS, 0, TAG_SHRINE_COOLDOWN_SLOT_2, TAG_SHRINE_UNLOCK_SLOT_2, TAG_SHRINE_LEVEL_SLOT_2),
            new TechniqueSkill(SKILL_HACHI, SLOT_HACHI, Component.m_237113_("「捌」"), "textures/gui/technique/slash_hachi.png", HACHI_COST, HACHI_COOLDOWN_TICKS, 0, TAG_SHRINE_COOLDOWN_SLOT_3, TAG_SHRINE_UNLOCK_SLOT_3, TAG_SHRINE_LEVEL_SLOT_3),
            new TechniqueSkill(SKILL_FUGA, SLOT_FUGA, Component.m_237113_("「灶」开"), "textures/gui/technique/fuga.png", FUGA_COST, FUGA_COOLDOWN_TICKS, 0, TAG_SHRINE_COOLDOWN_SLOT_4, TAG_SHRINE_UNLOCK_SLOT_4, TAG_SHRINE_LEVEL_SLOT_4)
    );

    /**
     * Unlock chain: Kai is auto-granted; flying Kai needs Kai and 200 intel; Hachi needs flying
     * Kai plus the three-black-flash reference; Fuga needs only the complete-seance reference and
     * 600 intel; the domain node needs Hachi and a domain expansion and unlocks itself once that
     * holds; instant domain needs the domain node, the mastered-barrier reference, both conditions
     * and 300 intel.
     */
    private static final TechniqueSkillTree SKILL_TREE = TechniqueSkillTree.builder("shrine")
            .node(SkillTreeNodeDef.skill(SKILL_KAI, SKILL_KAI).autoGranted().build())
            .node(SkillTreeNodeDef.skill(SKILL_KAI_FLYOBJ, SKILL_KAI_FLYOBJ)
                    .requires(SKILL_KAI)
                    .intelCost(200)
                    .build())
            .node(SkillTreeNodeDef.reference(REF_BLACK_FLASH_3, SkillTreeReferenceKind.BLACK_FLASH_COUNT, "3")
                    .requires(SKILL_KAI_FLYOBJ)
                    .build())
            .node(SkillTreeNodeDef.skill(SKILL_HACHI, SKILL_HACHI)
                    .requires(SKILL_KAI_FLYOBJ, REF_BLACK_FLASH_3)
                    .intelCost(200)
                    .build())
            .node(SkillTreeNodeDef.reference(REF_SEANCE_COMPLETE, SkillTreeReferenceKind.SEANCE_TECHNIQUE_LEVEL, SeanceTechniqueLevel.COMPLETE.name())
                    .build())
            .node(SkillTreeNodeDef.skill(SKILL_FUGA, SKILL_FUGA)
                    .requires(REF_SEANCE_COMPLETE)
                    .intelCost(600)
                    .build())
            .node(SkillTreeNodeDef.skill(NODE_DOMAIN_FUMOSHINKAN, SKILL_DOMAIN)
                    .requires(SKILL_HACHI)
                    .conditions(UnlockCondition.hasDomainExpansion())
                    .visibleWhen(UnlockCondition.hasDomainExpansion())
                    .autoUnlockWhenConditionsMet()
                    .build())
            .node(SkillTreeNodeDef.reference(REF_BARRIER_MASTERED, SkillTreeReferenceKind.BARRIER_TECHNIQUE_LEVEL, BarrierTechniqueLevel.MASTERED.name())
                    .requires(NODE_DOMAIN_FUMOSHINKAN)
                    .build())
            .node(SkillTreeNodeDef.skill(SKILL_INSTANT_DOMAIN, SKILL_INSTANT_DOMAIN)
                    .requires(NODE_DOMAIN_FUMOSHINKAN, REF_BARRIER_MASTERED)
                    .conditions(UnlockCondition.hasDomainExpansion(),
                            UnlockCondition.minBarrierTechniqueLevel(BarrierTechniqueLevel.MASTERED))
                    .visibleWhen(UnlockCondition.hasDomainExpansion())
                    .intelCost(300)
                    .build())
            .build();

    static {
        // Runs once at class initialisation, after SKILL_TREE and both lists are built, since
        // static initialisers run in textual order; the tree is checked against SKILLS and
        // MECHANICS joined into one list.
        SKILL_TREE.validateAgainstSkills(Stream.concat(SKILLS.stream(), MECHANICS.stream()).toList());
    }

    private ShrineTechniqueSkillSet() {
    }

    @Override
    public String techniqueId() {
        // This id is also compared with the player's innate technique in isSkillVisibleInSkillBar
        // and passed to SkillUnlockLogic in isSlotUnlocked.
        return "shrine";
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
    public boolean isSkillVisibleInSkillBar(Player player, TechniqueSkill skill) {
        // Every skill except Fuga is always shown; Fuga appears only while the player's innate
        // technique is shrine and mimicry is active with the character id sukuna.
        if (!SKILL_FUGA.equals(skill.skillId())) {
            return true;
        }
        return techniqueId().equals(PlayerTechniqueData.getInnateTechnique(player))
                && PlayerMimicryData.isActive(player)
                && "sukuna".equals(PlayerMimicryData.getActiveCharacterId(player));
    }

    @Override
    public Optional<TechniqueSkillTree> getSkillTree() {
        return Optional.of(SKILL_TREE);
    }

    /** 按技能 ID 分发释放。 */
    @Override
    protected void castSkill(ServerPlayer player, String skillId) {
        // Fuga and the domain ids have no branch here, so they cast nothing through this path.
        if (SKILL_KAI.equals(skillId)) {
            castKai(player);
        } else if (SKILL_KAI_FLYOBJ.equals(skillId)) {
            castKaiFlyobj(player);
        } else if (SKILL_HACHI.equals(skillId)) {
            castHachi(player);
        }
    }

    @Override
    public int getHoldReleaseChargeTicksBySkill(Player player, String skillId) {
        // Returns the 40-tick charge time only for Fuga when it is found, unlocked and at level 1
        // or more, and 0 for anything else; the 40 matches the heldTicks threshold in
        // releaseHoldReleaseChargeBySkill.
        if (!SKILL_FUGA.equals(skillId)) {
            return 0;
        }
        TechniqueSkill skill = findSkillById(skillId);
        if (skill == null || !isSkillUnlocked(player, skill) || getSkillLevel(player, skill) <= 0) {
            return 0;
        }
        return 40;
    }

    @Override
    public void beginHoldReleaseChargeBySkill(ServerPlayer player, String skillId, int slot) {
        if (!SKILL_FUGA.equals(skillId)) {
            return;
        }
        // While a charge is recorded, a further press returns here, so this method never starts a
        // second charge entity.
        if (PlayerHoldReleaseChargeData.isCharging(player)) {
            return;
        }
        TechniqueSkill skill = findSkillById(skillId);
        if (skill == null) {
            return;
        }
        // Each failed check below tells the player why; nothing is started and no energy is spent.
        if (!isSkillUnlocked(player, skill)) {
            player.m_213846_(Component.m_237113_("该招式尚未解锁。"));
            return;
        }
        if (getSkillLevel(player, skill) <= 0) {
            player.m_213846_(Component.m_237113_("该招式等级异常，无法释放。"));
            return;
        }
        // The game tick is read once and serves both the cooldown check and the charge start tick.
        long now = player.m_9236_().m_46467_();
        if (usesSkillCooldown(player)) {
            int remain = getRemainingSkillCooldownTicks(player, skill, now);
            if (remain > 0) {
                player.m_213846_(Component.m_237113_("招式冷却中：" + formatCooldownSeconds(remain) + " 秒"));
                return;
            }
        }
        // Energy is only compared here, not spent; tryConsume in release takes it. The check is
        // skipped when m_7500_ is true or the cost is 0.
        if (!player.m_7500_() && skill.cost() > 0
                && PlayerCursedEnergyData.getCurrent(player) < skill.cost()) {
            player.m_213846_(Component.m_237113_("咒力不足，无法释放该招式。"));
            return;
        }
        // The start tick passed here is what release later subtracts to get the held time.
        beginFugaHoldRelease(player, skill, slot, now);
    }

    @Override
    public void cancelHoldReleaseChargeBySkill(ServerPlayer player, String skillId, int slot) {
        // Only a charge started from this same slot and recorded as Fuga is cancelled; any other
        // charge is left alone.
        if (!PlayerHoldReleaseChargeData.isCharging(player)
                || PlayerHoldReleaseChargeData.getChargingSlot(player) != slot) {
            return;
        }
        if (!SKILL_FUGA.equals(PlayerHoldReleaseChargeData.getChargingSkillId(player))) {
            return;
        }
        // Must run before clear: this overload reads the entity UUID from the charge record and
        // does nothing once the player is no longer charging.
        discardFugaChargeEntity(player);
        PlayerHoldReleaseChargeData.clear(player);
    }

    @Override
    public void releaseHoldReleaseChargeBySkill(ServerPlayer player, String skillId, int slot) {
        if (!PlayerHoldReleaseChargeData.isCharging(player)
                || PlayerHoldReleaseChargeData.getChargingSlot(player) != slot) {
            return;
        }
        // Both the requested id and the recorded id must be Fuga; on a mismatch it returns without
        // clearing, so the charge stays active.
        if (!SKILL_FUGA.equals(skillId) || !SKILL_FUGA.equals(PlayerHoldReleaseChargeData.getChargingSkillId(player))) {
            return;
        }
        TechniqueSkill skill = findSkillById(skillId);
        // If the skill entry cannot be found, the charge record is cleared but the entity is left
        // in place.
        if (skill == null) {
            PlayerHoldReleaseChargeData.clear(player);
            return;
        }
        long now = player.m_9236_().m_46467_();
        // The UUID and start tick are read before clear wipes them, and clearing first means every
        // return below leaves the player out of the charging state. Example: a charge started at
        // tick 1000 and released at 1039 gives heldTicks 39, which is below 40, so the entity is
        // discarded and nothing is spent.
        long heldTicks = now - PlayerHoldReleaseChargeData.getChargeStartGameTick(player);
        UUID entityUuid = PlayerHoldReleaseChargeData.getChargeEntityUuid(player);
        PlayerHoldReleaseChargeData.clear(player);
        if (heldTicks < 40L) {
            discardFugaChargeEntity(player, entityUuid);
            return;
        }
        // If unlock or level was lost during the hold, the release ends without a message: the
        // entity is discarded and nothing is spent.
        if (!isSkillUnlocked(player, skill) || getSkillLevel(player, skill) <= 0) {
            discardFugaChargeEntity(player, entityUuid);
            return;
        }
        if (usesSkillCooldown(player)) {
            int remain = getRemainingSkillCooldownTicks(player, skill, now);
            if (remain > 0) {
                player.m_213846_(Component.m_237113_("招式冷却中，未能完成释放。"));
                discardFugaChargeEntity(player, entityUuid);
                return;
            }
        }
        // Energy is consumed only after the unlock and cooldown checks pass; a failed tryConsume
        // discards the entity, and when m_7500_ is true or the cost is 0 nothing is taken.
        if (!player.m_7500_() && skill.cost() > 0 && !PlayerCursedEnergyData.tryConsume(player, skill.cost())) {
            player.m_213846_(Component.m_237113_("咒力不足，未能完成释放。"));
            discardFugaChargeEntity(player, entityUuid);
            return;
        }
        // Cooldown and energy are both committed before the brain-damage check, so an abort at
        // that step leaves them spent.
        if (usesSkillCooldown(player)) {
            setSkillCooldown(player, skill, now + skill.cooldownTicks());
        }
        if (abortCastIfBrainDamageFailed(player)) {
            discardFugaChargeEntity(player, entityUuid);
            return;
        }
        // Hands the charging entity to its behaviour for the launch; the charge animation stops
        // even if the entity is already gone.
        launchFugaHoldRelease(player, entityUuid);
    }

    @Override
    public boolean supportsCastRangeTiers() {
        return true;
    }

    @Override
    public int adjustCastRangeTier(ServerPlayer player, int delta) {
        // Clamps into 1..4 and writes only on change. Example: tier 4 with delta +1 gives min(4,
        // 5) = 4, so nothing is written; tier 2 with delta -3 gives max(1, -1) = 1.
        int current = getCastRangeTier(player);
        int next = Math.max(CAST_RANGE_TIER_MIN, Math.min(CAST_RANGE_TIER_MAX, current + delta));
        if (next != current) {
            player.getPersistentData().m_128405_(TAG_SHRINE_CAST_RANGE_TIER, next);
        }
        return next;
    }

    @Override
    public int getCastRangeTier(ServerPlayer player) {
        // With no stored tier the player gets tier 4, the full range.
        if (!player.getPersistentData().m_128441_(TAG_SHRINE_CAST_RANGE_TIER)) {
            return CAST_RANGE_TIER_MAX;
        }
        return Math.max(CAST_RANGE_TIER_MIN,
                Math.min(CAST_RANGE_TIER_MAX, player.getPersistentData().m_128451_(TAG_SHRINE_CAST_RANGE_TIER)));
    }

    @Override
    protected void castSkillSlot(ServerPlayer player, int slot) {
        // Slot 4 has no branch, so a plain slot press never casts Fuga; it only runs through the
        // hold-release methods.
        if (slot == SLOT_KAI) {
            castKai(player);
        } else if (slot == SLOT_KAI_FLYOBJ) {
            castKaiFlyobj(player);
        } else if (slot == SLOT_HACHI) {
            castHachi(player);
        }
    }

    @Override
    protected void castSpecialMove(ServerPlayer player, SpecialMoveInput input) {
        // 无特殊招式。
    }

    @Override
    protected int getSlotCost(int slot) {
        // Unknown slots cost 0 and have no cooldown, while getSlotCooldownTag, getSlotDisplayName
        // and getSlotIconPath return null for them.
        return switch (slot) {
            case SLOT_KAI -> KAI_COST;
            case SLOT_KAI_FLYOBJ -> KAI_FLYOBJ_COST;
            case SLOT_HACHI -> HACHI_COST;
            case SLOT_FUGA -> FUGA_COST;
            default -> 0;
        };
    }

    @Override
    protected int getSlotCooldownTicks(int slot) {
        return switch (slot) {
            case SLOT_KAI -> KAI_COOLDOWN_TICKS;
            case SLOT_KAI_FLYOBJ -> KAI_FLYOBJ_COOLDOWN_TICKS;
            case SLOT_HACHI -> HACHI_COOLDOWN_TICKS;
            case SLOT_FUGA -> FUGA_COOLDOWN_TICKS;
            default -> 0;
        };
    }

    @Override
    protected boolean isSlotUnlocked(Player player, int slot) {
        // Slot n maps to SKILLS index n-1, which depends on the list order; unknown slots count as
        // locked.
        TechniqueSkill skill = switch (slot) {
            case SLOT_KAI -> SKILLS.get(0);
            case SLOT_KAI_FLYOBJ -> SKILLS.get(1);
            case SLOT_HACHI -> SKILLS.get(2);
            case SLOT_FUGA -> SKILLS.get(3);
            default -> null;
        };
        if (skill == null) {
            return false;
        }
        return SkillUnlockLogic.isSkillUnlocked(player, techniqueId(), skill.skillId(), skill);
    }

    @Override
    protected int getSlotSkillLevel(Player player, int slot) {
        String key = switch (slot) {
            case SLOT_KAI -> TAG_SHRINE_LEVEL_SLOT_1;
            case SLOT_KAI_FLYOBJ -> TAG_SHRINE_LEVEL_SLOT_2;
            case SLOT_HACHI -> TAG_SHRINE_LEVEL_SLOT_3;
            case SLOT_FUGA -> TAG_SHRINE_LEVEL_SLOT_4;
            default -> null;
        };
        if (key == null) {
            return 0;
        }
        // A missing tag reads as level 1 and stored values below 1 are raised to 1, so known slots
        // never report level 0; only unknown slots return 0.
        if (!player.getPersistentData().m_128441_(key)) {
            return 1;
        }
        return Math.max(1, player.getPersistentData().m_128451_(key));
    }

    @Override
    protected String getSlotCooldownTag(int slot) {
        return switch (slot) {
            case SLOT_KAI -> TAG_SHRINE_COOLDOWN_SLOT_1;
            case SLOT_KAI_FLYOBJ -> TAG_SHRINE_COOLDOWN_SLOT_2;
            case SLOT_HACHI -> TAG_SHRINE_COOLDOWN_SLOT_3;
            case SLOT_FUGA -> TAG_SHRINE_COOLDOWN_SLOT_4;
            default -> null;
        };
    }

    @Override
    public String getSlotDisplayName(int slot) {
        return switch (slot) {
            case SLOT_KAI -> "「解」挥砍";
            case SLOT_KAI_FLYOBJ -> "「解」切割";
            case SLOT_HACHI -> "「捌」";
            case SLOT_FUGA -> "「灶」开";
            default -> null;
        };
    }

    @Override
    public String getSlotIconPath(int slot) {
        return switch (slot) {
            case SLOT_KAI -> "textures/gui/technique/slash_kai_1.png";
            case SLOT_KAI_FLYOBJ -> "textures/gui/technique/kai_flyobj.png";
            case SLOT_HACHI -> "textures/gui/technique/slash_hachi.png";
            case SLOT_FUGA -> "textures/gui/technique/fuga.png";
            default -> null;
        };
    }

    private void castKai(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Range is scaled by tier: tier 3 gives 25 × 0.75 = 18.75 blocks.
        double maxRange = getEffectiveCastRange(player, KAI_BASE_RANGE);
        // A random boolean picks the horizontal (Kai2) or vertical (Kai1) animation, and the same
        // flag goes to ShrineKaiDelayBehavior so the slash matches the swing shown.
        boolean horizontal = level.f_46441_.m_188499_();
        if (horizontal) {
            EpicFightCompat.playSlashKai2Animation(player);
        } else {
            EpicFightCompat.playSlashKai1Animation(player);
        }
        MimicryVoiceLines.tryPlay(player, MimicryVoiceLineEvents.SHRINE_KAI_SLASH);
        // The effect entity is placed at the player's feet with the player's yaw and pitch; its
        // delay behaviour produces the slash, so this method returns right after spawning it.
        SpecialEffectEntity entity = ModEntities.SPECIAL_EFFECT_ENTITY.get().m_20615_(level);
        if (entity == null) {
            return;
        }
        entity.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        ShrineKaiDelayBehavior kaiDelay = new ShrineKaiDelayBehavior();
        kaiDelay.configure(player, maxRange, horizontal);
        entity.attach(kaiDelay);
        level.m_7967_(entity);
    }

    private void castKaiFlyobj(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 flightDir = player.m_20154_();
        // A near-zero look vector falls back to the view vector at partial tick 1.
        if (flightDir.m_82556_() < 1.0E-8) {
            flightDir = player.m_20252_(1.0F);
        }
        flightDir = flightDir.m_82541_();
        // Spawns half a block in front of the eyes along the normalised direction.
        Vec3 spawn = player.m_146892_().m_82549_(flightDir.m_82490_(0.5));
        SpecialEffectEntity fx = ModEntities.SPECIAL_EFFECT_ENTITY.get().m_20615_(level);
        if (fx == null) {
            return;
        }
        fx.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, player.m_146908_(), player.m_146909_());
        // Body and head yaw are set to the player's yaw, then the direction is recomputed from the
        // entity's own look, so the projectile flies along the rotation it was given rather than
        // the vector computed above.
        fx.m_5618_(player.m_146908_());
        fx.m_5616_(player.m_146908_());
        flightDir = fx.m_20154_().m_82541_();
        ShrineKaiArrowBehavior kaiFlyobj = new ShrineKaiArrowBehavior();
        kaiFlyobj.configure(player, KAI_FLYOBJ_RANGE, flightDir, true, true);
        fx.attach(kaiFlyobj);
        // The launch sound plays only if the level accepted the entity.
        if (!level.m_7967_(fx)) {
            return;
        }
        level.m_6263_(null, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_,
                ModSounds.SHRINE_SLASH_KAI_FLYOBJ.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    private void beginFugaHoldRelease(ServerPlayer player, TechniqueSkill skill, int slot, long startTick) {
        ServerLevel level = player.m_284548_();
        SpecialEffectEntity entity = ModEntities.SPECIAL_EFFECT_ENTITY.get().m_20615_(level);
        if (entity == null) {
            return;
        }
        // The entity is moved to its owner before it is added; if adding fails, the method returns
        // before beginCharge, so no charge is recorded without a live entity.
        ShrineFugaBehavior.syncTransformWithOwner(entity, player);
        ShrineFugaBehavior fugaCharge = new ShrineFugaBehavior();
        fugaCharge.configure(player);
        entity.attach(fugaCharge);
        if (!level.m_7967_(entity)) {
            return;
        }
        // Runs the effect command with the entity as source (@s), permission level 2 and output
        // suppressed, after the entity is already in the level.
        CommandSourceStack commandSource = entity.m_20203_().m_81325_(2).m_81324_();
        level.m_7654_().m_129892_().m_230957_(commandSource,
                "photon fx photon:fuga entity @s 0 0 0 0 0 0 1 1 1 0 false false look");
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                ModSounds.SHRINE_FUGA_START.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        // Records slot, skill id, entity UUID and start tick; release and cancel look the entity
        // up again from this UUID.
        PlayerHoldReleaseChargeData.beginCharge(player, slot, skill.skillId(), entity.m_20148_(), startTick);
        EpicFightCompat.playFugaChargeAnimation(player);
    }

    private void launchFugaHoldRelease(ServerPlayer player, UUID entityUuid) {
        EpicFightCompat.stopFugaChargeAnimation(player);
        SpecialEffectEntity entity = findFugaChargeEntity(player, entityUuid);
        if (entity == null) {
            return;
        }
        // Calls launchFromHoldRelease when the entity still carries a Fuga behaviour; the launch
        // voice line plays only on that path.
        if (entity.getEffectBehavior() instanceof ShrineFugaBehavior behavior) {
            behavior.launchFromHoldRelease(entity);
            MimicryVoiceLines.tryPlay(player, MimicryVoiceLineEvents.SHRINE_FUGA_LAUNCH);
        } else {
            entity.m_146870_();
        }
    }

    private void discardFugaChargeEntity(ServerPlayer player) {
        // Reads the UUID from the live charge record; callers that have already cleared the record
        // must use the UUID overload instead.
        if (!PlayerHoldReleaseChargeData.isCharging(player)) {
            return;
        }
        discardFugaChargeEntity(player, PlayerHoldReleaseChargeData.getChargeEntityUuid(player));
    }

    private void discardFugaChargeEntity(ServerPlayer player, UUID entityUuid) {
        // Stops the charge animation in every case, then discards the entity if it is still found.
        EpicFightCompat.stopFugaChargeAnimation(player);
        SpecialEffectEntity entity = findFugaChargeEntity(player, entityUuid);
        if (entity != null) {
            entity.m_146870_();
        }
    }

    @Nullable
    private SpecialEffectEntity findFugaChargeEntity(ServerPlayer player, UUID entityUuid) {
        // Looks up the UUID in the player's current server level and returns null when the entity
        // is gone, is in another level, or is not a SpecialEffectEntity with a ShrineFugaBehavior.
        Entity entity = player.m_284548_().m_8791_(entityUuid);
        if (entity instanceof SpecialEffectEntity fx && fx.getEffectBehavior() instanceof ShrineFugaBehavior) {
            return fx;
        }
        return null;
    }

    private int getRemainingSkillCooldownTicks(ServerPlayer player, TechniqueSkill skill, long now) {
        String key = skill.cooldownTag();
        if (key == null || key.isEmpty()) {
            return 0;
        }
        // A missing key reads as 0, so a skill that was never used has no cooldown. Example: an
        // expiry of 1200 at tick 1150 leaves 50 ticks.
        long expire = player.getPersistentData().m_128454_(key);
        return expire > now ? (int) (expire - now) : 0;
    }

    /**
     * Skills with a null or empty cooldown tag, such as the mechanics, store nothing.
     */
    private void setSkillCooldown(ServerPlayer player, TechniqueSkill skill, long expireTick) {
        String key = skill.cooldownTag();
        if (key == null || key.isEmpty()) {
            return;
        }
        player.getPersistentData().m_128356_(key, expireTick);
    }

    private static String formatCooldownSeconds(int ticks) {
        // At 20 ticks per second, 50 ticks gives 2.5, printed as 2.5; Locale.ROOT keeps a decimal
        // point whatever the server locale.
        double sec = ticks / 20.0;
        return String.format(Locale.ROOT, "%.1f", sec);
    }

    /**
     * 收刀：优先取前方极近距离的敌对生物；若前方无目标且装有 {@link ShrineFinishCutSeMechanic}，
     * 寻求视线在前方、距离不超过该效果最大施放范围、并已标记的目标。
     */
    private void castHachi(ServerPlayer player) {
        LivingEntity target = findHachiTarget(player);
        if (target == null) {
            // With no target, the message depends only on whether the finish-cut mechanic is
            // equipped, not on which check failed.
            boolean finishCut = SeMechanicRegistry.findEquipped(player, ShrineFinishCutSeMechanic.class).isPresent();
            player.m_213846_(Component.m_237113_(finishCut
                    ? "没有可收刀的目标（前方或开刀印）。"
                    : "前方没有可斩击的目标。"));
            return;
        }
        ServerLevel level = player.m_284548_();
        // Animation and sound play before the effect entity is created, so they still happen if
        // creation returns null.
        EpicFightCompat.playSlashHachiAnimation(player);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.SHRINE_SLASH_HACHI.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        SpecialEffectEntity fx = ModEntities.SPECIAL_EFFECT_ENTITY.get().m_20615_(level);
        if (fx == null) {
            return;
        }
        // The effect spawns at the target's position with zero rotation, and ShrineHachiBehavior
        // is given both the player and the target.
        fx.m_7678_(target.m_20185_(), target.m_20186_(), target.m_20189_(), 0.0F, 0.0F);
        ShrineHachiBehavior hachi = new ShrineHachiBehavior();
        hachi.configure(player, target);
        fx.attach(hachi);
        level.m_7967_(fx);
        // Marks are consumed for whichever target was found, melee ones included; the early return
        // on a null fx skips this step.
        ShrineFinishCutMarks.consume(player, target);
    }

    /** 前方两格内最近敌对；无则按开刀印 + 视线规则查找已标记目标。 */
    @Nullable
    private LivingEntity findHachiTarget(ServerPlayer player) {
        // Melee first: a valid target within 2 blocks in front always wins over a marked target
        // farther away.
        LivingEntity melee = findHachiMeleeTarget(player);
        if (melee != null) {
            return melee;
        }
        return findHachiFinishCutTarget(player);
    }

    /** 包围盒内最近、水平方向锥形判定的敌对生物。 */
    @Nullable
    private LivingEntity findHachiMeleeTarget(ServerPlayer player) {
        // Distances are compared squared and only horizontally; the start value doubles as the
        // distance limit, and the <= test lets a later candidate at equal distance replace an
        // earlier one.
        double maxDistSqr = HACHI_CAST_RANGE * HACHI_CAST_RANGE;
        Vec3 lookHoriz = horizontalLookDirection(player);
        AABB searchBox = player.m_20191_().m_82400_(HACHI_CAST_RANGE);
        LivingEntity closest = null;
        double closestDistSqr = maxDistSqr;
        for (LivingEntity entity : player.m_284548_().m_6443_(LivingEntity.class, searchBox,
                candidate -> candidate != player && candidate.m_6084_() && candidate.m_6097_())) {
            // Aims at the candidate's mid-height, measures from the player's eyes, then drops the
            // vertical part. Example: a target 1.5 blocks ahead gives 2.25 <= 4 and passes.
            Vec3 toTarget = entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.5, 0).m_82546_(player.m_146892_());
            Vec3 toTargetHoriz = new Vec3(toTarget.f_82479_, 0, toTarget.f_82481_);
            double horizDistSqr = toTargetHoriz.m_82556_();
            // Skips candidates almost straight above or below, whose horizontal vector cannot be
            // normalised.
            if (horizDistSqr < 1.0E-8) {
                continue;
            }
            if (horizDistSqr > maxDistSqr) {
                continue;
            }
            // A dot product of 0 or less means the candidate is beside or behind the player, so
            // only the front half-plane counts.
            if (toTargetHoriz.m_82541_().m_82526_(lookHoriz) <= 0.0) {
                continue;
            }
            if (horizDistSqr <= closestDistSqr) {
                closest = entity;
                closestDistSqr = horizDistSqr;
            }
        }
        return closest;
    }

    /** 开刀印半径内视线上最近标记目标；需视线通透。 */
    @Nullable
    private LivingEntity findHachiFinishCutTarget(ServerPlayer player) {
        Optional<ShrineFinishCutSeMechanic> mechanic = SeMechanicRegistry.findEquipped(player, ShrineFinishCutSeMechanic.class);
        if (mechanic.isEmpty()) {
            return null;
        }
        // The remote range is raised to at least 1 block. The first living entity hit along the
        // look must carry a mark and be visible; otherwise there is no target, even if a marked
        // one stands behind it.
        double range = Math.max(1.0, mechanic.get().remoteCastRange());
        LivingEntity look = pickLivingAlongLook(player, range);
        if (look == null) {
            return null;
        }
        if (!ShrineFinishCutMarks.hasMark(player, look)) {
            return null;
        }
        if (!hasLineOfSight(player, look)) {
            return null;
        }
        return look;
    }

    @Nullable
    private static LivingEntity pickLivingAlongLook(ServerPlayer player, double maxDistance) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(maxDistance));
        // The search box is the player's box stretched along the look by the range and widened by
        // 1. The filter drops the player and any dead, non-attackable, spectator or non-pickable
        // entity, and the last argument caps hits at the squared range.
        AABB searchBox = player.m_20191_().m_82369_(look.m_82490_(maxDistance)).m_82400_(1.0);
        EntityHitResult hit = ProjectileUtil.m_37287_(player, eye, end, searchBox,
                entity -> entity instanceof LivingEntity living
                        && living.m_6084_()
                        && living.m_6097_()
                        && living != player
                        && !living.m_5833_()
                        && entity.m_6087_(),
                maxDistance * maxDistance);
        if (hit != null && hit.m_82443_() instanceof LivingEntity living) {
            return living;
        }
        return null;
    }

    /** 从玩家眼睛到目标眼睛之间无方块遮挡；未命中方块即视为可见。 */
    private static boolean hasLineOfSight(ServerPlayer player, LivingEntity target) {
        Vec3 eye = player.m_146892_();
        Vec3 aim = target.m_146892_();
        // Block colliders block the line; fluids do not.
        BlockHitResult block = player.m_9236_().m_45547_(new ClipContext(eye, aim,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (block.m_6662_() == HitResult.Type.MISS) {
            return true;
        }
        // 命中处在目标之后时忽略（例如命中目标背后墙），仅在命中点明显更近时判为遮挡
        return block.m_82450_().m_82557_(eye) >= aim.m_82557_(eye) - 1.0E-3;
    }

    private static Vec3 horizontalLookDirection(ServerPlayer player) {
        Vec3 look = player.m_20154_();
        Vec3 horiz = new Vec3(look.f_82479_, 0, look.f_82481_);
        // When looking straight up or down, falls back to the unit vector of the facing direction.
        if (horiz.m_82556_() < 1.0E-8) {
            return Vec3.m_82528_(player.m_6350_().m_122436_());
        }
        return horiz.m_82541_();
    }

    /**
     * 施放/发射起点用的有效距离：基础距离 × TIER × 0.25。
     * TIER 1 = 0.25, TIER 2 = 0.5, TIER 3 = 0.75, TIER 4 = 1.0（全距离）。
     */
    private double getEffectiveCastRange(ServerPlayer player, double baseRange) {
        int tier = getCastRangeTier(player);
        double ratio = tier * 0.25;
        return baseRange * ratio;
    }
}
