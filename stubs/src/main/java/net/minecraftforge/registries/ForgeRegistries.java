// Stand-in for net.minecraftforge.registries.ForgeRegistries: only the members this mod calls.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Forge's registries, named as the vanilla ones (minecraft:block, minecraft:item...). */
public class ForgeRegistries {
    /**
     * Each of these registries starts out empty here, while Forge's already hold every vanilla
     * entry, such as the blocks and items of the base game, before any mod registers.
     */
    public static final IForgeRegistry<Block> BLOCKS = ForgeRegistry.named(new ResourceLocation("minecraft", "block"));
    public static final IForgeRegistry<Item> ITEMS = ForgeRegistry.named(new ResourceLocation("minecraft", "item"));
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = ForgeRegistry.named(new ResourceLocation("minecraft", "mob_effect"));
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = ForgeRegistry.named(new ResourceLocation("minecraft", "sound_event"));
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = ForgeRegistry.named(new ResourceLocation("minecraft", "entity_type"));
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = ForgeRegistry.named(new ResourceLocation("minecraft", "block_entity_type"));
    public static final IForgeRegistry<Attribute> ATTRIBUTES = ForgeRegistry.named(new ResourceLocation("minecraft", "attribute"));
}
