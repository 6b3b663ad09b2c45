/*
 * Defines an inert GeckoLib entity that holds its position. Each server tick clears its velocity
 * and applies a zero move, and the overrides that receive pushes or added velocity do nothing. It
 * registers no controllers and keeps an instance cache only to satisfy GeoEntity.
 */
package com.caldanor.jujutsukaisenzone.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A stationary seat entity: not pushable, not pickable, no collision,
 * no synced data and no saved state.
 */
public class CourtSeatEntity extends Entity implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public CourtSeatEntity(EntityType<? extends CourtSeatEntity> type, Level level) {
        super(type, level);
        this.m_20331_(true);
        this.m_20242_(true);
        this.f_19794_ = true;
        this.f_19850_ = false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            this.m_20256_(Vec3.f_82478_);
            this.m_6478_(MoverType.SELF, Vec3.f_82478_);
        }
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
     * Empty overrides drop pushes from other entities and externally added velocity, so the tick's
     * zeroing is the only motion handling.
     */
    @Override
    public void m_7334_(Entity entity) {
        // 不被推
    }

    @Override
    public void m_5997_(double x, double y, double z) {
        // 禁止外部推
    }

    @Override
    protected void m_8097_() {
        // 无同步数据
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // 不保存
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // 不保存
    }

    /**
     * No controllers are added, so GeckoLib has nothing to animate here.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 无动画
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
