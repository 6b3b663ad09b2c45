/*
 * Holds living entities near a domain center in place and keeps them held for a countdown after
 * the domain ends. The domain owner calls refresh repeatedly with its own set of tracked UUIDs,
 * and each captured entity gets a FreezeState in ACTIVE. beginAftermath moves those entries into
 * AFTERMATH with a length derived from how long the entity was held, and onLivingTick counts that
 * down and releases the entity. clearActive and clearAll release entities at once, with no
 * countdown. The two static maps are keyed by entity UUID and are shared by all domains; the
 * break-speed and jump handlers block action while an id is in either map.
 */
package com.caldanor.jujutsukaisenzone.technique.domain;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.PlayerBrainDamageData;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Freezes every living entity inside the instant domain radius, and keeps victims
 * frozen for an aftermath period after the domain ends.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
final class InstantDomainSlowMo {
    /**
     * Used both to size the query box and as the distance limit; 32 gives a squared limit of 1024.
     */
    static final double RADIUS = 32.0;
    /**
     * Cap on aftermath length: 20 * 90 = 1800 ticks.
     */
    private static final int POST_DOMAIN_LOCK_MAX_TICKS = 20 * 90;
    /**
     * Scales held ticks into aftermath ticks; for example 100 held gives 600, while 400 held gives
     * 2400, which is capped to 1800.
     */
    private static final int POST_DOMAIN_LOCK_MULTIPLIER = 6;
    /**
     * Fixed UUIDs let putMultiplyToZero replace its own modifier and removeModifier find it again,
     * so repeated applications never stack.
     */
    private static final UUID SPEED_MODIFIER_UUID = UUID.fromString("6e2c9a10-4b7f-4d91-9c3a-1f8e5d2b0a77");
    private static final UUID ATTACK_SPEED_MODIFIER_UUID = UUID.fromString("7f3d0b21-5c80-4e02-ad4b-2a9f6e3c1b88");
    private static final String SPEED_MODIFIER_NAME = "jjkz_instant_domain_slowmo_speed";
    private static final String ATTACK_SPEED_MODIFIER_NAME = "jjkz_instant_domain_slowmo_attack";
    /**
     * With MULTIPLY_TOTAL the attribute total is multiplied by (1 + amount), so -1 brings it to 0.
     */
    private static final double MULTIPLY_TO_ZERO = -1.0D;

    /**
     * Each code path that moves an id removes it from one map before putting it in the other, so
     * an id is never in both maps at once.
     */
    private static final ConcurrentMap<UUID, FreezeState> ACTIVE = new ConcurrentHashMap<>();
    private static final ConcurrentMap<UUID, AftermathState> AFTERMATH = new ConcurrentHashMap<>();

    private InstantDomainSlowMo() {
    }

    /**
     * Does nothing if any argument is null. trackedTargets belongs to the caller and is mutated
     * here: it gains every id in range and loses every id that left.
     */
    static void refresh(ServerLevel level, BlockPos centerPos, Set<UUID> trackedTargets) {
        if (level == null || centerPos == null || trackedTargets == null) {
            return;
        }

        Vec3 center = Vec3.m_82512_(centerPos);
        double radiusSqr = RADIUS * RADIUS;
        AABB box = new AABB(center, center).m_82400_(RADIUS);
        Set<UUID> inRange = new HashSet<>();

        for (LivingEntity living : level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
            // Skips entries whose m_20238_ result exceeds RADIUS squared; skipped entities are
            // neither frozen nor tracked.
            if (living.m_20238_(center) > radiusSqr) {
                continue;
            }

            // An entity still in a countdown from an earlier domain carries its recorded flags
            // into ACTIVE. Otherwise applyActive would read the mob's already-paused flag as its
            // original state, and release would then leave it paused.
            promoteAftermathIntoActiveIfPresent(living);
            applyActive(living);
            // inRange covers only this call and decides who is released below; trackedTargets
            // persists between calls.
            inRange.add(living.m_20148_());
            trackedTargets.add(living.m_20148_());
        }

        // Release everything that left the radius since the last refresh.
        for (UUID id : Set.copyOf(trackedTargets)) {
            if (inRange.contains(id)) {
                continue;
            }

            // If the id is not a LivingEntity in this level, only its ACTIVE entry is dropped, and
            // an input unlock is attempted through the player list.
            Entity entity = level.m_8791_(id);
            if (entity instanceof LivingEntity living) {
                stripActive(living);
            } else {
                releaseOrphanActive(id, level);
            }
            trackedTargets.remove(id);
        }
    }

