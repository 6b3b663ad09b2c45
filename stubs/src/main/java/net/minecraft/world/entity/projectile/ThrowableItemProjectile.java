// Stand-in for net.minecraft.world.entity.projectile.ThrowableItemProjectile: only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A thrown projectile that carries an item stack (its look and its data). */
public abstract class ThrowableItemProjectile extends ThrowableProjectile {
    private ItemStack item = ItemStack.f_41583_;

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

    public void m_37446_(ItemStack stack) {
        this.item = stack.m_41777_();
    }

    protected abstract Item getDefaultItem();

    /** The carried stack, or one of the default item when none was set. */
    public ItemStack getItem() {
        return item.m_41619_() ? new ItemStack(getDefaultItem()) : item;
    }

    public ItemStack m_7846_() {
        return getItem();
    }
}
