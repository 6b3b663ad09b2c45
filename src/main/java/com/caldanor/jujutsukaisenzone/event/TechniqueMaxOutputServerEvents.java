/*
 * Interrupts a player's charging actions when they take positive damage, and resets charge state
 * when they log in. On a hurt, emotional release is interrupted first; a hold-release charge then
 * takes precedence, and a max-output charge is interrupted only when no hold-release charge is
 * active.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.player.PlayerHoldReleaseChargeData;
import com.caldanor.jujutsukaisenzone.player.PlayerMaxOutputChargeData;
import com.caldanor.jujutsukaisenzone.technique.EmotionalReleaseServerLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkillSetRegistry;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TechniqueMaxOutputServerEvents {
    private TechniqueMaxOutputServerEvents() {
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Zero-damage hits, including ones reduced to zero by earlier listeners, interrupt
        // nothing.
        if (event.getAmount() <= 0.0F || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        EmotionalReleaseServerLogic.interruptFromDamage(player);
        if (PlayerHoldReleaseChargeData.isCharging(player)) {
            TechniqueSkillSetRegistry.interruptHoldReleaseFromDamage(player);
            // Returning here means a player charging both only loses the hold-release charge.
            return;
        }
        if (!PlayerMaxOutputChargeData.isCharging(player)) {
            return;
        }
        TechniqueSkillSetRegistry.interruptMaxOutputFromDamage(player);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (PlayerHoldReleaseChargeData.isCharging(player)) {
            // The slot is read before clear runs below, so the cancel still knows which slot was
            // charging.
            TechniqueSkillSetRegistry.cancelHoldReleaseCharge(
                    player, PlayerHoldReleaseChargeData.getChargingSlot(player));
        }
        // Max-output state is cleared without any cancel call.
        PlayerMaxOutputChargeData.clear(player);
        PlayerHoldReleaseChargeData.clear(player);
    }
}
