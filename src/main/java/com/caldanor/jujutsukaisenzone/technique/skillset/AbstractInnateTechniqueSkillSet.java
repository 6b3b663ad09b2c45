/*
 * Routes the casts of one innate technique through shared gates: Epic Fight battle mode, ownership
 * of this techniqueId, then unlock, level above zero, cooldown and cursed-energy payment. Slot
 * casts read their numbers from abstract per-slot getters, while skill-id casts read them from the
 * TechniqueSkill found in getConfigurableSkills. Max output takes two calls: a begin that only
 * validates and records a charge in PlayerMaxOutputChargeData, then a release that measures the
 * held ticks, clears the charge and only then pays the multiplied cost. Cooldowns are absolute
 * expiry ticks kept in the player's persistent data under per-slot or per-skill tag keys.
 */
package com.caldanor.jujutsukaisenzone.technique.skillset;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.gameplay.ModRules;
import com.caldanor.jujutsukaisenzone.player.PlayerBrainDamageData;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.caldanor.jujutsukaisenzone.player.PlayerMaxOutputChargeData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;

import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 术式施放流程模板：统一归属校验、冷却与咒力消耗。
 */
public abstract class AbstractInnateTechniqueSkillSet implements IInnateTechniqueSkillSet {
    /**
     * Charge length from getSlotMaxOutputChargeTicks unless a subclass overrides it; at the 20
     * ticks per second used by formatCooldownSeconds this is 3.0 seconds.
     */
    public static final int DEFAULT_MAX_OUTPUT_CHARGE_TICKS = 60;
    /**
     * Repeats the first two server gates so the client can drop key presses early; useSkillSlot
     * still checks them again on the server.
     */
    @Override
    public boolean acceptsClientHotbarInput(Player player) {
        return EpicFightCompat.isBattleMode(player) && techniqueId().equals(PlayerTechniqueData.getInnateTechnique(player));
    }

    /**
     * Final so subclasses cannot skip the ownership gates; the lambda delays castSkillSlot until
     * castWithSlotEconomy has passed its checks and charged cost and cooldown, using
     * isSlotUnlocked as the unlock test.
     */
    @Override
    public final void useSkillSlot(ServerPlayer player, int slot) {
        if (!EpicFightCompat.isBattleMode(player)) return;
        if (!techniqueId().equals(PlayerTechniqueData.getInnateTechnique(player))) return;
        castWithSlotEconomy(player, slot, () -> castSkillSlot(player, slot));
    }

    /**
     * Only battle mode and ownership are checked here; castSpecialMove gets no unlock, cooldown or
     * energy handling from this class, so any such rule belongs in the override.
     */
    @Override
    public void useSpecialMove(ServerPlayer player, SpecialMoveInput input) {
        if (!EpicFightCompat.isBattleMode(player)) {
            return;
        }
        if (!techniqueId().equals(PlayerTechniqueData.getInnateTechnique(player))) {
            return;
        }
        castSpecialMove(player, input);
    }

    /**
     * Returns 0, meaning no max output, unless the slot is 1 to 9, has a cooldown tag, is
     * unlocked, has a positive level and a positive cost, so a free slot can never be charged.
     * supportsMaxOutput and both charge methods treat a positive result as supported.
     */
    @Override
    public int getMaxOutputChargeTicks(Player player, int slot) {
        if (slot < 1 || slot > 9) {
            return 0;
        }
        if (getSlotCooldownTag(slot) == null) {
            return 0;
        }
        if (!isSlotUnlocked(player, slot)) {
            return 0;
        }
        if (getSlotSkillLevel(player, slot) <= 0) {
            return 0;
        }
        if (getSlotCost(slot) <= 0) {
            return 0;
        }
        return getSlotMaxOutputChargeTicks(slot);
    }

    /**
     * Per-slot hook for the charge length, consulted only after getMaxOutputChargeTicks has passed
     * all its checks.
     */
    protected int getSlotMaxOutputChargeTicks(int slot) {
        return DEFAULT_MAX_OUTPUT_CHARGE_TICKS;
    }

