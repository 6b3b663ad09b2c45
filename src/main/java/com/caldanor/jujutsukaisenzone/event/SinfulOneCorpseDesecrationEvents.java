/*
 * Applies a CORPSE_DESECRATION crime when an eligible server player finishes using an item that
 * CorpseDesecrationFoodRules.isMonsterDropFood accepts, recording it at the player's own block
 * position.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.effect.CorpseDesecrationFoodRules;
import com.caldanor.jujutsukaisenzone.effect.SinfulOneEffect;
import com.caldanor.jujutsukaisenzone.player.PlayerCrimeRecordData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 鞭尸：玩家吃完怪物掉落的食物时记罪，
 * 由 {@link CorpseDesecrationFoodRules} 判定物品是否属于怪物掉落食物。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SinfulOneCorpseDesecrationEvents {

    private SinfulOneCorpseDesecrationEvents() {}

    @SubscribeEvent
    public static void onUseItemFinish(LivingEntityUseItemEvent.Finish event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!isEligiblePlayer(player)) {
            return;
        }
        // The stack comes from the finish event, and the rules class alone decides from it whether
        // a crime is recorded.
        ItemStack stack = event.getItem();
        if (!CorpseDesecrationFoodRules.isMonsterDropFood(stack)) {
            return;
        }
        // Fires on every qualifying use; this class keeps no counter or per-player limit.
        SinfulOneEffect.apply(
                player,
                PlayerCrimeRecordData.Category.CORPSE_DESECRATION,
                "食用怪物掉落物",
                player.m_20183_());
    }

    /**
     * Same two-flag eligibility test as the other crime handlers.
     */
    private static boolean isEligiblePlayer(ServerPlayer player) {
        return !player.m_7500_() && !player.m_5833_();
    }
}
