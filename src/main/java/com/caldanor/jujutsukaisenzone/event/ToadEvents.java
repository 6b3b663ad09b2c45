/*
 * Handles two toad matters. At HIGH priority, any damage whose source entity is a mob that
 * ToadSupport identifies as a toad is cancelled. Each server player is also passed to
 * ToadPullLogic.tickPlayer in the END phase of every player tick, so the pull logic advances with
 * the player.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.ToadPullLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.ToadSupport;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ToadEvents {

    private ToadEvents() {}

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;

        // Toads never deal damage themselves
        Entity attacker = event.getSource().m_7639_();
        // Only the source's m_7639_() entity is checked, and it must be a Mob. A null attacker or
        // a non-mob lets the damage through.
        if (attacker instanceof Mob mob && ToadSupport.isToad(mob)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Filtering to the END phase keeps tickPlayer at one call per tick rather than two.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().f_46443_) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        ToadPullLogic.tickPlayer(player);
    }
}
