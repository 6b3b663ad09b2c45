// Stand-in for net.minecraft.world.entity.player.Inventory: only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's slots: 36 main (0-8 the hotbar), then 4 armor, then the offhand, as the real container numbers them. */
public class Inventory implements Container {
    private static final int HOTBAR = 9;
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    public final List<ItemStack> f_35975_ = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    public final Player f_35978_;
    public int f_35977_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    public static int m_36059_() { return HOTBAR; }

    public ItemStack m_36056_() {
        return f_35977_ >= 0 && f_35977_ < HOTBAR ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    @Override
    public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }

    @Override
    public ItemStack m_8020_(int slot) {
        List<ItemStack> list = listFor(slot);
        return list == null ? ItemStack.f_41583_ : list.get(indexIn(slot));
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        List<ItemStack> list = listFor(slot);
        if (list != null) list.set(indexIn(slot), stack);
    }

    public int m_6893_() { return 64; }

    /**
     * Empty here; the game's version counts each change.
     */
    @Override
    public void m_6596_() { }

    /** Puts the stack into partial stacks of the same item, then into empty main slots; true if any of it went in. */
    public boolean m_36054_(ItemStack stack) {
        // No special case for damaged stacks, which the game puts whole into one empty slot.
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        // The game tops up the selected slot, then the offhand, first; here only main slots, in
        // index order.
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack slot = f_35974_.get(i);
            if (!slot.m_41619_() && ItemStack.m_150942_(slot, stack) && slot.m_41753_()) {
                int moved = Math.min(stack.m_41613_(), Math.min(slot.m_41741_(), m_6893_()) - slot.m_41613_());
                if (moved > 0) {
                    slot.m_41769_(moved);
                    stack.m_41774_(moved);
                }
            }
        }
        // The game also sets a short pop animation on stacks it places.
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.m_41777_());
                stack.m_41764_(0);
            }
        }
        if (stack.m_41613_() == before && f_35978_.m_150110_().f_35937_) {
            stack.m_41764_(0);
            return true;
        }
        return stack.m_41613_() < before;
    }

    /** Adds the stack back; what does not fit is dropped at the player's feet. */
    public void m_150079_(ItemStack stack) {
        m_36054_(stack);
        if (!stack.m_41619_()) f_35978_.m_36176_(stack, false);
    }

    private List<ItemStack> listFor(int slot) {
        if (slot < 0) return null;
        if (slot < f_35974_.size()) return f_35974_;
        if (slot < f_35974_.size() + f_35975_.size()) return f_35975_;
        if (slot < m_6643_()) return f_35976_;
        return null;
    }

    private int indexIn(int slot) {
        if (slot < f_35974_.size()) return slot;
        if (slot < f_35974_.size() + f_35975_.size()) return slot - f_35974_.size();
        return slot - f_35974_.size() - f_35975_.size();
    }
}
