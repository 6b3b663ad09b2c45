/*
 * Runs a summoned mob that either chases targets at a locked walk or run pace or carries its owner
 * and fights on its own. Two synced bytes hold the state for clients. DATA_LOCOMOTION is written
 * with a matching speed modifier. DATA_RIDE_ACTION is a ride state machine that tickRide advances
 * on each server tick. beginRide starts the sequence approach, lift, mount; after that, idle
 * alternates with kick, sword attack and projectile blocking until the rider becomes invalid and
 * endRide resets the ride fields. The GeckoLib predicate reads those two bytes, plus movement, to
 * choose animations.
 */
package com.caldanor.jujutsukaisenzone.entity;

import com.caldanor.jujutsukaisenzone.api.screen.ScreenShakeKind;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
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

public class MahoragaEntity extends PathfinderMob implements GeoEntity {
    /**
     * Locomotion codes are stored in DATA_LOCOMOTION and in NBT; applyLocomotionSpeed maps WALK
     * and RUN to speed factors and any other value to no modifier.
     */
    public static final byte LOCO_IDLE = 0;
    public static final byte LOCO_WALK = 1;
    public static final byte LOCO_RUN = 2;
    /**
     * beginChase compares this with m_20270_ when it locks a new target; for example, a target 12
     * away locks LOCO_RUN.
     */
    public static final double RUN_DISTANCE = 8.0;

    /** Model scale relative to a player. */
    public static final float MODEL_SCALE = 0.8f;

    /**
     * The looping clips cover locomotion. The play-and-hold clips are one-shot ride actions that
     * keep their last pose until the ride state changes.
     */
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("makora_idle");
    private static final RawAnimation WALK_ANIM = RawAnimation.begin().thenLoop("makora_walking");
    private static final RawAnimation RUN_ANIM = RawAnimation.begin().thenLoop("makora_run");
    private static final RawAnimation RIDE_LIFT_ANIM = RawAnimation.begin()
            .thenPlayAndHold("makora_hold_up_with_one_hand");
    private static final RawAnimation RIDE_IDLE_ANIM = RawAnimation.begin()
            .thenLoop("makora_hold_up_with_one_hand_idle");
    private static final RawAnimation RIDE_WALK_ANIM = RawAnimation.begin()
            .thenLoop("makora_hold_up_with_one_hand_walking");
    private static final RawAnimation RIDE_ATTACK_ANIM = RawAnimation.begin()
            .thenPlayAndHold("makora_hold_up_with_one_hand_attack");
    private static final RawAnimation RIDE_KICK_ANIM = RawAnimation.begin()
            .thenPlayAndHold("makora_hold_up_with_one_hand_kick");
    private static final RawAnimation RIDE_PROTECT_ANIM = RawAnimation.begin()
            .thenPlayAndHold("makora_hold_up_with_one_hand_protect");

    /** Ticks reserved for `makora_hold_up_with_one_hand` before mount is applied. */
    private static final int LIFT_TICKS = 70;
    /**
     * Counted with ATTACK_HIT_TICKS, the sword hit lands 26 ticks after the swing starts (35
     * counted down to 9), and the state returns to idle after 35 ticks.
     */
    private static final int ATTACK_TICKS = 35;
    /** Remaining attack ticks at which the sword hit lands. */
    private static final int ATTACK_HIT_TICKS = 9;
    /**
     * The kick countdown from 9 reaches KICK_HIT_TICKS (6) on the third tick after the kick
     * starts.
     */
    private static final int KICK_TICKS = 9;
    /** Remaining kick ticks at which the foot hit lands. */
    private static final int KICK_HIT_TICKS = 6;
    private static final int PROTECT_TICKS = 12;
    /** ~4.5 seconds at 20 TPS between heavy attacks while riding. */
    private static final int ATTACK_COOLDOWN = 90;
    /**
     * Cooldowns tick down at the top of tickRide, so the next action can start 35 ticks after a
     * kick or 90 after a sword attack. Both are longer than the action lengths, so the cooldown,
     * not the animation, sets the pace.
     */
    private static final int KICK_COOLDOWN = 35;
    /**
     * KICK_LAUNCH_Y is set directly as the vertical velocity; KICK_LAUNCH_H is the length of the
     * horizontal push away from Mahoraga.
     */
    private static final double KICK_LAUNCH_Y = 1.05;
    private static final double KICK_LAUNCH_H = 0.55;
    /** Walk: slow rolling tremor within 10 blocks. */
    private static final double WALK_TREMOR_RANGE = 10.0;
    /**
     * A tremor pulse fires when the tick counter is a multiple of the interval. Duration and
     * amplitude are passed to the screen-shake packet.
     */
    private static final int WALK_TREMOR_INTERVAL = 10;
    private static final int WALK_TREMOR_DURATION = 14;
    private static final float WALK_TREMOR_AMPLITUDE = 0.95f;
    /** Run: stronger tremor within 14 blocks. */
    private static final double RUN_TREMOR_RANGE = 14.0;
    private static final int RUN_TREMOR_INTERVAL = 6;
    private static final int RUN_TREMOR_DURATION = 12;
    private static final float RUN_TREMOR_AMPLITUDE = 1.55f;
    /**
     * Projectiles inside the 10-block warn box raise the shield and turn Mahoraga. Only those
     * whose box meets the 3.5-block intercept box are deflected.
     */
    private static final double PROTECT_WARN_RANGE = 10.0;
    private static final double PROTECT_INTERCEPT_RANGE = 3.5;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Synced so the client predicate can choose the walk, run or idle animation; it is written
     * through setLocomotion or loaded from NBT.
     */
    private static final EntityDataAccessor<Byte> DATA_LOCOMOTION =
            SynchedEntityData.m_135353_(MahoragaEntity.class, EntityDataSerializers.f_135027_);