    /**
     * Ids with no ACTIVE entry are simply dropped. The caster is released at once. Every other
     * entity is either released, if its countdown would be zero, or moved into AFTERMATH. Its
     * attribute modifiers stay in place because onLivingTick keeps reapplying them.
     */
    static void beginAftermath(ServerLevel level, Set<UUID> trackedTargets, @Nullable UUID casterUuid) {
        if (trackedTargets == null || trackedTargets.isEmpty()) {
            return;
        }

        for (UUID id : Set.copyOf(trackedTargets)) {
            FreezeState state = ACTIVE.remove(id);
            if (state == null) {
                trackedTargets.remove(id);
                continue;
            }

            // The caster is released immediately and gets no aftermath.
            if (casterUuid != null && casterUuid.equals(id)) {
                Entity casterEntity = level == null ? null : level.m_8791_(id);
                if (casterEntity instanceof LivingEntity living) {
                    releaseFreeze(living, state);
                } else {
                    unlockInputOrphan(id, level, state);
                }
                trackedTargets.remove(id);
                continue;
            }

            // A player who is not in this level is looked up through the server player list, so
            // their dwell time is still recorded.
            if (level != null && level.m_8791_(id) instanceof ServerPlayer victimDwell) {
                PlayerBrainDamageData.addFromLimitlessDomainDwell(victimDwell, state.elapsedTicks(), true);
            } else if (level != null && level.m_7654_() != null) {
                ServerPlayer onlineVictim = level.m_7654_().m_6846_().m_11259_(id);
                if (onlineVictim != null) {
                    PlayerBrainDamageData.addFromLimitlessDomainDwell(onlineVictim, state.elapsedTicks(), true);
                }
            }

            // Aftermath lasts a multiple of the time spent inside, capped.
            int postTicks = Math.min(
                    state.elapsedTicks() * POST_DOMAIN_LOCK_MULTIPLIER,
                    POST_DOMAIN_LOCK_MAX_TICKS);
            // Reached only when elapsedTicks is zero or below; such an entity is released
            // immediately instead of getting a zero-length countdown.
            if (postTicks <= 0) {
                Entity entity = level == null ? null : level.m_8791_(id);
                if (entity instanceof LivingEntity living) {
                    releaseFreeze(living, state);
                } else {
                    unlockInputOrphan(id, level, state);
                }
                trackedTargets.remove(id);
                continue;
            }

            // The held-tick count is dropped here; from now on only remainingTicks counts,
            // decremented in onLivingTick.
            AFTERMATH.put(
                    id,
                    new AftermathState(
                            state.aiPausedByUs(),
                            state.originNoAi(),
                            state.inputLocked(),
                            postTicks));
            Entity entity = level == null ? null : level.m_8791_(id);
            if (entity instanceof LivingEntity living) {
                // Reapplies the pose at once, before the first countdown tick runs.
                maintainFreezePose(living, state.aiPausedByUs());
            }
            trackedTargets.remove(id);
        }

        // Leaves the caller's set empty in every case.
        trackedTargets.clear();
    }

