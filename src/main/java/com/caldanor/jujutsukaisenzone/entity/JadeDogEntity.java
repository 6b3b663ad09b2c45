/*
 * Defines a wolf-based Divine Dogs shikigami drawn with GeckoLib, whose colour variant, maturity
 * and current action are synced entity data. Server code starts an action through startAction: a
 * bite on a landed hit, a pounce from outside callers, or eating after a kill. startAction sets
 * the action byte, bumps a sequence counter and arms a tick countdown, and the tick override drops
 * the action to idle when the countdown ends. The client animation predicate reads the same synced
 * values and resets its controller whenever the sequence changes. Maturity follows the owner's raw
 * rank and scales the hitbox, and while eating the dog is held still and cannot sit.
 */
package com.caldanor.jujutsukaisenzone.entity;

import com.caldanor.jujutsukaisenzone.player.PlayerCursedGradeData;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsRosterData;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.DivineDogsPounceLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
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
 * Jade ten-shadows dog — modified wolf with owner-safety AI and simple action animations.
 */
public class JadeDogEntity extends Wolf implements GeoEntity {

    /** No action overlay — normal walk when moving, stop when idle. */
    public static final byte ACTION_IDLE = 0;
    /**
     * Values of the synced action byte; the animation predicate maps each one to a single clip.
     */
    public static final byte ACTION_BITE = 1;
    public static final byte ACTION_POUNCE = 2;
    public static final byte ACTION_EAT = 3;

    /** Model scale for juvenile and adult dogs. */
    public static final float SCALE_JUVENILE = 0.5F;
    public static final float SCALE_ADULT = 0.65F;

    /**
     * Walking loops while moving; the bite, pounce and eat clips use thenPlay, so each runs once
     * per start.
     */
    private static final RawAnimation WALK_ANIM =
            RawAnimation.begin().thenLoop("jade_dog_walking");

    private static final RawAnimation BITE_ANIM =
            RawAnimation.begin().thenPlay("jade_dog_bite");

    private static final RawAnimation POUNCE_ANIM =
            RawAnimation.begin().thenPlay("jade_dog_pounce");

    private static final RawAnimation EAT_ANIM =
            RawAnimation.begin().thenPlay("jade_dog_Eating");

