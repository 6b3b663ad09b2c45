/*
 * Passes the damage amount of each hurt event a server player takes to
 * ReverseTechniqueLearnLogic.tryLearnFromDamage, which decides whether the hit leads to learning.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.technique.ReverseTechniqueLearnLogic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 反转术式修习：受击时尝试习得。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ReverseTechniqueLearnEvents {

    private ReverseTechniqueLearnEvents() {
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The amount is read at NORMAL priority, so later handlers, such as the LOWEST-priority
        // quest damage clamp, may still change the damage actually applied.
        ReverseTechniqueLearnLogic.tryLearnFromDamage(player, event.getAmount());
    }
}
