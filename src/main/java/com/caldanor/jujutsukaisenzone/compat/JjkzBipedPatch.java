/*
 * Defines the Epic Fight patch for this mod's humanoid pathfinding mobs. It registers the biped
 * movement animations and a looping three-punch combat series, which is used both bare-handed and
 * with ranged weapons. While the current animation is a JjkzTechniqueCastAnimation, updateMotion
 * forces the INACTION motion and getEntityState returns a locked copy of the state. As a result
 * the mob neither changes motion nor basic-attacks until that animation ends.
 */
package com.caldanor.jujutsukaisenzone.compat;

import com.google.common.collect.ImmutableMap;

import net.minecraft.world.entity.PathfinderMob;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.utils.datastruct.TypeFlexibleHashMap;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.Factions;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;

/**
 * 咒术回战 · 双足人形 EpicFight 实体补丁（{@code HumanoidMobPatch<PathfinderMob>}）。
 *
 * <p>徒手与远程武器的基础攻击使用 {@link #PLAYER_FIST}；播放 {@link JjkzTechniqueCastAnimation} 期间锁定动作与实体状态。
 */
public class JjkzBipedPatch extends HumanoidMobPatch<PathfinderMob> {

    /**
     * 通用双足的「徒手」战斗动作表：三段拳击（FIST_AUTO1 ~ 3）循环，距离 0 ~ 2 且在视线高度内。
     */
    private static final CombatBehaviors.Builder<HumanoidMobPatch<?>> PLAYER_FIST = CombatBehaviors.builder()
        .newBehaviorSeries(CombatBehaviors.BehaviorSeries.builder()
            .weight(100.0F)
            .canBeInterrupted(true)
            .looping(true)
            .nextBehavior(CombatBehaviors.Behavior.builder()
                .animationBehavior(Animations.FIST_AUTO1)
                .withinEyeHeight()
                .withinDistance(0.0, 2.0))
            .nextBehavior(CombatBehaviors.Behavior.builder()
                .animationBehavior(Animations.FIST_AUTO2)
                .withinEyeHeight()
                .withinDistance(0.0, 2.0))
            .nextBehavior(CombatBehaviors.Behavior.builder()
                .animationBehavior(Animations.FIST_AUTO3)
                .withinEyeHeight()
                .withinDistance(0.0, 2.0)));

    public JjkzBipedPatch() {
        // Every instance is created in the NEUTRAL faction.
        super(Factions.NEUTRAL);
    }

    /**
     * 装载基础人形 idle / walk / run / chase / jump / fall / swim / float / mount / death 动画。
     */
    @Override
    public void initAnimator(Animator animator) {
        // The parent's setup runs first, and the entries below are added after it. CHASE reuses
        // BIPED_RUN, so chasing looks the same as running.
        super.initAnimator(animator);
        animator.addLivingAnimation(LivingMotions.IDLE, Animations.BIPED_IDLE);
        animator.addLivingAnimation(LivingMotions.WALK, Animations.BIPED_WALK);
        animator.addLivingAnimation(LivingMotions.RUN, Animations.BIPED_RUN);
        animator.addLivingAnimation(LivingMotions.CHASE, Animations.BIPED_RUN);
        animator.addLivingAnimation(LivingMotions.JUMP, Animations.BIPED_JUMP);
        animator.addLivingAnimation(LivingMotions.FALL, Animations.BIPED_FALL);
        animator.addLivingAnimation(LivingMotions.SWIM, Animations.BIPED_SWIM);
        animator.addLivingAnimation(LivingMotions.FLOAT, Animations.BIPED_FLOAT);
        animator.addLivingAnimation(LivingMotions.MOUNT, Animations.BIPED_MOUNT);
        animator.addLivingAnimation(LivingMotions.DEATH, Animations.BIPED_DEATH);
    }

    @Override
    protected void setWeaponMotions() {
        // After the parent fills weaponAttackMotions, the COMMON style for both FIST and RANGED is
        // set to PLAYER_FIST. A mob holding a ranged weapon therefore still punches, at a distance
        // of 0 to 2.
        super.setWeaponMotions();
        weaponAttackMotions.put(CapabilityItem.WeaponCategories.FIST,
            ImmutableMap.of(CapabilityItem.Styles.COMMON, PLAYER_FIST));
        weaponAttackMotions.put(CapabilityItem.WeaponCategories.RANGED,
            ImmutableMap.of(CapabilityItem.Styles.COMMON, PLAYER_FIST));
    }

    @Override
    protected CombatBehaviors.Builder<HumanoidMobPatch<?>> getHoldingItemWeaponMotionBuilder() {
        // 主手持物品时走默认；主手空手时统一用 PLAYER_FIST
        CombatBehaviors.Builder<HumanoidMobPatch<?>> builder = super.getHoldingItemWeaponMotionBuilder();
        // The parent builder is fetched first but discarded when the main-hand stack reports
        // m_41619_. An empty hand then uses PLAYER_FIST even if the parent chose another builder.
        if (this.original.m_21205_().m_41619_()) {
            return PLAYER_FIST;
        }
        return builder;
    }

    /**
     * 施术动画播放期间动作锁定为 {@link LivingMotions#INACTION}，否则走通用进攻型生物的动作更新。
     */
    public void updateMotion(boolean considerInaction) {
        // During a cast the method returns before commonAggressiveMobUpdateMotion, so
        // considerInaction has no effect until the cast ends.
        if (isPlayingTechniqueCast()) {
            this.currentLivingMotion = LivingMotions.INACTION;
            return;
        }
        super.commonAggressiveMobUpdateMotion(considerInaction);
    }

    /**
     * 施术动画播放期间复制基础实体状态并锁定：{@code INACTION=true}、{@code CAN_BASIC_ATTACK=false}、
     * {@code UPDATE_LIVING_MOTION=false}；其余时候返回基础状态。
     */
    @Override
    public EntityState getEntityState() {
        EntityState base = super.getEntityState();
        if (!isPlayingTechniqueCast()) {
            return base;
        }
        // A new TypeFlexibleHashMap is filled from base's state map, so the three overrides are
        // written into the copy and base is left as the parent returned it.
        TypeFlexibleHashMap<EntityState.StateFactor<?>> copy = new TypeFlexibleHashMap<>(false);
        base.getStateMap().forEach(copy::put);
        EntityState locked = new EntityState(copy);
        locked.setState(EntityState.INACTION, true);
        locked.setState(EntityState.CAN_BASIC_ATTACK, false);
        locked.setState(EntityState.UPDATE_LIVING_MOTION, false);
        return locked;
    }

    /** 当前 playing 动画是不是本 mod {@link JjkzTechniqueCastAnimation} 子类。 */
    private boolean isPlayingTechniqueCast() {
        Animator animator = this.getAnimator();
        if (animator == null) return false;
        // The player returned for a null argument is treated as the current one. A null, empty or
        // ended player means no cast, so the locks in updateMotion and getEntityState lift once
        // the animation finishes.
        AnimationPlayer player = animator.getPlayerFor(null);
        if (player == null || player.isEmpty() || player.isEnd()) return false;
        // The instanceof test matches any subclass of JjkzTechniqueCastAnimation, so new cast
        // animations get the lock without changes here.
        return player.getAnimation().get() instanceof JjkzTechniqueCastAnimation;
    }
}
