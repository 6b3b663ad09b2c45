package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.technique.BarrierTechniqueServerLogic;
import com.caldanor.jujutsukaisenzone.technique.domain.DomainExpansionRouter;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * BarrierSpawnEventListener - bloqueo de mob spawns dentro de barreras y dominios en el servidor.
 *
 * Escucha en dos fases complementarias:
 *
 * 1. MobSpawnEvent.PositionCheck (HIGH)
 *    Deniega la comprobación de posición si la posición está bloqueada.
 *
 * 2. MobSpawnEvent.FinalizeSpawn (HIGH)
 *    Capa de respaldo: cancela el spawn si la posición está bloqueada.
 */
@Mod.EventBusSubscriber
public class BarrierSpawnEventListener {

	private BarrierSpawnEventListener() {
	}

	/**
	 * HIGH priority runs before normal-priority listeners so the denial is set early.
	 */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void onPositionCheck(MobSpawnEvent.PositionCheck event) {
		// Si la comprobación de posición ya fue denegada, respetarlo
		if (event.getResult() == Event.Result.DENY) return;

		// Event levels that are not a ServerLevel are ignored rather than blocked.
		ServerLevel world = getServerLevel(event.getLevel());
		if (world == null) return;

		// Event coordinates are doubles; they are turned into the containing block position.
		BlockPos pos = BlockPos.m_274561_(event.getX(), event.getY(), event.getZ());

		// Revisar barreras de técnica y dominios
		if (BarrierTechniqueServerLogic.staticIsPositionBlockingMobSpawn(world, pos)
				|| DomainExpansionRouter.isPositionBlockingMobSpawn(world, pos)) {
			event.setResult(Event.Result.DENY);
		}
	}

	/**
	 * Second check in case a spawn bypassed or overrode the position check result.
	 */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
		// An already cancelled spawn is left as is.
		if (event.isSpawnCancelled()) return;

		ServerLevel world = getServerLevel(event.getLevel());
		if (world == null) return;

		BlockPos pos = BlockPos.m_274561_(event.getX(), event.getY(), event.getZ());

		if (BarrierTechniqueServerLogic.staticIsPositionBlockingMobSpawn(world, pos)
				|| DomainExpansionRouter.isPositionBlockingMobSpawn(world, pos)) {
			event.setSpawnCancelled(true);
		}
	}

	/**
	 * Retorna el ServerLevel subyacente, o null si el accessor no es un ServerLevel.
	 */
	private static ServerLevel getServerLevel(ServerLevelAccessor ctx) {
		return ctx instanceof ServerLevel sl ? sl : null;
	}
}
