/*
 * Toggles the owner riding their first living Nue, and acts only on player-triggered casts. A cast
 * while mounted on that Nue dismounts the owner and removes TAG_RIDE. A cast while not riding
 * anything mounts the owner and sets the tag. isNueRideVehicle lets callers ask whether a mob is
 * the owner's Nue currently carrying them, checked by vehicle, ownership and stored shikigami
 * index.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbility;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilitySource;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.TenShadowsFieldQuery;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

/** 鵺 · 骑乘：切换玩家骑乘状态 */
public final class NueRideLogic {
    /**
     * A boolean flag kept in the Nue's persistent data; this class sets it on mount and removes it
     * on dismount.
     */
    public static final String TAG_RIDE = "jujutsukaisenzone_nue_ride";

    private NueRideLogic() {
    }

    public static boolean cast(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        // Automatic casts never change riding state.
        if (source != ShikigamiAbilitySource.PLAYER) {
            return false;
        }
        List<Mob> nues = TenShadowsFieldQuery.aliveMobs(owner, TenShadowsShikigami.NUE);
        if (nues.isEmpty()) {
            owner.m_5661_(Component.m_237113_("鵺 · 骑乘：场上没有鵺").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        Mob nue = nues.get(0);

        // Already riding this Nue, so the cast dismounts the owner, clears the flag and still
        // counts as a success.
        if (owner.m_20202_() == nue) {
            owner.m_8127_();
            nue.getPersistentData().m_128473_(TAG_RIDE);
            owner.m_5661_(Component.m_237113_("鵺 · 着陆").m_130940_(ChatFormatting.GRAY), true);
            return true;
        }

        // Riding some other vehicle, so the cast refuses instead of switching mounts.
        if (owner.m_20159_()) {
            owner.m_5661_(Component.m_237113_("鵺 · 骑乘：请先下车").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }

        // The second argument is true; if mounting still fails, nothing is tagged and the target
        // is left unchanged.
        if (!owner.m_7998_(nue, true)) {
            owner.m_5661_(Component.m_237113_("鵺 · 骑乘失败").m_130940_(ChatFormatting.RED), true);
            return false;
        }

        nue.getPersistentData().m_128379_(TAG_RIDE, true);
        // Clears the Nue's attack target once it carries the owner.
        nue.m_6710_(null);
        owner.m_5661_(Component.m_237113_("鵺 · 骑乘（潜行或再按 Ctrl+2 下车）").m_130940_(ChatFormatting.AQUA), true);
        return true;
    }

    /**
     * All the checks must hold, and a null on either side gives false; a Nue summoned by another
     * player, or another of the owner's shikigami used as a mount, fails the ownership or index
     * check.
     */
    public static boolean isNueRideVehicle(ServerPlayer owner, Mob mob) {
        return owner != null
                && mob != null
                && owner.m_20202_() == mob
                && TenShadowsSummonLogic.isOwnedBy(mob, owner.m_20148_())
                && mob.getPersistentData().m_128451_("jujutsukaisenzone_ten_shadows_index") == TenShadowsShikigami.NUE.index();
    }
}
