// Stand-in for net.minecraftforge.common.world.ForgeChunkManager: only the members this mod calls.
package net.minecraftforge.common.world;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Chunks a mod keeps loaded. The stand-in level never unloads chunks, so this only records the
 * tickets: one per (level, mod, owner, chunk, ticking).
 */
public class ForgeChunkManager {
    private record Ticket(ServerLevel level, String modId, Object owner, int chunkX, int chunkZ, boolean ticking) {
    }

    private static final Set<Ticket> TICKETS = new HashSet<>();

    public static boolean forceChunk(ServerLevel level, String modId, Entity owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        return forceChunk(level, modId, owner.m_20148_(), chunkX, chunkZ, add, ticking);
    }

    public static boolean forceChunk(ServerLevel level, String modId, UUID owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        Ticket ticket = new Ticket(level, modId, owner, chunkX, chunkZ, ticking);
        synchronized (TICKETS) {
            return add ? TICKETS.add(ticket) : TICKETS.remove(ticket);
        }
    }
}
