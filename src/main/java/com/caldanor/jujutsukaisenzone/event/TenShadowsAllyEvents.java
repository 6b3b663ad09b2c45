/*
 * Keeps shikigami that TenShadowsSummonLogic reports as friendly-owned from fighting their owner
 * or other shikigami of the same owner. Three Forge handlers cover this. A target change toward
 * such an entity is cancelled. Damage a shikigami deals to one is cancelled. On every tick, an
 * owned mob whose current target is one of them has its targeting reset. isOwnerOrAlly decides
 * kinship from the owner id that TenShadowsSummonLogic stores. Wardens get extra handling because
 * their anger and brain memories can still name an ally after the target is gone.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TenShadowsAllyEvents {

    private TenShadowsAllyEvents() {}

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity self = event.getEntity();
        // Returns early when the level's f_46443_ flag is set, so each handler in this class acts
        // only where that flag is false.
        if (self.m_9236_().f_46443_) return;

        if (!TenShadowsSummonLogic.isFriendlyOwned(self)) {
            return;
        }

        // Owned shikigami never switch targets onto their owner or fellow shikigami
        LivingEntity newTarget = event.getNewTarget();
        if (newTarget != null && isOwnerOrAlly(self, newTarget)) {
            // Cancelling keeps the previous target rather than nulling it. For a Warden that alone
            // is not enough, because its anger and brain memories can still name the ally. So the
            // ally is also passed to m_219428_ and the hunt memories are wiped.
            event.setCanceled(true);
            if (self instanceof Warden warden) {
                warden.m_219428_(newTarget);
                clearWardenHuntMemories(warden);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        LivingEntity victim = event.getEntity();
        // The attacker is the source's m_7639_() entity. The checks run only when it is a
        // LivingEntity, so a null or non-living source lets the hit through untouched.
        Entity attacker = event.getSource().m_7639_();

        if (attacker instanceof LivingEntity livingAttacker) {
            if (TenShadowsSummonLogic.isFriendlyOwned(livingAttacker) && isOwnerOrAlly(livingAttacker, victim)) {
                // Only the attacker must be friendly-owned. The victim counts as an ally if it is
                // the owner itself or another entity owned by the same id. The attacker's
                // targeting is then reset so it does not keep going after that ally.
                event.setCanceled(true);
                clearHostileTowardAllies(livingAttacker);
            }
        }
    }

    @SubscribeEvent
    public static void onTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (mob.m_9236_().f_46443_) return;

        if (!TenShadowsSummonLogic.isFriendlyOwned(mob)) return;

        LivingEntity target = mob.m_5448_();
        // Catches a current target that is already an ally even when the change-target handler
        // never saw or cancelled that change.
        if (target != null && isOwnerOrAlly(mob, target)) {
            clearHostileTowardAllies(mob);
        }
        // Wardens have their anger and memories checked on every tick, whatever the current target
        // is.
        if (mob instanceof Warden warden) {
            suppressWardenAngerAtAllies(warden);
        }
    }

    /**
     * Returns false when the shikigami has no owner id or other is null. Returns true when other
     * is the owner (its m_20148_() equals the id) or is owned by the same id. So two shikigami of
     * one player are allies, while a shikigami of a different owner is not.
     */
    private static boolean isOwnerOrAlly(LivingEntity shikigami, LivingEntity other) {
        UUID ownerId = TenShadowsSummonLogic.getOwnerId(shikigami);
        if (ownerId == null || other == null) return false;
        if (ownerId.equals(other.m_20148_())) return true;
        return TenShadowsSummonLogic.isOwnedBy(other, ownerId);
    }

    /**
     * Only a Mob has null passed to m_6710_. A Warden also has its memories wiped and its anger at
     * the owner and allies suppressed. A LivingEntity that is neither is left as it is.
     */
    private static void clearHostileTowardAllies(LivingEntity entity) {
        if (entity instanceof Mob mob) {
            mob.m_6710_(null);
        }
        if (entity instanceof Warden warden) {
            clearWardenHuntMemories(warden);
            suppressWardenAngerAtAllies(warden);
        }
    }

    /**
     * Does nothing without an owner id and a ServerLevel. It passes the owner to m_219428_, then
     * checks the active anger entity and the f_26372_ and f_217782_ brain memories. Any of these
     * that names the owner or an ally triggers the memory wipe. Only the f_26372_ case also nulls
     * the mob target.
     */
    private static void suppressWardenAngerAtAllies(Warden warden) {
        UUID ownerId = TenShadowsSummonLogic.getOwnerId(warden);
        if (ownerId == null) return;

        if (!(warden.m_9236_() instanceof ServerLevel level)) return;

        // Looks the owner up with m_46003_ first and falls back to m_8791_. If both return null,
        // the m_219428_ call is skipped, but the memory checks below still run.
        Entity owner = level.m_46003_(ownerId);
        if (owner == null) {
            owner = level.m_8791_(ownerId);
        }

        if (owner != null) {
            warden.m_219428_(owner);
        }

        warden.m_219449_().m_219256_().ifPresent(active -> {
            if (isOwnerOrAlly(warden, active)) {
                warden.m_219428_(active);
                clearWardenHuntMemories(warden);
            }
        });

        warden.m_6274_().m_21952_(MemoryModuleType.f_26372_).ifPresent(target -> {
            if (isOwnerOrAlly(warden, target)) {
                clearWardenHuntMemories(warden);
                warden.m_6710_(null);
            }
        });

        warden.m_6274_().m_21952_(MemoryModuleType.f_217782_).ifPresent(target -> {
            if (isOwnerOrAlly(warden, target)) {
                clearWardenHuntMemories(warden);
            }
        });
    }

    /**
     * Calls m_21936_ on the warden's m_6274_() for f_26372_, f_217782_ and f_217783_. Callers use
     * it whenever any of these may point at an ally.
     */
    private static void clearWardenHuntMemories(Warden warden) {
        warden.m_6274_().m_21936_(MemoryModuleType.f_26372_);
        warden.m_6274_().m_21936_(MemoryModuleType.f_217782_);
        warden.m_6274_().m_21936_(MemoryModuleType.f_217783_);
    }
}
