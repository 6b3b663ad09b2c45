// Stand-in for net.minecraftforge.registries.RegisterEvent: only the members this mod calls.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;

/**
 * Fired on the mod bus once per registry (blocks first, then items, then the rest, as Forge does);
 * each DeferredRegister of that registry fills it then.
 */
public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    /** The map-backed registry being filled. */
    public <T> IForgeRegistry<T> getForgeRegistry() {
        return ForgeRegistry.named(registryKey.m_135782_());
    }
}
