package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.player.StarMark;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side cache of star marks received from the server, keyed by owner.
 */
@OnlyIn(Dist.CLIENT)
public final class StarMarkDecalClient {
    /** Per-owner client-side mirror of the server's last sync. */
    private static final Map<UUID, List<StarMark>> BY_OWNER = new ConcurrentHashMap<>();

    private StarMarkDecalClient() {
    }

    /** Apply an inbound payload — store, or drop on empty. */
    public static void accept(UUID ownerId, List<StarMark> marks) {
        if (ownerId == null) {
            return;
        }
        if (marks == null || marks.isEmpty()) {
            BY_OWNER.remove(ownerId);
            return;
        }
        BY_OWNER.put(ownerId, List.copyOf(marks));
    }

    /**
     * Read-only view of all client-known marks, indexed by owner UUID.
     */
    public static Map<UUID, List<StarMark>> snapshot() {
        return Collections.unmodifiableMap(BY_OWNER);
    }

    /** Drop everything. */
    public static void clear() {
        BY_OWNER.clear();
    }
}
