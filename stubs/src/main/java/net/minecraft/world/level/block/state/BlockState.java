// Stand-in for Minecraft's BlockState: only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with property values. Each block hands out one instance per combination of values. */
public final class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(values);
    }

    public Block m_60734_() { return owner; }
    public Block getBlock() { return m_60734_(); }
    public boolean m_60713_(Block block) { return owner == block; }
    public boolean is(Block block) { return m_60713_(block); }
    public boolean m_204336_(TagKey<Block> tag) { return owner.m_204297_().m_203656_(tag); }
    public boolean m_60795_() { return owner.properties.isAir; }
    public boolean isAir() { return m_60795_(); }
    public boolean m_155947_() { return owner instanceof EntityBlock; }
    public boolean m_247087_() { return owner.properties.replaceable; }
    public boolean m_280555_() { return owner.properties.hasCollision; }
    public float m_60800_(BlockGetter level, BlockPos pos) { return owner.properties.destroyTime; }

    public FluidState m_60819_() { return owner.m_5888_(this); }

    public boolean m_60710_(LevelAccessor level, BlockPos pos) {
        // The game asks the block's own survival rule; here only needsSupport blocks can fail, and
        // only when the block below lacks collision.
        return !owner.properties.needsSupport || level.m_8055_(pos.m_7495_()).m_280555_();
    }

    public boolean canSurvive(LevelAccessor level, BlockPos pos) { return m_60710_(level, pos); }

    public boolean m_60722_(Fluid fluid) { return owner.properties.replaceable || !owner.properties.hasCollision; }

    /**
     * Any colliding block counts as sturdy on every face; the game checks the face's shape.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) { return owner.properties.hasCollision; }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return m_60812_(level, pos); }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return owner.properties.hasCollision ? Shapes.m_83144_() : Shapes.m_83040_();
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (value.equals(values.get(property))) return this;
        Map<Property<?>, Comparable<?>> next = new HashMap<>(values);
        // Adds a property the block never had instead of throwing as the game does.
        next.put(property, value);
        return owner.stateWith(next);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) { return m_61124_(property, value); }

    @Override
    public String toString() { return owner + (values.isEmpty() ? "" : values.toString()); }
}
