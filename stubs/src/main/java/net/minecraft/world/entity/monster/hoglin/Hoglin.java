// Stand-in for net.minecraft.world.entity.monster.hoglin.Hoglin: only the members this mod calls.
package net.minecraft.world.entity.monster.hoglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class Hoglin extends Animal implements Enemy {
    /**
     * Synced entity data in the game; a plain field here.
     */
    private boolean immuneToZombification;

    public Hoglin(EntityType<? extends Hoglin> type, Level level) {
        super(type, level);
    }

    public void m_34564_(boolean immune) {
        this.immuneToZombification = immune;
    }
}
