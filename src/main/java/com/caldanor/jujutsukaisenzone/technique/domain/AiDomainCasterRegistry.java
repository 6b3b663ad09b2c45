/*
 * Keeps a process-wide map from entity UUID to the dimension key the entity was tracked in, and
 * drives domain upkeep for those non-player casters once per server tick. track records an entity.
 * tickAll finds each entry's entity again through its dimension, wraps it in a DomainCaster and
 * runs DomainExpansionRouter.tickMaintainAll. It then drops entries that no longer resolve or that
 * have neither an active domain nor a pending Limitless cast. castLimitlessDomain and closeDomain
 * start and end a domain for an entity, and clearAll resets both the map and the tick guard.
 */
package com.caldanor.jujutsukaisenzone.technique.domain;

import com.caldanor.jujutsukaisenzone.entity.combat.AiTechniqueStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class AiDomainCasterRegistry {
    private static final Map<UUID, ResourceKey<Level>> TRACKED = new ConcurrentHashMap<>();
    /**
     * Server tick that tickAll last ran on; -1 means none yet, so the first call with a non-empty
     * map always proceeds.
     */
    private static int lastTickedServerTick = -1;

    private AiDomainCasterRegistry() {
    }

    public static void track(LivingEntity entity) {
        // Entities whose level reports f_46443_ are never stored.
        if (entity == null || entity.m_9236_().f_46443_) {
            return;
        }
        // Tracking the same UUID again overwrites the stored dimension, so each entity has at most
        // one entry.
        TRACKED.put(entity.m_20148_(), entity.m_9236_().m_46472_());
    }

    public static void untrack(UUID uuid) {
        if (uuid != null) {
            TRACKED.remove(uuid);
        }
    }

    public static boolean isTracked(UUID uuid) {
        return uuid != null && TRACKED.containsKey(uuid);
    }

    public static int tickAll(MinecraftServer server) {
        if (TRACKED.isEmpty() || server == null) {
            return 0;
        }

        int serverTick = server.m_129921_();
        // A second call during the same server tick returns 0 without touching anything, so upkeep
        // runs at most once per tick even when several hooks call this.
        if (serverTick == lastTickedServerTick) {
            return 0;
        }
        lastTickedServerTick = serverTick;

        // Removals are collected and applied after the loop instead of being made while iterating
        // the map.
        List<UUID> stale = new java.util.ArrayList<>();
        int driven = 0;

        for (Map.Entry<UUID, ResourceKey<Level>> entry : TRACKED.entrySet()) {
            // An entry whose stored dimension has no loaded level resolves to null and is dropped
            // as stale.
            ServerLevel level = server.m_129880_(entry.getValue());
            LivingEntity entity = level == null ? null : resolve(level, entry.getKey());

            if (entity == null || !entity.m_6084_() || entity.m_213877_()) {
                stale.add(entry.getKey());
                continue;
            }

            DomainCaster caster = DomainCaster.of(entity);
            DomainExpansionRouter.tickMaintainAll(caster);
            driven++;

            // After upkeep, an entry stays tracked only while some registered domain still reports
            // an active domain for this UUID, or a Limitless cast is pending; otherwise ticking
            // stops for it.
            if (!DomainExpansionRouter.hasActiveDomain(entity.m_20148_())
                    && !LimitlessDomainExpansion.getInstance().isCastingPending(entity.m_20148_())) {
                stale.add(entry.getKey());
            }
        }

        for (UUID uuid : stale) {
            TRACKED.remove(uuid);
        }

        // Counts only entities that were actually ticked; stale entries are not included.
        return driven;
    }

    public static void clearAll() {
        TRACKED.clear();
        lastTickedServerTick = -1;
    }

    @Nullable
    private static LivingEntity resolve(ServerLevel level, UUID uuid) {
        Entity entity = level.m_8791_(uuid);
        // A UUID that resolves to a non-living entity is treated the same as a missing one.
        return entity instanceof LivingEntity living ? living : null;
    }

    public static boolean castLimitlessDomain(LivingEntity entity) {
        if (entity == null || entity.m_9236_().f_46443_ || !entity.m_6084_()) {
            return false;
        }
        if (!AiTechniqueStats.has(entity)) {
            return false;
        }
        if (DomainExpansionRouter.hasActiveDomain(entity.m_20148_())) {
            return false;
        }
        LimitlessDomainExpansion.getInstance().cast(DomainCaster.of(entity));
        // Success is judged by whether the entity is in the tracked map after the cast, not by
        // cast returning normally.
        return isTracked(entity.m_20148_());
    }

    public static boolean closeDomain(LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        // The Limitless domain is asked to close only when some registered domain reports an
        // active one for this UUID. The entity is untracked either way, and the return value says
        // whether a domain was active.
        boolean had = DomainExpansionRouter.hasActiveDomain(entity.m_20148_());
        if (had) {
            LimitlessDomainExpansion.getInstance().closeAllForCaster(DomainCaster.of(entity));
        }
        untrack(entity.m_20148_());
        return had;
    }
}
