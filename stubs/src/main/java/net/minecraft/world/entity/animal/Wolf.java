// Stand-in for net.minecraft.world.entity.animal.Wolf: only the members this mod calls.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A wolf: tame state, owner, sitting order, collar colour and anger kept as fields. */
public class Wolf extends Animal implements NeutralMob {
    private boolean tame;
    @Nullable
    private UUID ownerUUID;
    private boolean orderedToSit;
    private DyeColor collarColor = DyeColor.RED;
    /**
     * The game keeps this in entity data synced to clients.
     */
    private int remainingPersistentAngerTime;
    @Nullable
    private UUID persistentAngerTarget;

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_30425_() {
        return Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.3).m_22268_(Attributes.f_22276_, 8.0)
                .m_22268_(Attributes.f_22281_, 2.0);
    }

    public void m_7105_(boolean tame) {
        // Only the flag changes here; the game's wolf also sets max health to 20 if tamed, else 8,
        // and attack damage 4.
        this.tame = tame;
    }

    public void m_21816_(@Nullable UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    public void m_21839_(boolean orderedToSit) {
        this.orderedToSit = orderedToSit;
    }

    public void m_30397_(DyeColor collarColor) {
        this.collarColor = collarColor;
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
