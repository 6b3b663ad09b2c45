/*
 * Hooks Mahoraga into damage and ticking on the server. Each hurt event on a Mahoraga mob goes
 * through adaptation, which may cancel the damage, and each living tick on one advances its
 * reverse technique and then its counter placeholder.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.mahoraga.MahoragaAdaptation;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.mahoraga.MahoragaCounterPlaceholder;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.mahoraga.MahoragaReverseTechnique;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.mahoraga.MahoragaSupport;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 魔虚罗的 Forge 钩子: 受伤时的适应判定, 以及反转术式与反击占位的 tick 驱动。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MahoragaEvents {

    private MahoragaEvents() {}

    /**
     * 魔虚罗受伤时尝试适应; 若已适应而免疫, 取消本次伤害。
     * 非魔虚罗实体的受伤一律不碰。
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity self = event.getEntity();
        // HIGH priority runs this before normal-priority listeners, so a cancel here keeps the hit
        // from listeners that do not accept cancelled events.
        if (self.m_9236_().f_46443_) {
            return;
        }
        if (self instanceof Mob mob && MahoragaSupport.isMahoraga(mob)) {
            // Adaptation is tried with the source and raw amount on every hit. A true result means
            // the mob is already immune, and cancelling drops the whole hit rather than reducing
            // it.
            if (MahoragaAdaptation.tryAdaptAndMaybeImmune(
                    mob, event.getSource(), event.getAmount())) {
                event.setCanceled(true);
            }
            return;
        }
    }

    /** 服务端每 tick 驱动魔虚罗的反转术式与反击占位逻辑。 */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_) {
            return;
        }
        if (!MahoragaSupport.isMahoraga(mob)) {
            return;
        }
        // The reverse technique ticks before the counter placeholder on every tick, and both get
        // only server-side Mahoraga mobs.
        MahoragaReverseTechnique.tick(mob);
        MahoragaCounterPlaceholder.tickPlaceholder(mob);
    }
}
