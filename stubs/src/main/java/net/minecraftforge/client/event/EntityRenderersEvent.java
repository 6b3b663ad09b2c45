// Stand-in for net.minecraftforge.client.event.EntityRenderersEvent: only the members this mod calls.
package net.minecraftforge.client.event;

import java.util.Map;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.Event;

public class EntityRenderersEvent extends Event {
    /** Mod bus: each entity type's and block entity type's renderer maker goes into the host's maps. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers;
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers;

        public RegisterRenderers(Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers,
                Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers) {
            this.entityRenderers = entityRenderers;
            this.blockEntityRenderers = blockEntityRenderers;
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType,
                EntityRendererProvider<T> entityRendererProvider) {
            // Unlike this stub, Forge passes the maker straight to the game's renderer registry.
            // Here it goes into the map given to the constructor, and Map.put lets a repeat
            // registration for one type replace the earlier one.
            entityRenderers.put(entityType, entityRendererProvider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> blockEntityType,
                BlockEntityRendererProvider<T> blockEntityRendererProvider) {
            blockEntityRenderers.put(blockEntityType, blockEntityRendererProvider);
        }
    }
}
