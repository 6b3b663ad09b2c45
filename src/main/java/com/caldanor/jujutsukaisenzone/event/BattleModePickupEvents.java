/*
 * Takes over item pickup in battle mode once the m_5776_ check passes. The event is cancelled, and
 * the item goes only into inventory slots from Inventory.m_36059_() up to 35. insertIntoBackpack
 * places as much as fits and returns the count. The handler then shrinks the ground stack by that
 * count, fires the Forge pickup event, removes the item entity once its stack is empty and records
 * the stat.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Enruta el pickup de todos los items a la bag cuando el jugador esta en Battle Mode.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BattleModePickupEvents {

	private BattleModePickupEvents() {
	}

	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void onEntityItemPickup(EntityItemPickupEvent event) {
		Player player = event.getEntity();

		if (player.m_9236_().m_5776_()) {
			return;
		}

		if (!EpicFightCompat.isBattleMode(player)) {
			return;
		}

		ItemEntity itemEntity = event.getItem();
		ItemStack entityStack = itemEntity.m_32055_();
		if (entityStack.m_41619_()) {
			return;
		}

		// Inserting a copy leaves the ground stack untouched until the count actually placed is
		// known.
		ItemStack insertStack = entityStack.m_41777_();
		int picked = insertIntoBackpack(player.m_150109_(), insertStack);

		// The event is cancelled even when nothing fits, so in battle mode the item stays on the
		// ground instead of going through the usual pickup.
		event.setCanceled(true);

		if (picked <= 0) {
			return;
		}

		Item item = entityStack.m_41720_();

		ItemStack pickupCopy = entityStack.m_41777_();
		pickupCopy.m_41764_(picked);

		entityStack.m_41774_(picked);

		ForgeEventFactory.firePlayerItemPickupEvent(player, itemEntity, pickupCopy);

		player.m_7938_(itemEntity, picked);

		if (entityStack.m_41619_()) {
			itemEntity.m_146870_();
		}

		player.m_6278_(Stats.f_12984_.m_12902_(item), picked);
		player.m_21053_(itemEntity);

		if (player instanceof ServerPlayer sp) {
			sp.f_36096_.m_38946_();
		}
	}

	/**
	 * Inserta en las ranuras del inventario fuera de la barra rápida: primero en stacks parciales, luego en ranuras vacías.
	 */
	private static int insertIntoBackpack(Inventory inv, ItemStack stack) {
		int remaining = stack.m_41613_();

		for (int i = Inventory.m_36059_(); i < 36 && remaining > 0; i++) {
			ItemStack slot = inv.m_8020_(i);
			if (slot.m_41619_()) {
				continue;
			}
			// The first pass tops up matching stacks. The room in a slot is the smaller of
			// m_41741_ and m_6893_, minus the slot's current count. For example, a 60-count slot
			// with limits 64 and 99 takes 4.
			if (ItemStack.m_150942_(slot, stack) && slot.m_41753_()) {
				int space = Math.min(slot.m_41741_() - slot.m_41613_(), inv.m_6893_() - slot.m_41613_());
				if (space > 0) {
					int moved = Math.min(space, remaining);
					slot.m_41769_(moved);
					slot.m_41754_(5);
					remaining -= moved;
				}
			}
		}

		for (int i = Inventory.m_36059_(); i < 36 && remaining > 0; i++) {
			ItemStack check = inv.m_8020_(i);
			if (check.m_41619_()) {
				int moved = Math.min(stack.m_41741_(), remaining);
				ItemStack placed = stack.m_41777_();
				placed.m_41764_(moved);
				placed.m_41754_(5);
				inv.m_6836_(i, placed);
				remaining -= moved;
			}
		}

		// The passed stack is shrunk to the leftover count only when something went in.
		int inserted = stack.m_41613_() - remaining;
		if (inserted > 0) {
			inv.m_6596_();
			stack.m_41764_(remaining);
		}
		return inserted;
	}
}
