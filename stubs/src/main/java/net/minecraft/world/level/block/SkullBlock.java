// Stand-in for Minecraft's SkullBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class SkullBlock extends Block {
    public static final IntegerProperty ROTATION = new IntegerProperty("rotation", 0, 15);

    public SkullBlock(Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(ROTATION, 0));
    }
}
