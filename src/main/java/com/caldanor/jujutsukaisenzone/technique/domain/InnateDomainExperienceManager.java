/*
 * Runs a timed innate-domain session for each player. start builds an arena near the top of the
 * player's level, records and teleports nearby living entities into it, and stores a session keyed
 * by the player's UUID. tick has to be called each server tick for that player: it renews the
 * player's effects and counts down, and at zero endSession restores participants, dismantles the
 * arena and marks the domain as learned. Failing m_6084_ during a tick, or calling abortIfActive,
 * ends the session the same way but without unlocking it. Sessions exist only in an in-memory
 * concurrent map.
 */
package com.caldanor.jujutsukaisenzone.technique.domain;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.player.PlayerDomainExpansionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Runs the short innate domain session that unlocks a player's domain expansion when it ends.
 */
public final class InnateDomainExperienceManager {

    /**
     * 200 ticks, which is ten seconds at the standard 20 ticks per second.
     */
    public static final int SESSION_DURATION_TICKS = 20 * 10;
    /**
     * Radius of the gathering area around the caster, separate from the arena size below even
     * though both are 24.
     */
    public static final int COLLECT_RADIUS = 24;
    public static final int DOMAIN_RADIUS = 24;
    private static final int SLOWNESS_AMPLIFIER = 5;

    /**
     * Holds at most one session per player UUID; start refuses to add a second one.
     */
    private static final ConcurrentMap<UUID, InnateDomainSession> SESSIONS = new ConcurrentHashMap<>();

    private InnateDomainExperienceManager() {
    }

    public static boolean isSessionActive(UUID playerId) {
        return SESSIONS.containsKey(playerId);
    }

    public static void start(ServerPlayer player) {
        // Refuses to start when the player fails m_6084_ or already has a session, so a running
        // session is never replaced.
        if (!player.m_6084_() || isSessionActive(player.m_20148_())) {
            return;
        }

        ServerLevel level = player.m_284548_();
        BlockPos origin = player.m_20183_();
        // The center sits DOMAIN_RADIUS plus one below m_151558_, at the player's X and Z. For
        // example, a value of 320 gives a center Y of 295, so the arena's top reaches Y 319.
        BlockPos center = new BlockPos(
                origin.m_123341_(),
                level.m_151558_() - 1 - DOMAIN_RADIUS,
                origin.m_123343_()
        );

        AbstractDomainExpansion domain = DomainExpansionRouter.getDomainForPlayer(player);
        ResourceLocation skybox = domain.resolveInnateDomainSkyboxTexture(player);
        // A null skybox or a null arena aborts before anything is teleported or stored, so a
        // failed build leaves the player and nearby entities untouched.
        if (skybox == null) {
            return;
        }
        AbstractDomainExpansion.InnateArenaHandle arena = domain.buildInnateDomainArena(
                player,
                level,
                center,
                DOMAIN_RADIUS,
                skybox
        );
        if (arena == null) {
            return;
        }

        // The caster normally passes the same filters, since the query is centered on its own
        // block, so it is teleported and later restored like any other participant.
        Map<UUID, EntityRestore> restores = collectAndTeleportParticipants(player, level, origin, center);
        // The battle-mode flag is captured here, before start switches it off, so endSession can
        // put it back.
        InnateDomainSession session = new InnateDomainSession(
                arena,
                domain,
                level.m_46472_(),
                restores,
                EpicFightCompat.isBattleMode(player),
                SESSION_DURATION_TICKS
        );
        SESSIONS.put(player.m_20148_(), session);

        // Set only after the session is in the map.
        PlayerDomainExpansionData.setInnateDomainSessionActive(player, true);
        applySessionEffects(player, session);
        // Participants get these effects once; tick renews them only for the session's player, so
        // for other entities the 40-tick effect lapses while the m_20331_(true) setting stays
        // until restore.
        for (EntityRestore restore : restores.values()) {
            Entity entity = level.m_6815_(restore.entityId);
            if (entity instanceof LivingEntity living) {
                applyLivingSessionEffects(living);
            }
        }

        EpicFightCompat.setBattleMode(player, false);
    }

    public static void tick(ServerPlayer player) {
        InnateDomainSession session = SESSIONS.get(player.m_20148_());
        if (session == null) {
            return;
        }
        if (!player.m_6084_()) {
            endSession(player, session, false);
            return;
        }

        applySessionEffects(player, session);
        // Starting from 200, the unlocking end happens on the 200th tick call after start.
        session.remainingTicks--;
        if (session.remainingTicks <= 0) {
            endSession(player, session, true);
        }
    }

