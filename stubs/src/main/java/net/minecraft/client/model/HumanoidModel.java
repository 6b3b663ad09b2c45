// Stand-in for net.minecraft.client.model.HumanoidModel: only the members this mod calls. No geometry.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {
    public HumanoidModel(ModelPart root) {
    }
}