    /**
     * Variant and maturity are saved by the save override. Action and sequence are not saved, so
     * after a load they start at the m_8097_ defaults (idle, 0).
     */
    private static final EntityDataAccessor<Boolean> DATA_WHITE =
            SynchedEntityData.m_135353_(JadeDogEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_MATURE =
            SynchedEntityData.m_135353_(JadeDogEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Byte> DATA_ACTION =
            SynchedEntityData.m_135353_(JadeDogEntity.class, EntityDataSerializers.f_135027_);
    /**
     * Bumped on every startAction, even for a repeat of the same action. For example, bite then
     * bite leaves the action byte at 1 both times, but the sequence moves 1 to 2, which lets the
     * client restart the clip.
     */
    private static final EntityDataAccessor<Integer> DATA_ACTION_SEQ =
            SynchedEntityData.m_135353_(JadeDogEntity.class, EntityDataSerializers.f_135028_);

    private static final String TAG_WHITE = "JadeDogWhite";
    private static final String TAG_MATURE = "JadeDogMature";

    /**
     * Countdown lengths in ticks; EAT_TICKS also sets how long movement and sitting stay blocked.
     */
    private static final int BITE_TICKS = 21;
    private static final int POUNCE_TICKS = 19;
    private static final int EAT_TICKS = 40;
    private static final double SAFE_RADIUS = 12.0D;
    /**
     * Heal is max(4, maxHealth × 0.25). A dog with max 40 heals 10, and one with max 10 heals 2.5,
     * which is raised to 4.
     */
    private static final float EAT_HEAL_FRACTION = 0.25F;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Server-side countdown for the current action; it is not saved.
     */
    private int actionTicks;
    /**
     * Starts at -1, which never equals the initial sequence 0, so the first predicate call resets
     * the controller once.
     */
    private int lastClientActionSeq = -1;

    public JadeDogEntity(EntityType<? extends JadeDogEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_30425_() {
        return Wolf.m_30425_();
    }

    public void setWhiteVariant(boolean white) {
        this.f_19804_.m_135381_(DATA_WHITE, white);
    }

    public boolean isWhiteVariant() {
        return Boolean.TRUE.equals(this.f_19804_.m_135370_(DATA_WHITE));
    }

    /** Mature when the owner's raw rank is at least 2 — see {@link PlayerCursedGradeData#getRawRank}. */
    public void applyMaturityFromOwner(Player owner) {
        // A null owner makes the dog juvenile. Otherwise raw rank 2 or more makes it mature: rank
        // 1 gives juvenile, rank 3 gives mature.
        if (owner == null) {
            setMature(false);
            return;
        }
        boolean mature = PlayerCursedGradeData.getRawRank(owner) >= 2;
        setMature(mature);
    }

    public void setMature(boolean mature) {
        // m_6210_ is called only on a real change, so setting the same value again does no
        // refresh; m_7350_ covers the client when the synced key arrives.
        boolean was = isMature();
        this.f_19804_.m_135381_(DATA_MATURE, mature);
        if (was != mature) {
            m_6210_();
        }
    }

    public boolean isMature() {
        return Boolean.TRUE.equals(this.f_19804_.m_135370_(DATA_MATURE));
    }

    /** Geo render scale. */
    public float getModelScale() {
        return isMature() ? SCALE_ADULT : SCALE_JUVENILE;
    }

    /**
     * Each UUID in the owner's Divine Dogs roster is looked up in the owner's current level. Only
     * results that are a JadeDogEntity owned by this player are updated, and anything else the
     * lookup returns is skipped.
     */
    public static void refreshMaturityForOwner(ServerPlayer owner) {
        if (owner == null) {
            return;
        }
        ServerLevel level = owner.m_284548_();
        List<UUID> ids = PlayerTenShadowsRosterData.get(owner, TenShadowsShikigami.DIVINE_DOGS.index());
        for (UUID id : ids) {
            net.minecraft.world.entity.Entity entity = level.m_8791_(id);
            if (entity instanceof JadeDogEntity dog && TenShadowsSummonLogic.isOwnedBy(dog, owner.m_20148_())) {
                dog.applyMaturityFromOwner(owner);
            }
        }
    }

    public boolean isEating() {
        return getAction() == ACTION_EAT;
    }

    /**
     * Ignored when f_46443_ is true or while eating, so a landed attack never cuts an eat short;
     * the pounce method below follows the same rule.
     */
    public void playBiteAnimation() {
        if (m_9236_().f_46443_ || isEating()) {
            return;
        }
        startAction(ACTION_BITE, BITE_TICKS);
    }

    public void playPounceAnimation() {
        if (m_9236_().f_46443_ || isEating()) {
            return;
        }
        startAction(ACTION_POUNCE, POUNCE_TICKS);
    }

    /**
     * After killing {@code victim}, eat to heal if no other threats are in {@link #SAFE_RADIUS}.
     */
    public boolean tryStartEatingAfterKill(LivingEntity victim) {
        // Refused client-side, when already eating, when the dog is not friendly-owned, or when a
        // threat is near; the victim is passed as the exclusion so the kill itself never counts as
        // a threat.
        if (m_9236_().f_46443_ || isEating() || !TenShadowsSummonLogic.isFriendlyOwned(this)) {
            return false;
        }
        if (hasNearbyThreat(victim)) {
            return false;
        }
        // Clears the target, stops navigation, zeroes velocity and unsits, heals once up front,
        // then starts the 40-tick eat; the tick override keeps the dog still for the rest.
        m_6710_(null);
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        m_21839_(false);
        float heal = Math.max(4.0F, m_21233_() * EAT_HEAL_FRACTION);
        m_5634_(heal);
        startAction(ACTION_EAT, EAT_TICKS);
        return true;
    }

    /**
     * Scans living entities within SAFE_RADIUS of the bounding box, skipping dead ones, the dog
     * itself and the excluded entity. When an owner id exists, the owner and other summons it owns
     * are skipped too. The first remaining threat returns true.
     */
    private boolean hasNearbyThreat(LivingEntity exclude) {
        UUID ownerId = TenShadowsSummonLogic.getOwnerId(this);
        AABB box = this.m_20191_().m_82400_(SAFE_RADIUS);
        for (LivingEntity other : this.m_9236_().m_6443_(LivingEntity.class, box, living ->
                living.m_6084_() && living != this && living != exclude)) {
            if (ownerId != null && TenShadowsSummonLogic.isOwnedBy(other, ownerId)) {
                continue;
            }
            if (ownerId != null && other.m_20148_().equals(ownerId)) {
                continue;
            }
            if (isThreatToDog(other, ownerId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any player other than the owner counts, and the owner match needs a ServerPlayer. Every
     * Enemy counts. Any other Mob counts only when its target is this dog or the owner. Everything
     * else is no threat.
     */
    private boolean isThreatToDog(LivingEntity candidate, UUID ownerId) {
        if (candidate instanceof Player player) {
            if (player instanceof ServerPlayer && ownerId != null && player.m_20148_().equals(ownerId)) {
                return false;
            }
            return true;
        }
        if (candidate instanceof Enemy) {
            return true;
        }
        if (candidate instanceof Mob mob) {
            LivingEntity target = mob.m_5448_();
            return target == this || (ownerId != null && target != null && target.m_20148_().equals(ownerId));
        }
        return false;
    }

    private void startAction(byte action, int ticks) {
        this.f_19804_.m_135381_(DATA_ACTION, action);
        // Incremented even when the action is unchanged, so the client sees each start; see
        // DATA_ACTION_SEQ.
        this.f_19804_.m_135381_(DATA_ACTION_SEQ, this.f_19804_.m_135370_(DATA_ACTION_SEQ) + 1);
        this.actionTicks = ticks;
    }

    public byte getAction() {
        Byte action = this.f_19804_.m_135370_(DATA_ACTION);
        return action == null ? ACTION_IDLE : action;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Client ticks stop after the inherited tick. On the server, pounce landing is checked
        // every tick whatever the current action.
        if (m_9236_().f_46443_) {
            return;
        }
        DivineDogsPounceLogic.tickLanding(this);
        if (this.actionTicks > 0) {
            --this.actionTicks;
            // Each eating tick stops navigation and multiplies velocity by (0, 1, 0), keeping only
            // vertical motion so falling still works, and forces standing.
            if (getAction() == ACTION_EAT) {
                this.m_21573_().m_26573_();
                this.m_20256_(this.m_20184_().m_82542_(0.0D, 1.0D, 0.0D));
                this.m_21839_(false);
            }
            // Only the action byte returns to idle; the sequence is left as is, so ending an
            // action causes no controller reset.
            if (this.actionTicks <= 0) {
                this.f_19804_.m_135381_(DATA_ACTION, ACTION_IDLE);
            }
        }
    }

    @Override
    public void m_7023_(Vec3 travelVector) {
        // Travel input is replaced with zero while eating, on top of the per-tick velocity clamp.
        if (isEating()) {
            super.m_7023_(Vec3.f_82478_);
            return;
        }
        super.m_7023_(travelVector);
    }

    @Override
    public boolean m_7327_(net.minecraft.world.entity.Entity target) {
        boolean hit = super.m_7327_(target);
        if (hit) {
            // Bite plays only on a reported hit, and playBiteAnimation itself skips the client
            // side and eating dogs.
            playBiteAnimation();
        }
        return hit;
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Friendly-owned dogs return PASS, so the inherited wolf interaction runs only for dogs
        // that are not friendly-owned.
        if (TenShadowsSummonLogic.isFriendlyOwned(this)) {
            return InteractionResult.PASS;
        }
        return super.m_6071_(player, hand);
    }

    @Override
    public void m_21839_(boolean sit) {
        // While eating, any request is turned into standing, so nothing can sit the dog mid-meal.
        if (isEating()) {
            super.m_21839_(false);
            return;
        }
        super.m_21839_(sit);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults are white variant, juvenile, idle and sequence 0; load only overrides the first
        // two when their keys exist.
        this.f_19804_.m_135372_(DATA_WHITE, true);
        this.f_19804_.m_135372_(DATA_MATURE, false);
        this.f_19804_.m_135372_(DATA_ACTION, ACTION_IDLE);
        this.f_19804_.m_135372_(DATA_ACTION_SEQ, 0);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        EntityDimensions base = super.m_6972_(pose);
        // Mature dogs get the inherited pose size scaled by 1.3; juveniles keep it as is.
        return isMature() ? base.m_20388_(1.3F) : base;
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        // Recomputes dimensions whenever the maturity key changes, including on the client, where
        // setMature is not what changes it.
        if (DATA_MATURE.equals(key)) {
            m_6210_();
        }
        super.m_7350_(key);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_(TAG_WHITE, isWhiteVariant());
        tag.m_128379_(TAG_MATURE, isMature());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Each key is checked before reading, so a tag without it keeps the current value.
        if (tag.m_128441_(TAG_WHITE)) {
            setWhiteVariant(tag.m_128471_(TAG_WHITE));
        }
        if (tag.m_128441_(TAG_MATURE)) {
            setMature(tag.m_128471_(TAG_MATURE));
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller named "main" with a 4-tick transition, driven by predicate on each
        // animation update.
        controllers.add(new AnimationController<>(this, "main", 4, this::predicate));
    }

    private PlayState predicate(AnimationState<JadeDogEntity> state) {
        // A changed sequence forces a reset before the clip is chosen, so a new action restarts
        // from its first frame even if the same clip was already playing.
        int seq = this.f_19804_.m_135370_(DATA_ACTION_SEQ);
        if (seq != this.lastClientActionSeq) {
            state.getController().forceAnimationReset();
            this.lastClientActionSeq = seq;
        }
        // An action outranks walking, checked in the order eat, pounce, bite. With no action,
        // walking plays only while moving, and otherwise the controller stops.
        byte action = getAction();
        if (action == ACTION_EAT) {
            state.getController().setAnimation(EAT_ANIM);
            return PlayState.CONTINUE;
        }
        if (action == ACTION_POUNCE) {
            state.getController().setAnimation(POUNCE_ANIM);
            return PlayState.CONTINUE;
        }
        if (action == ACTION_BITE) {
            state.getController().setAnimation(BITE_ANIM);
            return PlayState.CONTINUE;
        }
        if (state.isMoving()) {
            state.getController().setAnimation(WALK_ANIM);
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
