// Stand-in for Minecraft's RegistryAccess: only the members this mod calls.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

/** The registries of a world, made on first request (empty until something registers into them). */
public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return (Registry<E>) registries.computeIfAbsent(key, k -> new Registry<>((ResourceKey<Registry<E>>) k));
    }
}
