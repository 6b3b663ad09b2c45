/*
 * Wraps Epic Fight patch lookups in static helpers that the mod calls for combat-mode switching,
 * technique animations, stamina charges and held-item refresh. Most helpers first fetch the
 * entity's patch and do nothing, or return false, when it is absent. The animation helpers also
 * skip when the accessor taken from JjkzEpicFightAnimations is null. Some ServerPlayer helpers
 * call playAnimationInstantly or stopPlaying on a ServerPlayerPatch directly. The LivingEntity
 * overloads and the ServerPlayer helpers that delegate to them go through
 * playTechniqueAnimationSynced instead, which adds a client-side guard and uses
 * playAnimationSynchronized. Both stamina helpers follow one check-then-deduct sequence.
 */
package com.caldanor.jujutsukaisenzone.compat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

/**
 * EpicFight 兼容封装：战斗模式、术式动画、体力消耗与物品能力的外观方法。
 */
public final class EpicFightCompat {

    /**
     * Private so the class acts only as a holder for its static helpers.
     */
    private EpicFightCompat() {
    }

    /* --------------------------- 战斗模式查询 --------------------------- */

    public static boolean isBattleMode(Player player) {
        // A missing PlayerPatch counts as not being in battle mode; it does not raise an error.
        PlayerPatch<?> patch = EpicFightCapabilities.getPlayerPatch(player);
        return patch != null && patch.isEpicFightMode();
    }

