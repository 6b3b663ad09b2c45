// Stand-in for net.minecraft.world.entity.monster.warden.Warden: only the members this mod calls.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** A warden: its brain memories and anger table are kept; it runs no sensing or AI. */
public class Warden extends Monster {
    private final Brain<Warden> brain = new Brain<>();
    private final AngerManagement angerManagement = new AngerManagement();

    public Warden(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public Brain<Warden> m_6274_() {
        return brain;
    }

    public AngerManagement m_219449_() {
        return angerManagement;
    }

    public void m_219387_(Entity entity, int amount) {
        angerManagement.m_219238_(entity, amount);
    }

    public void m_219428_(Entity entity) {
        angerManagement.m_219261_(entity);
    }
}
