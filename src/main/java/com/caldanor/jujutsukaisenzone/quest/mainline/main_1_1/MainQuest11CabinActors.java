/*
 * Spawns, finds and removes two per-player cutscene actors for the cabin scene: xiaoshizi on a bed
 * seat and kiro at a workbench stand. Their positions come from SurvivalCabinPlacer, which is
 * tried first with the cabin bounds and then near the interior point. Three concurrent maps keyed
 * by the player's UUID hold the state: the actor UUIDs for despawning, the actor UUIDs by
 * appearance for lookups such as those in MainQuest11CabinTalk, and xiaoshizi's rest yaw.
 * spawnForCamStart clears any earlier pair before it spawns, and despawnFor clears all three maps.
 * The look-position helpers work out the same spots again without spawning anything.
 */
package com.caldanor.jujutsukaisenzone.quest.mainline.main_1_1;

import com.caldanor.jujutsukaisenzone.entity.CutsceneActorEntity;
import com.caldanor.jujutsukaisenzone.registry.ModEntities;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Owns the two cinematic actors for Main 1.1, tracked per player: xiaoshizi seated on
 * the bed and kiro at the crafting table. Both are {@link CutsceneActorEntity} instances.
 */
public final class MainQuest11CabinActors {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Every actor UUID spawned for a player, in spawn order; despawnFor walks this list.
     */
    private static final Map<UUID, List<UUID>> ACTORS_BY_PLAYER = new ConcurrentHashMap<>();
    /**
     * Appearance id to actor UUID per player; a second spawn with the same appearance overwrites
     * the first entry.
     */
    private static final Map<UUID, Map<String, UUID>> ACTOR_BY_APPEARANCE = new ConcurrentHashMap<>();
    /**
     * Filled only when xiaoshizi spawns; MainQuest11CabinTalk reads it to turn her gaze back to
     * her seated facing.
     */
    private static final Map<UUID, Float> XIAOSHIZI_REST_YAW = new ConcurrentHashMap<>();

    /** Vertical offset that lowers the seated model onto the bed. */
    private static final double SIT_Y_OFFSET = -0.5;

    /** xiaoshizi faces +90° from the bed seat's facing direction. */
    private static final float YAW_RIGHT_TURN = 90f;

    private MainQuest11CabinActors() {
    }

    /** Spawn both actors for the cinematic (replaces any existing pair for this player). */
    public static void spawnForCamStart(ServerPlayer player, @Nullable BoundingBox cabinBounds, @Nullable BlockPos cabinInterior) {
        // Clearing first keeps a repeated start from leaving the old pair in the world or mixing
        // stale UUIDs into the maps.
        despawnFor(player);
        spawnXiaoshiziOnBed(player, cabinBounds, cabinInterior);
        spawnKiroAtWorkbench(player, cabinBounds, cabinInterior);
    }

    private static void spawnXiaoshiziOnBed(ServerPlayer player, @Nullable BoundingBox cabinBounds, @Nullable BlockPos cabinInterior) {
        ServerLevel level = player.m_284548_();
        // A null seat means neither the bounds search nor the interior search found a bed; kiro
        // can still spawn without her.
        SurvivalCabinPlacer.BedSeat seat = resolveBedSeat(level, cabinBounds, cabinInterior);
        if (seat == null) {
            LOGGER.warn("[Cutscene] Main 1.1: no bed foot found near cabin; skip xiaoshizi spawn.");
            return;
        }
        double x = seat.sitPos().f_82479_;
        // The seat position is lowered by 0.5 so the seated model rests on the bed, e.g. a sit y
        // of 65.0 gives 64.5.
        double y = seat.sitPos().f_82480_ + SIT_Y_OFFSET;
        double z = seat.sitPos().f_82481_;
        // For example, a seat yaw of 180 gives a spawn yaw of 270.
        float yaw = seat.yaw() + YAW_RIGHT_TURN;
        spawnActor(player, "xiaoshizi", "xiaoshizi_sitting_on_thebed", x, y, z, yaw);
    }

    private static void spawnKiroAtWorkbench(ServerPlayer player, @Nullable BoundingBox cabinBounds, @Nullable BlockPos cabinInterior) {
        ServerLevel level = player.m_284548_();
        SurvivalCabinPlacer.WorkbenchStand stand = resolveWorkbenchStand(level, cabinBounds, cabinInterior);
        if (stand == null) {
            LOGGER.warn("[Cutscene] Main 1.1: no workbench stand found near cabin; skip kiro spawn.");
            return;
        }
        spawnActor(player, "kiro", "craft_at_the_workbench",
                stand.standPos().f_82479_, stand.standPos().f_82480_, stand.standPos().f_82481_, stand.yaw());
    }

