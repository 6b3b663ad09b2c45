/*
 * Keeps a process-wide map from technique id to its innate technique skill set, and routes a
 * server player's skill-bar input to the set for that player's innate technique. useSkillSlot,
 * useSpecialMove and both begin methods run the same gates first: a technique-use block, an active
 * max-output or hold-release charge, a blank or "none" technique, and an empty slot. They then
 * read the slot's skill id from the player's skill bar and hand it to the set. Max-output and
 * hold-release charges are separate flows: begin starts them; cancel, release or cast end them;
 * the damage interrupts clear them. The skill-bar helpers fill defaults and push the nine slots to
 * the client.
 */
package com.caldanor.jujutsukaisenzone.technique.skillset;

import com.caldanor.jujutsukaisenzone.effect.TechniqueMeltdownEffect;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.PlayerHoldReleaseChargeData;
import com.caldanor.jujutsukaisenzone.player.PlayerMaxOutputChargeData;
import com.caldanor.jujutsukaisenzone.player.PlayerSkillBarConfig;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.technique.commonskill.CommonTechniqueSkillRegistry;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.development.TechniqueSkillTreeRegistry;
import com.caldanor.jujutsukaisenzone.technique.development.TechniqueSpecialMoveAttacher;
import com.caldanor.jujutsukaisenzone.technique.domain.JudgmentDomainExpansion;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TechniqueSkillSetRegistry {

    private static final Logger LOGGER = LoggerFactory.getLogger(TechniqueSkillSetRegistry.class);
    /**
     * Keyed by techniqueId(). ConcurrentHashMap rejects null keys, which is why get screens out
     * null before any lookup.
     */
    private static final Map<String, IInnateTechniqueSkillSet> REGISTRY = new ConcurrentHashMap<>();

    private TechniqueSkillSetRegistry() {}

    /**
     * The last registration for an id wins, and the old set is replaced with a warning. If the set
     * has a skill tree, its special moves are attached to it and the result is registered with the
     * tree registry; a set without a tree registers only itself.
     */
    public static void register(IInnateTechniqueSkillSet skillSet) {
        String id = skillSet.techniqueId();
        IInnateTechniqueSkillSet previous = REGISTRY.put(id, skillSet);
        if (previous != null) {
            LOGGER.warn("术式技能集重复注册，已覆盖：{}", id);
        }
        skillSet.getSkillTree()
                .map(tree -> TechniqueSpecialMoveAttacher.attach(tree, skillSet))
                .ifPresent(TechniqueSkillTreeRegistry::register);
    }

    /**
     * Returns empty for null, blank or "none" without touching the map, so callers can pass a
     * player's raw technique id. Any other id that was never registered also gives empty.
     */
    public static Optional<IInnateTechniqueSkillSet> get(String techniqueId) {
        if (techniqueId == null || techniqueId.isBlank() || "none".equals(techniqueId)) {
            return Optional.empty();
        }
        return Optional.ofNullable(REGISTRY.get(techniqueId));
    }

    public static List<String> getRegisteredTechniqueIds() {
        // Immutable snapshot of the keys. Order follows map iteration, not registration order, and
        // later registrations do not appear in an earlier snapshot.
        return List.copyOf(REGISTRY.keySet());
    }

    /**
     * Casts the skill in a 1-based skill-bar slot. Common skills are tried first and need both a
     * definition in this technique's skill data and a common unlock. Every other skill must pass
     * skill-bar eligibility and must not be a hold-release skill.
     */
    public static void useSkillSlot(ServerPlayer player, int slot) {
        if (isTechniqueSkillUseBlocked(player)) {
            return;
        }
        if (PlayerMaxOutputChargeData.isCharging(player)) {
            return;
        }
        if (PlayerHoldReleaseChargeData.isCharging(player)) {
            return;
        }
        // isBlank is called on the result directly, so getInnateTechnique must return a non-null
        // string here.
        String techniqueId = PlayerTechniqueData.getInnateTechnique(player);
        if (techniqueId.isBlank() || "none".equals(techniqueId)) {
            return;
        }
        String skillId = PlayerSkillBarConfig.getSkillId(player, techniqueId, slot);
        if (skillId.isEmpty()) {
            return;
        }
        // Common skills go straight to CommonTechniqueSkillRegistry and never reach the
        // technique's own set, so they run even if get(techniqueId) would be empty.
        if (CommonTechniqueSkillRegistry.isRegistered(skillId)) {
            if (SkillUnlockLogic.findSkillDefinition(techniqueId, skillId)
                    .filter(skill -> CommonTechniqueSkillRegistry.isUnlocked(player, skill.skillId()))
                    .isEmpty()) {
                return;
            }
            CommonTechniqueSkillRegistry.useSkill(player, skillId);
            return;
        }
        get(techniqueId).ifPresent(set -> {
            if (SkillUnlockLogic.findSkillDefinition(techniqueId, skillId)
                    .filter(skill -> SkillUnlockLogic.isSkillBarEligible(player, techniqueId, skill, set))
                    .isEmpty()) {
                return;
            }
            // Skills with a positive hold-release charge time start only through
            // beginHoldReleaseCharge; a plain press does nothing for them.
            if (set.getHoldReleaseChargeTicksBySkill(player, skillId) > 0) {
                return;
            }
            set.useSkill(player, skillId);
        });
    }

    /**
     * Resolves the skill bound to the input's base slot and passes it, with the modifier mask, to
     * the set. No common-skill branch is taken on this path.
     */
    public static void useSpecialMove(ServerPlayer player, SpecialMoveInput input) {
        if (isTechniqueSkillUseBlocked(player)) {
            return;
        }
        if (PlayerMaxOutputChargeData.isCharging(player)) {
            return;
        }
        if (PlayerHoldReleaseChargeData.isCharging(player)) {
            return;
        }
        String techniqueId = PlayerTechniqueData.getInnateTechnique(player);
        if (techniqueId.isBlank() || "none".equals(techniqueId)) {
            return;
        }
        String skillId = PlayerSkillBarConfig.getSkillId(player, techniqueId, input.baseSlot());
        if (skillId.isEmpty()) {
            return;
        }
        get(techniqueId).ifPresent(set -> set.useSpecialMove(player, skillId, input.modifierMask()));
    }

    /**
     * Starts a max-output charge for the skill in the slot. It is refused while either charge kind
     * is running, so a second charge is not started on top of one in progress.
     */
    public static void beginMaxOutputCharge(ServerPlayer player, int slot) {
        if (isTechniqueSkillUseBlocked(player)) {
            return;
        }
        String techniqueId = PlayerTechniqueData.getInnateTechnique(player);
        if (techniqueId.isBlank() || "none".equals(techniqueId)) {
            return;
        }
        String skillId = PlayerSkillBarConfig.getSkillId(player, techniqueId, slot);
        if (skillId.isEmpty()) {
            return;
        }
        if (PlayerMaxOutputChargeData.isCharging(player)) {
            return;
        }
        if (PlayerHoldReleaseChargeData.isCharging(player)) {
            return;
        }
        get(techniqueId).ifPresent(set -> set.beginMaxOutputChargeBySkill(player, skillId, slot));
    }

    public static void beginHoldReleaseCharge(ServerPlayer player, int slot) {
        if (isTechniqueSkillUseBlocked(player)) {
            return;
        }
        String techniqueId = PlayerTechniqueData.getInnateTechnique(player);
        if (techniqueId.isBlank() || "none".equals(techniqueId)) {
            return;
        }
        String skillId = PlayerSkillBarConfig.getSkillId(player, techniqueId, slot);
        if (skillId.isEmpty()) {
            return;
        }
        if (PlayerMaxOutputChargeData.isCharging(player) || PlayerHoldReleaseChargeData.isCharging(player)) {
            return;
        }
        get(techniqueId).ifPresent(set -> {
            // Only skills with a positive hold-release charge time can start this charge, the
            // exact opposite of the filter in useSkillSlot.
            if (set.getHoldReleaseChargeTicksBySkill(player, skillId) <= 0) {
                return;
            }
            if (SkillUnlockLogic.findSkillDefinition(techniqueId, skillId)
                    .filter(skill -> SkillUnlockLogic.isSkillBarEligible(player, techniqueId, skill, set))
                    .isEmpty()) {
                return;
            }
            set.beginHoldReleaseChargeBySkill(player, skillId, slot);
        });
    }

    /**
     * No block check here, so a charge can still be cancelled while technique use is blocked. The
     * slot must match the one that started the charge. The skill id comes from the charge data,
     * not the skill bar, so rebinding the slot mid-charge still cancels the skill being charged.
     */
    public static void cancelHoldReleaseCharge(ServerPlayer player, int slot) {
        if (!PlayerHoldReleaseChargeData.isCharging(player)
                || PlayerHoldReleaseChargeData.getChargingSlot(player) != slot) {
            return;
        }
        String techniqueId = PlayerTechniqueData.getInnateTechnique(player);
        String skillId = PlayerHoldReleaseChargeData.getChargingSkillId(player);
        get(techniqueId).ifPresent(set -> set.cancelHoldReleaseChargeBySkill(player, skillId, slot));
    }

    public static void releaseHoldReleaseCharge(ServerPlayer player, int slot) {
        // When blocked, returns before the slot check and leaves the charge data as it is.
        if (isTechniqueSkillUseBlocked(player)) {
            return;
        }
        if (!PlayerHoldReleaseChargeData.isCharging(player)
                || PlayerHoldReleaseChargeData.getChargingSlot(player) != slot) {
            return;
        }
        String techniqueId = PlayerTechniqueData.getInnateTechnique(player);
        String skillId = PlayerHoldReleaseChargeData.getChargingSkillId(player);
        get(techniqueId).ifPresent(set -> set.releaseHoldReleaseChargeBySkill(player, skillId, slot));
    }

    /**
     * No gates: get gives empty for a blank or "none" technique, and then nothing is cancelled.
     */
    public static void cancelMaxOutputCharge(ServerPlayer player, int slot) {
        get(PlayerTechniqueData.getInnateTechnique(player))
                .ifPresent(set -> set.cancelMaxOutputCharge(player, slot));
    }

    public static void castMaxOutput(ServerPlayer player, int slot) {
        if (isTechniqueSkillUseBlocked(player)) {
            return;
        }
        // Prefers the technique recorded when the charge began, falling back to the current innate
        // technique only when none was recorded.
        String techniqueId = PlayerMaxOutputChargeData.getChargeTechniqueId(player);
        if (techniqueId.isBlank()) {
            techniqueId = PlayerTechniqueData.getInnateTechnique(player);
        }
        if (techniqueId.isBlank() || "none".equals(techniqueId)) {
            // Every exit after the block check clears the charge so no stale charge stays behind;
            // the block check itself returns without clearing.
            PlayerMaxOutputChargeData.clear(player);
            return;
        }
        String skillId = PlayerSkillBarConfig.getSkillId(player, techniqueId, slot);
        if (skillId.isEmpty()) {
            PlayerMaxOutputChargeData.clear(player);
            return;
        }
        get(techniqueId).ifPresentOrElse(
                set -> set.castMaxOutputBySkill(player, skillId, slot),
                () -> PlayerMaxOutputChargeData.clear(player));
    }

    public static void interruptMaxOutputFromDamage(ServerPlayer player) {
        if (!PlayerMaxOutputChargeData.isCharging(player)) {
            return;
        }
        // Clears first, then syncs the interrupt to the client and passes the text component to
        // the player.
        PlayerMaxOutputChargeData.clear(player);
        ModNetwork.sendMaxOutputChargeInterruptSync(player);
        player.m_213846_(Component.m_237113_("最大输出蓄力被打断。"));
    }

    public static void interruptHoldReleaseFromDamage(ServerPlayer player) {
        if (!PlayerHoldReleaseChargeData.isCharging(player)) {
            return;
        }
        int slot = PlayerHoldReleaseChargeData.getChargingSlot(player);
        // Cancels through cancelHoldReleaseCharge with the current charging slot, so its slot
        // match always holds. The max-output interrupt sync is reused for this charge kind too.
        cancelHoldReleaseCharge(player, slot);
        ModNetwork.sendMaxOutputChargeInterruptSync(player);
        player.m_213846_(Component.m_237113_("蓄力被打断。"));
    }

    /**
     * Returns the resulting tier. With no set the default 4 comes back. With a set that does not
     * support tiers, its current tier is returned and delta is ignored: delta +1 on such a set at
     * tier 2 returns 2.
     */
    public static int adjustCastRangeTier(ServerPlayer player, int delta) {
        Optional<IInnateTechniqueSkillSet> set = get(PlayerTechniqueData.getInnateTechnique(player));
        if (set.isEmpty() || !set.get().supportsCastRangeTiers()) {
            return set.map(s -> s.getCastRangeTier(player)).orElse(4);
        }
        return set.get().adjustCastRangeTier(player, delta);
    }

    public static int getCastRangeTier(ServerPlayer player) {
        // Falls back to tier 4 when the player has no registered technique.
        return get(PlayerTechniqueData.getInnateTechnique(player))
                .map(s -> s.getCastRangeTier(player))
                .orElse(4);
    }

    public static void ensureSkillBarDefaults(ServerPlayer player) {
        String techniqueId = PlayerTechniqueData.getInnateTechnique(player);
        if (techniqueId.isBlank() || "none".equals(techniqueId)) {
            return;
        }
        get(techniqueId).ifPresent(set -> {
            PlayerSkillBarConfig.fillDefaults(
                    player,
                    techniqueId,
                    SkillUnlockLogic.getUnlockedConfigurableSkills(player, techniqueId));
            PlayerSkillBarConfig.sanitizeSlots(player, techniqueId);
        });
    }

    public static void syncSkillBarToClient(ServerPlayer player) {
        String techniqueId = PlayerTechniqueData.getInnateTechnique(player);
        if (techniqueId.isBlank() || "none".equals(techniqueId)) {
            return;
        }
        // Defaults are filled before reading so the client gets a populated bar; array index i
        // holds slot i + 1, e.g. skillIds[0] is slot 1.
        ensureSkillBarDefaults(player);
        // Skill bar slots are numbered 1..9
        String[] skillIds = new String[9];
        for (int i = 0; i < 9; i++) {
            skillIds[i] = PlayerSkillBarConfig.getSkillId(player, techniqueId, i + 1);
        }
        ModNetwork.sendSkillBarConfigSync(player, techniqueId, skillIds);
    }

    /**
     * Either the meltdown effect or the judgment domain alone is enough to block.
     */
    private static boolean isTechniqueSkillUseBlocked(ServerPlayer player) {
        return TechniqueMeltdownEffect.blockTechniqueSkillUse(player)
                || JudgmentDomainExpansion.blockTechniqueSkillUse(player);
    }
}