    /**
     * Releases tracked entities with no countdown. Ids already in AFTERMATH have no ACTIVE entry,
     * so they are skipped and their countdown keeps running.
     */
    static void clearActive(ServerLevel level, Set<UUID> trackedTargets) {
        if (trackedTargets == null || trackedTargets.isEmpty()) {
            return;
        }

        for (UUID id : Set.copyOf(trackedTargets)) {
            FreezeState state = ACTIVE.remove(id);
            if (state == null) {
                continue;
            }

            Entity entity = level == null ? null : level.m_8791_(id);
            if (entity instanceof LivingEntity living) {
                releaseFreeze(living, state);
            } else {
                unlockInputOrphan(id, level, state);
            }
        }

        trackedTargets.clear();
    }

    /**
     * Releases every entry in both maps across all levels, whatever the callers' tracked sets
     * hold. It iterates over copies because entries are removed inside the loops.
     */
    static void clearAll(MinecraftServer server) {
        for (UUID id : Set.copyOf(ACTIVE.keySet())) {
            FreezeState state = ACTIVE.remove(id);
            if (state == null) {
                continue;
            }

            LivingEntity living = findLiving(server, id);
            if (living != null) {
                releaseFreeze(living, state);
            } else {
                // A null level makes unlockInputOrphan return without sending, so the player-list
                // lookup below is what actually unlocks an online player here.
                unlockInputOrphan(id, null, state);
                if (state.inputLocked() && server != null) {
                    ServerPlayer onlineOnly = server.m_6846_().m_11259_(id);
                    if (onlineOnly != null) {
                        ModNetwork.sendPlayerInputLockSync(onlineOnly, false);
                    }
                }
            }
        }

        for (UUID id : Set.copyOf(AFTERMATH.keySet())) {
            AftermathState state = AFTERMATH.remove(id);
            if (state == null) {
                continue;
            }

            LivingEntity living = findLiving(server, id);
            if (living != null) {
                releaseFreeze(living, toFreeze(state));
            } else if (state.inputLocked() && server != null) {
                ServerPlayer onlineOnly = server.m_6846_().m_11259_(id);
                if (onlineOnly != null) {
                    ModNetwork.sendPlayerInputLockSync(onlineOnly, false);
                }
            }
        }
    }

    private static void promoteAftermathIntoActiveIfPresent(LivingEntity living) {
        AftermathState aftermath = AFTERMATH.remove(living.m_20148_());
        if (aftermath == null) {
            return;
        }

        ACTIVE.put(
                living.m_20148_(),
                new FreezeState(
                        aftermath.aiPausedByUs(),
                        aftermath.originNoAi(),
                        aftermath.inputLocked(),
                        0));
    }

    /**
     * Players do not get the movement speed modifier; they are held by the input lock and the pose
     * reset instead. Every living entity gets the attack speed modifier.
     */
    private static void applyActive(LivingEntity living) {
        if (!(living instanceof Player)) {
            putMultiplyToZero(living, Attributes.f_22279_, SPEED_MODIFIER_UUID, SPEED_MODIFIER_NAME);
        }
        putMultiplyToZero(living, Attributes.f_22283_, ATTACK_SPEED_MODIFIER_UUID, ATTACK_SPEED_MODIFIER_NAME);

        // Flags from the previous refresh are carried forward, so each capture's first-time work
        // runs only once.
        FreezeState previous = ACTIVE.get(living.m_20148_());
        boolean aiPausedByUs = previous != null && previous.aiPausedByUs();
        boolean originNoAi = previous != null && previous.originNoAi();
        boolean inputLocked = previous != null && previous.inputLocked();
        int elapsed = previous == null ? 0 : previous.elapsedTicks();

        // On first capture the mob's m_21525_ result is saved as originNoAi. m_21557_(true) is
        // applied and aiPausedByUs set only when that result was false, so a mob whose flag was
        // already set is left untouched on release.
        if (living instanceof Mob mob) {
            if (previous == null) {
                originNoAi = mob.m_21525_();
                if (!originNoAi) {
                    mob.m_21557_(true);
                    aiPausedByUs = true;
                }
            } else if (aiPausedByUs) {
                mob.m_21557_(true);
            }
        }

        // The lock packet goes out once per capture; later refreshes see inputLocked already true.
        if (living instanceof ServerPlayer serverPlayer && !inputLocked) {
            ModNetwork.sendPlayerInputLockSync(serverPlayer, true);
            inputLocked = true;
        }

        maintainFreezePose(living, aiPausedByUs);
        // elapsed counts refresh calls for this entity, so it matches ticks only if the caller
        // refreshes every tick.
        ACTIVE.put(living.m_20148_(), new FreezeState(aiPausedByUs, originNoAi, inputLocked, elapsed + 1));
    }

