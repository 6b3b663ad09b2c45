/*
 * Defines the "sharp_weapons" item tag key and a helper that tests whether an ItemStack carries
 * that tag, with a guard checked first.
 */
package com.caldanor.jujutsukaisenzone.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ModItemTags {
    /**
     * The key only names the tag, and its members come from tag data loaded by the game.
     */
    public static final TagKey<Item> SHARP_WEAPONS = TagKey.m_203882_(Registries.f_256913_,
            new ResourceLocation("jujutsukaisenzone", "sharp_weapons"));

    private ModItemTags() {
    }

    public static boolean isSharpWeapon(ItemStack stack) {
        // The m_41619_ check runs first. When it is true, the && short-circuits and the method
        // returns false without testing the tag.
        return !stack.m_41619_() && stack.m_204117_(SHARP_WEAPONS);
    }
}
