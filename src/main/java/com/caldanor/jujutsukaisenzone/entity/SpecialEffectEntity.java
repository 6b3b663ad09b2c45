/*
 * A Chicken subclass used as a carrier for skill effects. It keeps re-forcing its special state
 * and, where the level's f_46443_ is false, hands each m_8119_ pass and its removal to an attached
 * EffectBehavior. The behavior is bound with attach, saved as a string id plus its own data tag,
 * and recreated from that id on load. Thin wrappers over SpecialEffectFlight and
 * SpecialEffectChunkForce let behaviors drive movement and chunk loading through the entity; the
 * chunk calls act only on a ServerLevel.
 */
package com.caldanor.jujutsukaisenzone.entity;

import com.caldanor.jujutsukaisenzone.entity.behavior.EffectBehavior;
import com.caldanor.jujutsukaisenzone.entity.behavior.LimitlessPurpleBehavior;
import com.caldanor.jujutsukaisenzone.entity.util.SpecialEffectChunkForce;
import com.caldanor.jujutsukaisenzone.entity.util.SpecialEffectFlight;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 技能效果用的特殊实体。
 * 继承原版鸡，再强制维持近无敌、不可见、无碰撞的状态，
 * 由 {@link EffectBehavior} 驱动实际效果逻辑。
 */
public class SpecialEffectEntity extends Chicken {
    /**
     * The health attribute value set in m_28263_, which applySpecialState refills to.
     */
    public static final double MAX_HEALTH = 2048.0D;
    private static final String TAG_BEHAVIOR_ID = "EffectBehavior";
    private static final String TAG_BEHAVIOR_DATA = "EffectBehaviorData";

    @Nullable
    private EffectBehavior behavior;

    public SpecialEffectEntity(EntityType<? extends Chicken> entityType, Level level) {
        super(entityType, level);
        // f_19794_ is set here and again in applySpecialState on every pass.
        this.f_19794_ = true;
        this.applySpecialState();
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public void m_7334_(Entity pusher) {
    }

    @Override
    public void m_5997_(double x, double y, double z) {
    }

    /**
     * Shares Chicken's static builder name. It starts from Chicken's attributes, then sets health
     * to MAX_HEALTH and one more attribute to 0.
     */
    public static AttributeSupplier.Builder m_28263_() {
        return Chicken.m_28263_()
                .m_22268_(Attributes.f_22276_, MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, 0.0D);
    }

    @Override
    protected void m_8099_() {
        // 不注册任何 AI 目标。
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The state is reapplied after super, so whatever super changed during this pass is undone
        // before the behavior runs.
        this.applySpecialState();
        if (!this.m_9236_().f_46443_ && this.behavior != null) {
            this.behavior.tick(this);
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Gives the behavior its onDiscard call before super finishes the removal. This is skipped
        // where f_46443_ is set.
        if (!this.m_9236_().f_46443_ && this.behavior != null) {
            this.behavior.onDiscard(this);
        }
        super.m_142687_(reason);
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnData, @Nullable CompoundTag tag) {
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, spawnData, tag);
        // Reapplied after super's spawn setup in case it altered any of the forced flags.
        this.applySpecialState();
        return data;
    }

    public void attach(EffectBehavior behavior) {
        // Replaces any current behavior without calling its onDiscard; passing null detaches it.
        this.behavior = behavior;
    }

    @Nullable
    public EffectBehavior getEffectBehavior() {
        return behavior;
    }

    // -------------------------------------------------------------------------
    // 给各 behavior 的特殊实体工具（底层逻辑封装）
    // -------------------------------------------------------------------------

    /** 应用飞行姿态 */
    public void prepareFlight() {
        SpecialEffectFlight.applyFlightPose(this);
    }

    /** 线性飞行推进一步 */
    public SpecialEffectFlight.Result advanceLinearFlight(SpecialEffectFlight.LinearMotion motion,
            @Nullable SpecialEffectFlight.StepCallback stepCallback) {
        return SpecialEffectFlight.tickLinear(this, motion, stepCallback);
    }

    /** 速度场飞行推进一步 */
    public SpecialEffectFlight.Result advanceVelocityFlight(SpecialEffectFlight.VelocityMotion motion) {
        return SpecialEffectFlight.tickVelocity(this, motion);
    }

    /** 速度场飞行推进一步（无边界限制） */
    public void advanceVelocityFlightUnbounded(Vec3 velocity) {
        SpecialEffectFlight.tickVelocityUnbounded(this, velocity);
    }

    /** 创建一条区块强加载尾迹 */
    public SpecialEffectChunkForce.Tracker createChunkForceTracker(SpecialEffectChunkForce.Options options) {
        return SpecialEffectChunkForce.create(options);
    }

    /** 用简洁的 ahead/trail 参数创建一条区块强加载尾迹 */
    public SpecialEffectChunkForce.Tracker createChunkForceTracker(int aheadChunks, int trailChunks) {
        return SpecialEffectChunkForce.create(aheadChunks, trailChunks);
    }

    /** 推进尾迹区块强加载（仅服务端） */
    public void maintainChunkForce(SpecialEffectChunkForce.Tracker tracker, Vec3 flightDirection) {
        // Only a ServerLevel advances the tracker; on any other level the call does nothing.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            tracker.tickAlongPath(serverLevel, this, flightDirection);
        }
    }

    /** 释放尾迹区块强加载 */
    public void releaseChunkForce(SpecialEffectChunkForce.Tracker tracker) {
        // Releases every chunk the tracker holds, again only on a ServerLevel.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            tracker.releaseAll(serverLevel, this);
        }
    }

    /** 充能阶段固定时长（tick） */
    public static int limitlessPurpleMiniChargeTicks() {
        return 46;
    }

    /** 委托给 {@link LimitlessPurpleBehavior#anchorWorldPosition} */
    public static Vec3 limitlessPurpleMiniAnchorWorldPosition(LivingEntity owner) {
        return LimitlessPurpleBehavior.anchorWorldPosition(owner);
    }

    // -------------------------------------------------------------------------
    // 持久化：behavior 的 id 写进 nbt，并在读取时重新绑定。
    // -------------------------------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The id and the data use separate keys, so m_7378_ can create the behavior from the id
        // before handing it the data.
        if (behavior != null) {
            tag.m_128359_(TAG_BEHAVIOR_ID, behavior.id());
            CompoundTag data = new CompoundTag();
            behavior.writeToNbt(data);
            tag.m_128365_(TAG_BEHAVIOR_DATA, data);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Without the id key, any current behavior is dropped. If createFromId returns null for an
        // unknown id, behavior stays null and the data tag is ignored.
        if (!tag.m_128441_(TAG_BEHAVIOR_ID)) {
            behavior = null;
            return;
        }

        behavior = EffectBehavior.createFromId(tag.m_128461_(TAG_BEHAVIOR_ID));
        if (behavior != null && tag.m_128441_(TAG_BEHAVIOR_DATA)) {
            behavior.readFromNbt(tag.m_128469_(TAG_BEHAVIOR_DATA));
        }
    }

    /**
     * 强制维持"不可控"的近无敌状态，并在生命值不满时补满。
     */
    private void applySpecialState() {
        this.f_19794_ = true;
        this.m_21557_(true);
        this.m_20331_(true);
        this.m_20242_(true);
        this.m_20225_(true);
        this.m_6842_(true);

        // Health is written only when it is below the maximum, e.g. 2000 of 2048 becomes 2048, so
        // a full entity is left untouched.
        if (this.m_21223_() < this.m_21233_()) {
            this.m_21153_(this.m_21233_());
        }
    }
}
