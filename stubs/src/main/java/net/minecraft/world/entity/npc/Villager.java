// Stand-in for net.minecraft.world.entity.npc.Villager: only the members this mod calls.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private VillagerData villagerData = new VillagerData(VillagerProfession.f_35585_, 1);

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData m_7141_() {
        return villagerData;
    }

    public void m_34375_(VillagerData data) {
        // The game's also drops offers when the profession changes.
        this.villagerData = data;
    }
}