    private static void spawnActor(ServerPlayer player, String appearanceId, String actionId, double x, double y, double z, float yaw) {
        ServerLevel level = player.m_284548_();
        // If creation fails, nothing is recorded, so later lookups for this appearance return
        // null.
        CutsceneActorEntity actor = ModEntities.CUTSCENE_ACTOR.get().m_20615_(level);
        if (actor == null) {
            LOGGER.warn("[Cutscene] Main 1.1: failed to create cutscene actor {}.", appearanceId);
            return;
        }
        actor.prepare(appearanceId, actionId);
        actor.m_7678_(x, y, z, yaw, 0f);
        // The look yaw is snapped to the body yaw, so the actor starts out facing straight ahead
        // and does not turn into place.
        actor.snapLookYaw(yaw);
        level.m_7967_(actor);

        UUID playerId = player.m_20148_();
        // The UUID is recorded only after the actor has been handed to the level, so the maps
        // never refer to an actor that was never added.
        ACTORS_BY_PLAYER.computeIfAbsent(playerId, key -> new ArrayList<>()).add(actor.m_20148_());
        ACTOR_BY_APPEARANCE.computeIfAbsent(playerId, key -> new HashMap<>()).put(appearanceId, actor.m_20148_());
        if ("xiaoshizi".equals(appearanceId)) {
            XIAOSHIZI_REST_YAW.put(playerId, yaw);
        }
        LOGGER.info("[Cutscene] Main 1.1: spawned {} at {},{},{} yaw={}", appearanceId, x, y, z, yaw);
    }

    /** The tracked actor for {@code appearance}, or null if not spawned / already despawned. */
    @Nullable
    public static CutsceneActorEntity actor(ServerPlayer player, String appearance) {
        // A null result at either step covers a player who has never had actors spawned, or whose
        // actors were despawned.
        Map<String, UUID> byAppearance = ACTOR_BY_APPEARANCE.get(player.m_20148_());
        if (byAppearance == null) {
            return null;
        }
        UUID actorId = byAppearance.get(appearance);
        if (actorId == null) {
            return null;
        }
        // The lookup runs in the player's current level, so it fails with null once the actor is
        // unloaded or the player is in another level.
        Entity entity = player.m_284548_().m_8791_(actorId);
        return entity instanceof CutsceneActorEntity actor ? actor : null;
    }

    public static float xiaoshiziRestYaw(ServerPlayer player) {
        // Returns 0 when xiaoshizi was never spawned for this player.
        return XIAOSHIZI_REST_YAW.getOrDefault(player.m_20148_(), 0f);
    }

    @Nullable
    public static Vec3 xiaoshiziLookPos(ServerLevel level, @Nullable BoundingBox cabinBounds, @Nullable BlockPos cabinInterior) {
        SurvivalCabinPlacer.BedSeat seat = resolveBedSeat(level, cabinBounds, cabinInterior);
        if (seat == null) {
            return null;
        }
        // The result is sit y − 0.5 + 1.0, which is the actor's position plus 1.0, the same head
        // offset that MainQuest11CabinTalk uses for her.
        return new Vec3(seat.sitPos().f_82479_, seat.sitPos().f_82480_ + SIT_Y_OFFSET + 1.0, seat.sitPos().f_82481_);
    }

    @Nullable
    public static Vec3 kiroLookPos(ServerLevel level, @Nullable BoundingBox cabinBounds, @Nullable BlockPos cabinInterior) {
        SurvivalCabinPlacer.WorkbenchStand stand = resolveWorkbenchStand(level, cabinBounds, cabinInterior);
        if (stand == null) {
            return null;
        }
        // The stand position plus 1.4 gives kiro's head height, the same offset the talk code uses
        // for him.
        return stand.standPos().m_82520_(0.0, 1.4, 0.0);
    }

    @Nullable
    private static SurvivalCabinPlacer.BedSeat resolveBedSeat(ServerLevel level, @Nullable BoundingBox cabinBounds, @Nullable BlockPos cabinInterior) {
        SurvivalCabinPlacer.BedSeat seat = null;
        // The bounds search comes first; the interior search runs only if the bounds are missing
        // or gave no seat.
        if (cabinBounds != null) {
            seat = SurvivalCabinPlacer.findBedSeat(level, cabinBounds);
        }
        if (seat == null && cabinInterior != null) {
            seat = SurvivalCabinPlacer.findBedSeatNear(level, cabinInterior);
        }
        return seat;
    }

    @Nullable
    private static SurvivalCabinPlacer.WorkbenchStand resolveWorkbenchStand(ServerLevel level, @Nullable BoundingBox cabinBounds, @Nullable BlockPos cabinInterior) {
        SurvivalCabinPlacer.WorkbenchStand stand = null;
        if (cabinBounds != null) {
            // cabinInterior is passed here too and may be null.
            stand = SurvivalCabinPlacer.findWorkbenchStand(level, cabinBounds, cabinInterior);
        }
        if (stand == null && cabinInterior != null) {
            stand = SurvivalCabinPlacer.findWorkbenchStandNear(level, cabinInterior);
        }
        return stand;
    }

    /** Despawn this player's cinematic actors. Safe to call when none exist. */
    public static void despawnFor(ServerPlayer player) {
        // All three entries are removed before any entity is touched, so the tracking state is
        // cleared even when no actors can be found.
        List<UUID> actorIds = ACTORS_BY_PLAYER.remove(player.m_20148_());
        ACTOR_BY_APPEARANCE.remove(player.m_20148_());
        XIAOSHIZI_REST_YAW.remove(player.m_20148_());
        if (actorIds == null) {
            return;
        }
        ServerLevel level = player.m_284548_();
        // Actors that the level no longer finds by UUID are skipped and simply stop being tracked.
        for (UUID actorId : actorIds) {
            Entity entity = level.m_8791_(actorId);
            if (entity != null) {
                entity.m_146870_();
            }
        }
    }
}
