/*
 * Reapplies innate talent modifiers whenever a living entity joins a level, by passing it to
 * InnateTalentData.refreshModifiers; non-living entities are ignored.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class InnateTalentEvents {

    private InnateTalentEvents() {
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) {
            return;
        }
        if (!(event.getEntity() instanceof LivingEntity living)) {
            return;
        }
        // This runs each time the entity is added to a level, so refreshModifiers may be called
        // many times for the same entity.
        InnateTalentData.refreshModifiers(living);
    }
}
