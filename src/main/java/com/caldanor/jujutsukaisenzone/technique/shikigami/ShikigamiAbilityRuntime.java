/*
 * Decides whether a shikigami ability may fire, and fires it. Each cast passes through tryCast,
 * which checks the source, mode activation, the castMode filter, field presence and cooldown in
 * that order. Only then does it charge energy, run the effect, refund on failure and write the
 * cooldown. tryPlayerCast resolves an ability from a slot index and modifier mask, while tickAuto
 * walks every slot of a mode and tries its auto abilities. The two share PLAYER_CASTS, so the
 * suppression only works when a player cast runs before tickAuto within the same game time.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami;

import com.caldanor.jujutsukaisenzone.entity.MahoragaEntity;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.caldanor.jujutsukaisenzone.player.PlayerShikigamiCooldownData;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.mahoraga.MahoragaSupport;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * <p>统一的式神能力运行时入口，所有触发（主动放 / 自动招）均经过此类。
 * 内部统一完成：</p>
 * <ol>
 *   <li>模式激活判定（仅主动放）</li>
 *   <li>触发方式过滤（{@code castMode.allowsPlayer / allowsAuto}）</li>
 *   <li>式神在场校验（{@link ShikigamiMode#hasAliveOnField}）</li>
 *   <li>冷却检查（{@link #usesIndependentCooldown}：AUTO 用 abilityId 独立、其余用 slot 共享）</li>
 *   <li>能耗扣除（含创造模式跳过、失败退款）</li>
 *   <li>执行效果并计 CD</li>
 * </ol>
 */
public final class ShikigamiAbilityRuntime {

    /** 记录本 tick 内主动放过的式神槽位，避免与 tickAuto 的自动招在同一 tick 双触发。 */
    private static final Map<UUID, PlayerCastFrame> PLAYER_CASTS = new ConcurrentHashMap<>();

    private ShikigamiAbilityRuntime() {}

    /**
     * 返回 true = 该能力的 CD 由 abilityId 独立计量；false = 由 shikigamiSlotId 共享。
     *
     * <p>
     *   <ul>
     *     <li>{@code AUTO}：每个能力独立 CD</li>
     *     <li>{@code ACTIVE / BOTH}：整只式神共享 CD</li>
     *   </ul>
     * </p>
     */
    private static boolean usesIndependentCooldown(ShikigamiAbility ability) {
        // ACTIVE and BOTH abilities share one slot-keyed timer. For example, after a BOTH ability
        // of a slot is cast, every other slot-keyed ability of that slot is also blocked until the
        // timer expires.
        return ability.castMode() == ShikigamiCastMode.AUTO;
    }

