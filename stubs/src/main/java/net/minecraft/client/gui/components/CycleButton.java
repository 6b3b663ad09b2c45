// Stand-in for net.minecraft.client.gui.components.CycleButton: only the members this mod calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractButton {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final OnValueChange<T> onValueChange;
    private int index;
    private T value;

    CycleButton(int x, int y, int width, int height, Component name, List<T> values, int index, T value,
                Function<T, Component> valueStringifier, OnValueChange<T> onValueChange) {
        super(x, y, width, height, Component.m_237113_(name.getString() + ": " + valueStringifier.apply(value).getString()));
        this.name = name;
        this.values = values;
        this.index = index;
        this.value = value;
        this.valueStringifier = valueStringifier;
        this.onValueChange = onValueChange;
    }

    /** builder */
    public static <T> Builder<T> m_168894_(Function<T, Component> valueStringifier) {
        return new Builder<>(valueStringifier);
    }

    /** onOffBuilder(on, off) */
    public static Builder<Boolean> m_168896_(Component on, Component off) {
        return new Builder<Boolean>(b -> b ? on : off).m_232502_(List.of(Boolean.TRUE, Boolean.FALSE));
    }

    /** The next value, wrapping round; the listener hears it. */
    @Override
    public void m_5691_() {
        // This always steps forward, while the real CycleButton steps back when Shift is held.
        // With three values, index 2 wraps to (2 + 1) % 3 = 0.
        index = (index + 1) % values.size();
        value = values.get(index);
        m_93666_(Component.m_237113_(name.getString() + ": " + valueStringifier.apply(value).getString()));
        onValueChange.m_168965_(this, value);
    }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void m_168965_(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private List<T> values = List.of();
        private T initialValue;

        public Builder(Function<T, Component> valueStringifier) {
            this.valueStringifier = valueStringifier;
        }

        /** withValues */
        public Builder<T> m_232502_(Collection<T> values) {
            this.values = new ArrayList<>(values);
            return this;
        }

        /** withInitialValue */
        public Builder<T> m_168948_(T initialValue) {
            this.initialValue = initialValue;
            return this;
        }

        /** create */
        public CycleButton<T> m_168936_(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            T value = initialValue != null ? initialValue : values.get(0);
            return new CycleButton<>(x, y, width, height, name, values, Math.max(0, values.indexOf(value)), value,
                    valueStringifier, onValueChange);
        }
    }
}
