// Stand-in for yesman.epicfight.api.client.forgeevent.PatchedRenderersEvent: only the members this mod calls.
package yesman.epicfight.api.client.forgeevent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;

import yesman.epicfight.client.renderer.patched.entity.PHumanoidRenderer;

public class PatchedRenderersEvent extends Event {
    /** Fired on the mod bus for mods to give entity types an Epic Fight renderer. */
    public static class Add extends PatchedRenderersEvent {
        private final EntityRendererProvider.Context context;
        private final Map<EntityType<?>, Function<EntityType<?>, PHumanoidRenderer>> entityRendererProvider = new HashMap<>();

        public Add(EntityRendererProvider.Context context) {
            this.context = context;
        }

        public EntityRendererProvider.Context getContext() {
            return context;
        }

        public void addPatchedEntityRenderer(EntityType<?> entityType, Function<EntityType<?>, PHumanoidRenderer> provider) {
            entityRendererProvider.put(entityType, provider);
        }
    }
}
