// Stand-in for net.minecraft.client.model.geom.ModelPart: only the members this mod calls. No geometry: parts by name, drawing nothing.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.HashMap;
import java.util.Map;

public final class ModelPart {
    private final Map<String, ModelPart> children = new HashMap<>();

    /** getChild */
    public ModelPart m_171324_(String name) {
        return children.computeIfAbsent(name, n -> new ModelPart());
    }

    /** render */
    public void m_104301_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {
    }
}
