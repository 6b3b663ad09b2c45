/*
 * Cancels any hurt event whose victim JudgmentDomainExpansion reports as under trial violence
 * protection, whatever the source or amount.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.technique.domain.JudgmentDomainExpansion;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 审判领域：处于审判暴力保护中的实体受到的伤害被取消。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class JudgmentDomainEvents {

    private JudgmentDomainEvents() {
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        LivingEntity victim = event.getEntity();
        // Cancelling the whole event blocks the full hit. It runs at normal priority, so
        // higher-priority hurt listeners have already seen the damage.
        if (JudgmentDomainExpansion.isEntityUnderTrialViolenceProtection(victim)) {
            event.setCanceled(true);
        }
    }
}
