/*
 * Registers the mod's four custom blocks under the mod id through a deferred register, each built
 * by its class's no-argument constructor. register(eventBus) hands the register to the mod bus.
 * Other registries, such as ModBlockEntities, read these objects with get(), which works only
 * after registration has run.
 */
package com.caldanor.jujutsukaisenzone.registry;

import com.caldanor.jujutsukaisenzone.block.BarrierBlock;
import com.caldanor.jujutsukaisenzone.block.DomainBlock;
import com.caldanor.jujutsukaisenzone.block.JJKZSkyblock;
import com.caldanor.jujutsukaisenzone.block.ShroudBlock;

import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Central registry for custom blocks.
 */
public final class ModBlocks {

    /**
     * The names passed to register, such as "barrier_block", become the block ids within the mod's
     * namespace, so renaming one changes the id that worlds refer to.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "jujutsukaisenzone");

    // The barrier block
    public static final RegistryObject<Block> BARRIER_BLOCK = BLOCKS.register("barrier_block", BarrierBlock::new);

    // The shroud block
    public static final RegistryObject<Block> SHROUD_BLOCK = BLOCKS.register("shroud_block", ShroudBlock::new);

    // The domain block
    public static final RegistryObject<Block> DOMAIN_BLOCK = BLOCKS.register("domain_block", DomainBlock::new);

    // JJKZ Skyblock
    public static final RegistryObject<Block> JJKZ_SKYBLOCK = BLOCKS.register("jjkz_skyblock", JJKZSkyblock::new);

    private ModBlocks() {
    }

    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