    /**
     * Validates and records the charge start but spends nothing. Energy is only compared with
     * getCurrent, so with cost 10 and the default multiplier 2 the player must hold 20 now, while
     * payment waits for castMaxOutput.
     */
    @Override
    public final void beginMaxOutputCharge(ServerPlayer player, int slot) {
        if (!EpicFightCompat.isBattleMode(player)) {
            return;
        }
        if (!techniqueId().equals(PlayerTechniqueData.getInnateTechnique(player))) {
            return;
        }
        // A begin during an active charge is ignored rather than restarting its timer.
        if (PlayerMaxOutputChargeData.isCharging(player)) {
            return;
        }
        // One silent check covering slot range, cooldown tag, unlock, level and cost together.
        if (getMaxOutputChargeTicks(player, slot) <= 0) {
            return;
        }
        if (!isSlotUnlocked(player, slot)) {
            player.m_213846_(Component.m_237113_("该招式尚未解锁。"));
            return;
        }
        if (getSlotSkillLevel(player, slot) <= 0) {
            player.m_213846_(Component.m_237113_("该招式等级异常，无法释放。"));
            return;
        }
        long now = player.m_9236_().m_46467_();
        if (usesSkillCooldown(player)) {
            int remain = getRemainingCooldownTicks(player, slot, now);
            if (remain > 0) {
                player.m_213846_(Component.m_237113_("招式冷却中：" + formatCooldownSeconds(remain) + " 秒"));
                return;
            }
        }
        // Players for whom m_7500_ is true skip the energy requirement.
        if (!player.m_7500_()) {
            int need = getSlotCost(slot) * getMaxOutputCursedEnergyMultiplier();
            if (need > 0 && PlayerCursedEnergyData.getCurrent(player) < need) {
                player.m_213846_(Component.m_237113_("咒力不足，无法开始最大输出。"));
                return;
            }
        }
        // The start tick is stored so castMaxOutput can later compute how long the key was held.
        PlayerMaxOutputChargeData.beginCharge(player, slot, now, techniqueId());
    }

    /**
     * A cancel for a slot other than the charging one is ignored, so releasing a different key
     * leaves the active charge alone.
     */
    @Override
    public final void cancelMaxOutputCharge(ServerPlayer player, int slot) {
        if (PlayerMaxOutputChargeData.getChargingSlot(player) != slot) {
            return;
        }
        PlayerMaxOutputChargeData.clear(player);
    }

    /**
     * The charge is cleared before any outcome check, so a short hold, a failed check or a refused
     * payment all end it and need a fresh begin. Example: required 60, begun at tick 1000 and
     * released at 1045 gives 45 held and nothing fires; released at 1060 gives 60 and the cast
     * proceeds.
     */
    @Override
    public final void castMaxOutput(ServerPlayer player, int slot) {
        if (PlayerMaxOutputChargeData.getChargingSlot(player) != slot) {
            return;
        }
        // A player who left battle mode or changed technique during the charge loses it here.
        if (!EpicFightCompat.isBattleMode(player) || !techniqueId().equals(PlayerTechniqueData.getInnateTechnique(player))) {
            PlayerMaxOutputChargeData.clear(player);
            return;
        }
        long now = player.m_9236_().m_46467_();
        // Recomputed at release, so a slot that became locked or unsupported during the charge
        // yields 0 and the cast stops.
        int requiredTicks = getMaxOutputChargeTicks(player, slot);
        long heldTicks = now - PlayerMaxOutputChargeData.getChargeStartGameTick(player);
        PlayerMaxOutputChargeData.clear(player);

        if (requiredTicks <= 0 || heldTicks < requiredTicks) {
            return;
        }
        if (!isSlotUnlocked(player, slot)) {
            return;
        }
        if (getSlotSkillLevel(player, slot) <= 0) {
            return;
        }
        if (usesSkillCooldown(player)) {
            int remain = getRemainingCooldownTicks(player, slot, now);
            if (remain > 0) {
                player.m_213846_(Component.m_237113_("招式冷却中，最大输出未能完成。"));
                return;
            }
        }
        // Here cost times multiplier is actually deducted; the energy seen at begin may have been
        // spent since then.
        if (!player.m_7500_()) {
            int need = getSlotCost(slot) * getMaxOutputCursedEnergyMultiplier();
            if (need > 0 && !PlayerCursedEnergyData.tryConsume(player, need)) {
                player.m_213846_(Component.m_237113_("咒力不足，最大输出未能完成。"));
                return;
            }
        }
        // The cooldown is set only after payment succeeds; this path makes no brain-damage roll
        // before casting.
        if (usesSkillCooldown(player)) {
            setSlotCooldown(player, slot, now + getSlotCooldownTicks(player, slot));
        }
        castSkillSlotMaxOutput(player, slot);
    }

