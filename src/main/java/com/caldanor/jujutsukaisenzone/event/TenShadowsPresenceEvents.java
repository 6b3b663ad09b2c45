/*
 * Drives the passive bonuses in TenShadowsPresenceBonuses for server players. A periodic player
 * tick calls refresh, and logout calls clear. A target-change hook may redirect a mob aimed at a
 * player onto one of that player's rabbits. The bonus state lives in TenShadowsPresenceBonuses;
 * this class only decides when to call it.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.technique.skill.tenshadows.TenShadowsPresenceBonuses;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TenShadowsPresenceEvents {

    private TenShadowsPresenceEvents() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().f_46443_) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // Refresh runs only when f_19797_ is a multiple of 20. For example, 20 and 40 pass, while
        // 21 to 39 return.
        if (player.f_19797_ % 20 != 0) return;

        TenShadowsPresenceBonuses.refresh(player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            TenShadowsPresenceBonuses.clear(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;

        LivingEntity newTarget = event.getNewTarget();
        if (!(newTarget instanceof ServerPlayer owner)) return;

        // Mobs targeting a player with rabbits out sometimes get redirected onto a rabbit
        if (!TenShadowsPresenceBonuses.hasRabbits(owner)) return;
        if (!(event.getEntity() instanceof Mob)) return;
        // Continues only when owner.m_217043_().m_188500_() is below 0.25. A value of 0.25 or more
        // keeps the original target.
        if (owner.m_217043_().m_188500_() >= 0.25) return;

        LivingEntity rabbit = TenShadowsPresenceBonuses.pickRandomRabbit(owner);
        // A null pick leaves the target unchanged, and a rabbit is never made the target of
        // itself.
        if (rabbit != null && rabbit != event.getEntity()) {
            event.setNewTarget(rabbit);
        }
    }
}