    /**
     * 尝试释放一个能力。统一处理所有 gate，效果返回 false 时不消耗能量、不计冷却。
     */
    public static boolean tryCast(ServerPlayer owner,
                                  ShikigamiMode mode,
                                  ShikigamiAbility ability,
                                  ShikigamiAbilitySource source) {
        // Any null argument fails quietly. No message is sent and nothing is charged.
        if (owner == null || mode == null || ability == null || source == null) return false;
        // The activation check applies only to PLAYER casts. AUTO casts still pass when the mode
        // is inactive, which the fallback in tickAuto depends on.
        if (!mode.isActive(owner) && source == ShikigamiAbilitySource.PLAYER) return false;
        // A PLAYER cast needs ACTIVE or BOTH, and an AUTO cast needs AUTO or BOTH.
        if (source == ShikigamiAbilitySource.PLAYER && !ability.castMode().allowsPlayer()) return false;
        if (source == ShikigamiAbilitySource.AUTO && !ability.castMode().allowsAuto()) return false;
        // For AUTO casts, every rejection below is silent.
        if (!mode.hasAliveOnField(owner, ability.shikigamiSlotId())) {
            // 仅主动放提示；自动招静默跳过，避免刷屏
            if (source == ShikigamiAbilitySource.PLAYER) {
                owner.m_5661_(Component.m_237113_("场上没有该式神")
                        .m_130940_(ChatFormatting.GRAY), true);
            }
            return false;
        }

        // Captured once, so the cooldown check and the expiry written after success use the same
        // game time.
        long now = owner.m_9236_().m_46467_();
        boolean independent = usesIndependentCooldown(ability);
        int remain = independent
                ? PlayerShikigamiCooldownData.getAbilityRemainingTicks(owner, mode.modeId(), ability.abilityId(), now)
                : PlayerShikigamiCooldownData.getRemainingTicks(owner, mode.modeId(), ability.shikigamiSlotId(), now);
        // A positive remainder blocks the cast before any energy is touched.
        if (remain > 0) {
            if (source == ShikigamiAbilitySource.PLAYER) {
                owner.m_5661_(Component.m_237113_("式神冷却中：" + formatSeconds(remain) + " 秒")
                        .m_130940_(ChatFormatting.GRAY), true);
            }
            return false;
        }

        int cost = ability.cursedEnergyCost();
        boolean charged = false;
        // Nothing is charged when the cost is 0 or m_7500_ is true. In that case charged stays
        // false, so the later refund paths do nothing.
        if (cost > 0 && !owner.m_7500_()) {
            if (!PlayerCursedEnergyData.tryConsume(owner, cost)) {
                if (source == ShikigamiAbilitySource.PLAYER) {
                    owner.m_5661_(Component.m_237113_("咒力不足").m_130940_(ChatFormatting.RED), true);
                }
                return false;
            }
            charged = true;
        }

        boolean ok;
        // Energy is taken before the effect runs. A RuntimeException refunds it and is rethrown,
        // leaving no cooldown and no PLAYER_CASTS mark.
        try {
            ok = ability.effect().execute(owner, ability, source);
        } catch (RuntimeException ex) {
            if (charged) refund(owner, cost);
            throw ex;
        }
        // A false result is treated like a blocked cast: the charge is refunded and no cooldown is
        // set.
        if (!ok) {
            if (charged) refund(owner, cost);
            return false;
        }
        // A cooldownTicks of 0 writes no cooldown. Otherwise the expiry is absolute: a 100-tick
        // cooldown cast at time 1000 expires at 1100.
        if (ability.cooldownTicks() > 0) {
            long expire = now + ability.cooldownTicks();
            if (independent) {
                PlayerShikigamiCooldownData.setAbilityCooldown(owner, mode.modeId(), ability.abilityId(), expire);
            } else {
                PlayerShikigamiCooldownData.setCooldown(owner, mode.modeId(), ability.shikigamiSlotId(), expire);
            }
        }
        // Only successful PLAYER casts are recorded, so a failed attempt does not stop that slot's
        // auto abilities this tick.
        if (source == ShikigamiAbilitySource.PLAYER) {
            markPlayerCast(owner, ability.shikigamiSlotId());
        }
        return true;
    }

    /**
     * 主动放入口。
     * 通过查找当前激活模式 + 槽位序号 + 修饰键掩码定位能力后转发给 {@link #tryCast}。
     */
    public static boolean tryPlayerCast(ServerPlayer owner, int shikigamiIndex, int modifierMask) {
        // A mask of 0 can never match, because the record constructor requires player-castable
        // abilities to carry a nonzero mask.
        if (owner == null || modifierMask == 0) return false;
        Optional<ShikigamiMode> modeOpt = ShikigamiModeRegistry.findActive(owner);
        if (modeOpt.isEmpty()) return false;
        ShikigamiMode mode = modeOpt.get();
        Optional<String> slotOpt = mode.slotId(shikigamiIndex);
        if (slotOpt.isEmpty()) return false;
        // Picks the first ability in the mode's list whose slot, castMode and exact mask all
        // match.
        Optional<ShikigamiAbility> abilityOpt = mode.findPlayerAbility(slotOpt.get(), modifierMask);
        if (abilityOpt.isEmpty()) return false;
        return tryCast(owner, mode, abilityOpt.get(), ShikigamiAbilitySource.PLAYER);
    }

