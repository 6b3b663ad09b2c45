// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeInstance: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class AttributeInstance {
    private final Attribute attribute;
    private final Consumer<AttributeInstance> onDirty;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.m_22082_();
    }

    /** getAttribute */
    public Attribute m_22099_() {
        return attribute;
    }

    /** replaceFrom: the client's copy takes the server's base value and modifiers. */
    public void m_22102_(AttributeInstance other) {
        baseValue = other.baseValue;
        modifiers.clear();
        modifiers.putAll(other.modifiers);
        onDirty.accept(this);
    }

    public double m_22115_() {
        return baseValue;
    }

    public void m_22100_(double value) {
        if (value != baseValue) {
            baseValue = value;
            onDirty.accept(this);
        }
    }

    public AttributeModifier m_22111_(UUID id) {
        return modifiers.get(id);
    }

    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        onDirty.accept(this);
    }

    public void addTransientModifier(AttributeModifier modifier) {
        m_22118_(modifier);
    }

    /**
     * Stored as a transient modifier here; the game's also records it as permanent so it is saved
     * with the entity.
     */
    public void m_22125_(AttributeModifier modifier) {
        m_22118_(modifier);
    }

    public void m_22120_(UUID id) {
        if (modifiers.remove(id) != null) onDirty.accept(this);
    }

    public void removeModifier(UUID id) {
        m_22120_(id);
    }

    /** Base, then ADDITION, then MULTIPLY_BASE on the added base, then MULTIPLY_TOTAL on the running total. */
    public double m_22135_() {
        double base = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.m_22217_() == AttributeModifier.Operation.ADDITION) base += m.m_22218_();
        }
        double value = base;
        for (AttributeModifier m : modifiers.values()) {
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) value += base * m.m_22218_();
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + m.m_22218_();
        }
        return attribute.m_6740_(value);
    }
}