    public static void abortIfActive(ServerPlayer player) {
        // Removes the session before ending it, so a later tick cannot end the same session again;
        // endSession's own remove then finds nothing.
        InnateDomainSession session = SESSIONS.remove(player.m_20148_());
        if (session != null) {
            endSession(player, session, false);
        }
    }

    private static void endSession(ServerPlayer player, InnateDomainSession session, boolean unlockLearned) {
        // Removed first, so isSessionActive already reports false while participants are being
        // restored.
        SESSIONS.remove(player.m_20148_());
        PlayerDomainExpansionData.setInnateDomainSessionActive(player, false);

        // The level is looked up by the stored dimension. If it is not loaded, participants are
        // not moved back and the arena is not dismantled, but the player's flag, battle mode and
        // effects are still reset.
        ServerLevel level = player.f_8924_.m_129880_(session.dimension);
        if (level != null) {
            restoreParticipants(level, session);
            session.domain.dismantleInnateDomainArena(player, session.arena);
        }

        EpicFightCompat.setBattleMode(player, session.wasEpicFightMode);
        player.m_20331_(false);
        player.m_21195_(MobEffects.f_19597_);

        // Only the countdown reaching zero passes true; both the failed m_6084_ path and
        // abortIfActive pass false.
        if (unlockLearned) {
            PlayerDomainExpansionData.setLearned(player, true);
            player.m_213846_(Component.m_237115_("message.jujutsukaisenzone.domain_expansion.learned"));
        }
    }