    protected abstract void castSkillSlot(ServerPlayer player, int slot);

    /**
     * Defaults to the normal cast, so without an override max output gives the same effect at a
     * higher cost.
     */
    protected void castSkillSlotMaxOutput(ServerPlayer player, int slot) {
        castSkillSlot(player, slot);
    }

    protected void castSpecialMove(ServerPlayer player, SpecialMoveInput input) {
    }

    /**
     * Overload that uses the subclass's isSlotUnlocked as the unlock predicate.
     */
    protected final void castWithSlotEconomy(ServerPlayer player, int slot, Runnable cast) {
        castWithSlotEconomy(player, slot, cast, p -> isSlotUnlocked(p, slot));
    }

    /**
     * Order matters: unlock, level, cooldown, then energy. Energy is consumed only once every
     * earlier check passes, and the cooldown is set only after payment succeeds, so a refused cast
     * costs nothing. The brain-damage roll comes last: a cast it aborts has already paid.
     */
    protected final void castWithSlotEconomy(ServerPlayer player, int slot, Runnable cast, Predicate<Player> isUnlocked) {
        if (!isUnlocked.test(player)) {
            player.m_213846_(Component.m_237113_("该招式尚未解锁。"));
            return;
        }
        int skillLevel = getSlotSkillLevel(player, slot);
        if (skillLevel <= 0) {
            player.m_213846_(Component.m_237113_("该招式等级异常，无法释放。"));
            return;
        }
        // The remaining-cooldown check and the new expiry share this one tick value, so the expiry
        // is exactly now plus the slot cooldown.
        long now = player.m_9236_().m_46467_();
        if (usesSkillCooldown(player)) {
            int remain = getRemainingCooldownTicks(player, slot, now);
            if (remain > 0) {
                player.m_213846_(Component.m_237113_("招式冷却中：" + formatCooldownSeconds(remain) + " 秒"));
                return;
            }
        }
        if (!player.m_7500_()) {
            int cost = getSlotCost(slot);
            if (cost > 0 && !PlayerCursedEnergyData.tryConsume(player, cost)) {
                player.m_213846_(Component.m_237113_("咒力不足，无法释放该招式。"));
                return;
            }
        }
        if (usesSkillCooldown(player)) {
            setSlotCooldown(player, slot, now + getSlotCooldownTicks(player, slot));
        }
        if (abortCastIfBrainDamageFailed(player)) {
            return;
        }
        cast.run();
    }

