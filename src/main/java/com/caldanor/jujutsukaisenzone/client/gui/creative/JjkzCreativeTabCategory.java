/*
 * Defines the three picker categories shown as tabs in the creative overlay. Each one pairs a
 * translation key for its tab label with a fixed, ordered list of item stacks. The panel reads
 * values() in declaration order to lay out its tabs, so the order of the constants is the tab
 * order, and it reads getStacks() to fill its grid.
 */
package com.caldanor.jujutsukaisenzone.client.gui.creative;

import com.caldanor.jujutsukaisenzone.registry.ModItems;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

/**
 * Creative-menu categories backed by {@link ModItems} {@link RegistryObject} lists.
 */
public enum JjkzCreativeTabCategory {
    TECHNIQUE(
            "gui.jujutsukaisenzone.creative_tab.category.technique",
            List.of(
                    ModItems.INNATE_TECHNIQUE_LIMITLESS,
                    ModItems.SLASH_TECHNIQUE_SUKUNA,
                    ModItems.TRIAL_TECHNIQUE
            )
    ),
    WEAPONS(
            "gui.jujutsukaisenzone.creative_tab.category.weapons",
            List.of(
                    ModItems.SM_GAVEL_WEAPON,
                    ModItems.EXECUTIONERS_SWORD
            )
    ),
    ITEMS(
            "gui.jujutsukaisenzone.creative_tab.category.items",
            List.of(
                    ModItems.REVERSE_STUDYBOOK,
                    ModItems.BARRIER_STUDYBOOK,
                    ModItems.DOMAIN_STUDYBOOK,
                    ModItems.SOUL_STUDYBOOK,
                    ModItems.TECHNIQUE_INTELLIGENCE
            )
    );

    private final String labelKey;
    private final List<ItemStack> stacks;

    /**
     * Resolves every RegistryObject when the enum class initializes, making one stack per item in
     * list order. The enum must therefore first be used after the items are registered.
     * Stream.toList returns an unmodifiable list.
     */
    JjkzCreativeTabCategory(String labelKey, List<RegistryObject<Item>> itemSuppliers) {
        this.labelKey = labelKey;
        this.stacks = itemSuppliers.stream()
                .map(RegistryObject::get)
                .map(ItemStack::new)
                .toList();
    }

    public String getLabelKey() {
        return labelKey;
    }

    public List<ItemStack> getStacks() {
        return stacks;
    }
}