    /**
     * 自动招入口。
     *
     * <p>对每个在场且本 tick 未被主动放过的式神槽位，按优先级依次尝试其自动招，
     * 第一个释放成功的招式即结束该槽位的尝试。</p>
     */
    public static void tickAuto(ServerPlayer owner) {
        // Skips owners for whom m_6084_ is false.
        if (owner == null || !owner.m_6084_()) return;
        Optional<ShikigamiMode> modeOpt = ShikigamiModeRegistry.findActive(owner);
        // With no active mode, auto abilities can still fire for a mode that has a live shikigami
        // on the field.
        if (modeOpt.isEmpty()) {
            // 模式未激活时，回退到场上仍有式神的模式
            modeOpt = findModeWithField(owner);
        }
        if (modeOpt.isEmpty()) return;
        ShikigamiMode mode = modeOpt.get();

        // Deduplicates slot ids while keeping the order in which they first appear in abilities().
        // For example, abilities for slots a, b, a give the slot order a, b.
        LinkedHashSet<String> slots = new LinkedHashSet<>();
        for (ShikigamiAbility probe : mode.abilities()) slots.add(probe.shikigamiSlotId());
        for (String slotId : slots) {
            // 不在场，或本 tick 已主动放过该式神，则跳过
            if (!mode.hasAliveOnField(owner, slotId) || playerCastSlotThisTick(owner, slotId)) continue;
            // Candidates arrive in descending autoPriority. The first successful cast ends the
            // slot's loop. For the "mahoraga" slot in ride mode, the loop breaks before tryCast is
            // ever called.
            for (ShikigamiAbility ability : mode.autoAbilities(slotId)) {
                // 魔虚罗处于骑乘模式时不放自动招
                if (("mahoraga".equals(slotId)
                        && MahoragaSupport.first(owner) instanceof MahoragaEntity mahoraga
                        && mahoraga.isRideMode())
                        || tryCast(owner, mode, ability, ShikigamiAbilitySource.AUTO)) break;
            }
        }
    }

    /**
     * Returns the first registered mode with any of its slots alive. Registry iteration order
     * decides which mode wins when several qualify.
     */
    private static Optional<ShikigamiMode> findModeWithField(ServerPlayer owner) {
        for (ShikigamiMode mode : ShikigamiModeRegistry.all()) {
            for (ShikigamiAbility ability : mode.abilities()) {
                if (mode.hasAliveOnField(owner, ability.shikigamiSlotId())) return Optional.of(mode);
            }
        }
        return Optional.empty();
    }

    private static void markPlayerCast(ServerPlayer owner, String shikigamiSlotId) {
        long now = owner.m_9236_().m_46467_();
        // One frame is kept per owner UUID. A frame from an earlier game time is replaced on the
        // next mark rather than removed, so entries stay in the map.
        PLAYER_CASTS.compute(owner.m_20148_(), (id, frame) -> {
            if (frame == null || frame.gameTime != now) frame = new PlayerCastFrame(now);
            frame.slotIds.add(shikigamiSlotId);
            return frame;
        });
    }

    private static boolean playerCastSlotThisTick(ServerPlayer owner, String shikigamiSlotId) {
        PlayerCastFrame frame = PLAYER_CASTS.get(owner.m_20148_());
        // A frame from another game time counts as no cast, so stale entries never suppress auto
        // abilities.
        if (frame == null || frame.gameTime != owner.m_9236_().m_46467_()) return false;
        return frame.slotIds.contains(shikigamiSlotId);
    }

    /**
     * Adds the amount back to the current value through setCurrent, then sends the client the new
     * current and max values.
     */
    private static void refund(ServerPlayer player, int amount) {
        if (amount <= 0) return;
        PlayerCursedEnergyData.setCurrent(player, PlayerCursedEnergyData.getCurrent(player) + amount);
        ModNetwork.sendCursedEnergySync(player,
                PlayerCursedEnergyData.getCurrent(player),
                PlayerCursedEnergyData.getMax(player));
    }

    private static String formatSeconds(int ticks) {
        // Divides ticks by 20 and keeps one decimal place, so 50 ticks become 2.5.
        return String.format("%.1f", ticks / 20.0D);
    }

    /**
     * Holds the slots cast by the player during one game time. It is replaced, not cleared, when
     * the time changes.
     */
    private static final class PlayerCastFrame {
        private final long gameTime;
        private final HashSet<String> slotIds = new HashSet<>();

        private PlayerCastFrame(long gameTime) {
            this.gameTime = gameTime;
        }
    }
}
