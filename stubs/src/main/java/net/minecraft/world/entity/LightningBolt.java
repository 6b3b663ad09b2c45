// Stand-in for net.minecraft.world.entity.LightningBolt: only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void m_20874_(boolean visualOnly) { this.visualOnly = visualOnly; }
}
