// Stand-in for net.minecraft.world.entity.monster.EnderMan: only the members this mod calls.
package net.minecraft.world.entity.monster;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class EnderMan extends Monster implements NeutralMob {
    private int remainingPersistentAngerTime;
    @Nullable
    private UUID persistentAngerTarget;
    /**
     * A plain field here; the game keeps it as synced entity data.
     */
    private boolean creepy;

    /** Whether it was stared at and is screaming. */
    public boolean m_32531_() {
        return creepy;
    }

    public void m_32529_() {
        this.creepy = true;
    }

    public EnderMan(EntityType<? extends EnderMan> type, Level level) {
        super(type, level);
    }

    public void m_7870_(int ticks) {
        this.remainingPersistentAngerTime = ticks;
    }

    public int m_6784_() {
        return remainingPersistentAngerTime;
    }

    @Override
    @Nullable
    public UUID m_6120_() {
        return persistentAngerTarget;
    }

    public void m_6925_(@Nullable UUID target) {
        this.persistentAngerTarget = target;
    }
}
