// Stand-in for Minecraft's Registry (a map-backed one): only the members this mod calls.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }


    /** Adds an entry, as the game does when it loads a registry. */
    public static <V, T extends V> T m_194579_(Registry<V> registry, ResourceKey<V> key, T value) {
        Holder.Reference<V> holder = new Holder.Reference<>(key, value);
        registry.byLocation.put(key.m_135782_(), holder);
        registry.byValue.put(value, holder);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return m_194579_(registry, key, value);
    }

    /** Puts an entry under a tag. */
    public void bindTag(TagKey<T> tag, ResourceKey<T> key) {
        Holder.Reference<T> holder = byLocation.get(key.m_135782_());
        if (holder == null) return;
        holder.bindTag(tag);
        tags.computeIfAbsent(tag, HolderSet.Named::new).contents.add(holder);
    }

    public T m_7745_(ResourceLocation id) {
        Holder.Reference<T> holder = byLocation.get(id);
        return holder == null ? null : holder.m_203334_();
    }

    public T m_6246_(ResourceKey<T> key) { return key == null ? null : m_7745_(key.m_135782_()); }

    public ResourceLocation m_7981_(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.m_205785_().m_135782_();
    }

    public Optional<ResourceKey<T>> m_7854_(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? Optional.empty() : Optional.of(holder.m_205785_());
    }

    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key) {
        return Optional.ofNullable(byLocation.get(key.m_135782_()));
    }

    public Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        return m_203636_(key).orElseThrow(() -> new IllegalStateException("Missing key in " + this.key + ": " + key));
    }

    public Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }

    /**
     * Iteration here follows the identity hash map, so it is not registration order; Minecraft's
     * registries iterate by numeric id, which follows registration.
     */
    @Override
    public Iterator<T> iterator() { return byValue.keySet().iterator(); }
}
