// Stand-in for net.minecraft.world.entity.npc.VillagerTrades: only the members this mod calls.
package net.minecraft.world.entity.npc;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

import org.jetbrains.annotations.Nullable;

public class VillagerTrades {
    /** One trade a villager can roll when it reaches a level. */
    public interface ItemListing {
        @Nullable
        MerchantOffer m_213663_(Entity trader, RandomSource random);
    }
}
