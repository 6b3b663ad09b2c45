// Stand-in for net.minecraft.world.entity.item.FallingBlockEntity: only the members this mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A block lifted out of the level as an entity: it falls, lands and may hurt what it lands on. */
public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.f_50016_.m_49966_();
    public boolean f_31943_ = true;
    private boolean hurtEntities;
    private int fallDamageMax = 40;
    private float fallDamagePerDistance;
    private int time;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(EntityType.f_20450_, level);
        this.blockState = state;
        this.m_6034_(x, y, z);
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
    }

    /** Lifts the block at pos into a new falling block entity, leaving the block's fluid (or air) behind. */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(level, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, state);
        level.m_7731_(pos, state.m_60819_().m_76188_(), 3);
        level.m_7967_(entity);
        return entity;
    }

    /**
     * One tick as the game's: it falls (0.04 a tick) and moves; landing, it hurts what it lands on
     * (causeFallDamage) and sets itself down as a block where one can stand, else breaks. One that
     * never lands is gone after 600 ticks, or 100 below the world.
     */
    @Override
    public void tick() {
        if (blockState.m_60795_()) {
            m_146870_();
            return;
        }
        super.tick();
        time++;
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        m_6478_(MoverType.SELF, m_20184_());
        Level level = m_9236_();
        if (!level.f_46443_) {
            BlockPos pos = m_20183_();
            if (!m_20096_()) {
                if (time > 100 && (pos.m_123342_() <= level.m_141937_() || pos.m_123342_() > level.m_151558_()) || time > 600) m_146870_();
            } else {
                m_20256_(m_20184_().m_82542_(0.7, -0.5, 0.7));
                m_146870_();
                if (level.m_8055_(pos).m_247087_() && blockState.m_60710_(level, pos) && level.m_8055_(pos.m_7495_()).m_280555_()) {
                    level.m_7731_(pos, blockState, 3);
                }
            }
        }
        m_20256_(m_20184_().m_82490_(0.98));
    }

    /** Landing hurts the living things in its box: a share of each block fallen past the first, up to the maximum. */
    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        if (!hurtEntities) return false;
        int blocks = (int) Math.ceil(distance - 1.0F);
        if (blocks < 0) return false;
        float damage = Math.min((float) Math.floor(blocks * fallDamagePerDistance), fallDamageMax);
        DamageSource hit = m_269291_().fallingBlock(this);
        for (Entity entity : m_9236_().m_6249_(this, m_20191_(), e -> e instanceof LivingEntity && e.m_6084_() && !e.m_5833_()
                && !(e instanceof Player player && player.m_7500_()))) {
            entity.m_6469_(hit, damage);
        }
        return false;
    }

    public BlockState m_31980_() {
        return blockState;
    }

    public void m_149656_(float damagePerDistance, int maxDamage) {
        this.hurtEntities = true;
        this.fallDamagePerDistance = damagePerDistance;
        this.fallDamageMax = maxDamage;
    }
}