    /**
     * The values are ordered so that anything at or above RIDE_IDLE means the rider is mounted.
     * protectRider relies on this, so new states must keep the order.
     */
    private static final EntityDataAccessor<Byte> DATA_RIDE_ACTION =
            SynchedEntityData.m_135353_(MahoragaEntity.class, EntityDataSerializers.f_135027_);
    private static final byte RIDE_NONE = 0;
    /** Walking toward the pending rider; lifts when the owner is within range. */
    private static final byte RIDE_APPROACH = 1;
    /** Lifting into saddle; lasts [LIFT_TICKS] then mounts. */
    private static final byte RIDE_LIFT = 2;
    private static final byte RIDE_IDLE = 3;
    private static final byte RIDE_ATTACK = 4;
    private static final byte RIDE_PROTECT = 5;
    private static final byte RIDE_KICK = 6;
    /**
     * Compared with the horizontal squared distance to the pending rider, so lifting begins within
     * about 2.24 blocks.
     */
    private static final double RIDE_APPROACH_DISTANCE_SQR = 5.0;

    private static final String TAG_LOCOMOTION = "MahoragaLocomotion";
    /**
     * The fixed UUID lets applyLocomotionSpeed remove the previous modifier before adding a new
     * one, so only one locomotion modifier is present.
     */
    private static final UUID LOCO_SPEED_UUID = UUID.fromString("c3d4e5f6-3001-4000-8000-000000070001");
    private static final String LOCO_SPEED_NAME = "jjkz_mahoraga_loco";

    /** Scales vanilla [Attributes.MOVEMENT_SPEED] via a temporary modifier (walk = slower). */
    private static final double WALK_SPEED_FACTOR = 0.72;
    /**
     * Under MULTIPLY_TOTAL the modifier amount is the factor minus one. Walking gives -0.28,
     * turning the 0.28 base into about 0.20; running gives +0.35, about 0.38.
     */
    private static final double RUN_SPEED_FACTOR = 1.35;

    /**
     * The target whose UUID fixed lockedChaseLoco. While the same target is chased, the walk/run
     * choice is not re-evaluated, even as the distance changes.
     */
    @Nullable
    private UUID lockedChaseTargetId;
    private byte lockedChaseLoco = LOCO_WALK;
    /**
     * Countdown for the current timed ride action (lift, attack, kick or protect); zero in mounted
     * states means nothing timed is running.
     */
    private int rideActionTicks;
    /**
     * Ticks until the next kick or sword attack may start; it is decremented each ride tick, and
     * an action may start only at zero.
     */
    private int rideAttackCooldown;
    /**
     * UUID of the owner being approached and lifted; cleared when the mount completes or the ride
     * ends.
     */
    @Nullable
    private UUID pendingRider;
    /**
     * Where the rider stood when lifting began; during RIDE_LIFT the rider is snapped back here.
     */
    @Nullable
    private Vec3 liftAnchor;
    /**
     * The target chosen when the current kick or attack started; it is looked up again by UUID on
     * the hit tick.
     */
    @Nullable
    private UUID rideAttackTargetId;
    /**
     * The entity to keep facing while protecting; set by tickRideProjectileGuard and cleared when
     * the timed action ends.
     */
    @Nullable
    private UUID rideProtectFaceId;
    /**
     * Flipped after each started ride action, so the first is a kick and then sword and kick take
     * turns.
     */
    private boolean nextRideKick = true;
    private static final double RUN_ANIM_SPEED = 1.6;
    private static final double RIDE_ATTACK_ANIM_SPEED = 2.0;
    private static final double RIDE_PROTECT_ANIM_SPEED = 3.0;

    public MahoragaEntity(EntityType<? extends MahoragaEntity> type, Level level) {
        super(type, level);
    }

    /**
     * The 0.28 set for f_22279_ is the value that the locomotion factors and the mounted speed
     * scale.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 120.0D)
                .m_22268_(Attributes.f_22279_, 0.28D)
                .m_22268_(Attributes.f_22281_, 12.0D)
                .m_22268_(Attributes.f_22277_, 40.0D)
                .m_22268_(Attributes.f_22278_, 0.85D)
                .m_22268_(Attributes.f_22284_, 10.0D);
    }

    @Override
    protected void m_8099_() {
        // FloatGoal at priority 0 outranks MeleeAttackGoal at 1. The melee goal serves unmounted
        // combat, because m_8119_ clears the target every tick in ride mode.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0D, true));
    }

    /**
     * Any state other than RIDE_NONE counts as ride mode, including approaching and lifting before
     * the rider is mounted.
     */
    public boolean isRideMode() {
        return this.f_19804_.m_135370_(DATA_RIDE_ACTION) != RIDE_NONE;
    }

