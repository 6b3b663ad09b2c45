/*
 * Hooks Forge's villager trade event to append one extra listing to a single profession's level-4
 * trade pool. The handler only adds the listing. The nested listing builds each concrete offer
 * when it is rolled, using the supplied random source to pick one of four studybook items and one
 * of two cost items.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.registry.ModItems;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/** Adds random restockable JJK studybook trades to Librarian villagers. */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillagerTradeEvents {

	/**
	 * Key into the trade map, which groups listings by villager level.
	 */
	private static final int STUDYBOOK_TRADE_LEVEL = 4;
	/**
	 * Passed as the offer's maximum uses, so one sale locks the offer until the villager restocks.
	 */
	private static final int USES_PER_RESTOCK = 1;
	private static final int VILLAGER_XP = 20;
	private static final float PRICE_MULTIPLIER = 0.05F;

	private static final RegistryObject<Item>[] STUDYBOOKS = new RegistryObject[] { ModItems.REVERSE_STUDYBOOK,
			ModItems.BARRIER_STUDYBOOK,
			ModItems.DOMAIN_STUDYBOOK,
			ModItems.SOUL_STUDYBOOK };

	private VillagerTradeEvents() {
	}

	@SubscribeEvent
	public static void onVillagerTrades(VillagerTradesEvent event) {
		if (event.getType() != VillagerProfession.f_35594_)
			return;
		Int2ObjectMap<List<VillagerTrades.ItemListing>> trades = event.getTrades();
		// A level with no list is skipped rather than given a new list, so the pool stays
		// unchanged.
		List<VillagerTrades.ItemListing> levelTrades = trades.get(STUDYBOOK_TRADE_LEVEL);
		if (levelTrades != null) {
			levelTrades.add(new StudybookTradeListing());
		}
	}

	private static final class StudybookTradeListing implements VillagerTrades.ItemListing {

		@Override
		public MerchantOffer m_213663_(Entity trader, RandomSource random) {
			// The index is bounded by the array length, so adding an entry to the array makes it
			// eligible with no other change.
			Item book = STUDYBOOKS[random.m_188503_(STUDYBOOKS.length)].get();
			// Chooses between two cost items, and each branch adds a random extra to a fixed base
			// count.
			ItemStack cost = random.m_188499_()
					? new ItemStack(Items.f_42417_, 2 + random.m_188503_(4))
					: new ItemStack(Items.f_42415_, 1 + random.m_188503_(3));
			// The result is always a single book, priced by the chosen cost stack.
			return new MerchantOffer(cost, new ItemStack(book), USES_PER_RESTOCK, VILLAGER_XP, PRICE_MULTIPLIER);
		}
	}
}
