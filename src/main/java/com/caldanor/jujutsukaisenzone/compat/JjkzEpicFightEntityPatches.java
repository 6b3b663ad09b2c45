/*
 * Connects the GOJO_SATORU entity type to Epic Fight. On the common side, the type gets a biped
 * patch factory and the biped armature. The client-only nested class registers a patched humanoid
 * renderer that uses the biped mesh, so the armature and the mesh must stay matched.
 */
package com.caldanor.jujutsukaisenzone.compat;

import com.caldanor.jujutsukaisenzone.registry.ModEntities;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.client.forgeevent.PatchedRenderersEvent;
import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.api.forgeevent.EntityPatchRegistryEvent;
import yesman.epicfight.client.renderer.patched.entity.PHumanoidRenderer;
import yesman.epicfight.gameasset.Armatures;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class JjkzEpicFightEntityPatches {
    private JjkzEpicFightEntityPatches() {
    }

    @SubscribeEvent
    public static void onEntityPatchRegistry(EntityPatchRegistryEvent event) {
        // The lambda ignores its entity argument and returns a constructor reference, so each
        // entity of this type gets a fresh JjkzBipedPatch supplier. The cast to a raw Function is
        // what lets the lambda be stored in the map.
        event.getTypeEntry().put(ModEntities.GOJO_SATORU.get(), (Function<Entity, Supplier>) entity -> JjkzBipedPatch::new);
        // The armature registered here is the biped one, which matches Meshes.BIPED used by the
        // client renderer below.
        Armatures.registerEntityTypeArmature(ModEntities.GOJO_SATORU.get(), Armatures.BIPED);
    }

    /**
     * Because value is Dist.CLIENT, this nested class is registered only on the client, which
     * keeps renderer classes out of server-side loading.
     */
    @Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Client {
        private Client() {
        }

        @SubscribeEvent
        public static void onPatchedRenderersAdd(PatchedRenderersEvent.Add event) {
            event.addPatchedEntityRenderer(
                    ModEntities.GOJO_SATORU.get(),
                    entityType -> new PHumanoidRenderer(Meshes.BIPED, event.getContext(), entityType).initLayerLast(event.getContext(), entityType));
        }
    }
}
