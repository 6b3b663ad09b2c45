/*
 * Identifies Piercing Ox summons and fetches the owner's first one: tickOx uses isPiercingOx to
 * ignore other mobs, and the charge cast uses first to pick its Ox.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.TenShadowsFieldQuery;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

public final class PiercingOxSupport {
    private PiercingOxSupport() {
    }

    /**
     * A mob counts only if isFriendlyOwned accepts it and the shikigami index in its persistent
     * data equals the Piercing Ox index.
     */
    public static boolean isPiercingOx(Mob mob) {
        return mob != null
                && TenShadowsSummonLogic.isFriendlyOwned(mob)
                && mob.getPersistentData().m_128451_("jujutsukaisenzone_ten_shadows_index") == TenShadowsShikigami.PIERCING_OX.index();
    }

    /**
     * Returns null when no Piercing Ox is alive, so callers must check; "first" means the first
     * entry in aliveMobs' order.
     */
    public static Mob first(ServerPlayer owner) {
        List<Mob> list = TenShadowsFieldQuery.aliveMobs(owner, TenShadowsShikigami.PIERCING_OX);
        return list.isEmpty() ? null : list.get(0);
    }
}
