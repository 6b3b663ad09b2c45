/*
 * Registers one structure type through a deferred register in the mod's namespace. register must
 * be given the mod event bus before NEAR_VILLAGE_JIGSAW.get() can resolve.
 */
package com.caldanor.jujutsukaisenzone.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * {@link StructureType}s registered by this mod.
 */
public final class ModStructureTypes {
        public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
                DeferredRegister.create(Registries.f_256938_, "jujutsukaisenzone");

        /**
         * The supplier yields a lambda that implements StructureType by returning
         * NearVillageJigsawStructure.CODEC, so the type is defined entirely by that codec.
         */
        public static final RegistryObject<StructureType<NearVillageJigsawStructure>> NEAR_VILLAGE_JIGSAW =
                STRUCTURE_TYPES.register("near_village_jigsaw", () -> () -> NearVillageJigsawStructure.CODEC);

        private ModStructureTypes() {
        }

        public static void register(IEventBus eventBus) {
                STRUCTURE_TYPES.register(eventBus);
        }
}
