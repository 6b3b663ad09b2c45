// Stand-in for net.minecraft.world.entity.ai.navigation.PathNavigation: only the members this mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** A mob's navigation; the stand-in finds no paths, so a move request fails and navigation is always done. */
public class PathNavigation {
    protected final Mob mob;
    protected final Level level;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        return false;
    }

    public boolean m_5624_(Entity entity, double speed) {
        return false;
    }

    public boolean m_26571_() {
        return true;
    }

    public void m_26573_() {
    }
}
