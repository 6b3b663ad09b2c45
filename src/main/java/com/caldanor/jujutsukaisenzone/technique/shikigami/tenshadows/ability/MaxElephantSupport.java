/*
 * Shared lookups for the Max Elephant abilities: one recognises a friendly owned summon whose
 * stored shikigami index matches Max Elephant, and the other finds the player's first alive one.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.TenShadowsFieldQuery;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

public final class MaxElephantSupport {

    private MaxElephantSupport() {
    }

    public static boolean isMaxElephant(Mob mob) {
        return mob != null
                && TenShadowsSummonLogic.isFriendlyOwned(mob)
                && mob.getPersistentData().m_128451_("jujutsukaisenzone_ten_shadows_index") == TenShadowsShikigami.MAX_ELEPHANT.index();
    }

    public static Mob first(ServerPlayer owner) {
        List<Mob> list = TenShadowsFieldQuery.aliveMobs(owner, TenShadowsShikigami.MAX_ELEPHANT);
        // Returns null rather than an empty result, and each caller treats null as "cannot cast".
        return list.isEmpty() ? null : list.get(0);
    }
}
