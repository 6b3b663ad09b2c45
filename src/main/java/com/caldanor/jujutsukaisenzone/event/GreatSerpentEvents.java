/*
 * Limits when the great serpent may deal damage and drives its ambush each tick. Hurt events
 * caused by a mob that GreatSerpentAmbushLogic recognises as the great serpent are cancelled while
 * isStrikeAllowed says no. Every living tick of any Mob is handed to
 * GreatSerpentAmbushTicker.tickMob.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.GreatSerpentAmbushLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.GreatSerpentAmbushTicker;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GreatSerpentEvents {

    private GreatSerpentEvents() {
    }

    /**
     * HIGH priority lets the cancel happen before normal-priority hurt listeners get to change the
     * damage.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_) {
            return;
        }
        Entity attacker = event.getSource().m_7639_();
        if (!(attacker instanceof Mob mob) || !GreatSerpentAmbushLogic.isGreatSerpent(mob)) {
            return;
        }
        if (!GreatSerpentAmbushLogic.isStrikeAllowed(mob)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        // There is no filter and no side check here: every Mob reaches tickMob on each of its
        // ticks.
        GreatSerpentAmbushTicker.tickMob(mob);
    }
}
