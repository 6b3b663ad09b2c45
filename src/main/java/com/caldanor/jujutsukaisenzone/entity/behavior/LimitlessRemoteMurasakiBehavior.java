/*
 * Drives one special-effect entity through a charged attack in three phases held in phase: a
 * charge phase that follows the caster and spawns two side orbs, a fire phase pinned in front of
 * the caster, and a projectile phase that flies straight while clearing blocks and hurting living
 * entities within 7 blocks. configure binds the caster and resets every field, and tick then
 * dispatches on phase each server tick. launchFromHoldRelease moves charge into fire, and after
 * 100 charge ticks the charge phase calls into the skill set to request that release. The caster,
 * orb UUIDs and chunk-force tracker span the phases and are torn down by endProjectile or
 * onDiscard.
 */
package com.caldanor.jujutsukaisenzone.entity.behavior;

import com.caldanor.jujutsukaisenzone.api.screen.ScreenShakeKind;
import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.entity.combat.AiTechniqueStats;
import com.caldanor.jujutsukaisenzone.entity.data.LimitlessRemoteMurasakiConfig;
import com.caldanor.jujutsukaisenzone.entity.util.GeometryUtils;
import com.caldanor.jujutsukaisenzone.entity.util.SpecialEffectChunkForce;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.photon.PhotonFxCommands;
import com.caldanor.jujutsukaisenzone.player.PlayerHoldReleaseChargeData;
import com.caldanor.jujutsukaisenzone.registry.ModEntities;
import com.caldanor.jujutsukaisenzone.technique.SkillDamageResolver;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.config.SkillCombatConfigRegistry;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.LimitlessTechniqueSkillSet;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class LimitlessRemoteMurasakiBehavior extends EffectBehavior {
    public static final String ID = "limitless_remote_murasaki";

    /**
     * Phase codes are written to NBT as plain ints, so changing these values changes how saved
     * entities resume.
     */
    private static final int PHASE_START = 0;
    private static final int PHASE_FIRE = 1;
    private static final int PHASE_PROJECTILE = 2;

    @Nullable private UUID ownerUuid;
    private int phase = PHASE_START;
    /**
     * Counts down the charge phase from 100 and the fire phase from 40; -1 marks an entity that
     * configure never set up.
     */
    private int remainingLifeTicks = -1;
    private boolean photonMounted;
    /**
     * Per-tick displacement during flight, fixed at launch as the unit look direction times 3.
     */
    private Vec3 velocity = Vec3.f_82478_;
    /**
     * Where flight began; the max-distance check measures from this point, not from the caster.
     */
    private Vec3 launchPos = Vec3.f_82478_;
    @Nullable private SpecialEffectChunkForce.Tracker chunkForceTracker;
    private int startElapsedTicks;
    @Nullable private UUID blueOrbUuid;
    @Nullable private UUID redOrbUuid;
    private int flightScreenShakeTicks;
    private boolean purpleOverlaySent;
    /**
     * Resolved with no owner until configure or launch re-resolves it for the real caster.
     */
    private double maxFlightDistance = SkillCombatConfigRegistry.resolveRemoteMurasakiMaxFlightDistance(null);

    @Override
    public String id() { return ID; }

    /**
     * 长按释放：仅在准备阶段且施术者存活时进入 FIRE 阶段。
     */
    public void launchFromHoldRelease(SpecialEffectEntity entity) {
        // A release that arrives after the charge phase is ignored, so a duplicate release cannot
        // restart the fire phase.
        if (phase != PHASE_START) return;
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        LivingEntity owner = resolveOwner(entity, ownerUuid);
        if (owner == null || !owner.m_6084_()) return;

        beginFirePhase(entity, owner, level);
    }

    /**
     * Must run before the first tick, since tick ends the entity at once when no living owner
     * resolves from ownerUuid.
     */
    public void configure(@Nullable LivingEntity owner) {
        ownerUuid = owner == null ? null : owner.m_20148_();
        phase = PHASE_START;
        // Sets the charge countdown; the start-phase timeline itself runs on startElapsedTicks.
        remainingLifeTicks = 100;
        photonMounted = false;
        velocity = Vec3.f_82478_;
        launchPos = Vec3.f_82478_;
        chunkForceTracker = null;
        startElapsedTicks = 0;
        blueOrbUuid = null;
        redOrbUuid = null;
        flightScreenShakeTicks = 0;
        purpleOverlaySent = false;
        maxFlightDistance = SkillCombatConfigRegistry.resolveRemoteMurasakiMaxFlightDistance(owner);
        EpicFightCompat.playRemoteMurasakiStartAnimation(owner);
    }

    public static Vec3 startCenterPosition(LivingEntity owner) {
        return LimitlessRemoteMurasakiStartOrbBehavior.startCenterPosition(owner);
    }

    /**
     * FIRE 阶段特效锚点——身高 0.45 处沿视线向前 5 格。
     */
    public static Vec3 anchorWorldPosition(LivingEntity owner) {
        // Example: a caster 1.8 tall gives a base 0.81 above the feet, and the anchor is 5 blocks
        // along the view from there.
        Vec3 base = owner.m_20182_().m_82520_(0.0, owner.m_20206_() * 0.45, 0.0);
        Vec3 view = owner.m_20252_(1.0F);
        // A near-zero view vector falls back to the look angle, which this branch does not
        // normalize.
        if (view.m_82556_() < 1e-8) view = owner.m_20154_(); else view = view.m_82541_();
        return base.m_82549_(view.m_82490_(5.0));
    }

    @Override
    public void tick(SpecialEffectEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        LivingEntity owner = resolveOwner(entity, ownerUuid);
        // A missing or dead caster ends the effect in any phase, clearing their pending
        // hold-release first so the client charge state does not outlive the entity.
        if (owner == null || !owner.m_6084_()) {
            clearOwnerHoldReleaseState(entity);
            endProjectile(entity, level);
            return;
        }

        switch (phase) {
            case PHASE_START -> tickStartPhase(entity, owner);
            case PHASE_FIRE -> tickFirePhase(entity, level, owner);
            case PHASE_PROJECTILE -> tickProjectilePhase(entity, level);
            default -> { }
        }
    }

    @Override
    public void onDiscard(SpecialEffectEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        discardStartOrbs(level);
        releaseChunkForce(level, entity);
    }

    private void tickStartPhase(SpecialEffectEntity entity, LivingEntity owner) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Keeps the entity on the caster's feet with the caster's rotation each charge tick.
        entity.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
        entity.m_146922_(owner.m_146908_());
        entity.m_146926_(owner.m_146909_());
        // The checks read the counter before its increment, so the blue orb appears on the 21st
        // charge tick, the red on the 61st and convergence starts on the 81st.
        if (startElapsedTicks == 20) {
            blueOrbUuid = spawnStartOrb(level, owner, LimitlessRemoteMurasakiStartOrbBehavior.Side.LEFT,
                    "photon fx photon:remote_murasaki_bule entity @s 0 0 0 0 0 0 0.6 0.6 0.6 0 true false none");
            sendStartBlueOverlayIfCaster(owner);
        }
        if (startElapsedTicks == 60) {
            redOrbUuid = spawnStartOrb(level, owner, LimitlessRemoteMurasakiStartOrbBehavior.Side.RIGHT,
                    "photon fx photon:remote_murasaki_red entity @s 0 0 0 0 0 0 0.6 0.6 0.6 0 true false none");
            sendStartRedOverlayIfCaster(owner);
        }
        if (startElapsedTicks == 80) {
            beginStartOrbConverge(level);
        }

        // Incrementing before the overlay check means the purple overlay fires on the same tick
        // the counter reaches 100.
        startElapsedTicks++;
        tryTriggerPurpleOverlayIfCaster(owner);
        if (remainingLifeTicks > 0) {
            remainingLifeTicks--;
        }
        // Because the counter is never reset, this branch makes its call again on every tick that
        // the phase is still START.
        if (startElapsedTicks >= 100) {
            if (owner instanceof ServerPlayer serverPlayer) {
                // 蓄满 100 tick 后尝试自动完成长按释放。
                LimitlessTechniqueSkillSet.INSTANCE.tryAutoCompleteRemoteMurasakiHoldRelease(serverPlayer, entity.m_20148_());
            } else if (AiTechniqueStats.has(owner)) {
                // NPC 蓄满后直接走长按释放链路
                LimitlessTechniqueSkillSet.INSTANCE.launchRemoteMurasakiHoldRelease(owner, entity.m_20148_());
            }
            // startElapsedTicks 不重置。
        }
    }

    /**
     * startElapsedTicks>=100 时只触发一次紫色覆层与震屏，之后由 purpleOverlaySent 拦截。
     */
    private void tryTriggerPurpleOverlayIfCaster(LivingEntity owner) {
        // purpleOverlaySent makes this one-shot across both the 100-tick path and beginFirePhase.
        if (purpleOverlaySent) {
            return;
        }
        if (startElapsedTicks < 100) {
            return;
        }
        purpleOverlaySent = true;
        // Non-player casters only consume the flag; they receive no overlay or shake.
        if (owner instanceof ServerPlayer serverPlayer) {
            ModNetwork.sendPurpleOverlayAnimationSync(serverPlayer);
            ModNetwork.sendScreenShake(serverPlayer, ScreenShakeKind.DECAY, 10, 3.0f);
        }
    }

    private static void sendStartBlueOverlayIfCaster(LivingEntity owner) {
        if (!(owner instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // Same parameters as the red overlay apart from the colour, which here is the RGB triple
        // 40, 120, 255.
        ModNetwork.sendColoredWorldOverlayAnimationSync(serverPlayer, 40, 120, 255, 8, 2, 6, 0.45f);
    }

    private static void sendStartRedOverlayIfCaster(LivingEntity owner) {
        if (!(owner instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // Colour is the RGB triple 255, 40, 40.
        ModNetwork.sendColoredWorldOverlayAnimationSync(serverPlayer, 255, 40, 40, 8, 2, 6, 0.45f);
    }

    private void beginFirePhase(SpecialEffectEntity entity, LivingEntity owner, ServerLevel level) {
        // purpleOverlaySent 防止重复发送覆层。
        tryTriggerPurpleOverlayIfCaster(owner);
        // The side orbs are removed before the purple effect is mounted, so they never show
        // alongside it.
        discardStartOrbs(level);
        phase = PHASE_FIRE;
        // Fire lasts 41 ticks: 40 ticks decrement the counter, and the tick that finds it at 0
        // launches.
        remainingLifeTicks = 40;
        EpicFightCompat.stopRemoteMurasakiStartAnimation(owner);
        EpicFightCompat.playRemoteMurasakiFireAnimation(owner);
        Vec3 anchor = anchorWorldPosition(owner);
        // Moves the entity to the anchor on entry so the mounted effect starts in front of the
        // caster rather than at their feet.
        entity.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
        entity.m_146922_(owner.m_146908_());
        entity.m_146926_(owner.m_146909_());
        mountPhotonIfNeeded(entity);
    }

    private void tickFirePhase(SpecialEffectEntity entity, ServerLevel level, LivingEntity owner) {
        // The anchor is recomputed every tick, so the charged orb tracks the caster's movement and
        // aim until launch.
        Vec3 anchor = anchorWorldPosition(owner);
        entity.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
        entity.m_146922_(owner.m_146908_());
        entity.m_146926_(owner.m_146909_());
        if (remainingLifeTicks > 0) {
            remainingLifeTicks--;
            return;
        }
        beginProjectilePhase(entity, owner);
    }

    private void beginProjectilePhase(SpecialEffectEntity entity, LivingEntity owner) {
        // Prefers the look angle and falls back to the view vector, the reverse of the order used
        // in anchorWorldPosition; either way the result is normalized before use.
        Vec3 look = owner.m_20154_();
        if (look.m_82556_() < 1.0e-8) {
            look = owner.m_20252_(1.0f);
        }
        look = look.m_82541_();
        // Starts flight 1.2 blocks ahead of the fire-phase anchor.
        Vec3 launch = entity.m_20182_().m_82549_(look.m_82490_(1.2));
        entity.m_6034_(launch.f_82479_, launch.f_82480_ + 0.0, launch.f_82481_);
        entity.m_146922_(owner.m_146908_());
        entity.m_146926_(owner.m_146909_());
        launchPos = entity.m_20182_();
        velocity = look.m_82490_(3.0);
        // Re-resolved for the owner here so configuration changes since configure apply to the
        // actual flight.
        maxFlightDistance = SkillCombatConfigRegistry.resolveRemoteMurasakiMaxFlightDistance(owner);
        phase = PHASE_PROJECTILE;
        ownerUuid = owner.m_20148_();
        flightScreenShakeTicks = 0;
        // Created only at launch, so chunk forcing covers the flight and not the charge or fire
        // phases.
        chunkForceTracker = entity.createChunkForceTracker(LimitlessRemoteMurasakiConfig.CHUNK_FORCE_OPTIONS);
    }

    private void tickProjectilePhase(SpecialEffectEntity entity, ServerLevel level) {
        // The distance check comes before moving, so the entity stops as soon as the previous
        // tick's move took it past the limit.
        if (SpecialEffectChunkForce.hasExceededDistance(launchPos, entity.m_20182_(), maxFlightDistance)) {
            endProjectile(entity, level);
            return;
        }
        if (chunkForceTracker != null) {
            entity.maintainChunkForce(chunkForceTracker, velocity);
        }
        entity.advanceVelocityFlightUnbounded(velocity);
        // The counter starts at 0, so the first flight tick shakes, and then every 20th tick after
        // it.
        if (flightScreenShakeTicks % 20 == 0) {
            broadcastFlightScreenShake(level, entity);
        }
        flightScreenShakeTicks++;
        // Block clearing runs before damage each tick, both centred on the position after the
        // move.
        eraseBlocksInSphere(entity);
        damageLivingInSphere(entity);
    }

    private static void broadcastFlightScreenShake(ServerLevel level, SpecialEffectEntity entity) {
        Vec3 pos = entity.m_20182_();
        // 1024 is 32 squared, so players within 32 blocks of the projectile are shaken.
        double radiusSqr = 1024.0;
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_) > radiusSqr) {
                continue;
            }
            ModNetwork.sendScreenShake(
                    player,
                    ScreenShakeKind.SMOOTH_WOBBLE,
                    60,
                    8.0F
            );
        }
    }

    private void endProjectile(SpecialEffectEntity entity, ServerLevel level) {
        // Ordering clears the caster's charge state, removes the orbs and releases chunk forcing
        // before the entity itself is discarded.
        clearOwnerHoldReleaseState(entity);
        discardStartOrbs(level);
        releaseChunkForce(level, entity);
        entity.m_146870_();
    }

    private void clearOwnerHoldReleaseState(SpecialEffectEntity entity) {
        // Only an online player whose active charge points at this entity is reset; any other
        // charge the player holds is left alone.
        if (ownerUuid == null || entity.m_20194_() == null) {
            return;
        }
        ServerPlayer player = entity.m_20194_().m_6846_().m_11259_(ownerUuid);
        if (player == null
                || !PlayerHoldReleaseChargeData.isCharging(player)
                || !PlayerHoldReleaseChargeData.getChargeEntityUuid(player).equals(entity.m_20148_())) {
            return;
        }
        LimitlessTechniqueSkillSet.abortRemoteMurasakiStartPresentation(player);
        PlayerHoldReleaseChargeData.clear(player);
    }

    @Nullable
    private UUID spawnStartOrb(ServerLevel level, LivingEntity owner, LimitlessRemoteMurasakiStartOrbBehavior.Side side, String photonCommand) {
        // Returns null when the entity cannot be created or the level refuses it; every later
        // lookup of a null orb UUID is skipped.
        SpecialEffectEntity orb = ModEntities.SPECIAL_EFFECT_ENTITY.get().m_20615_(level);
        if (orb == null) {
            return null;
        }
        Vec3 center = startCenterPosition(owner);
        Vec3 lateral = LimitlessRemoteMurasakiStartOrbBehavior.horizontalRight(owner)
                .m_82490_(2.5);
        // horizontalRight scaled by 2.5 puts the red orb 2.5 blocks to the caster's right, and
        // negating it places the blue orb 2.5 blocks to the left.
        if (side == LimitlessRemoteMurasakiStartOrbBehavior.Side.LEFT) {
            lateral = lateral.m_82490_(-1.0);
        }
        Vec3 spawn = center.m_82549_(lateral);
        orb.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, owner.m_146908_(), owner.m_146909_());
        LimitlessRemoteMurasakiStartOrbBehavior orbBehavior = new LimitlessRemoteMurasakiStartOrbBehavior();
        orbBehavior.configure(owner, side);
        orb.attach(orbBehavior);
        if (!level.m_7967_(orb)) {
            return null;
        }
        // The effect is attached only after the orb is in the level, so the command has a spawned
        // entity to target.
        PhotonFxCommands.perform(orb, photonCommand);
        return orb.m_20148_();
    }

    private void beginStartOrbConverge(ServerLevel level) {
        triggerStartOrbConverge(level, blueOrbUuid);
        triggerStartOrbConverge(level, redOrbUuid);
    }

    private void triggerStartOrbConverge(ServerLevel level, @Nullable UUID orbUuid) {
        if (orbUuid == null) {
            return;
        }
        // An orb that has despawned or was never added is skipped silently.
        if (!(level.m_8791_(orbUuid) instanceof SpecialEffectEntity orb)) {
            return;
        }
        if (orb.getEffectBehavior() instanceof LimitlessRemoteMurasakiStartOrbBehavior orbBehavior) {
            orbBehavior.beginConverge();
        }
    }

    private void discardStartOrbs(ServerLevel level) {
        discardStartOrb(level, blueOrbUuid);
        discardStartOrb(level, redOrbUuid);
        // Nulling both UUIDs makes a later call harmless, for example when onDiscard runs after
        // endProjectile.
        blueOrbUuid = null;
        redOrbUuid = null;
    }

    private void discardStartOrb(ServerLevel level, @Nullable UUID orbUuid) {
        if (orbUuid == null) {
            return;
        }
        if (level.m_8791_(orbUuid) instanceof SpecialEffectEntity orb) {
            orb.m_146870_();
        }
    }

    private void releaseChunkForce(ServerLevel level, SpecialEffectEntity entity) {
        if (chunkForceTracker != null) {
            entity.releaseChunkForce(chunkForceTracker);
            // Nulled after release so the tracker is never released twice.
            chunkForceTracker = null;
        }
    }

    private void mountPhotonIfNeeded(SpecialEffectEntity entity) {
        // photonMounted guards against stacking a second purple effect, including after a reload
        // that restored the flag.
        if (photonMounted || !(entity.m_9236_() instanceof ServerLevel)) {
            return;
        }
        PhotonFxCommands.perform(entity, "photon fx photon:remote_murasaki_purple entity @s");
        photonMounted = true;
    }

    private void eraseBlocksInSphere(SpecialEffectEntity entity) {
        Level level = entity.m_9236_();
        if (level.m_5776_()) {
            return;
        }
        double cx = entity.m_20185_();
        double cy = entity.m_20186_();
        double cz = entity.m_20189_();
        double r = 7.0;
        double rSqr = r * r;
        // The loop scans a cube of 2*7+1 = 15 blocks per side, 3375 positions, from the floored
        // centre; a centre x of -0.5 gives ox -1, covering x from -8 to 6.
        int ri = Mth.m_14165_(r);
        int ox = Mth.m_14107_(cx);
        int oy = Mth.m_14107_(cy);
        int oz = Mth.m_14107_(cz);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -ri; dx <= ri; dx++) {
            for (int dy = -ri; dy <= ri; dy++) {
                for (int dz = -ri; dz <= ri; dz++) {
                    pos.m_122178_(ox + dx, oy + dy, oz + dz);
                    // Positions outside build height or the world border, or in chunks that are
                    // not loaded, are skipped before any block state is read.
                    if (level.m_151570_(pos) || !level.m_6857_().m_61937_(pos) || !level.m_46805_(pos)) continue;
                    // A block counts when any part of its unit cube touches the sphere, not just
                    // its centre.
                    if (!GeometryUtils.blockCubeIntersectsSphere(cx, cy, cz, rSqr, pos.m_123341_(), pos.m_123342_(), pos.m_123343_())) continue;
                    if (level.m_8055_(pos).m_60795_()) continue;
                    // Flags 35 combine neighbour updates, sending to clients and suppressing
                    // drops, so cleared blocks leave no items.
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 35);
                }
            }
        }
    }

    private void damageLivingInSphere(SpecialEffectEntity entity) {
        Level level = entity.m_9236_();
        if (level.m_5776_()) {
            return;
        }
        double cx = entity.m_20185_();
        double cy = entity.m_20186_();
        double cz = entity.m_20189_();
        double r = 7.0;
        double rSqr = r * r;
        // A 14-wide box around the centre gives a coarse candidate list that the sphere test then
        // narrows.
        AABB query = new AABB(cx, cy, cz, cx, cy, cz).m_82400_(r);
        LivingEntity owner = resolveOwner(entity, ownerUuid);
        float ratio = SkillUpgradeLogic.scaleRatio(owner, "limitless", ID,
                20.0F);
        // Damage is computed once per tick from the owner's upgrade ratio with base 20, and the
        // same value is applied to every target that tick.
        float dmg = SkillDamageResolver.technique(owner, ratio);
        for (LivingEntity target : level.m_45976_(LivingEntity.class, query)) {
            if (!target.m_6084_()) continue;
            if (!GeometryUtils.aabbIntersectsSphere(cx, cy, cz, rSqr, target.m_20191_())) continue;
            // The caster is never hit by their own projectile; with no resolved owner no one is
            // excluded.
            if (owner != null && target.m_20148_().equals(owner.m_20148_())) continue;
            DamageSource source = TechniqueDamageSources.techniqueSource(level, owner);
            TechniqueDamageSources.runWithTypeCrit(SkillDamageType.TECHNIQUE, ID, () -> {
                target.m_6469_(source, dmg);
                // Non-player targets killed by this hit are discarded at once; players are left to
                // the normal death handling.
                if (!(target instanceof Player) && !target.m_6084_()) {
                    target.m_146870_();
                }
            });
        }
    }

    @Override
    public void writeToNbt(CompoundTag tag) {
        // The chunk-force tracker is not written; readFromNbt rebuilds a fresh one for a saved
        // projectile.
        tag.m_128405_("Phase", phase);
        tag.m_128405_("RemainingLife", remainingLifeTicks);
        tag.m_128379_("PhotonMounted", photonMounted);
        tag.m_128347_("VelX", velocity.f_82479_);
        tag.m_128347_("VelY", velocity.f_82480_);
        tag.m_128347_("VelZ", velocity.f_82481_);
        tag.m_128347_("LaunchX", launchPos.f_82479_);
        tag.m_128347_("LaunchY", launchPos.f_82480_);
        tag.m_128347_("LaunchZ", launchPos.f_82481_);
        tag.m_128405_("StartElapsed", startElapsedTicks);
        tag.m_128379_("PurpleOverlaySent", purpleOverlaySent);
        tag.m_128347_("MaxFlightDistance", maxFlightDistance);
        if (blueOrbUuid != null) {
            tag.m_128362_("BlueOrb", blueOrbUuid);
        }
        if (redOrbUuid != null) {
            tag.m_128362_("RedOrb", redOrbUuid);
        }
        if (ownerUuid != null) {
            tag.m_128362_("Owner", ownerUuid);
        }
    }

    @Override
    public void readFromNbt(CompoundTag tag) {
        // Missing keys fall back to the same defaults as a fresh instance: phase START, life -1
        // and elapsed 0.
        phase = tag.m_128441_("Phase") ? tag.m_128451_("Phase") : PHASE_START;
        remainingLifeTicks = tag.m_128441_("RemainingLife") ? tag.m_128451_("RemainingLife") : -1;
        photonMounted = tag.m_128471_("PhotonMounted");
        velocity = new Vec3(tag.m_128459_("VelX"), tag.m_128459_("VelY"), tag.m_128459_("VelZ"));
        launchPos = new Vec3(tag.m_128459_("LaunchX"), tag.m_128459_("LaunchY"), tag.m_128459_("LaunchZ"));
        ownerUuid = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        startElapsedTicks = tag.m_128441_("StartElapsed") ? tag.m_128451_("StartElapsed") : 0;
        purpleOverlaySent = tag.m_128471_("PurpleOverlaySent");
        // Older saves without this key get the owner-less configured distance.
        maxFlightDistance = tag.m_128441_("MaxFlightDistance")
                ? tag.m_128459_("MaxFlightDistance")
                : SkillCombatConfigRegistry.resolveRemoteMurasakiMaxFlightDistance(null);
        blueOrbUuid = tag.m_128403_("BlueOrb") ? tag.m_128342_("BlueOrb") : null;
        redOrbUuid = tag.m_128403_("RedOrb") ? tag.m_128342_("RedOrb") : null;
        // Only a saved projectile gets a tracker again, matching beginProjectilePhase, which is
        // the only place one is created during play.
        chunkForceTracker = phase == PHASE_PROJECTILE
                ? SpecialEffectChunkForce.create(LimitlessRemoteMurasakiConfig.CHUNK_FORCE_OPTIONS)
                : null;
    }
}
