package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.RabbitEscapeCageLogic;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RabbitEscapeEvents {

    private RabbitEscapeEvents() {
    }

    /**
     * Runs on every Mob tick. Non-Mob entities, and levels whose f_46443_ flag is set, are skipped
     * before tickRabbit sees them.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_) {
            return;
        }
        RabbitEscapeCageLogic.tickRabbit(mob);
    }
}
