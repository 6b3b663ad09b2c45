// Stand-in for net.minecraftforge.registries.ForgeRegistry: only the members this mod calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A map-backed registry: id to value and back. Every registry is known by its name. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private static final Map<ResourceLocation, ForgeRegistry<?>> BY_NAME = new HashMap<>();

    private final ResourceKey<Registry<V>> registryKey;
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

    private ForgeRegistry(ResourceKey<Registry<V>> registryKey) {
        this.registryKey = registryKey;
    }

    /** The registry with that name, made empty on first use. */
    @SuppressWarnings("unchecked")
    static synchronized <V> ForgeRegistry<V> named(ResourceLocation name) {
        return (ForgeRegistry<V>) BY_NAME.computeIfAbsent(name, n -> new ForgeRegistry<>(ResourceKey.m_135788_(n)));
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return registryKey;
    }

    @Override
    public ResourceLocation getRegistryName() {
        return registryKey.m_135782_();
    }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        if (values.containsKey(key)) {
            throw new IllegalStateException("Duplicate registration " + key + " in " + getRegistryName());
        }
        values.put(key, value);
        keys.put(value, key);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation key) {
        return values.containsKey(key);
    }

    @Override
    public synchronized V getValue(ResourceLocation key) {
        // An unknown key gives null here, while Forge gives the registry's default value where the
        // registry has one, such as air for blocks.
        return values.get(key);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        // The lookup is by identity, and an unregistered value gives null, while Forge falls back
        // to the registry's default key where the registry has one.
        return keys.get(value);
    }

    @Override
    public synchronized Iterator<V> iterator() {
        return new ArrayList<>(values.values()).iterator();
    }
}
