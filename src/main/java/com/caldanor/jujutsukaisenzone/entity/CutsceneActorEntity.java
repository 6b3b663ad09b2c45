/*
 * Defines an immovable, invulnerable entity that is never saved and plays named GeckoLib clips for
 * cutscenes. Server code sets appearance, clip, loop flag, texture override and target yaw in
 * synced entity data. On the client, the animation predicate reads those values and restarts the
 * animation whenever the clip counter changes. playOnceThen arms a server-side countdown in tick
 * that switches to a follow-up clip when it runs out. Yaw eases toward the synced target every
 * tick, and position interpolation keeps that eased rotation rather than the one received.
 */
package com.caldanor.jujutsukaisenzone.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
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

public class CutsceneActorEntity extends Entity implements GeoEntity {

    /**
     * Identifiers grouped by character; the clip strings are passed unchanged as animation names
     * to thenLoop or thenPlay in predicate.
     */
    public static final String APPEARANCE_XIAOSHIZI = "xiaoshizi";
    public static final String CLIP_XIAOSHIZI_SITTING_ON_THE_BED = "xiaoshizi_sitting_on_thebed";
    public static final String CLIP_XIAOSHIZI_LOOKDOWN = "xiaoshizi_sitting_on_thebed_lookdown";
    public static final String CLIP_XIAOSHIZI_NOD = "xiaoshizi_sitting_on_thebed_nod";
    public static final String CLIP_XIAOSHIZI_WAVE = "xiaoshizi_sitting_on_thebed_wave";

    public static final String APPEARANCE_KIRO = "kiro";
    public static final String CLIP_KIRO_STAND_IDLE = "geo_human_entity_stand_idle";
    public static final String CLIP_KIRO_CRAFT_AT_THE_WORKBENCH = "craft_at_the_workbench";
    public static final String CLIP_KIRO_REACH_OUT = "reach_out_your_hand";
    public static final String CLIP_HUMANOID_FALL_DOWN_AND_BACK = "fall_down_and_back";

    public static final String APPEARANCE_GOJO = "gojosatoru_teacher";
    public static final String CLIP_GOJO_STAND_UP_AND_PROTECT = "stand_up_and_protect";
    public static final String CLIP_GOJO_STAND_UP_AND_PROTECT_AND_LOOK_BACK = "stand_up_and_protect_and_look_back";
    public static final String CLIP_GOJO_TAKE_OFF_THE_BLINDFOLD = "take_off_the_blindfold";
    public static final String APPEARANCE_GOJO_NO_EYE_MASK = "gojosatoru_teacher_noeyemask";
    public static final String CLIP_GOJO_MURYOUKUUSHO_GESTURE = "muryoukuusho_gesture_noeyemask";

    public static final String TEXTURE_LOCAL_PLAYER_SKIN = "@local_player_skin";

