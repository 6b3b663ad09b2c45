/*
 * Drives the movement and target choice of a player's Ten Shadows summons on each tickOwner call,
 * and reacts to combat through orderAttack, clearOrderedTargets and the onOwnerHurt, onOwnerAttack
 * and onShikigamiHurt hooks. Each pass reads the owner's roster snapshot and resolves every UUID
 * in the owner's level. It then routes each eligible summon either to guard behaviour, which
 * orbits the owner and fights only threats aimed at the owner, or to assist behaviour, which
 * follows the owner and picks nearby hostiles. Targets persist between passes both as the mob's
 * own attack target and as UUIDs in its persistent data under TAG_ORDERED_TARGET and
 * TAG_RETALIATE_TARGET, which the resolve helpers erase once stale.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.entity.JadeDogEntity;
import com.caldanor.jujutsukaisenzone.entity.MahoragaEntity;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsRosterData;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsStanceData;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.GreatSerpentAmbushLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.PiercingOxChargeLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class TenShadowsShikigamiAiLogic {
    /**
     * Persistent-data key holding the UUID stored by orderAttack; only assist stance honours it,
     * because tickGuard erases it on every pass.
     */
    public static final String TAG_ORDERED_TARGET = "jujutsukaisenzone_ten_shadows_ordered_target";

    /**
     * Set when something other than the owner or a fellow summon hurts a summon (see
     * {@link #onShikigamiHurt}). Summons may engage the attacker even in guard stance;
     * cleared once the attacker is gone or friendly, or when orders are cleared.
     */
    public static final String TAG_RETALIATE_TARGET = "jujutsukaisenzone_ten_shadows_retaliate_target";

    /** Summons start following the owner when farther than this many blocks. */
    private static final double FOLLOW_START = 5.0;
    /**
     * Mahoraga paths back only beyond 12 blocks (144 squared), against 5 blocks (25 squared) for
     * the other summons.
     */
    private static final double MAHORAGA_FOLLOW_START = 12.0;
    /**
     * Squared value, so Mahoraga counts as in place within 4 blocks of its orbit point.
     */
    private static final double MAHORAGA_ORBIT_TOLERANCE_SQR = 16.0;
    /** Considered "in place" within this distance (squared ~1.5 blocks). */
    private static final double ORBIT_TOLERANCE_SQR = 2.25;
    /**
     * Compared squared (324) in tickOne; a guard-stance summon 20 blocks away (400) is moved
     * straight to its orbit point.
     */
    private static final double TELEPORT_DISTANCE = 18.0;

    /** Max distance from the summon to auto-aggro hostiles. */
    private static final double ASSIST_AGGRO = 28.0;
    /**
     * Distances are compared squared to avoid square roots: 28 * 28 = 784.
     */
    private static final double ASSIST_AGGRO_SQR = ASSIST_AGGRO * ASSIST_AGGRO;

    /** Passive orbit radius around the owner. */
    private static final double GUARD_ORBIT = 4.5;
    /** Passive mode only reacts to threats pulling aggro on the owner within this radius. */
    private static final double GUARD_THREAT_RANGE = 16.0;
    /**
     * 16 * 16 = 256, checked against distance squared from the owner.
     */
    private static final double GUARD_THREAT_RANGE_SQR = GUARD_THREAT_RANGE * GUARD_THREAT_RANGE;

    /**
     * Never instantiated; every member is static.
     */
    private TenShadowsShikigamiAiLogic() {
    }

    /**
     * Runs the AI pass for every live, available summon of the owner.
     */
    public static void tickOwner(ServerPlayer owner) {
        if (owner == null || !owner.m_6084_()) return;
        ServerLevel level = owner.m_284548_();
        // The roster maps integer keys to summon UUIDs; an empty map means there is nothing to
        // tick.
        Map<Integer, List<UUID>> roster = PlayerTenShadowsRosterData.snapshot(owner);
        if (roster.isEmpty()) return;
        // Stance is read once and shared by every summon in this pass.
        boolean passive = PlayerTenShadowsStanceData.isGuard(owner);
        int slotIndex = 0;
        int total = 0;
        // total counts every UUID, including ones skipped below, while slotIndex only advances for
        // ticked summons; with three UUIDs and one busy, the two ticked summons take slots 0 and 1
        // of 3.
        for (List<UUID> uuids : roster.values()) total += uuids.size();
        for (Map.Entry<Integer, List<UUID>> group : roster.entrySet()) {
            for (UUID uuid : group.getValue()) {
                Entity e = level.m_8791_(uuid);
                // UUIDs that resolve to nothing, to a non-Mob, to a mob that fails the m_6084_
                // check or to another owner's summon are skipped without taking a slot.
                if (!(e instanceof Mob mob) || !mob.m_6084_() || !TenShadowsSummonLogic.isOwnedBy(mob, owner.m_20148_())) {
                    continue;
                }
                // Summons busy with an ambush, a charge, eating or ride mode are left to that
                // logic this pass, so their target and path are not overwritten here.
                if (GreatSerpentAmbushLogic.isAmbushing(mob)
                        || PiercingOxChargeLogic.isCharging(mob)
                        || (mob instanceof JadeDogEntity jade && jade.isEating())
                        || (mob instanceof MahoragaEntity maho && maho.isRideMode())) {
                    continue;
                }
                // Math.max keeps the divisor used in orbitPoint at least 1.
                tickOne(owner, mob, passive, slotIndex, Math.max(1, total));
                slotIndex++;
            }
        }
    }

    private static void tickOne(ServerPlayer owner, Mob mob, boolean passive, int slotIndex, int totalCount) {
        if (mob instanceof Wolf wolf) wolf.m_21839_(false);
        double distSqr = mob.m_20280_(owner);
        // Only guard stance teleports; assist summons must walk back however far they are.
        if (passive && distSqr > TELEPORT_DISTANCE * TELEPORT_DISTANCE) {
            teleportNearOwner(owner, mob, slotIndex, totalCount, true);
        }
        if (passive) {
            // tickGuard receives the same slot, so a just-teleported summon is already inside its
            // orbit tolerance.
            tickGuard(owner, mob, slotIndex, totalCount);
        } else {
            tickAssist(owner, mob, distSqr);
        }
    }

    /**
     * Auto-assist: stick to the player, keep combat targets, fight hostile mobs
     * nearby even without a last-punched target.
     */
    private static void tickAssist(ServerPlayer owner, Mob mob, double distSqr) {
        // Both tags are resolved on every pass, even when the order wins, so a stale tag of either
        // kind is erased.
        LivingEntity ordered = resolveOrderedTarget(owner, mob);
        LivingEntity retaliate = resolveRetaliateTarget(owner, mob);
        if (ordered != null) {
            // An explicit order takes priority over everything else.
            setAttackTarget(mob, ordered);
        } else if (retaliate != null) {
            setAttackTarget(mob, retaliate);
        } else {
            LivingEntity current = mob.m_5448_();
            // A dead or friendly current target is dropped together with any order tag.
            if (current != null && (!current.m_6084_() || isFriendly(owner, current))) {
                clearTarget(mob);
                clearOrdered(mob);
                current = null;
            }
            if (current == null) {
                // No target: pick the nearest visible hostile around the summon.
                LivingEntity hostile = findAssistTarget(owner, mob);
                if (hostile != null) setAttackTarget(mob, hostile);
            }
        }

        // Re-read after the choices above, so it holds whatever target was just set.
        LivingEntity live = mob.m_5448_();
        if (live != null && live.m_6084_()) {
            // Great Serpent, Toad and Round Deer keep their target but stay with the owner at
            // speed 1.05 instead of pathing to it.
            if (isAbilityOnlyMeleeLocked(mob)) {
                if (distSqr > followStartSqr(mob)) {
                    mob.m_21573_().m_5624_(owner, 1.05);
                } else {
                    // Within the threshold, navigation is stopped only for an untargeted Mahoraga;
                    // other summons keep any path already running.
                    stopIfIdleMahoraga(mob);
                }
                return;
            }
            mob.m_21573_().m_5624_(live, chaseSpeed(mob, live));
            return;
        }
        if (distSqr > followStartSqr(mob)) {
            mob.m_21573_().m_5624_(owner, followSpeed(mob));
        } else {
            stopIfIdleMahoraga(mob);
        }
    }

    private static double followStartSqr(Mob mob) {
        // Example: a normal summon starts following past 5 blocks (25 squared), Mahoraga past 12
        // (144).
        double distance = mob instanceof MahoragaEntity ? MAHORAGA_FOLLOW_START : FOLLOW_START;
        return distance * distance;
    }

    private static double orbitToleranceSqr(Mob mob) {
        return mob instanceof MahoragaEntity ? MAHORAGA_ORBIT_TOLERANCE_SQR : ORBIT_TOLERANCE_SQR;
    }

    private static void stopIfIdleMahoraga(Mob mob) {
        // A Mahoraga that has a target keeps its navigation, so its chase is not cut off.
        if (mob instanceof MahoragaEntity && mob.m_5448_() == null) {
            mob.m_21573_().m_26573_();
        }
    }

    private static double chaseSpeed(Mob mob, LivingEntity target) {
        // Mahoraga computes chase speed per target; other summons use a fixed 1.15, just above the
        // 1.10 follow speed.
        return mob instanceof MahoragaEntity maho ? maho.navigationSpeedForChase(target) : 1.15;
    }

    private static double followSpeed(Mob mob) {
        return mob instanceof MahoragaEntity maho ? maho.navigationSpeedForFollow() : 1.10;
    }

    private static boolean isAbilityOnlyMeleeLocked(Mob mob) {
        // The summon's shikigami index is read from its persistent data and matched against three
        // entries of TenShadowsShikigami.
        int idx = mob.getPersistentData().m_128451_("jujutsukaisenzone_ten_shadows_index");
        return idx == TenShadowsShikigami.GREAT_SERPENT.index()
                || idx == TenShadowsShikigami.TOAD.index()
                || idx == TenShadowsShikigami.ROUND_DEER.index();
    }

    /**
     * Passive guard: orbit the owner, fight only threats attacking the player.
     */
    private static void tickGuard(ServerPlayer owner, Mob mob, int slotIndex, int totalCount) {
        // Guard stance ignores manual orders.
        clearOrdered(mob);
        // Threats aimed at the owner outrank retaliation and any kept target.
        LivingEntity owned = findOwnerAggroThreat(owner, mob);
        if (owned != null) {
            chaseGuardTarget(owner, mob, slotIndex, totalCount, owned);
            return;
        }

        // Retaliation against whoever hurt this summon is allowed in guard stance, after owner
        // threats.
        LivingEntity retaliate = resolveRetaliateTarget(owner, mob);
        if (retaliate != null) {
            setAttackTarget(mob, retaliate);
            chaseGuardTarget(owner, mob, slotIndex, totalCount, retaliate);
            return;
        }

        LivingEntity current = mob.m_5448_();
        // A kept target must still be live, unfriendly, within 16 blocks of the owner and aggro'd
        // on the owner; a mob fighting only the summon with no retaliate tag is dropped.
        if (current != null && (!current.m_6084_() || isFriendly(owner, current)
                || current.m_20280_(owner) > GUARD_THREAT_RANGE_SQR
                || !isAggroOnOwner(owner, current))) {
            clearTarget(mob);
            current = null;
        }
        if (current != null) {
            chaseGuardTarget(owner, mob, slotIndex, totalCount, current);
            return;
        }

        Vec3 anchor = orbitPoint(owner, slotIndex, totalCount);
        // Moving only outside the tolerance means a summon already near its slot is not re-pathed
        // every pass.
        if (mob.m_20238_(anchor) > orbitToleranceSqr(mob)) {
            mob.m_21573_().m_26519_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, followSpeed(mob));
        } else {
            stopIfIdleMahoraga(mob);
        }
    }

    private static void chaseGuardTarget(ServerPlayer owner, Mob mob, int slotIndex, int totalCount,
                                         LivingEntity live) {
        setAttackTarget(mob, live);
        // Ability-only summons keep the target set above but hold their orbit point; no stop is
        // issued once inside tolerance.
        if (isAbilityOnlyMeleeLocked(mob)) {
            Vec3 anchor = orbitPoint(owner, slotIndex, totalCount);
            if (mob.m_20238_(anchor) > orbitToleranceSqr(mob)) {
                mob.m_21573_().m_26519_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, 1.05);
            }
            return;
        }
        mob.m_21573_().m_5624_(live, chaseSpeed(mob, live));
    }

    private static LivingEntity findAssistTarget(ServerPlayer owner, Mob mob) {
        // The search box is the summon's bounding box grown by 28 blocks; its corners reach
        // farther, so the filter re-checks true distance, then requires hostility and line of
        // sight.
        List<LivingEntity> candidates = owner.m_9236_().m_6443_(
                LivingEntity.class,
                mob.m_20191_().m_82400_(ASSIST_AGGRO),
                live -> live.m_6084_()
                        && live != owner && live != mob
                        && !isFriendly(owner, live)
                        && mob.m_20280_(live) <= ASSIST_AGGRO_SQR
                        && isHostileThreat(live)
                        && mob.m_142582_(live)
        );
        return nearestTo(mob, candidates);
    }

    private static LivingEntity findOwnerAggroThreat(ServerPlayer owner, Mob mob) {
        // Centred on the owner, not the summon, and needs no line of sight, only proof that the
        // entity is aggro'd on the owner.
        List<LivingEntity> candidates = owner.m_9236_().m_6443_(
                LivingEntity.class,
                owner.m_20191_().m_82400_(GUARD_THREAT_RANGE),
                live -> live.m_6084_()
                        && live != owner && live != mob
                        && !isFriendly(owner, live)
                        && live.m_20280_(owner) <= GUARD_THREAT_RANGE_SQR
                        && isAggroOnOwner(owner, live)
        );
        return nearestTo(owner, candidates);
    }

    /**
     * Strict less-than keeps the first of equally distant candidates; an empty list returns null.
     */
    private static LivingEntity nearestTo(net.minecraft.world.entity.Entity origin, List<LivingEntity> candidates) {
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity c : candidates) {
            double d = origin.m_20280_(c);
            if (d < bestDist) {
                bestDist = d;
                best = c;
            }
        }
        return best;
    }

    private static Vec3 orbitPoint(ServerPlayer owner, int slotIndex, int totalCount) {
        // Slots split the circle evenly and share an offset that grows by 0.02 radians per unit of
        // owner.f_19797_, so all points turn together; slot 1 of 4 with zero offset sits at angle
        // π/2, giving owner x and owner z + 4.5.
        double angle = (Math.PI * 2.0) * slotIndex / totalCount + owner.f_19797_ * 0.02;
        double x = owner.m_20185_() + Math.cos(angle) * GUARD_ORBIT;
        double z = owner.m_20189_() + Math.sin(angle) * GUARD_ORBIT;
        // Y is the owner's current height with no ground check.
        return new Vec3(x, owner.m_20186_(), z);
    }

    private static void teleportNearOwner(ServerPlayer owner, Mob mob, int slotIndex, int totalCount, boolean passive) {
        // The non-passive branch picks a random spot up to 1 block away in x and z around the
        // owner.
        Vec3 dest = passive
                ? orbitPoint(owner, slotIndex, totalCount)
                : owner.m_20182_().m_82520_((owner.m_217043_().m_188500_() - 0.5) * 2.0, 0.0,
                (owner.m_217043_().m_188500_() - 0.5) * 2.0);
        mob.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
        // Navigation is stopped after the jump so an earlier path does not pull the summon away
        // again.
        mob.m_21573_().m_26573_();
    }

    /**
     * Returns how many summons took the order; each stores the target UUID and gets the target at
     * once, and assist ticks keep it until it dies or turns friendly.
     */
    public static int orderAttack(ServerPlayer owner, LivingEntity target) {
        ServerLevel level = owner.m_284548_();
        int count = 0;
        for (List<UUID> uuids : PlayerTenShadowsRosterData.snapshot(owner).values()) {
            for (UUID uuid : uuids) {
                Entity e = level.m_8791_(uuid);
                if (e instanceof Mob mob && mob.m_6084_() && TenShadowsSummonLogic.isOwnedBy(mob, owner.m_20148_())) {
                    mob.getPersistentData().m_128362_(TAG_ORDERED_TARGET, target.m_20148_());
                    setAttackTarget(mob, target);
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Removes the order tag, the retaliate tag and the live target from every roster entry that
     * resolves to a Mob.
     */
    public static void clearOrderedTargets(ServerPlayer owner) {
        ServerLevel level = owner.m_284548_();
        for (List<UUID> uuids : PlayerTenShadowsRosterData.snapshot(owner).values()) {
            for (UUID uuid : uuids) {
                Entity e = level.m_8791_(uuid);
                if (e instanceof Mob mob) {
                    clearOrdered(mob);
                    clearRetaliate(mob);
                    clearTarget(mob);
                }
            }
        }
    }

    /**
     * Owner took damage: guard summons turn on the attacker; assist summons adopt it
     * only when they have no target.
     */
    public static void onOwnerHurt(ServerPlayer owner, LivingEntity attacker) {
        if (attacker == null || !attacker.m_6084_() || isFriendly(owner, attacker)) return;
        // A stance that is neither assist nor guard ignores damage to the owner.
        if (!PlayerTenShadowsStanceData.isAssist(owner) && !PlayerTenShadowsStanceData.isGuard(owner)) return;
        ServerLevel level = owner.m_284548_();
        for (List<UUID> uuids : PlayerTenShadowsRosterData.snapshot(owner).values()) {
            for (UUID uuid : uuids) {
                Entity e = level.m_8791_(uuid);
                if (!(e instanceof Mob mob) || !mob.m_6084_()
                        || !TenShadowsSummonLogic.isOwnedBy(mob, owner.m_20148_())) continue;
                // Guard summons always switch to the attacker; assist summons adopt it only when
                // they have no target.
                if (PlayerTenShadowsStanceData.isGuard(owner)) {
                    setAttackTarget(mob, attacker);
                } else if (mob.m_5448_() == null) {
                    setAttackTarget(mob, attacker);
                }
            }
        }
    }

    /**
     * A summon was hurt by something other than its owner or a fellow summon:
     * remember the attacker and retaliate, in either stance.
     */
    public static void onShikigamiHurt(Mob shikigami, LivingEntity attacker) {
        if (shikigami == null || attacker == null || !attacker.m_6084_()) return;
        // Does nothing when the level's f_46443_ flag is set.
        if (shikigami.m_9236_().f_46443_) return;
        if (!TenShadowsSummonLogic.isFriendlyOwned(shikigami)) return;
        UUID ownerId = TenShadowsSummonLogic.getOwnerId(shikigami);
        if (ownerId == null) return;
        // Hits from the owner or from any summon of the same owner never start retaliation.
        if (attacker.m_20148_().equals(ownerId) || TenShadowsSummonLogic.isOwnedBy(attacker, ownerId)) {
            return;
        }
        // The tag lasts until resolveRetaliateTarget finds the attacker gone, dead or friendly, or
        // clearOrderedTargets runs.
        shikigami.getPersistentData().m_128362_(TAG_RETALIATE_TARGET, attacker.m_20148_());
        setAttackTarget(shikigami, attacker);
    }

    /** Player punched an entity in assist mode: join the fight. */
    public static void onOwnerAttack(ServerPlayer owner, LivingEntity victim) {
        if (victim == null || !victim.m_6084_() || isFriendly(owner, victim)) return;
        // Only assist stance joins the owner's fights, and it replaces every summon's current
        // target unconditionally.
        if (!PlayerTenShadowsStanceData.isAssist(owner)) return;
        ServerLevel level = owner.m_284548_();
        for (List<UUID> uuids : PlayerTenShadowsRosterData.snapshot(owner).values()) {
            for (UUID uuid : uuids) {
                Entity e = level.m_8791_(uuid);
                if (e instanceof Mob mob && mob.m_6084_() && TenShadowsSummonLogic.isOwnedBy(mob, owner.m_20148_())) {
                    setAttackTarget(mob, victim);
                }
            }
        }
    }

    private static LivingEntity resolveOrderedTarget(ServerPlayer owner, Mob mob) {
        if (!mob.getPersistentData().m_128403_(TAG_ORDERED_TARGET)) return null;
        UUID targetId = mob.getPersistentData().m_128342_(TAG_ORDERED_TARGET);
        Entity e = owner.m_284548_().m_8791_(targetId);
        if (e instanceof LivingEntity live && live.m_6084_() && !isFriendly(owner, live)) {
            return live;
        }
        // A stale order is erased so later passes fall back to retaliation or auto-targeting.
        clearOrdered(mob);
        return null;
    }

    private static LivingEntity resolveRetaliateTarget(ServerPlayer owner, Mob mob) {
        if (!mob.getPersistentData().m_128403_(TAG_RETALIATE_TARGET)) return null;
        UUID targetId = mob.getPersistentData().m_128342_(TAG_RETALIATE_TARGET);
        Entity e = owner.m_284548_().m_8791_(targetId);
        if (e instanceof LivingEntity live && live.m_6084_() && !isFriendly(owner, live)) {
            return live;
        }
        clearRetaliate(mob);
        return null;
    }

    private static void clearRetaliate(Mob mob) {
        mob.getPersistentData().m_128473_(TAG_RETALIATE_TARGET);
    }

    private static boolean isFriendly(ServerPlayer owner, LivingEntity other) {
        // Friendly means the owner itself or any summon owned by the owner.
        if (other.m_20148_().equals(owner.m_20148_())) return true;
        return TenShadowsSummonLogic.isOwnedBy(other, owner.m_20148_());
    }

    /** Players always count; other entities count only if they are enemies. */
    private static boolean isHostileThreat(LivingEntity live) {
        // Players always qualify; findAssistTarget excludes the owner and friendly entities before
        // this check.
        if (live instanceof Player) return true;
        return live instanceof Enemy;
    }

    /**
     * True when the entity is demonstrably aggro'd on the owner, not just standing
     * near them.
     */
    private static boolean isAggroOnOwner(ServerPlayer owner, LivingEntity live) {
        // The first check compares the mob's current target with the owner; the second compares a
        // neutral mob's stored anger UUID with the owner's UUID.
        if (live instanceof Mob mob && mob.m_5448_() == owner) return true;
        if (live instanceof NeutralMob neutral) {
            UUID anger = neutral.m_6120_();
            if (anger != null && anger.equals(owner.m_20148_())) return true;
        }
        if (live instanceof Warden warden) {
            // For a Warden the result rests on this brain memory alone.
            return warden.m_6274_().m_21952_(MemoryModuleType.f_26372_)
                    .filter(t -> t == owner).isPresent();
        }
        return false;
    }

    private static void setAttackTarget(Mob mob, LivingEntity target) {
        // Mahoraga also starts its own chase, and a Warden gets the target in its brain memory, so
        // brain-driven logic follows the same target.
        mob.m_6710_(target);
        if (mob instanceof MahoragaEntity maho) {
            maho.beginChase(target);
        }
        if (mob instanceof Warden warden) {
            warden.m_6274_().m_21879_(MemoryModuleType.f_26372_, target);
        }
        if (mob instanceof Wolf wolf) {
            wolf.m_6710_(target);
        }
    }

    private static void clearTarget(Mob mob) {
        mob.m_6710_(null);
        if (mob instanceof MahoragaEntity maho) {
            maho.clearChaseLock();
        }
        if (mob instanceof Warden warden) {
            // Three Warden memories are erased so it does not pick the old target back up.
            warden.m_6274_().m_21936_(MemoryModuleType.f_26372_);
            warden.m_6274_().m_21936_(MemoryModuleType.f_217782_);
            warden.m_6274_().m_21936_(MemoryModuleType.f_217783_);
        }
    }

    private static void clearOrdered(Mob mob) {
        mob.getPersistentData().m_128473_(TAG_ORDERED_TARGET);
    }

    /** Live summons for this owner. */
    public static List<Mob> listAliveSummons(ServerPlayer owner) {
        // Uses the same alive and owner filter as orderAttack and returns a new list each call; an
        // empty roster gives an empty list.
        List<Mob> out = new ArrayList<>();
        ServerLevel level = owner.m_284548_();
        for (List<UUID> uuids : PlayerTenShadowsRosterData.snapshot(owner).values()) {
            for (UUID uuid : uuids) {
                Entity e = level.m_8791_(uuid);
                if (e instanceof Mob mob && mob.m_6084_() && TenShadowsSummonLogic.isOwnedBy(mob, owner.m_20148_())) {
                    out.add(mob);
                }
            }
        }
        return out;
    }
}
