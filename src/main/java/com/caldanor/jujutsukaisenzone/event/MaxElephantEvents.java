/*
 * Passes every server-side mob tick to the Max Elephant flood logic and then to the meteor logic.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.MaxElephantMeteorLogic;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.MaxElephantWaterFloodLogic;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side tick hooks for the Max Elephant flood and meteor logic.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MaxElephantEvents {

    private MaxElephantEvents() {}

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_) {
            return;
        }
        // There is no type check here, so each of these two methods decides for itself which mobs
        // it acts on.
        MaxElephantWaterFloodLogic.tickElephant(mob);
        MaxElephantMeteorLogic.tickElephant(mob);
    }
}
