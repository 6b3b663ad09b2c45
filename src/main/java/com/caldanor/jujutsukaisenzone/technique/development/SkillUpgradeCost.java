/*
 * Immutable cost to reach a skill level: vanilla XP levels plus two to five cursed-object item
 * stacks, validated and normalised when constructed.
 */
package com.caldanor.jujutsukaisenzone.technique.development;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

/** スキルLv到達に必要なコスト（バニラXP + 呪物アイテム2〜5種） */
public record SkillUpgradeCost(int vanillaXpLevels, List<CursedObjectIngredient> cursedObjects) {

    public static final int MIN_CURSED_OBJECT_TYPES = 2;
    public static final int MAX_CURSED_OBJECT_TYPES = 5;

    public SkillUpgradeCost {
        // Negative XP is raised to 0; the ingredient list must hold 2 to 5 entries or construction
        // throws, and it is kept as an unmodifiable copy.
        vanillaXpLevels = Math.max(0, vanillaXpLevels);
        if (cursedObjects == null
                || cursedObjects.size() < MIN_CURSED_OBJECT_TYPES
                || cursedObjects.size() > MAX_CURSED_OBJECT_TYPES) {
            throw new IllegalArgumentException("cursedObjects size must be "
                    + MIN_CURSED_OBJECT_TYPES + ".." + MAX_CURSED_OBJECT_TYPES);
        }
        cursedObjects = List.copyOf(cursedObjects);
    }

    public static SkillUpgradeCost of(int vanillaXpLevels, CursedObjectIngredient... ingredients) {
        // List.of rejects null ingredients, so a null argument throws here.
        return new SkillUpgradeCost(vanillaXpLevels, List.of(ingredients));
    }

    public record CursedObjectIngredient(Supplier<? extends Item> item, int count) {

        public CursedObjectIngredient {
            // Counts below 1 become 1; a null item supplier throws.
            count = Math.max(1, count);
            if (item == null) {
                throw new IllegalArgumentException("item");
            }
        }

        public static CursedObjectIngredient of(RegistryObject<? extends Item> item, int count) {
            return new CursedObjectIngredient(item, count);
        }

        public ItemStack createStack() {
            // The supplier is resolved on each call, not at construction, so the item is looked up
            // only when a stack is built.
            return new ItemStack(item.get(), count);
        }
    }
}