    /** Starts the ride: approaches the player and mounts when close. */
    public void beginRide(net.minecraft.server.level.ServerPlayer player) {
        // The current m_21573_ activity is halted and the target cleared so the approach in
        // tickRide starts fresh; m_6710_(null) also drops the chase lock.
        this.m_21573_().m_26573_();
        this.m_6710_(null);
        this.m_21561_(false);
        this.pendingRider = player.m_20148_();
        this.rideActionTicks = 0;
        this.f_19804_.m_135381_(DATA_RIDE_ACTION, RIDE_APPROACH);
    }

    /** Raised shield during projectile interception while mounted. */
    public void protectRider() {
        // Only mounted states qualify, so during approach and lift this returns without raising
        // the shield.
        if (!isRideMode() || this.f_19804_.m_135370_(DATA_RIDE_ACTION) < RIDE_IDLE)
            return;
        // The block sound plays only when entering the protect state; repeated calls just refresh
        // the 12-tick timer.
        boolean starting = this.f_19804_.m_135370_(DATA_RIDE_ACTION) != RIDE_PROTECT;
        this.f_19804_.m_135381_(DATA_RIDE_ACTION, RIDE_PROTECT);
        this.rideActionTicks = PROTECT_TICKS;
        if (starting)
            this.playShieldBlockSound();
    }

    private void playShieldBlockSound() {
        // Sounds are issued only from the server side; client copies return here.
        if (this.m_9236_().f_46443_)
            return;
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_() + 2.0D, this.m_20189_(),
                SoundEvents.f_12346_, SoundSource.NEUTRAL, 1.0F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
    }

    @Override
    public boolean m_7327_(Entity target) {
        // In ride mode this refuses without calling super, leaving ride combat to tickRide's timed
        // kick and sword hits.
        if (this.isRideMode())
            return false;
        return super.m_7327_(target);
    }

    @Override
    public void m_7023_(Vec3 input) {
        // Mounted movement follows the rider's two input fields: the sideways value is halved and
        // the vertical input is always zero.
        if (this.m_6688_() instanceof Player rider && this.isRideMode()) {
            // Yaw follows the rider only while some input exceeds 0.05 and not while protecting,
            // so a raised shield keeps facing the threat chosen by tickRideProjectileGuard.
            if (this.f_19804_.m_135370_(DATA_RIDE_ACTION) != RIDE_PROTECT
                    && (Math.abs(rider.f_20900_) > 0.05F || Math.abs(rider.f_20902_) > 0.05F)) {
                this.m_146922_(rider.m_146908_());
                this.f_19859_ = this.m_146908_();
                this.f_20883_ = this.m_146908_();
                this.f_20885_ = this.m_146908_();
            }
            this.m_146926_(0.0F);
            // Mounted speed is 0.78 of the current f_22279_ value; with no modifier that is 0.28 ×
            // 0.78 ≈ 0.22.
            this.m_7910_((float) this.m_21133_(Attributes.f_22279_) * 0.78F);
            super.m_7023_(new Vec3(rider.f_20900_ * 0.5F, 0.0D, rider.f_20902_));
            return;
        }
        byte rideAction = this.f_19804_.m_135370_(DATA_RIDE_ACTION);
        // Reached when no player rider controls the entity. In lift and mounted states it stands
        // still; approach and normal mode use the given input so m_21573_ pathing can move it.
        if (rideAction == RIDE_LIFT || rideAction == RIDE_IDLE || rideAction == RIDE_ATTACK
                || rideAction == RIDE_PROTECT || rideAction == RIDE_KICK) {
            super.m_7023_(Vec3.f_82478_);
            return;
        }
        super.m_7023_(input);
    }

    @Nullable
    public LivingEntity m_6688_() {
        // Only a LivingEntity from m_146895_ counts as the rider; m_7023_ also requires it to be a
        // Player.
        return this.m_146895_() instanceof LivingEntity living ? living : null;
    }

    @Override
    public void m_19956_(Entity passenger, Entity.MoveFunction move) {
        if (!this.m_20363_(passenger))
            return;
        // The seat offset is rotated by the entity's yaw: 0.3 sideways, 0.8 forward and 2.3 up. At
        // yaw 0 the passenger sits at x + 0.3, z + 0.8.
        double angle = Math.toRadians(this.m_146908_());
        double right = 0.3D;
        double forward = 0.8D;
        double x = this.m_20185_() + Math.cos(angle) * right - Math.sin(angle) * forward;
        double z = this.m_20189_() + Math.sin(angle) * right + Math.cos(angle) * forward;
        move.m_20372_(passenger, x, this.m_20186_() + 2.3D, z);
    }

