// Stand-in for Minecraft's Block: only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour implements ItemLike {
    private final Holder.Reference<Block> builtInRegistryHolder = new Holder.Reference<>(null, this);
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        this.defaultState = stateWith(new HashMap<>());
    }

    /** The one state of this block with exactly these property values. */
    public BlockState stateWith(Map<Property<?>, Comparable<?>> values) {
        // Unlike the game, which builds every state up front from declared properties, this stub
        // makes states on demand for any map of values.
        return states.computeIfAbsent(values, v -> new BlockState(this, v));
    }

    protected final void m_49959_(BlockState state) { this.defaultState = state; }

    public final BlockState m_49966_() { return defaultState; }
    public final BlockState defaultBlockState() { return m_49966_(); }
    public Holder.Reference<Block> m_204297_() { return builtInRegistryHolder; }

    public boolean m_7899_(BlockState state) { return false; }

    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) { return !properties.canOcclude(); }

    public boolean addRunningEffects(BlockState state, Level level, BlockPos pos, Entity entity) { return false; }
}
