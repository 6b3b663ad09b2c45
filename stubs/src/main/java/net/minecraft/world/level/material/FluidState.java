// Stand-in for Minecraft's FluidState: only the members this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid's source state (flowing levels are not modelled). */
public final class FluidState {
    private final Fluid fluid;
    private final boolean empty;

    FluidState(Fluid fluid, boolean empty) {
        this.fluid = fluid;
        this.empty = empty;
    }

    public boolean m_76178_() { return empty; }
    public boolean isEmpty() { return m_76178_(); }
    public boolean m_205070_(TagKey<Fluid> tag) { return fluid.m_205067_().m_203656_(tag); }
    public boolean m_76170_() { return !empty; }
    public boolean m_192917_(Fluid other) { return fluid == other; }

    public BlockState m_76188_() {
        return fluid == Fluids.f_76193_ ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_();
    }
}
