// Stand-in for Minecraft's BuiltInRegistries: only the members this mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.CreativeModeTab;

public final class BuiltInRegistries {
    public static final Registry<CreativeModeTab> f_279662_ = new Registry<>(Registries.f_279569_);

    private BuiltInRegistries() {}
}
