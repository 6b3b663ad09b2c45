// Stand-in for Minecraft's LecternBlock: only the members this mod calls.
package net.minecraft.world.level.block;

public class LecternBlock extends Block {
    public LecternBlock(Properties properties) { super(properties); }
}
