/*
 * Cancels any damage dealt by a friendly owned Ten Shadows mob whose stored shikigami index equals
 * the Round Deer index, so that shikigami never harms what it hits.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RoundDeerEvents {

    private RoundDeerEvents() {
    }

    /**
     * HIGH priority cancels the hurt before normal and lower handlers, which then skip it unless
     * they receive cancelled events.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        Entity attacker = event.getSource().m_7639_();
        if (!(attacker instanceof Mob mob) || !TenShadowsSummonLogic.isFriendlyOwned(mob)) {
            return;
        }
        if (mob.getPersistentData().m_128451_("jujutsukaisenzone_ten_shadows_index") == TenShadowsShikigami.ROUND_DEER.index()) {
            event.setCanceled(true);
        }
    }
}