    private static void applySessionEffects(ServerPlayer player, InnateDomainSession session) {
        player.m_20331_(true);
        // Renewed each tick with a 40-tick duration, so the effect stays on while the session runs
        // and wears off within 40 ticks once ticks stop.
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19597_,
                40,
                SLOWNESS_AMPLIFIER,
                false,
                false,
                false
        ));
    }

    private static void applyLivingSessionEffects(LivingEntity living) {
        living.m_20331_(true);
        living.m_7292_(new MobEffectInstance(
                MobEffects.f_19597_,
                40,
                SLOWNESS_AMPLIFIER,
                false,
                false,
                false
        ));
    }

    private static Map<UUID, EntityRestore> collectAndTeleportParticipants(
            ServerPlayer player,
            ServerLevel level,
            BlockPos origin,
            BlockPos center
    ) {
        Map<UUID, EntityRestore> restores = new HashMap<>();
        // Covers COLLECT_RADIUS on each side, and the +1 includes the far edge of the origin
        // block. For example, an origin X of 100 gives a box from 76 to 125.
        AABB query = new AABB(
                origin.m_123341_() - COLLECT_RADIUS,
                origin.m_123342_() - COLLECT_RADIUS,
                origin.m_123343_() - COLLECT_RADIUS,
                origin.m_123341_() + COLLECT_RADIUS + 1.0D,
                origin.m_123342_() + COLLECT_RADIUS + 1.0D,
                origin.m_123343_() + COLLECT_RADIUS + 1.0D
        );

        List<LivingEntity> participants = new java.util.ArrayList<>();
        for (LivingEntity entity : level.m_6443_(
                LivingEntity.class,
                query,
                candidate -> candidate.m_6084_()
                        && !((Object) candidate instanceof SpecialEffectEntity)
                        && isWithinHorizontalRadius(candidate.m_20182_(), origin, COLLECT_RADIUS)
        )) {
            participants.add(entity);
        }

        // The first participant stands at the center of the arena floor; later ones are scattered
        // around it.
        Vec3 anchor = domainStandPosition(center, 0);
        int scatterIndex = 0;
        for (LivingEntity entity : participants) {
            Vec3 restorePos = entity.m_20182_();
            // Stored under the UUID, but restoreParticipants finds the entity again by the int
            // from m_19879_.
            restores.put(entity.m_20148_(), new EntityRestore(
                    entity.m_19879_(),
                    restorePos,
                    entity.m_146908_(),
                    entity.m_146909_(),
                    entity.m_20147_(),
                    entity.m_9236_().m_46472_()
            ));

            Vec3 target = scatterIndex == 0 ? anchor : domainStandPosition(center, scatterIndex);
            scatterIndex++;
            teleportLiving(entity, target);
        }

        return restores;
    }

    private static void restoreParticipants(ServerLevel level, InnateDomainSession session) {
        for (EntityRestore restore : session.restores.values()) {
            Entity entity = level.m_6815_(restore.entityId);
            // Entities that are gone, or now sit in a different dimension than recorded, are
            // skipped and keep their current state.
            if (entity == null || !entity.m_9236_().m_46472_().equals(restore.dimension)) {
                continue;
            }
            entity.m_6021_(restore.position.f_82479_, restore.position.f_82480_, restore.position.f_82481_);
            entity.m_146922_(restore.yRot);
            entity.m_146926_(restore.xRot);
            entity.m_20331_(restore.wasInvulnerable);
            if (entity instanceof LivingEntity living) {
                living.m_21195_(MobEffects.f_19597_);
            }
        }
    }

    private static int innateDomainFloorY(BlockPos center) {
        // With a center Y of 295 and radius 24 the floor is Y 272, so participants stand at Y 273.
        return center.m_123342_() - DOMAIN_RADIUS + 1;
    }

    private static Vec3 domainStandPosition(BlockPos center, int scatterIndex) {
        double baseY = innateDomainFloorY(center) + 1.0D;
        double baseX = center.m_123341_() + 0.5D;
        double baseZ = center.m_123343_() + 0.5D;
        if (scatterIndex <= 0) {
            return new Vec3(baseX, baseY, baseZ);
        }

        // Each index turns 1.7 radians, and the radius cycles with index mod 4 through 1.5, 2.75,
        // 4.0 and 5.25. For example, index 1 gives angle 1.7 and radius 2.75, and index 4 comes
        // back to radius 1.5.
        double angle = scatterIndex * 1.7D;
        double radius = 1.5D + (scatterIndex % 4) * 1.25D;
        return new Vec3(
                baseX + Math.cos(angle) * radius,
                baseY,
                baseZ + Math.sin(angle) * radius
        );
    }

    private static void teleportLiving(LivingEntity entity, Vec3 target) {
        entity.m_6021_(target.f_82479_, target.f_82480_, target.f_82481_);
        // For players, the position is also sent through f_8906_ with their current rotation.
        if (entity instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_8906_.m_9774_(
                    target.f_82479_,
                    target.f_82480_,
                    target.f_82481_,
                    entity.m_146908_(),
                    entity.m_146909_()
            );
        }
    }

    private static boolean isWithinHorizontalRadius(Vec3 pos, BlockPos origin, double radius) {
        double dx = pos.f_82479_ - (origin.m_123341_() + 0.5D);
        double dz = pos.f_82481_ - (origin.m_123343_() + 0.5D);
        // Squared distances avoid a square root; with radius 24 the horizontal limit is 576.
        return dx * dx + dz * dz <= radius * radius
                && pos.f_82480_ >= origin.m_123342_() - radius
                && pos.f_82480_ <= origin.m_123342_() + radius + 1.0D;
    }

    private static final class InnateDomainSession {
        private final AbstractDomainExpansion.InnateArenaHandle arena;
        private final AbstractDomainExpansion domain;
        private final ResourceKey<Level> dimension;
        private final Map<UUID, EntityRestore> restores;
        private final boolean wasEpicFightMode;
        /**
         * The only mutable field; tick decrements it once per call.
         */
        private int remainingTicks;

        private InnateDomainSession(
                AbstractDomainExpansion.InnateArenaHandle arena,
                AbstractDomainExpansion domain,
                ResourceKey<Level> dimension,
                Map<UUID, EntityRestore> restores,
                boolean wasEpicFightMode,
                int remainingTicks
        ) {
            this.arena = arena;
            this.domain = domain;
            this.dimension = dimension;
            this.restores = restores;
            this.wasEpicFightMode = wasEpicFightMode;
            this.remainingTicks = remainingTicks;
        }
    }

    /**
     * Snapshot taken before teleporting, which restoreParticipants applies back when the session
     * ends.
     */
    private static final class EntityRestore {
        private final int entityId;
        private final Vec3 position;
        private final float yRot;
        private final float xRot;
        private final boolean wasInvulnerable;
        private final ResourceKey<Level> dimension;

        private EntityRestore(
                int entityId,
                Vec3 position,
                float yRot,
                float xRot,
                boolean wasInvulnerable,
                ResourceKey<Level> dimension
        ) {
            this.entityId = entityId;
            this.position = position;
            this.yRot = yRot;
            this.xRot = xRot;
            this.wasInvulnerable = wasInvulnerable;
            this.dimension = dimension;
        }
    }
}
