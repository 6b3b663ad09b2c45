// Stand-in for net.minecraft.client.renderer.entity.EntityRendererProvider: only the members this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    /** create */
    EntityRenderer<T> m_174009_(Context context);

    class Context {
        private final ItemRenderer itemRenderer;

        public Context(ItemRenderer itemRenderer) {
            this.itemRenderer = itemRenderer;
        }

        /** bakeLayer: no model files here, an empty part */
        public ModelPart m_174023_(ModelLayerLocation layer) {
            return new ModelPart();
        }

        /** getItemRenderer */
        public ItemRenderer m_174025_() {
            return itemRenderer;
        }
    }
}
