/*
 * Decides whether an item stack counts as food dropped by monsters, for the crime described by
 * CRIME_DESCRIPTION.
 */
package com.caldanor.jujutsukaisenzone.effect;

import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** 将食用怪物掉落食物视为罪行的物品规则。 */
public final class CorpseDesecrationFoodRules {
    public static final String CRIME_DESCRIPTION = "食用怪物掉落物";

    private static final Set<Item> MONSTER_DROP_FOODS = Set.of(
            Items.f_42583_,
            Items.f_42591_);

    private CorpseDesecrationFoodRules() {}

    /**
     * An empty stack never matches, whatever item it reports.
     */
    public static boolean isMonsterDropFood(ItemStack stack) {
        return !stack.m_41619_() && MONSTER_DROP_FOODS.contains(stack.m_41720_());
    }
}
