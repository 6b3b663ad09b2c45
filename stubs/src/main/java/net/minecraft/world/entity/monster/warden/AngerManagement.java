// Stand-in for net.minecraft.world.entity.monster.warden.AngerManagement: only the members this mod calls.
package net.minecraft.world.entity.monster.warden;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** A warden's anger per entity; the most angering living entity is its active one. */
public class AngerManagement {
    private final Map<Entity, Integer> angerByEntity = new HashMap<>();

    public int m_219238_(Entity entity, int amount) {
        return angerByEntity.merge(entity, amount, (a, b) -> Math.min(150, a + b));
    }

    public void m_219261_(Entity entity) {
        angerByEntity.remove(entity);
    }

    public Optional<LivingEntity> m_219256_() {
        LivingEntity top = null;
        int most = 0;
        for (Map.Entry<Entity, Integer> e : angerByEntity.entrySet()) {
            if (e.getKey() instanceof LivingEntity living && e.getValue() > most) {
                top = living;
                most = e.getValue();
            }
        }
        return Optional.ofNullable(top);
    }
}
