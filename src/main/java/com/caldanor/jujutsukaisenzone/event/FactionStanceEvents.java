/*
 * Hooks mob target changes so that entities assigned to one of the three factions can only pick
 * targets the stance rules allow. When FactionStance.canAggress rejects the new target the event
 * is cancelled and the mob does not switch to it; when it allows the target,
 * FactionTempCoop.tryRoll is given the attacker and target pair.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.faction.FactionStance;
import com.caldanor.jujutsukaisenzone.faction.FactionTempCoop;
import com.caldanor.jujutsukaisenzone.faction.JjkzFactions;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 三方阵营态度事件钩子。
 *
 * <p>不允许攻击时取消 {@link LivingChangeTargetEvent}，怪物不会切换到该目标。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FactionStanceEvents {

    private FactionStanceEvents() {
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity attacker = event.getEntity();
        if (attacker.m_9236_().f_46443_ || !JjkzFactions.isThree(JjkzFactions.assigned(attacker))) {
            return;
        }
        LivingEntity target = event.getNewTarget();
        // A null new target means the mob is dropping its target, which this handler never blocks.
        if (target == null) {
            return;
        }
        if (!FactionStance.canAggress(attacker, target)) {
            event.setCanceled(true);
            return;
        }
        FactionTempCoop.tryRoll(attacker, target);
    }
}
