/*
 * Stores a domain mode for each non-player entity in a concurrent map keyed by UUID, reusing the
 * player mode enum. Missing entries, null entities and null modes all read as NORMAL, so get never
 * returns null. Entries stay until clear or clearAll removes them.
 */
package com.caldanor.jujutsukaisenzone.technique.domain;

import com.caldanor.jujutsukaisenzone.player.PlayerDomainModeData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public final class AiDomainModeData {
    private static final Map<UUID, PlayerDomainModeData.Mode> MODE = new ConcurrentHashMap<>();

    private AiDomainModeData() {
    }

    public static void set(@Nullable LivingEntity entity, PlayerDomainModeData.Mode mode) {
        if (entity == null) {
            return;
        }
        // A null mode is stored as NORMAL rather than removing the entry.
        MODE.put(entity.m_20148_(), mode == null ? PlayerDomainModeData.Mode.NORMAL : mode);
    }

    public static PlayerDomainModeData.Mode get(@Nullable LivingEntity entity) {
        if (entity == null) {
            return PlayerDomainModeData.Mode.NORMAL;
        }
        return MODE.getOrDefault(entity.m_20148_(), PlayerDomainModeData.Mode.NORMAL);
    }

    public static boolean isOpen(@Nullable LivingEntity entity) {
        // isOpen and isInstant both go through get, so a null or untracked entity is neither open
        // nor instant.
        return get(entity) == PlayerDomainModeData.Mode.OPEN;
    }

    public static boolean isInstant(@Nullable LivingEntity entity) {
        return get(entity) == PlayerDomainModeData.Mode.INSTANT;
    }

    public static void clear(@Nullable UUID uuid) {
        if (uuid != null) {
            MODE.remove(uuid);
        }
    }

    public static void clearAll() {
        MODE.clear();
    }
}
