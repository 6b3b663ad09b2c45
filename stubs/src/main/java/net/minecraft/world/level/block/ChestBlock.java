// Stand-in for Minecraft's ChestBlock: only the members this mod calls.
package net.minecraft.world.level.block;

public class ChestBlock extends Block {
    public ChestBlock(Properties properties) { super(properties); }
}
