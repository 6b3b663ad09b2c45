// Stand-in for Minecraft's Fluid: only the members this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;

public class Fluid {
    private final Holder.Reference<Fluid> builtInRegistryHolder = new Holder.Reference<>(null, this);
    private final FluidState defaultState;

    protected Fluid(boolean empty) { this.defaultState = new FluidState(this, empty); }

    public final FluidState m_76145_() { return defaultState; }
    public Holder.Reference<Fluid> m_205067_() { return builtInRegistryHolder; }
}
