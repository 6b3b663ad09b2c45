/*
 * Routes server-side player events into the mainline quest classes. Login bootstraps quest state,
 * logout aborts the running stages, and each end-of-tick pass drives the stage ticks in a fixed
 * order. The locate refresh and the village-clear check run only every 100 ticks. The damage and
 * death handlers let MainQuest12Anomaly clamp incoming damage and veto death. During its explore
 * phase, chest or barrel opens are passed to MainQuest12VillageTriggers by block position.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.quest.mainline.MainQuestLogic;
import com.caldanor.jujutsukaisenzone.quest.mainline.main_1_1.MainQuest11Intro;
import com.caldanor.jujutsukaisenzone.quest.mainline.main_1_1.MainQuest11VillageClear;
import com.caldanor.jujutsukaisenzone.quest.mainline.main_1_1.MainQuest11VillageNightApproach;
import com.caldanor.jujutsukaisenzone.quest.mainline.main_1_2.MainQuest12Anomaly;
import com.caldanor.jujutsukaisenzone.quest.mainline.main_1_2.MainQuest12VillageTriggers;
import com.caldanor.jujutsukaisenzone.quest.mainline.main_1_3.MainQuest13Performance;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QuestEvents {

	private QuestEvents() {
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer p) {
			MainQuestLogic.bootstrapIfNeeded(p);
		}
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer p) {
			// Each stage is aborted in turn so no per-player quest session outlives the
			// disconnect; the night-approach state is cleared rather than aborted.
			MainQuest11Intro.abort(p);
			MainQuest12Anomaly.abort(p);
			MainQuest13Performance.abort(p);
			MainQuest11VillageNightApproach.clear(p);
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Only the END phase on the server continues, so the stage ticks run once per player tick,
		// after the player's own update.
		if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
			return;
		}
		if (!(event.player instanceof ServerPlayer sp)) {
			return;
		}
		MainQuest11Intro.tick(sp);
		MainQuest11VillageNightApproach.tick(sp);
		MainQuest12Anomaly.tick(sp);
		MainQuest12Anomaly.tickHealthLock(sp);
		MainQuest13Performance.tick(sp);
		// The heavier calls below run only when the tick count is a multiple of 100, for example
		// ticks 0, 100 and 200; tick 150 stops here.
		if (sp.f_19797_ % 100 != 0) {
			return;
		}
		MainQuestLogic.ensureLocateForTracked(sp, false);
		MainQuest11VillageClear.tick(sp);
	}

	/**
	 * LOWEST priority lets the clamp see the amount after other handlers have changed it; the
	 * event is rewritten only when the returned value differs.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onLivingHurt(LivingHurtEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer p) || p.m_9236_().f_46443_) {
			return;
		}
		float clamped = MainQuest12Anomaly.onLockedOrAmbushHurt(p, event.getAmount());
		if (clamped != event.getAmount()) {
			event.setAmount(clamped);
		}
	}

	@SubscribeEvent
	public static void onContainerOpen(PlayerContainerEvent.Open event) {
		if (event.getEntity().m_9236_().f_46443_) {
			return;
		}
		if (!(event.getEntity() instanceof ServerPlayer p)) {
			return;
		}
		if (!MainQuest12Anomaly.isExplorePhase(p)) {
			return;
		}
		var pos = resolveContainerBlockPos(event.getContainer());
		if (pos == null) {
			return;
		}
		MainQuest12VillageTriggers.onContainerOpen(p, pos);
	}

	/**
	 * Only a ChestMenu backed directly by a chest or barrel block entity yields a position; any
	 * other menu or container implementation returns null, and the caller then ignores the open.
	 */
	@Nullable
	private static net.minecraft.core.BlockPos resolveContainerBlockPos(AbstractContainerMenu menu) {
		if (menu instanceof ChestMenu cm) {
			Container c = cm.m_39261_();
			if (c instanceof ChestBlockEntity || c instanceof BarrelBlockEntity) {
				return ((net.minecraft.world.level.block.entity.BlockEntity) c).m_58899_();
			}
			return null;
		}
		return null;
	}

	/**
	 * HIGHEST priority lets preventDeath cancel the death before lower-priority death handlers act
	 * on it.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onLivingDeath(LivingDeathEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer p) || p.m_9236_().f_46443_) {
			return;
		}
		if (MainQuest12Anomaly.preventDeath(p)) {
			event.setCanceled(true);
		}
	}
}