    /**
     * Linear scan in list order, so the first of any duplicate ids wins; null for an unknown id,
     * which each caller here treats as do nothing or unsupported.
     */
    protected TechniqueSkill findSkillById(String skillId) {
        for (TechniqueSkill s : getConfigurableSkills()) {
            if (s.skillId().equals(skillId)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Skill-id counterpart of useSkillSlot; an unknown id is dropped before any message is sent.
     */
    @Override
    public void useSkill(ServerPlayer player, String skillId) {
        if (!EpicFightCompat.isBattleMode(player) || !techniqueId().equals(PlayerTechniqueData.getInnateTechnique(player))) {
            return;
        }
        TechniqueSkill skill = findSkillById(skillId);
        if (skill == null) {
            return;
        }
        castWithSkillEconomy(player, skill, () -> castSkill(player, skillId));
    }

    /**
     * The special move uses its base skill's unlock, level, cooldown and cost through
     * castWithSkillEconomy; acceptsSpecialMove only decides whether this modifier combination is
     * declared and unlocked.
     */
    @Override
    public void useSpecialMove(ServerPlayer player, String skillId, int modifierMask) {
        if (!EpicFightCompat.isBattleMode(player) || !techniqueId().equals(PlayerTechniqueData.getInnateTechnique(player))) {
            return;
        }
        TechniqueSkill skill = findSkillById(skillId);
        if (skill == null || !acceptsSpecialMove(player, skillId, modifierMask)) {
            return;
        }
        castWithSkillEconomy(player, skill, () -> castSpecialMoveBySkill(player, skillId, modifierMask));
    }

    /**
     * 该技能声明了这组修饰键的特别招式，且特别招式已解锁时才接受输入。
     */
    protected boolean acceptsSpecialMove(ServerPlayer player, String skillId, int modifierMask) {
        // The first move with a matching mask decides; an empty list or no match rejects the
        // input.
        for (TechniqueSpecialMove move : getSpecialMoves(skillId)) {
            if (move.modifierMask() == modifierMask) {
                return isSpecialMoveUnlocked(player, skillId, modifierMask);
            }
        }
        return false;
    }

    /**
     * 特别招式默认随基础技能解锁；基础技能的解锁在施放流程里校验。
     */
    protected boolean isSpecialMoveUnlocked(ServerPlayer player, String skillId, int modifierMask) {
        return true;
    }

    /**
     * 脑损判定：本次失败时提示玩家并返回 true，调用方应中止施放（已付的咒力与冷却不退）。
     */
    protected boolean abortCastIfBrainDamageFailed(ServerPlayer player) {
        if (!PlayerBrainDamageData.rollInnateSkillCastFailure(player)) {
            return false;
        }
        PlayerBrainDamageData.notifyInnateSkillCastFailed(player);
        return true;
    }

    /**
     * Empty by default: a subclass serving skill ids overrides this, otherwise
     * castWithSkillEconomy still charges cost and cooldown before running nothing.
     */
    protected void castSkill(ServerPlayer player, String skillId) {
    }

    protected void castSpecialMoveBySkill(ServerPlayer player, String skillId, int modifierMask) {
    }

    @Override
    public boolean supportsMaxOutput(Player player, int slot) {
        return getMaxOutputChargeTicks(player, slot) > 0;
    }

    /**
     * Only checks that the skill declares a positive charge length; unlike
     * getMaxOutputChargeTicksBySkill it ignores unlock and level.
     */
    @Override
    public boolean supportsMaxOutputBySkill(Player player, String skillId) {
        TechniqueSkill skill = findSkillById(skillId);
        return skill != null && skill.maxOutputChargeTicks() > 0;
    }

    @Override
    public int getMaxOutputChargeTicksBySkill(Player player, String skillId) {
        TechniqueSkill skill = findSkillById(skillId);
        if (skill == null || skill.maxOutputChargeTicks() <= 0) {
            return 0;
        }
        if (!isSkillUnlocked(player, skill)) {
            return 0;
        }
        if (getSkillLevel(player, skill) <= 0) {
            return 0;
        }
        return skill.maxOutputChargeTicks();
    }

    /**
     * Checks unlock, level, cooldown and energy against the skill record; the slot is stored only
     * as the key that castMaxOutputBySkill must match to release the charge.
     */
    @Override
    public void beginMaxOutputChargeBySkill(ServerPlayer player, String skillId, int slot) {
        TechniqueSkill skill = findSkillById(skillId);
        if (skill == null || skill.maxOutputChargeTicks() <= 0) {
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
        long now = player.m_9236_().m_46467_();
        if (usesSkillCooldown(player)) {
            int remain = getRemainingSkillCooldownTicks(player, skill, now);
            if (remain > 0) {
                player.m_213846_(Component.m_237113_("招式冷却中：" + formatCooldownSeconds(remain) + " 秒"));
                return;
            }
        }
        if (!player.m_7500_()) {
            int need = skill.cost() * getMaxOutputCursedEnergyMultiplier();
            if (need > 0 && PlayerCursedEnergyData.getCurrent(player) < need) {
                player.m_213846_(Component.m_237113_("咒力不足，无法开始最大输出。"));
                return;
            }
        }
        PlayerMaxOutputChargeData.beginCharge(player, slot, now, techniqueId());
    }

    /**
     * Same release sequence as castMaxOutput, but charge length, cost and cooldown come from the
     * TechniqueSkill, and the effect is the ordinary castSkill.
     */
    @Override
    public void castMaxOutputBySkill(ServerPlayer player, String skillId, int slot) {
        TechniqueSkill skill = findSkillById(skillId);
        // An unknown id returns before the charge is touched, so any active charge stays in place.
        if (skill == null) {
            return;
        }
        if (PlayerMaxOutputChargeData.getChargingSlot(player) != slot) {
            return;
        }
        if (!EpicFightCompat.isBattleMode(player) || !techniqueId().equals(PlayerTechniqueData.getInnateTechnique(player))) {
            PlayerMaxOutputChargeData.clear(player);
            return;
        }
        long now = player.m_9236_().m_46467_();
        long heldTicks = now - PlayerMaxOutputChargeData.getChargeStartGameTick(player);
        PlayerMaxOutputChargeData.clear(player);
        if (skill.maxOutputChargeTicks() <= 0 || heldTicks < skill.maxOutputChargeTicks()) {
            return;
        }
        if (!isSkillUnlocked(player, skill)) {
            return;
        }
        if (getSkillLevel(player, skill) <= 0) {
            return;
        }
        if (usesSkillCooldown(player)) {
            int remain = getRemainingSkillCooldownTicks(player, skill, now);
            if (remain > 0) {
                player.m_213846_(Component.m_237113_("招式冷却中，最大输出未能完成。"));
                return;
            }
        }
        if (!player.m_7500_()) {
            int need = skill.cost() * getMaxOutputCursedEnergyMultiplier();
            if (need > 0 && !PlayerCursedEnergyData.tryConsume(player, need)) {
                player.m_213846_(Component.m_237113_("咒力不足，最大输出未能完成。"));
                return;
            }
        }
        if (usesSkillCooldown(player)) {
            setSkillCooldown(player, skill, now + getSkillCooldownTicks(player, skill));
        }
        castSkill(player, skillId);
    }

    /**
     * Same order as castWithSlotEconomy: unlock, level, cooldown, energy, set cooldown,
     * brain-damage roll, cast, with cost and cooldown taken from the skill record.
     */
    protected final void castWithSkillEconomy(ServerPlayer player, TechniqueSkill skill, Runnable cast) {
        if (!isSkillUnlocked(player, skill)) {
            player.m_213846_(Component.m_237113_("该招式尚未解锁。"));
            return;
        }
        int skillLevel = getSkillLevel(player, skill);
        if (skillLevel <= 0) {
            player.m_213846_(Component.m_237113_("该招式等级异常，无法释放。"));
            return;
        }
        long now = player.m_9236_().m_46467_();
        if (usesSkillCooldown(player)) {
            int remain = getRemainingSkillCooldownTicks(player, skill, now);
            if (remain > 0) {
                player.m_213846_(Component.m_237113_("招式冷却中：" + formatCooldownSeconds(remain) + " 秒"));
                return;
            }
        }
        if (!player.m_7500_()) {
            int cost = skill.cost();
            if (cost > 0 && !PlayerCursedEnergyData.tryConsume(player, cost)) {
                player.m_213846_(Component.m_237113_("咒力不足，无法释放该招式。"));
                return;
            }
        }
        if (usesSkillCooldown(player)) {
            setSkillCooldown(player, skill, now + getSkillCooldownTicks(player, skill));
        }
        if (abortCastIfBrainDamageFailed(player)) {
            return;
        }
        cast.run();
    }

    /**
     * Passes this technique's id together with the skill's id and the record itself to
     * SkillUnlockLogic.
     */
    protected boolean isSkillUnlocked(Player player, TechniqueSkill skill) {
        return SkillUnlockLogic.isSkillUnlocked(player, techniqueId(), skill.skillId(), skill);
    }

    /**
     * A null or empty level tag gives level 0, which blocks every cast path. If the m_128441_ test
     * fails the level is 1; otherwise the m_128451_ value is floored at 1, so 0 or -3 become 1 and
     * 4 stays 4.
     */
    protected int getSkillLevel(Player player, TechniqueSkill skill) {
        String key = skill.levelTag();
        if (key == null || key.isEmpty()) {
            return 0;
        }
        if (!player.getPersistentData().m_128441_(key)) {
            return 1;
        }
        return Math.max(1, player.getPersistentData().m_128451_(key));
    }

    /**
     * A null or empty tag means no cooldown. The stored value is an absolute expiry tick: expiry
     * 1200 at now 1150 leaves 50 ticks, shown as 2.5 seconds; only the difference is cast to int.
     */
    private int getRemainingSkillCooldownTicks(ServerPlayer player, TechniqueSkill skill, long now) {
        String key = skill.cooldownTag();
        if (key == null || key.isEmpty()) {
            return 0;
        }
        long expire = player.getPersistentData().m_128454_(key);
        return expire > now ? (int) (expire - now) : 0;
    }

    /**
     * Skills without a cooldown tag are skipped, so they never go on cooldown.
     */
    private void setSkillCooldown(ServerPlayer player, TechniqueSkill skill, long expireTick) {
        String key = skill.cooldownTag();
        if (key == null || key.isEmpty()) {
            return;
        }
        player.getPersistentData().m_128356_(key, expireTick);
    }

    protected abstract int getSlotCost(int slot);

    /**
     * The player-aware overload defaults to the per-slot value; overriding it lets the cooldown
     * depend on the player.
     */
    protected int getSlotCooldownTicks(Player player, int slot) {
        return getSlotCooldownTicks(slot);
    }

    protected int getSkillCooldownTicks(Player player, TechniqueSkill skill) {
        return skill.cooldownTicks();
    }

    protected abstract int getSlotCooldownTicks(int slot);

    protected abstract boolean isSlotUnlocked(Player player, int slot);

    protected abstract int getSlotSkillLevel(Player player, int slot);

    protected abstract String getSlotCooldownTag(int slot);

    @Override
    public abstract String getSlotDisplayName(int slot);

    @Override
    public abstract String getSlotIconPath(int slot);

    /**
     * Slot cooldowns are keyed by getSlotCooldownTag; a null tag means no cooldown, otherwise the
     * result is the expiry minus now, floored at 0.
     */
    private int getRemainingCooldownTicks(ServerPlayer player, int slot, long now) {
        String key = getSlotCooldownTag(slot);
        if (key == null) {
            return 0;
        }
        long expire = player.getPersistentData().m_128454_(key);
        return expire > now ? (int) (expire - now) : 0;
    }

    private void setSlotCooldown(ServerPlayer player, int slot, long expireTick) {
        String key = getSlotCooldownTag(slot);
        if (key == null) {
            return;
        }
        player.getPersistentData().m_128356_(key, expireTick);
    }

    /**
     * 技能冷却生效条件：非创造、未开启「技能无冷却」开关。
     */
    protected static boolean usesSkillCooldown(Player player) {
        return !player.m_7500_() && !ModRules.SkillNoCooldown.isEnabled();
    }

    /**
     * Ticks are divided by 20 and printed with one decimal under Locale.ROOT, so the separator is
     * a dot: 30 ticks give "1.5".
     */
    private static String formatCooldownSeconds(int ticks) {
        double sec = ticks / 20.0;
        return String.format(Locale.ROOT, "%.1f", sec);
    }
}
