// Stand-in for net.minecraftforge.event.entity.EntityAttributeModificationEvent: only the members this mod calls.
package net.minecraftforge.event.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.eventbus.api.Event;

/** Mod bus: attributes added to the builders of existing entity types (the host's map). */
public class EntityAttributeModificationEvent extends Event {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> entityAttributes;

    public EntityAttributeModificationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> entityTypes) {
        this.entityAttributes = entityTypes;
    }

    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute, double value) {
        AttributeSupplier.Builder builder = entityAttributes.get(entityType);
        // A type with no builder in the map throws here; Forge's event instead starts a new
        // builder for it through computeIfAbsent.
        if (builder == null) {
            throw new IllegalArgumentException("Entity type " + entityType + " has no attributes to modify");
        }
        builder.m_22268_(attribute, value);
    }

    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute) {
        add(entityType, attribute, attribute.m_22082_());
    }

    public List<EntityType<? extends LivingEntity>> getTypes() {
        return new ArrayList<>(entityAttributes.keySet());
    }
}
