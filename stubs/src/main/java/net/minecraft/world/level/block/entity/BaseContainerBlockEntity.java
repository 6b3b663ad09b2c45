// Stand-in for Minecraft's BaseContainerBlockEntity: only the members this mod calls.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Clearable;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block entity with a fixed number of item slots, saved and loaded the way ContainerHelper does it
 * (an "Items" list of the filled slots). Container is a Clearable in the game; here the container
 * block entities are.
 */
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container, Clearable {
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

    /** clearContent */
    @Override
    public void m_6211_() {
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ListTag list = new ListTag();
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot].m_41619_()) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128344_("Slot", (byte) slot);
            list.add(items[slot].m_41739_(entry));
        }
        tag.m_128365_("Items", list);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        Arrays.fill(items, ItemStack.f_41583_);
        ListTag list = tag.m_128437_("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            int slot = entry.m_128445_("Slot") & 255;
            if (slot < items.length) items[slot] = ItemStack.m_41712_(entry);
        }
    }
}