    /**
     * Zeroes velocity and sets f_19864_. Players are then snapped to their own current position
     * and rotation through f_8906_, and other entities through m_6021_ with their current
     * coordinates.
     */
    private static void maintainFreezePose(LivingEntity living, boolean aiPausedByUs) {
        if (aiPausedByUs && living instanceof Mob mob) {
            mob.m_21557_(true);
        }

        if (living instanceof ServerPlayer serverPlayer) {
            serverPlayer.m_20256_(Vec3.f_82478_);
            serverPlayer.f_19864_ = true;
            serverPlayer.f_8906_.m_9774_(
                    serverPlayer.m_20185_(),
                    serverPlayer.m_20186_(),
                    serverPlayer.m_20189_(),
                    serverPlayer.m_146908_(),
                    serverPlayer.m_146909_());
        } else {
            living.m_20256_(Vec3.f_82478_);
            living.f_19864_ = true;
            living.m_6021_(living.m_20185_(), living.m_20186_(), living.m_20189_());
        }
    }

    /**
     * Does nothing for entities with no ACTIVE entry.
     */
    private static void stripActive(LivingEntity living) {
        FreezeState state = ACTIVE.remove(living.m_20148_());
        if (state == null) {
            return;
        }
        releaseFreeze(living, state);
    }

    /**
     * Both modifiers are removed unconditionally. The mob flag is restored to its recorded origin
     * only if this class changed it, and an unlock is sent only if a lock was sent.
     */
    private static void releaseFreeze(LivingEntity living, FreezeState state) {
        removeModifier(living, Attributes.f_22279_, SPEED_MODIFIER_UUID);
        removeModifier(living, Attributes.f_22283_, ATTACK_SPEED_MODIFIER_UUID);

        if (living instanceof Mob mob && state.aiPausedByUs()) {
            mob.m_21557_(state.originNoAi());
        }

        if (state.inputLocked() && living instanceof ServerPlayer serverPlayer) {
            ModNetwork.sendPlayerInputLockSync(serverPlayer, false);
        }
    }

    /**
     * Used when the entity cannot be found in the level; only the input lock can still be undone.
     */
    private static void releaseOrphanActive(UUID id, ServerLevel level) {
        FreezeState state = ACTIVE.remove(id);
        if (state != null) {
            unlockInputOrphan(id, level, state);
        }
    }

    /**
     * Needs a level to reach the server; with a null level, or no lock recorded, it does nothing.
     */
    private static void unlockInputOrphan(UUID id, @Nullable ServerLevel level, FreezeState state) {
        if (!state.inputLocked()) {
            return;
        }
        MinecraftServer server = level == null ? null : level.m_7654_();
        if (server == null) {
            return;
        }
        ServerPlayer player = server.m_6846_().m_11259_(id);
        if (player != null) {
            ModNetwork.sendPlayerInputLockSync(player, false);
        }
    }

