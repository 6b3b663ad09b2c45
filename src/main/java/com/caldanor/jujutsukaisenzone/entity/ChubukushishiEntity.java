/*
 * Implements a display entity that holds its position and makes one choice: whether to play its
 * entrance animation. Either prepareEntranceAnimation runs, on the server when f_19797_ is 1 or
 * when called directly, or prepareStaticDisplay does; whichever comes first wins, because both set
 * entranceAnimEvaluated. The result lives in two synced booleans that the GeckoLib predicate reads
 * through shouldPlayEntranceAnimation. Both flags and the evaluated marker are saved, so a reload
 * keeps the choice.
 */
package com.caldanor.jujutsukaisenzone.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Stationary GeckoLib display entity. On its first server tick it decides
 * once whether to play its entrance animation, based on whether solid ground
 * is directly beneath it; prepareStaticDisplay suppresses the animation.
 */
public class ChubukushishiEntity extends Entity implements GeoEntity {
    /**
     * thenPlay plays the animation once rather than looping it.
     */
    private static final RawAnimation ENTRANCE_ANIM = RawAnimation.begin().thenPlay("chubukushishi_animation");
    /**
     * Holds the ground-check result taken at evaluation time.
     */
    private static final EntityDataAccessor<Boolean> DATA_PLAY_ENTRANCE_ANIM = SynchedEntityData.m_135353_(
        ChubukushishiEntity.class,
        EntityDataSerializers.f_135035_
    );
    /**
     * Set only by prepareStaticDisplay; it overrides every other source in
     * shouldPlayEntranceAnimation.
     */
    private static final EntityDataAccessor<Boolean> DATA_SUPPRESS_ENTRANCE_ANIM = SynchedEntityData.m_135353_(
        ChubukushishiEntity.class,
        EntityDataSerializers.f_135035_
    );
    private static final String TAG_PLAY_ENTRANCE_ANIM = "PlayEntranceAnim";
    private static final String TAG_ENTRANCE_ANIM_EVALUATED = "EntranceAnimEvaluated";
    private static final String TAG_SUPPRESS_ENTRANCE_ANIM = "SuppressEntranceAnim";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Not synced; clients see only the two synced flags plus their own ground fallback.
     */
    private boolean entranceAnimEvaluated;

    public ChubukushishiEntity(EntityType<? extends ChubukushishiEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.m_20331_(true);
        this.f_19850_ = true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            // Runs only when f_19797_ equals 1 and nothing has decided yet, so an earlier
            // prepareStaticDisplay call makes this a no-op.
            if (!entranceAnimEvaluated && this.f_19797_ == 1) {
                prepareEntranceAnimation();
            }

            // Velocity is cleared and a zero move is applied every tick, so the entity stays in
            // place.
            this.m_20256_(Vec3.f_82478_);
            this.m_6478_(MoverType.SELF, Vec3.f_82478_);
        }
    }

    public void prepareEntranceAnimation() {
        if (entranceAnimEvaluated) {
            return;
        }

        // No supporting block under the footprint means no entrance animation.
        this.f_19804_.m_135381_(DATA_PLAY_ENTRANCE_ANIM, this.isSupportedByGround());
        entranceAnimEvaluated = true;
    }

    public void prepareStaticDisplay() {
        if (entranceAnimEvaluated) {
            return;
        }

        this.f_19804_.m_135381_(DATA_PLAY_ENTRANCE_ANIM, false);
        this.f_19804_.m_135381_(DATA_SUPPRESS_ENTRANCE_ANIM, true);
        entranceAnimEvaluated = true;
    }

    /**
     * Suppress beats play, and play beats the fallback. The fallback holds only where f_46443_ is
     * true and f_19797_ is below 10, and it uses the local ground check.
     */
    private boolean shouldPlayEntranceAnimation() {
        if (Boolean.TRUE.equals(this.f_19804_.m_135370_(DATA_SUPPRESS_ENTRANCE_ANIM))) {
            return false;
        }

        if (Boolean.TRUE.equals(this.f_19804_.m_135370_(DATA_PLAY_ENTRANCE_ANIM))) {
            return true;
        }

        return this.m_9236_().f_46443_ && this.f_19797_ < 10 && this.isSupportedByGround();
    }

    private boolean isSupportedByGround() {
        Level level = this.m_9236_();
        AABB box = this.m_20191_();
        // The row of blocks just under the box bottom; if it lies below the value from m_141937_,
        // the check fails immediately.
        int supportY = Mth.m_14107_(box.f_82289_) - 1;
        if (supportY < level.m_141937_()) {
            return false;
        }

        int minX = Mth.m_14107_(box.f_82288_);
        // Subtracting 1.0E-7 stops an edge that lies exactly on a block boundary from adding the
        // next column; a box spanning x 2.0 to 3.0 checks only column 2.
        int maxX = Mth.m_14107_(box.f_82291_ - 1.0E-7D);
        int minZ = Mth.m_14107_(box.f_82290_);
        int maxZ = Mth.m_14107_(box.f_82293_ - 1.0E-7D);
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                BlockState supportState = level.m_8055_(new BlockPos(x, supportY, z));
                // The first footprint block passing both state and shape checks returns true; one
                // such block is enough.
                if (!supportState.m_60795_()
                    && !supportState.m_60812_(level, new BlockPos(x, supportY, z)).m_83281_()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public boolean m_5829_() {
        return !this.m_213877_();
    }

    @Override
    public void m_7334_(Entity entity) {
        // 不被推
    }

    @Override
    public void m_5997_(double x, double y, double z) {
        // 禁止外部给速度
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_PLAY_ENTRANCE_ANIM, false);
        this.f_19804_.m_135372_(DATA_SUPPRESS_ENTRANCE_ANIM, false);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The play and suppress flags are both restored.
        if (tag.m_128471_(TAG_ENTRANCE_ANIM_EVALUATED)) {
            this.entranceAnimEvaluated = true;
            this.f_19804_.m_135381_(DATA_PLAY_ENTRANCE_ANIM, tag.m_128471_(TAG_PLAY_ENTRANCE_ANIM));
            this.f_19804_.m_135381_(DATA_SUPPRESS_ENTRANCE_ANIM, tag.m_128471_(TAG_SUPPRESS_ENTRANCE_ANIM));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Nothing is written until a choice exists, matching the read side.
        if (this.entranceAnimEvaluated) {
            tag.m_128379_(TAG_ENTRANCE_ANIM_EVALUATED, true);
            tag.m_128379_(TAG_PLAY_ENTRANCE_ANIM, this.f_19804_.m_135370_(DATA_PLAY_ENTRANCE_ANIM));
            tag.m_128379_(TAG_SUPPRESS_ENTRANCE_ANIM, this.f_19804_.m_135370_(DATA_SUPPRESS_ENTRANCE_ANIM));
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition time of 0 switches animations without blending.
        controllers.add(new AnimationController<>(this, "main", 0, this::entranceAnimPredicate));
    }

    /**
     * GeckoLib calls this on each animation update; STOP halts the controller whenever the
     * entrance should not play.
     */
    private PlayState entranceAnimPredicate(AnimationState<ChubukushishiEntity> state) {
        if (this.shouldPlayEntranceAnimation()) {
            state.getController().setAnimation(ENTRANCE_ANIM);
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
