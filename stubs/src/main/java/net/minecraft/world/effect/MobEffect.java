// Stand-in for net.minecraft.world.effect.MobEffect: only the members this mod calls.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final Map<Attribute, AttributeModifier> attributeModifiers = new LinkedHashMap<>();

    /**
     * The color argument is ignored here, while Minecraft's MobEffect keeps it for its color
     * getter.
     */
    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
    }

    public MobEffectCategory m_19483_() {
        return category;
    }

    /** What the effect does on a tick where m_6584_ says it acts. */
    public void m_6742_(LivingEntity entity, int amplifier) {
    }

    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }

    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), uuid, amount, operation));
        return this;
    }

    public Map<Attribute, AttributeModifier> m_19485_() {
        return attributeModifiers;
    }

    /** Puts this effect's modifiers on the entity's attributes, scaled by amplifier + 1. */
    public void m_6385_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        attributeModifiers.forEach((attribute, template) -> {
            AttributeInstance instance = attributes.m_22146_(attribute);
            if (instance == null) return;
            instance.m_22120_(template.m_22209_());
            // The modifier's name is the UUID text here; Minecraft's names it after the effect's
            // description id and the amplifier.
            instance.m_22125_(new AttributeModifier(template.m_22209_(), template.m_22214_(),
                    template.m_22218_() * (amplifier + 1), template.m_22217_()));
        });
    }

    public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        attributeModifiers.forEach((attribute, template) -> {
            AttributeInstance instance = attributes.m_22146_(attribute);
            if (instance != null) instance.m_22120_(template.m_22209_());
        });
    }
}
