/*
 * Spawns cutscene actor entities in the player's current server level for two roles and records
 * each actor's UUID per player, both as a spawn-ordered list and as a role-to-actor map.
 * spawnPlayerDouble and spawnGojo both call the ten-argument spawnActor with looping off. That
 * method prepares the actor, sets its clip and optional texture, positions it, adds it to the
 * level, and only then records it. actor looks up a role's latest actor by UUID. despawnFor drops
 * both records for a player and then discards every recorded actor it can still find.
 */
package com.caldanor.jujutsukaisenzone.quest.mainline.main_1_3;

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

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;

/**
 * Main 1.3 컷신 액터 스폰 + 플레이어별 역할 매핑.
 *
 * <p>스폰은 항상 서버 월드(server-side).</p>
 *
 * <ul>
 *   <li>{@link #ROLE_PLAYER_DOUBLE} — 플레이어 모방체 (스킨 override 가능)</li>
 *   <li>{@link #ROLE_GOJO} — 고조 액터</li>
 * </ul>
 *
 * <p>두 역할 모두 같은 {@link CutsceneActorEntity}로 표현된다.</p>
 */
public final class MainQuest13Actors {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static final String ROLE_PLAYER_DOUBLE = "player_double";
    public static final String ROLE_GOJO = "gojo";

    public static final String APPEARANCE_PLAYER_DOUBLE = "player_mimic";

    /**
     * Keeps every actor spawned for a player, so despawnFor also removes actors whose role entry
     * was later overwritten.
     */
    private static final Map<UUID, List<UUID>> ACTORS_BY_PLAYER = new ConcurrentHashMap<>();
    /**
     * Maps each role to its newest actor; spawning the same role again replaces the entry, so
     * actor() only returns the latest one.
     */
    private static final Map<UUID, Map<String, UUID>> ACTOR_BY_ROLE = new ConcurrentHashMap<>();

    private MainQuest13Actors() {
    }

    /**
     * 플레이어 모방체 스폰. {@code skinTexture}가 비어 있지 않으면 텍스처 override 로
     * 부착한다. 클립은 루프하지 않는다.
     */
    @Nullable
    public static CutsceneActorEntity spawnPlayerDouble(
            ServerPlayer player,
            double x, double y, double z,
            float yaw,
            @Nullable String skinTexture) {
        return spawnActor(player, ROLE_PLAYER_DOUBLE, APPEARANCE_PLAYER_DOUBLE,
                "fall_down_and_back", x, y, z, yaw, skinTexture, false);
    }

    /**
     * 고조 액터 스폰. 스킨 텍스처 override 는 붙이지 않는다. 클립은 루프하지 않는다.
     */
    @Nullable
    public static CutsceneActorEntity spawnGojo(ServerPlayer player, double x, double y, double z, float yaw) {
        return spawnActor(player, ROLE_GOJO,
                "gojosatoru_teacher",
                "stand_up_and_protect",
                x, y, z, yaw, null, false);
    }

    /** 루프 재생 기본값으로 위임한다. */
    @Nullable
    private static CutsceneActorEntity spawnActor(
            ServerPlayer player, String role, String appearanceId, String animName,
            double x, double y, double z, float yaw,
            @Nullable String skinTexture) {
        // No public method calls this overload, so every shown spawn passes loop as false.
        return spawnActor(player, role, appearanceId, animName, x, y, z, yaw, skinTexture, true);
    }

    @Nullable
    private static CutsceneActorEntity spawnActor(
            ServerPlayer player, String role, String appearanceId, String animName,
            double x, double y, double z, float yaw,
            @Nullable String skinTexture, boolean loop) {
        ServerLevel level = player.m_284548_();
        CutsceneActorEntity actor = ModEntities.CUTSCENE_ACTOR.get().m_20615_(level);
        // If creation yields null, nothing is spawned or recorded and the caller gets null.
        if (actor == null) {
            LOGGER.warn("[Cutscene] Main 1.3: failed to create actor {}.", role);
            return null;
        }
        actor.prepare(appearanceId, animName);
        // With loop false, the clip is set again after prepare with looping turned off.
        if (!loop) {
            actor.setClip(animName, false);
        }
        // An empty skin string is treated like null, so no override is attached.
        if (skinTexture != null && !skinTexture.isEmpty()) {
            actor.setTextureOverride(skinTexture);
        }
        actor.m_7678_(x, y, z, yaw, 0f);
        actor.snapLookYaw(yaw);
        // The actor is added to the world before its UUID is recorded, so a failed creation leaves
        // no record.
        level.m_7967_(actor);

        UUID playerId = player.m_20148_();
        ACTORS_BY_PLAYER.computeIfAbsent(playerId, k -> new ArrayList<>()).add(actor.m_20148_());
        ACTOR_BY_ROLE.computeIfAbsent(playerId, k -> new HashMap<>()).put(role, actor.m_20148_());

        LOGGER.info("[Cutscene] Main 1.3: spawned {} at {},{},{} yaw={}",
                role, x, y, z, yaw);
        return actor;
    }

    @Nullable
    public static CutsceneActorEntity actor(ServerPlayer player, String role) {
        Map<String, UUID> byRole = ACTOR_BY_ROLE.get(player.m_20148_());
        if (byRole == null) return null;
        UUID actorId = byRole.get(role);
        if (actorId == null) return null;
        // The lookup only searches the player's current level, so an actor in another level, or
        // one already removed, yields null.
        Entity entity = player.m_284548_().m_8791_(actorId);
        return entity instanceof CutsceneActorEntity cutsceneActor ? cutsceneActor : null;
    }

    public static void despawnFor(ServerPlayer player) {
        // Both records are removed before the entity lookup, so they are gone even if no actor can
        // be found.
        List<UUID> actorList = ACTORS_BY_PLAYER.remove(player.m_20148_());
        ACTOR_BY_ROLE.remove(player.m_20148_());
        if (actorList == null) {
            return;
        }
        ServerLevel level = player.m_284548_();
        for (UUID actorId : actorList) {
            Entity e = level.m_8791_(actorId);
            // Actors that can't be found in the player's current level are skipped and can't be
            // reached by a later call.
            if (e != null) {
                e.m_146870_();
            }
        }
    }
}
