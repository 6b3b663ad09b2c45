// Stand-in for Minecraft's SnowLayerBlock: only the members this mod calls.
package net.minecraft.world.level.block;

public class SnowLayerBlock extends Block {
    public SnowLayerBlock(Properties properties) { super(properties); }
}
