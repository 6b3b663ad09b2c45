/*
 * Classifies item stacks as weapons and as enchanted weapons, for the crafting, enchanting and
 * buying crimes named by the three description strings.
 */
package com.caldanor.jujutsukaisenzone.effect;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/** 合成/附魔/购买危险武器的物品规则。 */
public final class DangerousWeaponRules {
    public static final String CRAFT_CRIME_DESCRIPTION = "合成武器";
    public static final String ENCHANT_CRIME_DESCRIPTION = "附魔武器";
    public static final String TRADE_CRIME_DESCRIPTION = "购买武器";

    private DangerousWeaponRules() {}

    public static boolean isWeapon(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        // Same test as ConfiscationEffect's weapon check: either of two item tags, a bow, crossbow
        // or trident, or anything the Epic Fight compat reports as a weapon.
        boolean vanillaWeapon = stack.m_204117_(ItemTags.f_271388_)
                || stack.m_204117_(ItemTags.f_271207_)
                || stack.m_41720_() instanceof BowItem
                || stack.m_41720_() instanceof CrossbowItem
                || stack.m_41720_() instanceof TridentItem;
        return vanillaWeapon || EpicFightCompat.isEpicFightWeapon(stack);
    }

    public static boolean isEnchantedWeapon(ItemStack stack) {
        // Requires at least one enchantment on a stack that already passes isWeapon.
        return isWeapon(stack) && EnchantmentHelper.m_44831_(stack).size() > 0;
    }
}
