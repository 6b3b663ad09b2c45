// Stand-in for Minecraft's Holder: only the members this mod calls.
package net.minecraft.core;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T m_203334_();

    boolean m_203656_(TagKey<T> tag);

    Optional<ResourceKey<T>> m_203543_();

    /** A registry entry: its key, its value and the tags it is in. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        private final Set<TagKey<T>> tags = new HashSet<>();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> m_205785_() { return key; }

        @Override
        public T m_203334_() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "'");
            return value;
        }

        @Override
        public boolean m_203656_(TagKey<T> tag) { return tags.contains(tag); }

        @Override
        public Optional<ResourceKey<T>> m_203543_() { return Optional.ofNullable(key); }

        /**
         * Adds one tag at a time, while the game's Reference replaces its whole tag set in one
         * call, so here a bound tag is never dropped.
         */
        public void bindTag(TagKey<T> tag) { tags.add(tag); }

        @Override
        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
