// Stand-in for Minecraft's Item: only the members this mod calls.
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    /** The item tags this item is in (vanilla ones are bound in Items). */
    final Set<TagKey<Item>> tags = new HashSet<>();
    private final int maxStackSize;
    private final int maxDamage;
    @Nullable
    private final FoodProperties foodProperties;
    private final Rarity rarity;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.foodProperties = properties.foodProperties;
        this.rarity = properties.rarity;
    }

    /** use: food starts being eaten, anything else passes. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Starts eating even when the player is full, unlike the game, which first checks that the
        // player can eat.
        if (foodProperties != null) {
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    /** finishUsingItem: eating uses up one item. */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Only shrinks the stack, unlike the game's eating, which also feeds the player and leaves
        // the stack whole in creative.
        if (foodProperties != null) {
            stack.m_41774_(1);
        }
        return stack;
    }

    public UseAnim m_6164_(ItemStack stack) {
        return foodProperties != null ? UseAnim.EAT : UseAnim.NONE;
    }

    public int m_8105_(ItemStack stack) {
        // Always 32 ticks for food, unlike the game, which gives fast food 16.
        return foodProperties != null ? 32 : 0;
    }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    /**
     * Ignores enchantment, unlike the game, where it raises the rarity.
     */
    public Rarity m_41460_(ItemStack stack) {
        return rarity;
    }

    /** Forge's stack-sensitive max stack size. */
    public int getMaxStackSize(ItemStack stack) {
        return maxStackSize;
    }

    /** getDescription: the translatable item name, item.namespace.path. */
    public Component m_41466_() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return Component.m_237115_(id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.'));
    }

    /** The item's registry path, as the game prints an item (its registry falls back to air). */
    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "air" : id.m_135815_();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        @Nullable
        FoodProperties foodProperties;
        Rarity rarity = Rarity.COMMON;

        public Properties m_41487_(int size) {
            if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
            this.maxStackSize = size;
            return this;
        }

        public Properties m_41489_(FoodProperties food) {
            this.foodProperties = food;
            return this;
        }
    }
}
