// Stand-in for com.lowdragmc.photon.client.fx.EntityEffect: only the members this mod calls.
package com.lowdragmc.photon.client.fx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** An effect attached to an entity; the effects running on each entity are kept in CACHE. */
public class EntityEffect extends FXEffect {
    public static final Map<Entity, List<EntityEffect>> CACHE = new WeakHashMap<>();

    public enum AutoRotate {
        NONE,
        FORWARD,
        LOOK,
        XROT
    }

    public final Entity entity;
    public final AutoRotate autoRotate;

    public EntityEffect(FX fx, Level level, Entity entity, AutoRotate autoRotate) {
        super(fx, level);
        this.entity = entity;
        this.autoRotate = autoRotate;
    }

    /** Starts the effect, unless the entity already runs this FX and several are not allowed. */
    @Override
    public void start() {
        List<EntityEffect> effects = CACHE.computeIfAbsent(entity, e -> new ArrayList<>());
        if (!allowMulti) {
            for (EntityEffect effect : effects) {
                if (effect.fx == fx && effect.runtime != null && effect.runtime.isAlive()) {
                    return;
                }
            }
        }
        runtime = new FXRuntime(fx);
        effects.add(this);
    }
}
