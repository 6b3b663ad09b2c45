// Stand-in for Minecraft's BaseContainerBlockEntity: only the members this mod calls.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity with a fixed number of item slots. */
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        this.items = new ItemStack[size];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() { return items.length; }

    @Override
    public ItemStack m_8020_(int slot) { return items[slot]; }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items[slot] = stack;
        m_6596_();
    }
}
