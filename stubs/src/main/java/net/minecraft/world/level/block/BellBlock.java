// Stand-in for Minecraft's BellBlock: only the members this mod calls.
package net.minecraft.world.level.block;

public class BellBlock extends Block {
    public BellBlock(Properties properties) { super(properties); }
}