    /**
     * Searches every server level and returns the first LivingEntity with this id, or null if none
     * exists or the server is null.
     */
    @Nullable
    private static LivingEntity findLiving(MinecraftServer server, UUID id) {
        if (server == null) {
            return null;
        }
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(id);
            if (entity instanceof LivingEntity living) {
                return living;
            }
        }
        return null;
    }

    /**
     * elapsedTicks is set to 0 because releaseFreeze never reads it.
     */
    private static FreezeState toFreeze(AftermathState state) {
        return new FreezeState(
                state.aiPausedByUs(),
                state.originNoAi(),
                state.inputLocked(),
                0);
    }

    /**
     * Skipped when the entity lacks the attribute. Removing by UUID first means re-adding the same
     * modifier each tick replaces it rather than conflicting with it.
     */
    private static void putMultiplyToZero(
            LivingEntity living,
            Attribute attribute,
            UUID uuid,
            String name) {
        AttributeInstance attr = living.m_21051_(attribute);
        if (attr == null) {
            return;
        }
        attr.m_22120_(uuid);
        attr.m_22118_(new AttributeModifier(uuid, name, MULTIPLY_TO_ZERO, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    private static void removeModifier(LivingEntity living, Attribute attribute, UUID uuid) {
        AttributeInstance attr = living.m_21051_(attribute);
        if (attr != null) {
            attr.m_22120_(uuid);
        }
    }

    /**
     * True both while inside a domain and during the countdown afterward.
     */
    private static boolean isControlled(UUID id) {
        return ACTIVE.containsKey(id) || AFTERMATH.containsKey(id);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.m_9236_().f_46443_) {
            return;
        }

        UUID id = living.m_20148_();
        AftermathState aftermath = AFTERMATH.get(id);
        if (aftermath != null) {
            // With remainingTicks 3, successive ticks store 2, then 1, then reach 0 and release,
            // so N remaining ticks hold the entity for N ticks.
            int remaining = aftermath.remainingTicks() - 1;
            maintainFreezePose(living, aftermath.aiPausedByUs());
            // Modifiers are reapplied every countdown tick, because nothing else refreshes them
            // once the domain has ended.
            if (!(living instanceof Player)) {
                putMultiplyToZero(living, Attributes.f_22279_, SPEED_MODIFIER_UUID, SPEED_MODIFIER_NAME);
            }
            putMultiplyToZero(living, Attributes.f_22283_, ATTACK_SPEED_MODIFIER_UUID, ATTACK_SPEED_MODIFIER_NAME);

            if (remaining <= 0) {
                AFTERMATH.remove(id);
                releaseFreeze(living, toFreeze(aftermath));
            } else {
                AFTERMATH.put(id, aftermath.withRemainingTicks(remaining));
            }
            return;
        }

        // For ACTIVE entries this handler only zeroes velocity and reasserts the AI pause; refresh
        // handles modifiers, locks and counting.
        FreezeState active = ACTIVE.get(id);
        if (active == null) {
            return;
        }

        living.m_20256_(Vec3.f_82478_);
        living.f_19864_ = true;
        if (active.aiPausedByUs() && living instanceof Mob mob) {
            mob.m_21557_(true);
        }
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // Mining speed is set to zero while the player is in a domain or in a countdown.
        if (isControlled(event.getEntity().m_20148_())) {
            event.setNewSpeed(0.0F);
        }
    }

    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        LivingEntity living = event.getEntity();
        if (!isControlled(living.m_20148_())) {
            return;
        }
        living.m_20256_(Vec3.f_82478_);
        living.f_19864_ = true;
    }

    /**
     * Tracks an entity in a running domain: whether this class paused its AI, the mob's flag
     * before capture, whether a lock packet was sent, and refresh calls so far.
     */
    private record FreezeState(
            boolean aiPausedByUs,
            boolean originNoAi,
            boolean inputLocked,
            int elapsedTicks) {
    }

    /**
     * Carries the same three flags as FreezeState, so release works identically, plus the
     * countdown length.
     */
    private record AftermathState(
            boolean aiPausedByUs,
            boolean originNoAi,
            boolean inputLocked,
            int remainingTicks) {
        /**
         * Returns a copy with only the countdown changed, since record fields cannot be
         * reassigned.
         */
        AftermathState withRemainingTicks(int remainingTicks) {
            return new AftermathState(aiPausedByUs, originNoAi, inputLocked, remainingTicks);
        }
    }
}
