// Stand-in for Minecraft's FlowingFluid: only the members this mod calls.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
    protected FlowingFluid() { super(false); }
}