    /**
     * The server writes these accessors and SynchedEntityData carries the changes to clients;
     * predicate reads clip, loop flag and counter on the client side.
     */
    private static final EntityDataAccessor<String> DATA_APPEARANCE = SynchedEntityData.defineId(CutsceneActorEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> DATA_CLIP = SynchedEntityData.defineId(CutsceneActorEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> DATA_TEXTURE_OVERRIDE = SynchedEntityData.defineId(CutsceneActorEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> DATA_LOOP = SynchedEntityData.defineId(CutsceneActorEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * setClip raises this counter on every call. Setting the same clip string again would
     * otherwise not register as a change, and the client would not restart the animation.
     */
    private static final EntityDataAccessor<Integer> DATA_CLIP_NONCE = SynchedEntityData.defineId(CutsceneActorEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_TARGET_YAW = SynchedEntityData.defineId(CutsceneActorEntity.class, EntityDataSerializers.FLOAT);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Starts below the counter's defined default of 0, so the first predicate call always sees a
     * mismatch and forces a reset.
     */
    private int clientAppliedNonce = Integer.MIN_VALUE;
    /**
     * A value of -1 means no follow-up clip is pending. Only the server's tick counts it down, and
     * this restore state is neither synced nor saved.
     */
    private int restoreTicks = -1;
    private String restoreClip = "";
    private boolean restoreLoop;

    /**
     * Fraction of the remaining wrapped angle covered each tick. From 0 toward 90 the yaw goes to
     * 25.2 and then 43.344, until the gap is under 0.15 degrees and it snaps.
     */
    private static final float TURN_LERP = 0.28f;

    /**
     * With noPhysics set, the zero-length move in tick cannot be blocked or pushed out by blocks.
     */
    public CutsceneActorEntity(EntityType<? extends CutsceneActorEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.setInvulnerable(true);
        this.noPhysics = true;
        this.hasImpulse = false;
    }

    /**
     * Null appearance becomes the empty string, and the clip starts looping through setClip, which
     * also bumps the counter.
     */
    public void prepare(String appearance, String clip) {
        this.entityData.set(DATA_APPEARANCE, appearance == null ? "" : appearance);
        this.setClip(clip, true);
    }

    public void setAppearance(String appearance) {
        this.entityData.set(DATA_APPEARANCE, appearance == null ? "" : appearance);
    }

    /**
     * The empty string stands for no override, and getTextureOverride turns it back into null.
     */
    public void setTextureOverride(@Nullable String texturePath) {
        this.entityData.set(DATA_TEXTURE_OVERRIDE, texturePath == null ? "" : texturePath);
    }

    @Nullable
    public String getTextureOverride() {
        String value = this.entityData.get(DATA_TEXTURE_OVERRIDE);
        return (value == null || value.isEmpty()) ? null : value;
    }

    /**
     * restoreTicks is cleared first, so a direct call cancels a pending follow-up. playOnceThen
     * sets its countdown only after calling this, so its own countdown survives.
     */
    public void setClip(String clip, boolean loop) {
        String next = clip == null ? "" : clip;
        this.restoreTicks = -1;

        this.entityData.set(DATA_CLIP, next);
        this.entityData.set(DATA_LOOP, loop);

        int nonce = this.entityData.get(DATA_CLIP_NONCE);
        this.entityData.set(DATA_CLIP_NONCE, nonce + 1);
    }

    /**
     * For example, playOnceThen(wave, sitting, true, 40) plays wave once, and on the 40th server
     * tick afterwards it calls setClip(sitting, true). Negative durations clamp to 0.
     */
    public void playOnceThen(String clip, String restoreClip, boolean restoreLoop, int durationTicks) {
        this.setClip(clip, false);
        this.restoreClip = restoreClip == null ? "" : restoreClip;
        this.restoreLoop = restoreLoop;
        this.restoreTicks = Math.max(0, durationTicks);
    }

    /**
     * Only the target changes here; stepYawTowardTarget turns the entity toward it over the next
     * ticks.
     */
    public void lookYaw(float yaw) {
        this.entityData.set(DATA_TARGET_YAW, Mth.wrapDegrees(yaw));
    }

    /**
     * Setting both current and previous yaw stops the renderer from interpolating from the old
     * angle.
     */
    public void snapLookYaw(float yaw) {
        float wrapped = Mth.wrapDegrees(yaw);
        this.entityData.set(DATA_TARGET_YAW, wrapped);
        this.setYRot(wrapped);
        this.yRotO = wrapped;
    }

    /**
     * Uses Minecraft's horizontal yaw convention, where 0 faces +Z and 90 faces -X. A target one
     * block toward -X gives atan2(1, 0), which is 90. Height is ignored.
     */
    public void lookAt(net.minecraft.world.phys.Vec3 target) {
        double dx = target.x - this.getX();
        double dz = target.z - this.getZ();
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        this.lookYaw(yaw);
    }

    public String getAppearance() {
        return this.entityData.get(DATA_APPEARANCE);
    }

    public String getClip() {
        return this.entityData.get(DATA_CLIP);
    }

    /**
     * A null value is treated as not looping.
     */
    public boolean isClipLoop() {
        return Boolean.TRUE.equals(this.entityData.get(DATA_LOOP));
    }

    /**
     * Runs on both sides because tick does not gate it. Wrapping the delta makes the turn take the
     * short way: from 170 toward -170 the delta is 20, not -340.
     */
    private void stepYawTowardTarget() {
        float target = this.entityData.get(DATA_TARGET_YAW);
        float current = Mth.wrapDegrees(this.getYRot());
        float delta = Mth.wrapDegrees(target - current);
        if (Math.abs(delta) < 0.15f) {
            this.setYRot(target);
            return;
        }
        this.setYRot(current + delta * TURN_LERP);
    }

    /**
     * Passes the current rotation in place of the incoming one, so the per-tick easing keeps
     * control of the facing.
     */
    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        super.lerpTo(x, y, z, this.getYRot(), this.getXRot(), steps, teleport);
    }

    /**
     * Excluded from chunk saving, which is why the two save-data methods below are empty and
     * restore state is lost on unload.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    /**
     * Velocity is cleared every tick so outside forces never add up. The countdown runs only on
     * the server because setClip writes synced data that clients receive.
     */
    @Override
    public void tick() {
        super.tick();
        this.setDeltaMovement(Vec3.ZERO);
        this.move(MoverType.SELF, Vec3.ZERO);

        this.stepYawTowardTarget();

        if (!this.level().isClientSide() && this.restoreTicks > 0) {
            this.restoreTicks--;
            if (this.restoreTicks == 0) {
                this.setClip(this.restoreClip, this.restoreLoop);
            }
        }
    }

    /**
     * Together with the overrides below, other entities cannot push, target or collide with this
     * entity.
     */
    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public void push(Entity entity) {
    }

    @Override
    public void push(double x, double y, double z) {
    }

    /**
     * With these defaults the predicate stops until a clip is set, and clips loop unless told
     * otherwise.
     */
    @Override
    protected void defineSynchedData() {
        this.entityData.define(DATA_APPEARANCE, "");
        this.entityData.define(DATA_CLIP, "");
        this.entityData.define(DATA_LOOP, true);
        this.entityData.define(DATA_CLIP_NONCE, 0);
        this.entityData.define(DATA_TARGET_YAW, 0.0f);
        this.entityData.define(DATA_TEXTURE_OVERRIDE, "");
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Registers one controller with a transition time of 0, so clip changes cut over without
        // blending.
        controllers.add(new AnimationController<>(this, "main", 0, this::predicate));
    }

    /**
     * A counter change forces a reset, so a new or repeated clip starts from its first frame. An
     * empty clip stops the controller.
     */
    private PlayState predicate(AnimationState<CutsceneActorEntity> state) {
        int nonce = this.entityData.get(DATA_CLIP_NONCE);
        if (nonce != this.clientAppliedNonce) {
            state.getController().forceAnimationReset();
            this.clientAppliedNonce = nonce;
        }

        String clip = this.getClip();
        if (clip == null || clip.isEmpty()) {
            return PlayState.STOP;
        }

        // Speed is stored on the controller, so the else branch has to restore 1.0. Without it,
        // the half speed would carry over into the next clip.
        if (CLIP_GOJO_TAKE_OFF_THE_BLINDFOLD.equals(clip)) {
            state.getController().setAnimationSpeed(0.5D);
        } else {
            state.getController().setAnimationSpeed(1.0D);
        }

        if (this.isClipLoop()) {
            state.getController().setAnimation(RawAnimation.begin().thenLoop(clip));
        } else {
            state.getController().setAnimation(RawAnimation.begin().thenPlay(clip));
        }
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
