// Stand-in for net.minecraft.world.entity.animal.Bee: only the members this mod calls.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Bee extends Animal implements NeutralMob {
    /**
     * A plain field here; the game's bee keeps it in entity data synced to clients.
     */
    private int remainingPersistentAngerTime;
    @Nullable
    private UUID persistentAngerTarget;

    public Bee(EntityType<? extends Bee> type, Level level) {
        super(type, level);
    }

    public void m_7870_(int ticks) {
        this.remainingPersistentAngerTime = ticks;
    }

    public int m_6784_() {
        return remainingPersistentAngerTime;
    }

    public boolean m_21660_() {
        return m_6784_() > 0;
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
