// Stand-in for net.minecraft.world.entity.item.PrimedTnt: only the members this mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Lit TNT and who lit it. */
public class PrimedTnt extends Entity {
    @Nullable
    private LivingEntity owner;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
    }

    public PrimedTnt(Level level, double x, double y, double z, @Nullable LivingEntity owner) {
        this(EntityType.f_20515_, level);
        // The game's constructor also sets an 80-tick fuse and random push.
        this.m_6034_(x, y, z);
        this.owner = owner;
    }

    @Nullable
    public LivingEntity m_19749_() {
        return owner;
    }
}
