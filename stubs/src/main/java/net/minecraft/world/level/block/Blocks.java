// Stand-in for Minecraft's Blocks: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

/** The vanilla blocks the mod names, with their hardness and collision. */
public final class Blocks {
    public static final Block f_50016_ = new Block(Properties.m_284310_().m_280658_().m_60910_().m_280170_());
    public static final Block AIR = f_50016_;
    public static final Block f_49990_ = new LiquidBlock(Fluids.f_76193_, Properties.m_284310_().m_60910_().m_280170_().m_60913_(100.0F, 100.0F));
    public static final Block f_50080_ = new Block(Properties.m_284310_().m_60913_(50.0F, 1200.0F));
    public static final Block f_50087_ = new ChestBlock(Properties.m_284310_().m_60913_(2.5F, 2.5F));
    public static final Block f_50091_ = new Block(Properties.m_284310_().m_60913_(2.5F, 2.5F));
    public static final Block f_50222_ = new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F));
    public static final Block f_50450_ = new Block(Properties.m_284310_().m_60913_(0.5F, 0.5F));
    public static final Block f_50493_ = new Block(Properties.m_284310_().m_60913_(0.5F, 0.5F));
    public static final Block f_50752_ = new Block(Properties.m_284310_().m_60913_(-1.0F, 3600000.0F));
    public static final Block f_152480_ = new LightBlock(Properties.m_284310_().m_60913_(-1.0F, 3600000.8F).m_60910_().m_280170_());
    public static final Block LIGHT = f_152480_;
    /**
     * REDSTONE_WIRE and the torches are plain Block instances here, so they have no power or light
     * behaviour; their survival only checks the block below for collision.
     */
    public static final Block REDSTONE_WIRE = new Block(Properties.m_284310_().m_60910_().needsSupport());
    public static final Block SKELETON_SKULL = new SkullBlock(Properties.m_284310_().m_60913_(1.0F, 1.0F));
    public static final Block TORCH = new Block(Properties.m_284310_().m_60910_().needsSupport());
    public static final Block WALL_TORCH = new Block(Properties.m_284310_().m_60910_());
    public static final Block SOUL_TORCH = new Block(Properties.m_284310_().m_60910_().needsSupport());
    public static final Block SOUL_WALL_TORCH = new Block(Properties.m_284310_().m_60910_());

    private Blocks() {}
}
