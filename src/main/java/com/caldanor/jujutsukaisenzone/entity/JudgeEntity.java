/*
 * A GeckoLib entity that never moves and plays an entrance animation once, plus an angry animation
 * when asked. Two synched boolean flags carry the choice to two animation controllers, which read
 * them each time they evaluate. The main controller stops whenever the angry flag is set, so the
 * angry animation takes over. The entrance choice is made at most once, guarded by
 * entranceAnimEvaluated: a caller may pick it through prepareEntranceAnimation or
 * prepareStaticDisplay, and otherwise m_8119_ picks the entrance when f_19797_ is 1. The flags and
 * the guard are saved to the compound tag and restored from it.
 */
package com.caldanor.jujutsukaisenzone.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class JudgeEntity extends Entity implements GeoEntity {
    /**
     * Both animations are looked up by these names in the animation data GeckoLib loads for this
     * entity.
     */
    private static final RawAnimation APPEARS_ANIM = RawAnimation.begin().thenPlay("judge_appears_animation");
    private static final RawAnimation ANGRY_ANIM = RawAnimation.begin().thenPlay("judge_angry_animation");
    /**
     * Synched flag that tells the main controller to play APPEARS_ANIM. It is defined as false in
     * m_8097_ and fixed once by prepareEntranceAnimation or prepareStaticDisplay.
     */
    private static final EntityDataAccessor<Boolean> DATA_PLAY_ENTRANCE_ANIM =
            SynchedEntityData.m_135353_(JudgeEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Synched flag that keeps the angry controller playing and stops the main one while it is
     * true. Nothing in this class sets it back to false.
     */
    private static final EntityDataAccessor<Boolean> DATA_PLAY_ANGRY_ANIM =
            SynchedEntityData.m_135353_(JudgeEntity.class, EntityDataSerializers.f_135035_);
    private static final String TAG_PLAY_ENTRANCE_ANIM = "PlayEntranceAnim";
    private static final String TAG_PLAY_ANGRY_ANIM = "PlayAngryAnim";
    /**
     * This key is written only once the entrance choice has been made, so a tag without it leaves
     * the choice open on load.
     */
    private static final String TAG_ENTRANCE_ANIM_EVALUATED = "EntranceAnimEvaluated";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * A plain field, not synched. It marks the entrance choice as final so that later prepare
     * calls are ignored.
     */
    private boolean entranceAnimEvaluated;

    public JudgeEntity(EntityType<? extends JudgeEntity> entityType, Level level) {
        super(entityType, level);
        this.m_20331_(true);
        this.m_20242_(true);
        this.f_19794_ = true;
        this.f_19850_ = false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            // The default is taken when f_19797_ is 1 rather than in the constructor. Spawning
            // code therefore gets a chance to call prepareStaticDisplay first, and if it does,
            // this branch is skipped.
            if (!this.entranceAnimEvaluated && this.f_19797_ == 1) {
                this.prepareEntranceAnimation();
            }
            this.m_20256_(Vec3.f_82478_);
            this.m_6478_(MoverType.SELF, Vec3.f_82478_);
        }
    }

    /**
     * Only the first of this method and prepareStaticDisplay takes effect. For example, calling
     * prepareStaticDisplay and then this leaves the entrance flag false.
     */
    public void prepareEntranceAnimation() {
        if (this.entranceAnimEvaluated) {
            return;
        }
        this.f_19804_.m_135381_(DATA_PLAY_ENTRANCE_ANIM, true);
        this.entranceAnimEvaluated = true;
    }

    /**
     * Fixes the choice as no entrance. The main controller can still play APPEARS_ANIM while the
     * level's f_46443_ is set and f_19797_ is under 10 (see shouldPlayEntranceAnimation).
     */
    public void prepareStaticDisplay() {
        if (this.entranceAnimEvaluated) {
            return;
        }
        this.f_19804_.m_135381_(DATA_PLAY_ENTRANCE_ANIM, false);
        this.entranceAnimEvaluated = true;
    }

    /**
     * Unguarded: repeated calls just write true again.
     */
    public void prepareAngryAnimation() {
        this.f_19804_.m_135381_(DATA_PLAY_ANGRY_ANIM, true);
    }

    /**
     * Fixed lengths in ticks for callers that wait out an animation. The controllers never read
     * them, so they have to be kept in step with the animation data by hand.
     */
    public static int angryAnimationDurationTicks() {
        return 9;
    }

    public static int entranceAnimationDurationTicks() {
        return 45;
    }

    public boolean shouldPlayAngryAnimation() {
        return Boolean.TRUE.equals(this.f_19804_.m_135370_(DATA_PLAY_ANGRY_ANIM));
    }

    /**
     * The second clause covers the window before the synched flag arrives. On a level with
     * f_46443_ set, the entrance plays while f_19797_ is 0 through 9, even if the flag is still
     * false.
     */
    private boolean shouldPlayEntranceAnimation() {
        if (Boolean.TRUE.equals(this.f_19804_.m_135370_(DATA_PLAY_ENTRANCE_ANIM))) {
            return true;
        }
        return this.m_9236_().f_46443_ && this.f_19797_ < 10;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    /**
     * Left empty, like m_5997_ below, so calls through these overrides have no effect on the
     * entity.
     */
    @Override
    public void m_7334_(Entity pusher) {
    }

    @Override
    public void m_5997_(double x, double y, double z) {
    }

    @Override
    protected void m_8097_() {
        // Both flags start false, so a new entity plays nothing until a prepare method or the
        // default choice in m_8119_ sets one.
        this.f_19804_.m_135372_(DATA_PLAY_ENTRANCE_ANIM, false);
        this.f_19804_.m_135372_(DATA_PLAY_ANGRY_ANIM, false);
    }

    @Override
    protected void m_7378_(CompoundTag compound) {
        // The entrance flag is restored only together with the evaluated marker. A tag without the
        // marker leaves the flag false and the choice still open.
        if (compound.m_128471_(TAG_ENTRANCE_ANIM_EVALUATED)) {
            this.entranceAnimEvaluated = true;
            this.f_19804_.m_135381_(DATA_PLAY_ENTRANCE_ANIM, compound.m_128471_(TAG_PLAY_ENTRANCE_ANIM));
        }
        // Checking the key first means a tag without it keeps the current angry value.
        if (compound.m_128441_(TAG_PLAY_ANGRY_ANIM)) {
            this.f_19804_.m_135381_(DATA_PLAY_ANGRY_ANIM, compound.m_128471_(TAG_PLAY_ANGRY_ANIM));
        }
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
        // Mirrors the loader: the evaluated and entrance keys are written only once the choice is
        // made, and the angry key only when it is true, so a false angry flag is simply absent.
        if (this.entranceAnimEvaluated) {
            compound.m_128379_(TAG_ENTRANCE_ANIM_EVALUATED, true);
            compound.m_128379_(TAG_PLAY_ENTRANCE_ANIM, this.f_19804_.m_135370_(DATA_PLAY_ENTRANCE_ANIM));
        }
        if (this.f_19804_.m_135370_(DATA_PLAY_ANGRY_ANIM)) {
            compound.m_128379_(TAG_PLAY_ANGRY_ANIM, true);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // "angry" blends over 10 ticks and "main" switches instantly. The two controllers share no
        // state beyond the flags their predicates read.
        controllers.add(new AnimationController<>(this, "angry", 10, this::angryAnimPredicate));
        controllers.add(new AnimationController<>(this, "main", 0, this::entranceAnimPredicate));
    }

    private PlayState angryAnimPredicate(AnimationState<JudgeEntity> state) {
        if (this.shouldPlayAngryAnimation()) {
            state.getController().setAnimation(ANGRY_ANIM);
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    /**
     * Returns STOP while the angry flag is true, so the two animations never play at the same
     * time.
     */
    private PlayState entranceAnimPredicate(AnimationState<JudgeEntity> state) {
        if (this.shouldPlayAngryAnimation()) {
            return PlayState.STOP;
        }
        if (this.shouldPlayEntranceAnimation()) {
            state.getController().setAnimation(APPEARS_ANIM);
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
