// Stand-in for Minecraft's Fluids: only the members this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;

public final class Fluids {
    public static final Fluid f_76191_ = new Fluid(true);
    public static final FlowingFluid f_76193_ = new FlowingFluid();

    static {
        f_76193_.m_205067_().bindTag(FluidTags.f_13131_);
    }

    private Fluids() {}
}
