/*
 * Registers the block entity type for the JJKZ skyblock, tying JJKZSkyblockEntity's constructor to
 * the block held in ModBlocks. register(eventBus) must be called on the mod bus for the type to
 * exist.
 */
package com.caldanor.jujutsukaisenzone.registry;

import com.caldanor.jujutsukaisenzone.blockentity.JJKZSkyblockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Central registry for block entity types.
 */
public final class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "jujutsukaisenzone");

    /**
     * The supplier runs only when the register fires, so ModBlocks.JJKZ_SKYBLOCK.get() is resolved
     * then, not when this class loads.
     */
    public static final RegistryObject<BlockEntityType<JJKZSkyblockEntity>> JJKZ_SKYBLOCK = BLOCK_ENTITIES.register("jjkz_skyblock", () -> BlockEntityType.Builder.m_155273_(JJKZSkyblockEntity::new, new Block[]{ModBlocks.JJKZ_SKYBLOCK.get()}).m_58966_(null));

    private ModBlockEntities() {
    }

    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
