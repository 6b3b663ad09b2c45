package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.technique.BarrierTechniqueLearnLogic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Intenta desbloquear la técnica de barrera cuando el jugador despierta de una cama, solo en el servidor.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BarrierTechniqueLearnEvents {

	private BarrierTechniqueLearnEvents() {
	}

	@SubscribeEvent
	public static void onPlayerWakeUp(PlayerWakeUpEvent event) {
		// Wake-up also fires on the client side; only the server may unlock the technique.
		if (event.getEntity().m_9236_().f_46443_) {
			return;
		}
		if (event.getEntity() instanceof ServerPlayer serverPlayer) {
			BarrierTechniqueLearnLogic.tryUnlockOnWakeUp(serverPlayer);
		}
	}
}
