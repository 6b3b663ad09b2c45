/*
 * Routes Forge targeting, damage, death, travel, logout and tick events into
 * TenShadowsRitualLogic, so ritual sessions control who can be targeted, hurt or killed. Ritual
 * entities report the damage they deal, the damage they take and their death. Participants are
 * looked up in their TenShadowsRitualSession: false-dead ones are untargetable and take no damage.
 * In multi-participant sessions, a lethal hit or a death is cancelled and handed to
 * onParticipantLethal. Server ticks advance false-dead participants every tick and sessions every
 * fifth tick.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsRitualLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsRitualSession;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TenShadowsRitualEvents {

    private TenShadowsRitualEvents() {}

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        LivingEntity newTarget = event.getNewTarget();

        // A false-dead new target is refused. If the mob's current target is also false-dead,
        // clearMobTarget is called, because cancelling alone would leave the mob on that old
        // target.
        if (newTarget != null && TenShadowsRitualLogic.isFalseDead(newTarget.m_20148_())) {
            event.setCanceled(true);

            if (event.getEntity() instanceof Mob mob) {
                LivingEntity current = mob.m_5448_();
                if (current != null && TenShadowsRitualLogic.isFalseDead(current.m_20148_())) {
                    TenShadowsRitualLogic.clearMobTarget(mob);
                }
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        LivingEntity living = event.getEntity();
        Entity attacker = event.getSource().m_7639_();

        // Damage dealt by a ritual entity is reported first, and the checks on the victim below
        // still run afterwards.
        if (attacker instanceof LivingEntity livingAttacker && TenShadowsRitualLogic.isRitualEntity(livingAttacker)) {
            TenShadowsRitualLogic.onRitualEntityDealtDamage(livingAttacker);
        }

        // A ritual entity as victim is handled here and never reaches the participant checks. Only
        // a living attacker is reported; without one, the hit goes through unreported.
        if (TenShadowsRitualLogic.isRitualEntity(living)) {
            if (attacker instanceof LivingEntity ritualAttacker) {
                TenShadowsRitualLogic.onRitualEntityAttacked(living, ritualAttacker);
            }
            return;
        }

        if (!TenShadowsRitualLogic.isInRitual(living.m_20148_())) {
            return;
        }

        TenShadowsRitualSession session = TenShadowsRitualLogic.findForParticipant(living.m_20148_());
        // A missing or closed session no longer shields this participant, so the damage applies
        // normally.
        if (session == null || session.isClosed()) {
            return;
        }

        // False-dead participants take no damage at all.
        if (session.isFalseDead(living.m_20148_())) {
            event.setCanceled(true);
            return;
        }

        // In single-participant sessions the damage is left alone here. A resulting death is
        // handled by onLivingDeath.
        if (!session.isMulti()) {
            return;
        }

        // In multi-participant rituals a lethal hit is intercepted instead of killing
        if (living.m_21223_() - event.getAmount() > 0.0F) {
            return;
        }

        event.setCanceled(true);
        TenShadowsRitualLogic.onParticipantLethal(living);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        LivingEntity entity = event.getEntity();

        // A dying ritual entity is reported, and its death is not cancelled.
        if (TenShadowsRitualLogic.isRitualEntity(entity)) {
            TenShadowsRitualLogic.onRitualEntityDied(entity);
            return;
        }

        if (!TenShadowsRitualLogic.isInRitual(entity.m_20148_())) {
            return;
        }

        TenShadowsRitualSession session = TenShadowsRitualLogic.findForParticipant(entity.m_20148_());
        // An open multi session cancels the death the same way the hurt handler cancels a lethal
        // hit.
        if (session != null && session.isMulti() && !session.isClosed()) {
            event.setCanceled(true);
            TenShadowsRitualLogic.onParticipantLethal(entity);
            return;
        }

        // Reached when the participant has no session, a closed session or a single-participant
        // session. The death proceeds and is reported to the logic.
        TenShadowsRitualLogic.onParticipantTrueDeathOutsideFalseDeath(entity);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onTravelToDimension(EntityTravelToDimensionEvent event) {
        // tryBlockDimensionTravel makes the decision, and this handler only cancels when it
        // returns true. Unlike the other handlers, it has no f_46443_ check.
        if (TenShadowsRitualLogic.tryBlockDimensionTravel(event.getEntity(), event.getDimension())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            TenShadowsRitualLogic.onLogout(player);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.m_9236_().f_46443_ || !TenShadowsRitualLogic.isRitualEntity(living)) {
            return;
        }
        // Orphan checks run only for ritual entities, and only when f_19797_ is a multiple of 20.
        if (living.f_19797_ % 20 != 0) {
            return;
        }
        MinecraftServer server = living.m_20194_();
        if (server == null) {
            return;
        }

        // Deferred so the entity is not discarded while it is being ticked
        server.execute(() -> TenShadowsRitualLogic.discardOrphanRitualEntity(living));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        TenShadowsRitualLogic.tickFalseDeadParticipants();
        // tickFalseDeadParticipants runs in every END phase, but tickSessions only when
        // m_129921_() is a multiple of 5. For example, it runs at 100 and 105 but not at 101 to
        // 104. Skipping the START phase keeps either call from running twice per tick.
        if (event.getServer().m_129921_() % 5 == 0) {
            TenShadowsRitualLogic.tickSessions();
        }
    }
}