    public byte getLocomotion() {
        Byte value = this.f_19804_.m_135370_(DATA_LOCOMOTION);
        return value == null ? LOCO_IDLE : value;
    }

    public boolean isRunning() {
        return this.getLocomotion() == LOCO_RUN;
    }

    public boolean isWalking() {
        return this.getLocomotion() == LOCO_WALK;
    }

    /** Horizontal navigation speed for active pursuit (lower = slower). */
    public double navigationSpeedForChase(LivingEntity target) {
        // A missing or dead target falls back to the follow speed.
        if (target == null || !target.m_6084_())
            return this.navigationSpeedForFollow();
        // A new target re-locks walk or run by the current distance; the same target keeps the
        // earlier choice. A target first locked 12 blocks away is still chased at 1.4 after it
        // comes close.
        if (this.lockedChaseTargetId == null || !this.lockedChaseTargetId.equals(target.m_20148_()))
            this.beginChase(target);
        return this.lockedChaseLoco == LOCO_RUN ? 1.4D : 0.9D;
    }

    /** Navigation speed when not chasing a target. */
    public double navigationSpeedForFollow() {
        return 0.95D;
    }

    /**
     * Called from m_6710_, updateLocomotion and navigationSpeedForChase. Calling it again for the
     * locked target only reapplies the stored locomotion.
     */
    public void beginChase(LivingEntity target) {
        if (target == null || !target.m_6084_()) {
            this.clearChaseLock();
            return;
        }
        UUID id = target.m_20148_();
        if (id.equals(this.lockedChaseTargetId)) {
            this.setLocomotion(this.lockedChaseLoco);
            return;
        }
        this.lockedChaseTargetId = id;
        // The distance at lock time decides: above RUN_DISTANCE (8) the entity runs, otherwise it
        // walks.
        this.lockedChaseLoco = this.m_20270_(target) > RUN_DISTANCE ? LOCO_RUN : LOCO_WALK;
        this.setLocomotion(this.lockedChaseLoco);
    }