    /**
     * 按 {@code battleMode} 设置战斗模式：true 转为 EpicFight 模式（{@link ServerPlayerPatch#toEpicFightMode(boolean)}），
     * false 转为原版模式（{@link ServerPlayerPatch#toVanillaMode(boolean)}）。
     */
    public static void setBattleMode(ServerPlayer player, boolean battleMode) {
        // With no ServerPlayerPatch there is nothing to switch, so the method returns and leaves
        // the mode unchanged.
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch == null) {
            return;
        }
        if (battleMode) {
            patch.toEpicFightMode(true);
        } else {
            patch.toVanillaMode(true);
        }
    }

    /* --------------------------- 无量空处 --------------------------- */

    /** 服务端：播放无量空处蓄力动画。 */
    public static void playLimitlessDomainChargeAnimation(ServerPlayer player) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        // The accessor is checked for null because JjkzEpicFightAnimations fields may be unset.
        // Playback starts through playAnimationInstantly, not the synchronized path that the
        // LivingEntity overload uses.
        if (patch != null && JjkzEpicFightAnimations.LIMITLESS_DOMAIN_CHARGE != null) {
            patch.playAnimationInstantly(JjkzEpicFightAnimations.LIMITLESS_DOMAIN_CHARGE);
        }
    }

    /** 服务端：停止无量空处蓄力动画。 */
    public static void stopLimitlessDomainChargeAnimation(ServerPlayer player) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        // Uses the same guards as the play helper, so a stop with no patch or no accessor does
        // nothing.
        if (patch != null && JjkzEpicFightAnimations.LIMITLESS_DOMAIN_CHARGE != null) {
            patch.stopPlaying(JjkzEpicFightAnimations.LIMITLESS_DOMAIN_CHARGE);
        }
    }

    /**
     * 广义重载：对任意 {@link LivingEntity} 同步播放无量空处蓄力动画（仅服务端生效）。
     */
    public static void playLimitlessDomainChargeAnimation(LivingEntity entity) {
        // Unlike the ServerPlayer overload, this goes through playTechniqueAnimationSynced, which
        // also returns early for a null entity and on the client side.
        playTechniqueAnimationSynced(entity, JjkzEpicFightAnimations.LIMITLESS_DOMAIN_CHARGE);
    }

    public static void stopLimitlessDomainChargeAnimation(LivingEntity entity) {
        // The generic stop uses LivingEntityPatch and, unlike its play counterpart, has no
        // client-side check.
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patch != null && JjkzEpicFightAnimations.LIMITLESS_DOMAIN_CHARGE != null) {
            patch.stopPlaying(JjkzEpicFightAnimations.LIMITLESS_DOMAIN_CHARGE);
        }
    }

    /* --------------------------- 领域展开 --------------------------- */

    /** 服务端：播放领域展开动画。 */
    public static void playShrineDomainExpansionAnimation(ServerPlayer player) {
        // Follows the same guard-then-play-instantly pattern as the other ServerPlayer helpers;
        // only the accessor differs.
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch != null && JjkzEpicFightAnimations.SHRINE_DOMAIN_EXPANSION != null) {
            patch.playAnimationInstantly(JjkzEpicFightAnimations.SHRINE_DOMAIN_EXPANSION);
        }
    }

    /** 服务端：停止领域展开动画。 */
    public static void stopShrineDomainExpansionAnimation(ServerPlayer player) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch != null && JjkzEpicFightAnimations.SHRINE_DOMAIN_EXPANSION != null) {
            patch.stopPlaying(JjkzEpicFightAnimations.SHRINE_DOMAIN_EXPANSION);
        }
    }

    /** 服务端：播放审判领域俯视动画。 */
    public static void playJudgmentDomainLookdownAnimation(ServerPlayer player) {
        // Plays on the ServerPlayerPatch directly, so no client-side guard applies.
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch != null && JjkzEpicFightAnimations.JUDGMENT_DOMAIN_LOOKDOWN != null) {
            patch.playAnimationInstantly(JjkzEpicFightAnimations.JUDGMENT_DOMAIN_LOOKDOWN);
        }
    }

    /** 服务端：播放挥槌动画。 */
    public static void playSwingTheGavelAnimation(ServerPlayer player) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch != null && JjkzEpicFightAnimations.SWING_THE_GAVEL != null) {
            patch.playAnimationInstantly(JjkzEpicFightAnimations.SWING_THE_GAVEL);
        }
    }

    /* --------------------------- 斩击 --------------------------- */

    /** 服务端：播放解·第一段斩击动画。 */
    public static void playSlashKai1Animation(ServerPlayer player) {
        // Each slash stage has its own accessor, and the caller decides which stage to play.
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch != null && JjkzEpicFightAnimations.SLASH_KAI_1 != null) {
            patch.playAnimationInstantly(JjkzEpicFightAnimations.SLASH_KAI_1);
        }
    }

    /** 服务端：播放解·第二段斩击动画。 */
    public static void playSlashKai2Animation(ServerPlayer player) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch != null && JjkzEpicFightAnimations.SLASH_KAI_2 != null) {
            patch.playAnimationInstantly(JjkzEpicFightAnimations.SLASH_KAI_2);
        }
    }

    /** 服务端：播放捌斩击动画。 */
    public static void playSlashHachiAnimation(ServerPlayer player) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch != null && JjkzEpicFightAnimations.SLASH_HACHI != null) {
            patch.playAnimationInstantly(JjkzEpicFightAnimations.SLASH_HACHI);
        }
    }

    /** 服务端：停止解·第一段斩击动画。 */
    public static void stopSlashKai1Animation(ServerPlayer player) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        // Stops the first slash stage through the ServerPlayerPatch, with the same null guards as
        // the play helpers.
        if (patch != null && JjkzEpicFightAnimations.SLASH_KAI_1 != null) {
            patch.stopPlaying(JjkzEpicFightAnimations.SLASH_KAI_1);
        }
    }

    /**
     * 播放 AKA_SHORT（赫·短）Epic Fight 动画，经 {@link #playTechniqueAnimationSynced} 同步，仅服务端生效。
     */
    public static void playLimitlessAkaShortAnimation(ServerPlayer player) {
        // The cast selects the LivingEntity overload, so this ServerPlayer version ends up on the
        // synchronized path with its client-side guard. Without the cast, the call would resolve
        // back to this same method and recurse.
        playLimitlessAkaShortAnimation((LivingEntity) player);
    }

    /** 广义重载：对任意 {@link LivingEntity} 同步播放 AKA_SHORT 动画。 */
    public static void playLimitlessAkaShortAnimation(LivingEntity entity) {
        playTechniqueAnimationSynced(entity, JjkzEpicFightAnimations.AKA_SHORT);
    }

    /* --------------------------- 远距离「紫」 --------------------------- */

    /** 服务端：同步播放远距离紫·开始动画。 */
    public static void playRemoteMurasakiStartAnimation(ServerPlayer player) {
        // Uses the same cast-to-overload delegation as the AKA_SHORT helper, so the start
        // animation is played through playAnimationSynchronized.
        playRemoteMurasakiStartAnimation((LivingEntity) player);
    }

    public static void playRemoteMurasakiStartAnimation(LivingEntity entity) {
        playTechniqueAnimationSynced(entity, JjkzEpicFightAnimations.REMOTE_MURASAKI_START);
    }

    /** 服务端：停止远距离紫·开始动画。 */
    public static void stopRemoteMurasakiStartAnimation(ServerPlayer player) {
        // Delegates to the LivingEntity stop, which looks up a LivingEntityPatch and has no
        // client-side guard.
        stopRemoteMurasakiStartAnimation((LivingEntity) player);
    }

    public static void stopRemoteMurasakiStartAnimation(LivingEntity entity) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patch != null && JjkzEpicFightAnimations.REMOTE_MURASAKI_START != null) {
            patch.stopPlaying(JjkzEpicFightAnimations.REMOTE_MURASAKI_START);
        }
    }

    /** 服务端：同步播放远距离紫·开火动画。 */
    public static void playRemoteMurasakiFireAnimation(ServerPlayer player) {
        // Routed through the synchronized helper, like the start animation of the same technique.
        playRemoteMurasakiFireAnimation((LivingEntity) player);
    }

    public static void playRemoteMurasakiFireAnimation(LivingEntity entity) {
        playTechniqueAnimationSynced(entity, JjkzEpicFightAnimations.REMOTE_MURASAKI_FIRE);
    }

    /* --------------------------- 伏魔御厨子 · 蓄力 --------------------------- */

    /** 服务端：播放蓄力动画。 */
    public static void playFugaChargeAnimation(ServerPlayer player) {
        // Plays on the ServerPlayerPatch directly, not through the synchronized helper.
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch != null && JjkzEpicFightAnimations.FUGA_CHARGE != null) {
            patch.playAnimationInstantly(JjkzEpicFightAnimations.FUGA_CHARGE);
        }
    }

    /** 服务端：停止蓄力动画。 */
    public static void stopFugaChargeAnimation(ServerPlayer player) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch != null && JjkzEpicFightAnimations.FUGA_CHARGE != null) {
            patch.stopPlaying(JjkzEpicFightAnimations.FUGA_CHARGE);
        }
    }

    /* --------------------------- 空中回旋 --------------------------- */

    /** 服务端：播放空中回旋动画。 */
    public static void playFlyingTurnAnimation(ServerPlayer player) {
        // Guarded play with playAnimationInstantly; it does nothing when the FLYING_TURN accessor
        // is null.
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch != null && JjkzEpicFightAnimations.FLYING_TURN != null) {
            patch.playAnimationInstantly(JjkzEpicFightAnimations.FLYING_TURN);
        }
    }

    /** 服务端：停止空中回旋动画。 */
    public static void stopFlyingTurnAnimation(ServerPlayer player) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch != null && JjkzEpicFightAnimations.FLYING_TURN != null) {
            patch.stopPlaying(JjkzEpicFightAnimations.FLYING_TURN);
        }
    }

    /** 服务端：播放空中回旋踢动画。 */
    public static void playFlyingTurnKickAnimation(ServerPlayer player) {
        // The kick has its own accessor, separate from FLYING_TURN, so playing one does not
        // require the other to be set.
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch != null && JjkzEpicFightAnimations.FLYING_TURN_KICK != null) {
            patch.playAnimationInstantly(JjkzEpicFightAnimations.FLYING_TURN_KICK);
        }
    }

    /* --------------------------- 玩家倒地 --------------------------- */

    /** 服务端：播放玩家倒地动画。 */
    public static void playPlayerFellToTheGroundAnimation(ServerPlayer player) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch != null && JjkzEpicFightAnimations.THE_PLAYER_FELL_TO_THE_GROUND != null) {
            // Plays instantly on the ServerPlayerPatch, using the same guards as the other direct
            // helpers.
            patch.playAnimationInstantly(JjkzEpicFightAnimations.THE_PLAYER_FELL_TO_THE_GROUND);
        }
    }

    /** 服务端：停止玩家倒地动画。 */
    public static void stopPlayerFellToTheGroundAnimation(ServerPlayer player) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch != null && JjkzEpicFightAnimations.THE_PLAYER_FELL_TO_THE_GROUND != null) {
            // Stops the fall animation, using the same guards as the play helper.
            patch.stopPlaying(JjkzEpicFightAnimations.THE_PLAYER_FELL_TO_THE_GROUND);
        }
    }

    /**
     * 仅服务端：经 {@code playAnimationSynchronized} 播放并同步 EF 动画；实体、动画为空或在客户端时直接返回。
     */
    private static void playTechniqueAnimationSynced(LivingEntity entity,
            AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        // The level flag f_46443_ makes the method return before any patch lookup, so client-side
        // calls do nothing. Because a null accessor is also tolerated, callers need not check it.
        if (entity == null || entity.m_9236_().f_46443_ || animation == null) {
            return;
        }
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patch != null) {
            // The float argument is fixed at 0.0F for every animation routed through this helper.
            patch.playAnimationSynchronized(animation, 0.0F);
        }
    }

    /* --------------------------- 体力消耗 --------------------------- */

    /** 天际爆发一次的基础体力消耗，经 {@code getModifiedStaminaConsume} 折算为实际体力。 */
    public static final float HEAVENLY_BURST_STAMINA_COST = 6.0F;

    /** 空中多段跳每段的基础体力消耗，经 {@code getModifiedStaminaConsume} 折算为实际体力。 */
    public static final float AERIAL_MULTI_JUMP_STAMINA_COST = 2.0F;

    /**
     * 尝试扣除天际爆发所需的体力。
     *
     * @return true 表示体力足够并已扣除；false 表示体力不足或 patch 不存在
     */
    public static boolean tryConsumeHeavenlyBurstStamina(Player player) {
        // When no ServerPlayerPatch is found, the method returns false before any stamina is read.
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch == null) {
            return false;
        }
        // The base 6.0F goes through getModifiedStaminaConsume, so the amount checked and deducted
        // is whatever the patch turns 6.0F into, not necessarily 6.
        float actualCost = patch.getModifiedStaminaConsume(HEAVENLY_BURST_STAMINA_COST);
        // The check and the deduction use the same actualCost, so stamina drops only when the full
        // amount is available.
        if (!patch.hasStamina(actualCost)) {
            return false;
        }
        // 重置 action tick 后直接写入扣除后的体力
        patch.resetActionTick();
        // Writes the new value directly. For example, 10 stamina with an actualCost of 6 leaves 4.
        patch.setStamina(patch.getStamina() - actualCost);
        return true;
    }

    /**
     * 尝试扣除空中多段跳一段所需的体力。
     *
     * @return true 表示体力足够并已扣除；false 表示体力不足或 patch 不存在
     */
    public static boolean tryConsumeAerialMultiJumpStamina(Player player) {
        // Handles a missing patch the same way as the heavenly-burst helper, returning false.
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch == null) {
            return false;
        }
        // Uses the same sequence as heavenly burst, with a base of 2.0F. If
        // getModifiedStaminaConsume leaves 2.0F unchanged, three successful jumps take 6 stamina
        // in total.
        float actualCost = patch.getModifiedStaminaConsume(AERIAL_MULTI_JUMP_STAMINA_COST);
        if (!patch.hasStamina(actualCost)) {
            return false;
        }
        // 重置 action tick 后直接写入扣除后的体力
        patch.resetActionTick();
        // As in heavenly burst, the action tick is reset before the subtraction. For example, 3
        // stamina with an actualCost of 2 leaves 1, so a second jump then fails the hasStamina
        // check.
        patch.setStamina(patch.getStamina() - actualCost);
        return true;
    }

    /* --------------------------- 物品能力探测 --------------------------- */

    public static boolean isEpicFightWeapon(ItemStack stack) {
        // Any item capability present counts as a weapon; the category of that capability is not
        // checked.
        return EpicFightCapabilities.getItemCapability(stack).isPresent();
    }

    /**
     * 通知 EpicFight 刷新指定手上的持有物品：把该手的 capability 从旧物品切换到 {@code newStack} 的 capability，
     * 再按当前物品刷新动作。
     *
     * <p>若当前不处于 EpicFight 战斗模式、或 EpicFight capability 未附着，静默跳过。
     */
    public static void refreshGavelWeaponHeldItem(ServerPlayer player, InteractionHand hand,
            ItemStack oldStack, ItemStack newStack) {
        // 原版模式下不刷新
        if (!EpicFightCompat.isBattleMode(player)) {
            return;
        }
        // Battle mode is checked first through isBattleMode's PlayerPatch lookup. The
        // ServerPlayerPatch is then fetched separately for the update calls.
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch == null) {
            return;
        }
        // The old capability is read from the patch for that hand, while the new one is derived
        // from newStack. Both stacks are passed to updateHeldItem together with the two
        // capabilities.
        CapabilityItem oldCap = patch.getHoldingItemCapability(hand);
        CapabilityItem newCap = EpicFightCapabilities.getItemStackCapability(newStack);
        patch.updateHeldItem(oldCap, newCap, oldStack, newStack, hand);
        // Runs after updateHeldItem, so the motion refresh sees the hand's new capability.
        patch.modifyLivingMotionByCurrentItem(true);
    }
}
