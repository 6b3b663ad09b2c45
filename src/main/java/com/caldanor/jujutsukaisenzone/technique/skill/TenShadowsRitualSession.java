/*
 * Holds the state of one ritual run that a caster starts for one shikigami: its mode, dimension,
 * participants, which participants are false-dead, the ritual's own entity ids, an optional
 * priority target, the last damage game time and a closed flag. Each session owns a separate chunk
 * tracker. The set getters return the live sets, so callers change them directly, and
 * allParticipantsFalseDead compares two of them.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class TenShadowsRitualSession {
    public enum Mode { SOLO, MULTI }

    private final UUID casterId;
    private final TenShadowsShikigami shikigami;
    private final Mode mode;
    private final ResourceKey<Level> dimension;

    /**
     * Filled from the constructor's list; duplicate ids collapse into one entry.
     */
    private final Set<UUID> participantIds = new HashSet<>();
    private final Set<UUID> falseDeadIds = new HashSet<>();
    private final Set<UUID> ritualEntityIds = new HashSet<>();
    /**
     * Created per session, so releasing through it touches only chunks this session's tracker has
     * forced.
     */
    private final TenShadowsRitualChunkForce.Tracker chunkTracker = TenShadowsRitualChunkForce.create();

    @Nullable
    private UUID priorityTargetId;
    /**
     * Starts at 0 until written; setLastDamageGameTime and markDamageDealt both assign it the same
     * way.
     */
    private long lastDamageGameTime;
    /**
     * Only ever set to true here; no method in this class reopens a session.
     */
    private boolean closed;

    public TenShadowsRitualSession(UUID casterId, TenShadowsShikigami shikigami, Mode mode,
                                   List<UUID> participants, ResourceKey<Level> dimension) {
        this.casterId = casterId;
        this.shikigami = shikigami;
        this.mode = mode;
        this.dimension = dimension;
        this.participantIds.addAll(participants);
    }

    public UUID casterId() { return casterId; }
    public TenShadowsShikigami shikigami() { return shikigami; }
    public Mode mode() { return mode; }
    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isMulti() { return mode == Mode.MULTI; }
    public boolean isClosed() { return closed; }
    public void markClosed() { this.closed = true; }

    /**
     * Returns the backing set itself, so ids that callers add here count in isParticipant and
     * allParticipantsFalseDead.
     */
    public Set<UUID> participantIds() { return participantIds; }
    public Set<UUID> falseDeadIds() { return falseDeadIds; }
    public Set<UUID> ritualEntityIds() { return ritualEntityIds; }
    public TenShadowsRitualChunkForce.Tracker chunkTracker() { return chunkTracker; }

    @Nullable
    public UUID priorityTargetId() { return priorityTargetId; }

    public void setPriorityTargetId(@Nullable UUID priorityTargetId) {
        this.priorityTargetId = priorityTargetId;
    }

    public long lastDamageGameTime() { return lastDamageGameTime; }
    public void setLastDamageGameTime(long lastDamageGameTime) { this.lastDamageGameTime = lastDamageGameTime; }
    public void markDamageDealt(long gameTime) { this.lastDamageGameTime = gameTime; }

    public boolean isParticipant(UUID playerId) {
        return participantIds.contains(playerId);
    }

    public boolean isFalseDead(UUID playerId) {
        return falseDeadIds.contains(playerId);
    }

    public void addRitualEntity(UUID entityId) {
        ritualEntityIds.add(entityId);
    }

    public boolean isRitualEntity(UUID entityId) {
        return ritualEntityIds.contains(entityId);
    }

    /**
     * True when every participant id is in falseDeadIds; with no participants, containsAll of an
     * empty set returns true. Extra false-dead ids that are not participants do not change the
     * result.
     */
    public boolean allParticipantsFalseDead() {
        return falseDeadIds.containsAll(participantIds);
    }
}
