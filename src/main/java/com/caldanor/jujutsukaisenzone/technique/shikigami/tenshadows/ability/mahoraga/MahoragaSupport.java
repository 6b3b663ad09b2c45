/*
 * Provides lookups shared by Mahoraga abilities. It recognises a friendly-owned mob by the Ten
 * Shadows index stored in its persistent data, fetches the owner's first alive Mahoraga, and picks
 * a valid combat target.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.mahoraga;

import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.TenShadowsFieldQuery;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class MahoragaSupport {

    private MahoragaSupport() {
    }

    public static boolean isMahoraga(Mob mob) {
        return mob != null
                && TenShadowsSummonLogic.isFriendlyOwned(mob)
                && mob.getPersistentData().m_128451_("jujutsukaisenzone_ten_shadows_index")
                == TenShadowsShikigami.MAHORAGA.index();
    }

    public static Mob first(ServerPlayer owner) {
        List<Mob> list = TenShadowsFieldQuery.aliveMobs(owner, TenShadowsShikigami.MAHORAGA);
        // With several alive Mahoragas only the first in list order is used, and null means none.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * This returns the mob's current target only if it is alive and not owned by the same player,
     * otherwise null; the AUTO path of the sonic blast treats null as a reason not to cast.
     */
    public static LivingEntity resolveCombatTarget(ServerPlayer owner, Mob mahoraga) {
        LivingEntity target = mahoraga.m_5448_();
        if (target != null && target.m_6084_()
                && !TenShadowsSummonLogic.isOwnedBy(target, owner.m_20148_())) {
            return target;
        }
        return null;
    }
}
