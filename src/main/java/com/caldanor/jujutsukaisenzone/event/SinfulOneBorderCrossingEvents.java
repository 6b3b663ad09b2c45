/*
 * Records an illegal-border-crossing crime through SinfulOneEffect when a non-creative,
 * non-spectator player changes dimension across a pair that IllegalBorderCrossingRules describes
 * as a crime.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.effect.IllegalBorderCrossingRules;
import com.caldanor.jujutsukaisenzone.effect.SinfulOneEffect;
import com.caldanor.jujutsukaisenzone.player.PlayerCrimeRecordData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SinfulOneBorderCrossingEvents {

	private SinfulOneBorderCrossingEvents() {
	}

	@SubscribeEvent
	public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || !isEligiblePlayer(player)) {
			return;
		}
		String description = IllegalBorderCrossingRules.getCrimeDescription(event.getFrom(), event.getTo());
		// A null description means this from/to pair is not a crime, so nothing is applied.
		if (description == null) {
			return;
		}
		// The crime is logged at the player's block position as read when the event fires.
		SinfulOneEffect.apply(player, PlayerCrimeRecordData.Category.ILLEGAL_BORDER_CROSSING, description,
				player.m_20183_());
	}

	private static boolean isEligiblePlayer(ServerPlayer player) {
		return !player.m_7500_() && !player.m_5833_();
	}
}
