// Stand-in for Minecraft's LightBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LightBlock extends Block {
    public static final IntegerProperty f_153657_ = new IntegerProperty("level", 0, 15);
    public static final IntegerProperty LEVEL = f_153657_;

    public LightBlock(Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_153657_, 15));
    }
}
