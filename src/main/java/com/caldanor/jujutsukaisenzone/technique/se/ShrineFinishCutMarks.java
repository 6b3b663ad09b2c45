/*
 * Tracks, in server memory, which living targets each player has marked with a hit, and the game
 * tick at which each mark expires. tryMarkFromKaiHit adds or refreshes a mark, but only when the
 * attacker is a ServerPlayer with an equipped ShrineFinishCutSeMechanic. hasMark and consume read
 * and remove marks. All three share the static map, keyed first by owner UUID and then by target
 * UUID. An owner's inner map is dropped once it empties, so any owner in the map holds at least
 * one entry. Expiry is lazy: a stale mark leaves only when it is queried or when the same owner
 * marks again.
 */
package com.caldanor.jujutsukaisenzone.technique.se;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * 屠神落 SE：追踪被普攻命中的目标标记。
 * <ul>
 *   <li>owner 必须装备含 {@link com.caldanor.jujutsukaisenzone.technique.se.ShrineFinishCutSeMechanic} 的 SE</li>
 *   <li>标记在 SE 契约 markDurationTicks 后过期</li>
 * </ul>
 */
public final class ShrineFinishCutMarks {

    /** ownerUUID -> (targetUUID -> expireTick) */
    private static final Map<UUID, Map<UUID, Long>> MARKS = new HashMap<>();

    private ShrineFinishCutMarks() {}

    public static void tryMarkFromKaiHit(LivingEntity owner, LivingEntity target) {
        if (!(owner instanceof ServerPlayer sp)) return;
        if (target == null || !target.isAlive()) return;
        if (target == sp) return;
        Optional<ShrineFinishCutSeMechanic> mech = SeMechanicRegistry.findEquipped(sp, ShrineFinishCutSeMechanic.class);
        if (mech.isEmpty()) return;

        // Math.max keeps the lifetime at one tick or more. At game time 1000 with a duration of
        // 100, expireAt is 1100, and hasMark reports true through tick 1099.
        long expireAt = sp.level().getGameTime() + Math.max(1, mech.get().markDurationTicks());
        // Marking the same target again overwrites its expiry, which refreshes the mark rather
        // than stacking it.
        MARKS.computeIfAbsent(sp.getUUID(), k -> new HashMap<>()).put(target.getUUID(), expireAt);
        // Only this owner's marks are swept, so other owners' stale entries stay until they are
        // touched.
        pruneOwner(sp.getUUID(), sp.level().getGameTime());
    }

    public static boolean hasMark(ServerPlayer owner, LivingEntity target) {
        if (owner == null || target == null) return false;
        Map<UUID, Long> byTarget = MARKS.get(owner.getUUID());
        if (byTarget == null) return false;
        Long expire = byTarget.get(target.getUUID());
        if (expire == null) return false;
        long now = owner.level().getGameTime();
        // The expiry tick is exclusive: when now equals expire the mark counts as gone. The stale
        // entry is removed as a side effect of the query.
        if (now >= expire) {
            byTarget.remove(target.getUUID());
            if (byTarget.isEmpty()) MARKS.remove(owner.getUUID());
            return false;
        }
        return true;
    }

    /**
     * Removes the mark whether or not it has expired, and does nothing when no mark exists.
     */
    public static void consume(ServerPlayer owner, LivingEntity target) {
        if (owner == null || target == null) return;
        Map<UUID, Long> byTarget = MARKS.get(owner.getUUID());
        if (byTarget == null) return;
        byTarget.remove(target.getUUID());
        if (byTarget.isEmpty()) MARKS.remove(owner.getUUID());
    }

    /**
     * Removes this owner's expired entries through the iterator, which allows removal while
     * looping.
     */
    private static void pruneOwner(UUID ownerId, long now) {
        Map<UUID, Long> byTarget = MARKS.get(ownerId);
        if (byTarget == null) return;
        Iterator<Map.Entry<UUID, Long>> it = byTarget.entrySet().iterator();
        while (it.hasNext()) {
            if (now >= it.next().getValue()) it.remove();
        }
        if (byTarget.isEmpty()) MARKS.remove(ownerId);
    }
}