    /**
     * Leaves DATA_LOCOMOTION unchanged; in normal mode, updateLocomotion sets walk or idle
     * afterwards.
     */
    public void clearChaseLock() {
        this.lockedChaseTargetId = null;
        this.lockedChaseLoco = LOCO_WALK;
    }

    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        // The previous target is read before super replaces it, so a new chase is locked only when
        // the target's UUID actually changes.
        LivingEntity previous = this.m_5448_();
        super.m_6710_(target);
        if (this.m_9236_().f_46443_)
            return;
        if (target == null || !target.m_6084_()) {
            this.clearChaseLock();
            return;
        }
        if (previous == null || !previous.m_20148_().equals(target.m_20148_()))
            this.beginChase(target);
    }

    private void setLocomotion(byte loco) {
        // Skipping equal values avoids rewriting the synced byte and rebuilding the modifier,
        // since updateLocomotion calls this every tick.
        if (this.getLocomotion() == loco)
            return;
        this.f_19804_.m_135381_(DATA_LOCOMOTION, loco);
        this.applyLocomotionSpeed(loco);
    }

    private void applyLocomotionSpeed(byte loco) {
        AttributeInstance speed = this.m_21051_(Attributes.f_22279_);
        if (speed == null)
            return;
        // Removing by the fixed UUID first keeps a single locomotion modifier. For idle or unknown
        // codes the factor is 1.0 and nothing is added.
        speed.m_22120_(LOCO_SPEED_UUID);
        double factor = switch (loco) {
            case LOCO_WALK -> WALK_SPEED_FACTOR;
            case LOCO_RUN -> RUN_SPEED_FACTOR;
            default -> 1.0D;
        };
        // A factor of 1.0 would add a zero-amount modifier, so it is skipped.
        if (Math.abs(factor - 1.0D) < 1.0E-3D)
            return;
        speed.m_22118_(new AttributeModifier(LOCO_SPEED_UUID, LOCO_SPEED_NAME, factor - 1.0D,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    @Override
    public void m_8119_() {
        // This runs before super.m_8119_, so the inherited tick sees no target in ride mode;
        // m_6710_(null) also clears the chase lock.
        if (!this.m_9236_().f_46443_ && this.isRideMode())
            this.m_6710_(null);
        super.m_8119_();
        if (this.m_9236_().f_46443_)
            return;
        // Locomotion and tremors update only in normal mode, so the locomotion byte keeps its last
        // value during a ride.
        this.tickRide();
        if (!this.isRideMode()) {
            this.updateLocomotion();
            this.tickLocomotionTremor();
        }
    }

    /** Periodic screen shake for nearby players while walking or running. */
    private void tickLocomotionTremor() {
        byte loco = this.getLocomotion();
        if (loco != LOCO_WALK && loco != LOCO_RUN)
            return;
        // Skips when the entity is neither moving (by the same 1.0E-4 threshold updateLocomotion
        // uses) nor pathing, so standing in walk state causes no shake.
        if (this.m_20184_().m_165925_() < 1.0E-4D && this.m_21573_().m_26571_())
            return;
        boolean running = loco == LOCO_RUN;
        int interval = running ? RUN_TREMOR_INTERVAL : WALK_TREMOR_INTERVAL;
        // Paced by the tick counter f_19797_; running pulses fire on ticks 0, 6, 12 and so on.
        if (this.f_19797_ % interval != 0)
            return;
        double range = running ? RUN_TREMOR_RANGE : WALK_TREMOR_RANGE;
        float amplitude = running ? RUN_TREMOR_AMPLITUDE : WALK_TREMOR_AMPLITUDE;
        int duration = running ? RUN_TREMOR_DURATION : WALK_TREMOR_DURATION;
        // The box inflated by the range narrows the search, then the squared-distance check trims
        // it to a sphere. Players whose m_20202_ is this entity are skipped.
        for (ServerPlayer player : this.m_9236_().m_6443_(ServerPlayer.class,
                this.m_20191_().m_82400_(range),
                p -> p.m_6084_() && !p.m_5833_() && p.m_20202_() != this
                        && p.m_20280_(this) <= range * range)) {
            ModNetwork.sendScreenShake(player, ScreenShakeKind.SMOOTH_WOBBLE, duration, amplitude);
        }
    }

    private void tickRide() {
        // Approach and lift are handled first and return early; the rest of the method runs only
        // with a mounted owner.
        if (!this.isRideMode())
            return;
        // The cooldown runs in every ride state, including approach and lift.
        if (this.rideAttackCooldown > 0)
            this.rideAttackCooldown--;

        if (this.f_19804_.m_135370_(DATA_RIDE_ACTION) == RIDE_APPROACH) {
            net.minecraft.server.level.ServerPlayer rider = this.resolvePendingRider();
            // The pending rider must be found by UUID, alive, not m_20159_, within 8 blocks (64
            // squared) and still the owner; otherwise the ride is cancelled.
            if (!this.isValidPendingRider(rider)) {
                this.endRide();
                return;
            }
            // The target is cleared on every approach tick so chase logic cannot pull Mahoraga
            // away from the rider.
            this.m_6710_(null);
            this.faceRider(rider);
            // Uses Mahoraga's own y, so only horizontal distance counts and a rider above or below
            // is still reached.
            double horizontalDistanceSqr = this.m_20275_(rider.m_20185_(), this.m_20186_(), rider.m_20189_());
            if (horizontalDistanceSqr > RIDE_APPROACH_DISTANCE_SQR) {
                this.m_21573_().m_5624_(rider, 1.1D);
                return;
            }
            this.m_21573_().m_26573_();
            this.m_6710_(null);
            // Anchoring the rider's position and zeroing its motion holds the player in place for
            // the LIFT_TICKS animation.
            this.liftAnchor = rider.m_20182_();
            rider.m_20256_(Vec3.f_82478_);
            rider.f_19789_ = 0.0F;
            this.rideActionTicks = LIFT_TICKS;
            this.f_19804_.m_135381_(DATA_RIDE_ACTION, RIDE_LIFT);
            return;
        }

        if (this.f_19804_.m_135370_(DATA_RIDE_ACTION) == RIDE_LIFT) {
            net.minecraft.server.level.ServerPlayer rider = this.resolvePendingRider();
            if (!this.isValidPendingRider(rider)) {
                this.endRide();
                return;
            }
            this.m_21573_().m_26573_();
            this.faceRider(rider);
            rider.m_20256_(Vec3.f_82478_);
            rider.f_19789_ = 0.0F;
            // The rider is snapped back only after drifting more than 0.05 blocks (0.0025
            // squared), which avoids a teleport every tick.
            if (this.liftAnchor != null && rider.m_20182_().m_82557_(this.liftAnchor) > 0.0025D) {
                rider.m_6021_(this.liftAnchor.f_82479_, this.liftAnchor.f_82480_, this.liftAnchor.f_82481_);
            }
            // After 70 ticks the pending fields are cleared before mounting. A refused mount ends
            // the ride rather than leaving it stuck in the lift state.
            if (--this.rideActionTicks <= 0) {
                this.pendingRider = null;
                this.liftAnchor = null;
                boolean mounted = rider.m_7998_(this, true);
                if (mounted)
                    this.f_19804_.m_135381_(DATA_RIDE_ACTION, RIDE_IDLE);
                else
                    this.endRide();
            }
            return;
        }

        // From here on the passenger must be a living ServerPlayer that still owns Mahoraga;
        // otherwise the ride ends.
        if (!(this.m_146895_() instanceof net.minecraft.server.level.ServerPlayer rider)
                || !rider.m_6084_() || !TenShadowsSummonLogic.isOwnedBy(this, rider.m_20148_())) {
            this.endRide();
            return;
        }

        this.m_21573_().m_26573_();
        // The guard runs before the countdown, so a projectile seen this tick refreshes the
        // 12-tick protect timer. Protect replaces an attack or kick in progress, and that action's
        // hit tick is then never reached.
        this.tickRideProjectileGuard(rider);
        if (this.f_19804_.m_135370_(DATA_RIDE_ACTION) == RIDE_PROTECT)
            this.faceProtectThreat();

        // Any timed mounted action returns to idle when its countdown reaches zero, which also
        // clears the stored attack and facing targets.
        if (this.rideActionTicks > 0) {
            --this.rideActionTicks;
            if (this.rideActionTicks == 0) {
                this.rideAttackTargetId = null;
                this.rideProtectFaceId = null;
                this.f_19804_.m_135381_(DATA_RIDE_ACTION, RIDE_IDLE);
            }
        }

        // A new action starts only when idle and off cooldown. Selection runs after the countdown,
        // so an action that ends this tick can be followed at once if the cooldown allows.
        if (this.rideAttackCooldown == 0 && this.f_19804_.m_135370_(DATA_RIDE_ACTION) == RIDE_IDLE) {
            LivingEntity target = this.findRideTarget(rider);
            if (target != null) {
                this.rideAttackTargetId = target.m_20148_();
                if (this.nextRideKick) {
                    this.f_19804_.m_135381_(DATA_RIDE_ACTION, RIDE_KICK);
                    this.rideActionTicks = KICK_TICKS;
                    this.rideAttackCooldown = KICK_COOLDOWN;
                } else {
                    this.f_19804_.m_135381_(DATA_RIDE_ACTION, RIDE_ATTACK);
                    this.rideActionTicks = ATTACK_TICKS;
                    this.rideAttackCooldown = ATTACK_COOLDOWN;
                }
                this.nextRideKick = !this.nextRideKick;
            }
        }

        // Hits land on exact countdown values, so ATTACK_HIT_TICKS and KICK_HIT_TICKS must not
        // exceed the matching action length or they are never reached.
        if (this.f_19804_.m_135370_(DATA_RIDE_ACTION) == RIDE_ATTACK && this.rideActionTicks == ATTACK_HIT_TICKS)
            this.applyRideMeleeHit(rider, false);
        if (this.f_19804_.m_135370_(DATA_RIDE_ACTION) == RIDE_KICK && this.rideActionTicks == KICK_HIT_TICKS)
            this.applyRideMeleeHit(rider, true);
    }

    private void applyRideMeleeHit(net.minecraft.server.level.ServerPlayer rider, boolean launch) {
        LivingEntity target = this.resolveRideAttackTarget();
        // The target is checked again on the hit tick. It must be alive, not the rider, within 4
        // blocks (16 squared) and not owned by the rider; otherwise the swing deals nothing.
        if (target == null || !target.m_6084_() || target == rider || this.m_20280_(target) > 16.0D
                || TenShadowsSummonLogic.isOwnedBy(target, rider.m_20148_()))
            return;
        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        // TechniqueDamageSources.deal receives a skill ratio of 0.6 for the kick and 0.7 for the
        // sword, both as MARTIAL damage.
        float skillRatio = launch ? 0.6F : 0.7F;
        TechniqueDamageSources.deal(target, this, skillRatio, SkillDamageType.MARTIAL);
        if (launch) {
            Vec3 away = target.m_20182_().m_82546_(this.m_20182_());
            // If the offset to the target is nearly zero, a direction built from Mahoraga's yaw
            // replaces it so the normalising step below stays defined.
            if (away.m_165925_() < 1.0E-4D) {
                float yaw = this.m_146908_() * ((float) Math.PI / 180.0F);
                away = new Vec3(-Mth.m_14031_(yaw), 0.0D, Mth.m_14089_(yaw));
            }
            // The horizontal part is normalised, then scaled, so every direction gets a 0.55 push
            // plus 1.05 upward. A target offset only along +x is launched at (0.55, 1.05, 0).
            Vec3 horizontal = new Vec3(away.f_82479_, 0.0D, away.f_82481_).m_82541_().m_82490_(KICK_LAUNCH_H);
            target.m_20334_(horizontal.f_82479_, KICK_LAUNCH_Y, horizontal.f_82481_);
            target.f_19864_ = true;
            target.f_19812_ = true;
            target.f_19789_ = 0.0F;
        }
    }

    private void tickRideProjectileGuard(net.minecraft.server.level.ServerPlayer rider) {
        // Both boxes share Mahoraga's bounds as the centre: the larger only raises the shield and
        // picks a source to face, the smaller also deflects.
        AABB warnBox = this.m_20191_().m_82400_(PROTECT_WARN_RANGE);
        AABB interceptBox = this.m_20191_().m_82400_(PROTECT_INTERCEPT_RANGE);
        Vec3 guardPoint = this.m_20182_().m_82520_(0.0D, 2.0D, 0.0D);
        Entity nearestFace = null;
        double nearestDistSqr = Double.MAX_VALUE;
        for (Projectile projectile : this.m_9236_().m_6443_(Projectile.class, warnBox,
                p -> p.m_6084_() && p.m_19749_() != rider && p.m_19749_() != this
                        && p.m_20184_().m_82556_() > 0.01D)) {
            Entity faceSource = projectile.m_19749_();
            // If the projectile's m_19749_ is missing, dead or Mahoraga, Mahoraga faces the
            // projectile itself.
            if (faceSource == null || faceSource == this || !faceSource.m_6084_())
                faceSource = projectile;
            double distSqr = this.m_20280_(projectile);
            if (distSqr < nearestDistSqr) {
                nearestDistSqr = distSqr;
                nearestFace = faceSource;
            }
            // Read before protectRider, so a projectile that both starts the protect and is
            // intercepted plays one block sound, not two.
            boolean alreadyProtecting = this.f_19804_.m_135370_(DATA_RIDE_ACTION) == RIDE_PROTECT;
            this.protectRider();
            if (!interceptBox.m_82381_(projectile.m_20191_()))
                continue;
            if (alreadyProtecting)
                this.playShieldBlockSound();
            Vec3 velocity = projectile.m_20184_();
            // Deflected speed is at least 0.8, then multiplied by 1.5 with 0.25 added upward. A
            // projectile at 2.0 leaves at 3.0, directed away from a point 2 blocks above Mahoraga.
            double speed = Math.max(0.8D, velocity.m_82553_());
            Vec3 away = projectile.m_20182_().m_82546_(guardPoint);
            // If the projectile sits exactly on the guard point, its own velocity, or +z when that
            // is also zero, supplies the direction.
            if (away.m_82556_() < 1.0E-6D)
                away = velocity.m_82556_() > 1.0E-6D ? velocity : new Vec3(0.0D, 0.0D, 1.0D);
            projectile.m_20256_(away.m_82541_().m_82490_(speed * 1.5D).m_82520_(0.0D, 0.25D, 0.0D));
            projectile.m_5602_(this);
            projectile.f_19864_ = true;
        }
        // Among all warned projectiles, the closest one's source is faced. Its UUID is kept so
        // faceProtectThreat keeps turning toward it on later ticks.
        if (nearestFace != null) {
            this.rideProtectFaceId = nearestFace.m_20148_();
            this.faceEntity(nearestFace);
        }
    }

    private void faceProtectThreat() {
        // The threat is looked up by UUID each tick; if it is gone or dead, the current facing is
        // simply left as it is.
        if (this.rideProtectFaceId == null || !(this.m_9236_() instanceof ServerLevel server))
            return;
        Entity threat = server.m_8791_(this.rideProtectFaceId);
        if (threat == null || !threat.m_6084_() || threat == this)
            return;
        this.faceEntity(threat);
    }

    private void faceEntity(Entity source) {
        this.m_21563_().m_24960_(source, 40.0F, 40.0F);
        double dx = source.m_20185_() - this.m_20185_();
        double dz = source.m_20189_() - this.m_20189_();
        // Returns when the source is straight above or below, where there is no horizontal
        // direction to face.
        if (dx * dx + dz * dz < 1.0E-6D)
            return;
        // The m_14136_(dz, dx) result is converted from radians to degrees and shifted by 90, and
        // the same value is written to all three yaw fields.
        float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        this.m_146922_(yaw);
        this.f_20885_ = yaw;
        this.f_20883_ = yaw;
    }

    @Nullable
    private LivingEntity resolveRideAttackTarget() {
        // Returns null on a client level or when no attack target was stored. The lookup is by
        // UUID, so the target may have moved since the action began.
        if (this.rideAttackTargetId == null || !(this.m_9236_() instanceof ServerLevel server))
            return null;
        Entity entity = server.m_8791_(this.rideAttackTargetId);
        return entity instanceof LivingEntity living ? living : null;
    }

    @Nullable
    private net.minecraft.server.level.ServerPlayer resolvePendingRider() {
        // Looked up by UUID through the server each tick; a null result is rejected by
        // isValidPendingRider and ends the ride.
        if (this.pendingRider == null || !(this.m_9236_() instanceof ServerLevel server))
            return null;
        return server.m_7654_().m_6846_().m_11259_(this.pendingRider);
    }

    private boolean isValidPendingRider(@Nullable net.minecraft.server.level.ServerPlayer rider) {
        return rider != null 
                && rider.m_6084_() 
                && !rider.m_20159_() 
                && rider.m_20280_(this) <= 64.0D 
                && TenShadowsSummonLogic.isOwnedBy(this, rider.m_20148_());
    }

    private void faceRider(net.minecraft.server.level.ServerPlayer rider) {
        this.m_21563_().m_24960_(rider, 30.0F, 30.0F);
        double dx = rider.m_20185_() - this.m_20185_();
        double dz = rider.m_20189_() - this.m_20189_();
        float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        this.m_146922_(yaw);
        this.f_20885_ = yaw;
        this.f_20883_ = yaw;
    }

    @Nullable
    private LivingEntity findRideTarget(net.minecraft.server.level.ServerPlayer rider) {
        LivingEntity best = null;
        // Starts at 16 squared, so only candidates closer than 4 blocks qualify, even though the
        // search box is inflated by 4.
        double bestDistance = 16.0D;
        // Candidates are Enemy instances or players, excluding the rider, Mahoraga and anything
        // the rider owns; the nearest one wins.
        for (LivingEntity candidate : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(4.0D),
                living -> living.m_6084_()
                        && living != rider
                        && living != this
                        && (living instanceof Enemy || living instanceof Player)
                        && !TenShadowsSummonLogic.isOwnedBy(living, rider.m_20148_()))) {
            double distance = this.m_20280_(candidate);
            if (distance < bestDistance) {
                best = candidate;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Resets every ride field except the cooldown and the kick alternation, and returns to normal
     * mode; locomotion updates resume on the next tick.
     */
    private void endRide() {
        this.pendingRider = null;
        this.liftAnchor = null;
        this.rideAttackTargetId = null;
        this.rideProtectFaceId = null;
        this.rideActionTicks = 0;
        this.f_19804_.m_135381_(DATA_RIDE_ACTION, RIDE_NONE);
    }

    private void updateLocomotion() {
        // A live target keeps or sets the chase lock. Without one, the lock is dropped and
        // locomotion is walk while moving or pathing, idle otherwise.
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            if (this.lockedChaseTargetId != null && this.lockedChaseTargetId.equals(target.m_20148_()))
                this.setLocomotion(this.lockedChaseLoco);
            else
                this.beginChase(target);
            return;
        }
        this.clearChaseLock();
        boolean moving = this.m_20184_().m_165925_() > 1.0E-4D || !this.m_21573_().m_26571_();
        if (moving)
            this.setLocomotion(LOCO_WALK);
        else
            this.setLocomotion(LOCO_IDLE);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_LOCOMOTION, LOCO_IDLE);
        this.f_19804_.m_135372_(DATA_RIDE_ACTION, RIDE_NONE);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the locomotion byte is saved; after loading, the ride state starts from RIDE_NONE
        // as set in m_8097_.
        tag.m_128344_(TAG_LOCOMOTION, this.getLocomotion());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Loading writes the byte directly and reapplies the modifier, bypassing setLocomotion's
        // equality check; removal by UUID inside applyLocomotionSpeed keeps the modifier from
        // stacking.
        if (tag.m_128441_(TAG_LOCOMOTION)) {
            byte loco = tag.m_128445_(TAG_LOCOMOTION);
            this.f_19804_.m_135381_(DATA_LOCOMOTION, loco);
            this.applyLocomotionSpeed(loco);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller named "main", with a 5-tick transition between animations, driven by
        // predicate.
        controllers.add(new AnimationController<>(this, "main", 5, this::predicate));
    }

    private PlayState predicate(AnimationState<MahoragaEntity> state) {
        // Ride states take priority over locomotion. Approach reuses the normal walk animation
        // because the owner is not yet carried.
        byte ride = this.f_19804_.m_135370_(DATA_RIDE_ACTION);
        if (ride != RIDE_NONE) {
            if (ride == RIDE_APPROACH) {
                state.getController().setAnimationSpeed(1.0D);
                state.getController().setAnimation(WALK_ANIM);
                return PlayState.CONTINUE;
            }
            if (ride == RIDE_LIFT) {
                state.getController().setAnimationSpeed(1.0D);
                state.getController().setAnimation(RIDE_LIFT_ANIM);
                return PlayState.CONTINUE;
            }
            if (ride == RIDE_ATTACK) {
                state.getController().setAnimationSpeed(RIDE_ATTACK_ANIM_SPEED);
                state.getController().setAnimation(RIDE_ATTACK_ANIM);
                return PlayState.CONTINUE;
            }
            if (ride == RIDE_KICK) {
                state.getController().setAnimationSpeed(1.0D);
                state.getController().setAnimation(RIDE_KICK_ANIM);
                return PlayState.CONTINUE;
            }
            if (ride == RIDE_PROTECT) {
                state.getController().setAnimationSpeed(RIDE_PROTECT_ANIM_SPEED);
                state.getController().setAnimation(RIDE_PROTECT_ANIM);
                return PlayState.CONTINUE;
            }
            // In the mounted idle state the carrying walk loop plays while moving, otherwise the
            // carrying idle loop.
            state.getController().setAnimationSpeed(1.0D);
            boolean rideMoving = state.isMoving() || this.m_20184_().m_165925_() > 1.0E-4D;
            state.getController().setAnimation(rideMoving ? RIDE_WALK_ANIM : RIDE_IDLE_ANIM);
            return PlayState.CONTINUE;
        }

        // Outside a ride, running plays faster. Walking plays when the locomotion byte says walk
        // or the animation state reports movement, so movement in idle state still animates.
        byte loco = this.getLocomotion();
        if (loco == LOCO_RUN) {
            state.getController().setAnimationSpeed(RUN_ANIM_SPEED);
            state.getController().setAnimation(RUN_ANIM);
            return PlayState.CONTINUE;
        }
        state.getController().setAnimationSpeed(1.0D);
        if (loco == LOCO_WALK || state.isMoving()) {
            state.getController().setAnimation(WALK_ANIM);
        } else {
            state.getController().setAnimation(IDLE_ANIM);
        }
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
