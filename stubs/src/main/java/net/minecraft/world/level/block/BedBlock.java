// Stand-in for Minecraft's BedBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Stub bed states lack the occupied property the game's beds have.
 */
public class BedBlock extends Block {
    public static final EnumProperty<BedPart> f_49440_ = new EnumProperty<>("part", BedPart.class);
    public static final DirectionProperty f_54117_ = new DirectionProperty("facing");

    public BedBlock(Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_49440_, BedPart.FOOT).m_61124_(f_54117_, Direction.NORTH));
    }
}
