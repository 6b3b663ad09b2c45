// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeSupplier: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class AttributeSupplier {
    private final Map<Attribute, Double> baseValues;

    AttributeSupplier(Map<Attribute, Double> baseValues) {
        this.baseValues = Map.copyOf(baseValues);
    }

    public boolean m_22258_(Attribute attribute) {
        return baseValues.containsKey(attribute);
    }

    public double m_22253_(Attribute attribute) {
        Double base = baseValues.get(attribute);
        if (base == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return base;
    }

    /** A fresh instance at this supplier's base value, or null when the supplier lacks the attribute. */
    public AttributeInstance m_22250_(Consumer<AttributeInstance> onDirty, Attribute attribute) {
        Double base = baseValues.get(attribute);
        if (base == null) return null;
        AttributeInstance instance = new AttributeInstance(attribute, onDirty);
        instance.m_22100_(base);
        return instance;
    }

    public static class Builder {
        private final Map<Attribute, Double> baseValues = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder(AttributeSupplier from) {
            baseValues.putAll(from.baseValues);
        }

        public Builder m_22266_(Attribute attribute) {
            return m_22268_(attribute, attribute.m_22082_());
        }

        public Builder m_22268_(Attribute attribute, double baseValue) {
            baseValues.put(attribute, baseValue);
            return this;
        }

        /** Takes every base value of the other supplier over this builder's. */
        public Builder addAll(AttributeSupplier other) {
            baseValues.putAll(other.baseValues);
            return this;
        }

        /**
         * Building leaves this builder open to further changes, unlike Minecraft, whose builder
         * throws on any add after build.
         */
        public AttributeSupplier m_22265_() {
            return new AttributeSupplier(baseValues);
        }
    }
}
