/*
 * Shared toad checks. isToad accepts a friendly-owned mob whose stored ten-shadows index equals
 * TOAD's. firstToad returns the head of the owner's list of alive toads, or null when that list is
 * empty.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.TenShadowsFieldQuery;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

/**
 * 十影之蝦蟇的共用判定與查詢。
 */
public final class ToadSupport {
    private ToadSupport() {}

    public static boolean isToad(Mob mob) {
        return mob != null
                && TenShadowsSummonLogic.isFriendlyOwned(mob)
                && mob.getPersistentData().m_128451_("jujutsukaisenzone_ten_shadows_index")
                == TenShadowsShikigami.TOAD.index();
    }

    public static Mob firstToad(ServerPlayer owner) {
        // Which toad counts as first depends on the order TenShadowsFieldQuery returns.
        List<Mob> list = TenShadowsFieldQuery.aliveMobs(owner, TenShadowsShikigami.TOAD);
        return list.isEmpty() ? null : list.get(0);
    }
}
