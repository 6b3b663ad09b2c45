/*
 * Charges DANGEROUS_WEAPON crimes through three routes, each ending in applyDangerousWeaponCrime
 * at the player's position. Crafting checks the crafted stack directly, and trading checks the
 * offer's result only for Villager instances of two professions. Opening an enchanting or anvil
 * menu attaches a listener that watches one output slot and fires at most once per opened menu
 * when DangerousWeaponRules.isEnchantedWeapon accepts that slot's stack. Every route first
 * requires a ServerPlayer that passes isEligiblePlayer.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.effect.DangerousWeaponRules;
import com.caldanor.jujutsukaisenzone.effect.SinfulOneEffect;
import com.caldanor.jujutsukaisenzone.player.PlayerCrimeRecordData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.TradeWithVillagerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 合成、购买、附魔危险武器。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SinfulOneDangerousWeaponEvents {

    private SinfulOneDangerousWeaponEvents() {}

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!isEligiblePlayer(player)) {
            return;
        }
        // Every craft of a weapon counts; this handler applies no per-item or per-player limit.
        if (DangerousWeaponRules.isWeapon(event.getCrafting())) {
            applyDangerousWeaponCrime(player, "合成武器");
        }
    }

    @SubscribeEvent
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!isEligiblePlayer(player)) {
            return;
        }
        AbstractContainerMenu menu = event.getContainer();
        // Any other menu type gets no listener.
        if (menu instanceof EnchantmentMenu enchantmentMenu) {
            attachEnchantListener(player, enchantmentMenu);
        } else if (menu instanceof AnvilMenu anvilMenu) {
            attachAnvilListener(player, anvilMenu);
        }
    }

    @SubscribeEvent
    public static void onTradeWithVillager(TradeWithVillagerEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!isEligiblePlayer(player)) {
            return;
        }
        // Only Villager instances are checked, so a trader that is not a Villager never counts.
        if (!(event.getAbstractVillager() instanceof Villager villager)) {
            return;
        }
        VillagerProfession profession = villager.m_7141_().m_35571_();
        // A trade passes only when the profession is one of these two; any other profession
        // returns before the offer is read.
        if (profession != VillagerProfession.f_35599_ && profession != VillagerProfession.f_35598_) {
            return;
        }
        // The offer's result stack is tested, not the items the player paid.
        ItemStack result = event.getMerchantOffer().m_45368_();
        if (DangerousWeaponRules.isWeapon(result)) {
            applyDangerousWeaponCrime(player, "购买武器");
        }
    }

    private static void attachEnchantListener(ServerPlayer player, EnchantmentMenu menu) {
        // This per-menu flag sits in a one-element array so the anonymous listener can set it.
        // Each open makes a new one, so the crime can be recorded again on a later open.
        final boolean[] triggered = new boolean[] {false};
        menu.m_38893_(new ContainerListener() {
            @Override
            public void m_7934_(AbstractContainerMenu containerMenu, int slotIndex, ItemStack stack) {
                // Only slot index 0 is watched. The first stack there that passes
                // isEnchantedWeapon triggers the crime, and the flag then makes the listener
                // ignore later changes in this menu.
                if (triggered[0] || slotIndex != 0) {
                    return;
                }
                if (DangerousWeaponRules.isEnchantedWeapon(stack)) {
                    triggered[0] = true;
                    applyDangerousWeaponCrime(player, "附魔武器");
                }
            }

            @Override
            public void m_142153_(AbstractContainerMenu containerMenu, int dataSlot, int value) {}
        });
    }

    private static void attachAnvilListener(ServerPlayer player, AnvilMenu menu) {
        final boolean[] triggered = new boolean[] {false};
        menu.m_38893_(new ContainerListener() {
            @Override
            public void m_7934_(AbstractContainerMenu containerMenu, int slotIndex, ItemStack stack) {
                // The anvil listener watches slot index 2 instead of 0 but otherwise follows the
                // same fire-once rule as the enchanting listener.
                if (triggered[0] || slotIndex != 2) {
                    return;
                }
                if (DangerousWeaponRules.isEnchantedWeapon(stack)) {
                    triggered[0] = true;
                    applyDangerousWeaponCrime(player, "附魔武器");
                }
            }

            @Override
            public void m_142153_(AbstractContainerMenu containerMenu, int dataSlot, int value) {}
        });
    }

    /**
     * Shared by all routes; the recorded position is the player's own, wherever the item came
     * from.
     */
    private static void applyDangerousWeaponCrime(ServerPlayer player, String description) {
        SinfulOneEffect.apply(player, PlayerCrimeRecordData.Category.DANGEROUS_WEAPON, description, player.m_20183_());
    }

    private static boolean isEligiblePlayer(ServerPlayer player) {
        return !player.m_7500_() && !player.m_5833_();
    }
}
