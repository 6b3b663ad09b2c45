/*
 * Handles Forge living-death events: when a ServerPlayer causes a Mob's death, a random roll can
 * create one technique intelligence stack and pass it to the dead entity.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * <p>玩家击杀怪物时有 5% 概率掉落术式情报物品。</p>
 * <p>被杀者为玩家时不触发掉落。</p>
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TechniqueIntelligenceDropEvents {

    private static final float DROP_CHANCE = 0.05F;

    private TechniqueIntelligenceDropEvents() {}

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Stops early when the dead entity's m_9236_() has f_46443_ set.
        if (event.getEntity().m_9236_().f_46443_) return;

        // The killer is taken from the damage source's m_7639_(); any other source type skips the
        // roll.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer)) return;
        if (event.getEntity() instanceof Player) return;
        // Players are already excluded above, so only non-player Mob victims reach the roll.
        if (!(event.getEntity() instanceof Mob)) return;

        // The killer's random value must be below 0.05: a roll of 0.03 drops the item, but 0.07
        // does not.
        if (killer.m_217043_().m_188501_() < DROP_CHANCE) {
            var stack = new ItemStack(ModItems.TECHNIQUE_INTELLIGENCE.get());
            // Each successful roll builds a new single stack and hands it to m_19983_ on the dead
            // entity.
            event.getEntity().m_19983_(stack);
        }
    }
}
