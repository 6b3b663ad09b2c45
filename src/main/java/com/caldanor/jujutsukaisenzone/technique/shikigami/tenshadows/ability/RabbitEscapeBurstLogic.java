/*
 * Adds extra Rabbit Escape summons around one point, but only when the player triggers it. The
 * point is the first live rabbit's position, or a spot just ahead of the owner when none are out.
 * TenShadowsSummonLogic.appendSummons reports how many actually spawned, and the owner sees an
 * action-bar message on either success or failure.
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
import net.minecraft.world.phys.Vec3;

/**
 * 脱兔爆发 —— 以脱兔群为中心追加召唤。
 */
public final class RabbitEscapeBurstLogic {

    /**
     * Number of rabbits requested per burst; appendSummons may return fewer, and the real count is
     * what the message shows.
     */
    public static final int BURST_EXTRA = 12;

    private RabbitEscapeBurstLogic() {
    }

    public static boolean cast(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        // Automatic triggers return false here without spawning anything.
        if (source != ShikigamiAbilitySource.PLAYER) {
            return false;
        }
        List<Mob> existing = TenShadowsFieldQuery.aliveMobs(owner, TenShadowsShikigami.RABBIT_ESCAPE);
        Vec3 center;
        if (!existing.isEmpty()) {
            center = existing.get(0).m_20182_();
        } else {
            Vec3 look = owner.m_20154_();
            // With no rabbits out, the center is 1.5 blocks along the horizontal look direction at
            // the owner's height; facing +x moves it to x + 1.5.
            center = owner.m_20182_().m_82520_(look.f_82479_ * 1.5, 0.0, look.f_82481_ * 1.5);
        }
        int spawned = TenShadowsSummonLogic.appendSummons(owner, TenShadowsShikigami.RABBIT_ESCAPE, BURST_EXTRA, center);
        // Zero or a negative count is treated as a failed burst and returns false.
        if (spawned <= 0) {
            owner.m_5661_(Component.m_237113_("脱兔 · 爆发失败").m_130940_(ChatFormatting.RED), true);
            return false;
        }
        owner.m_5661_(
                Component.m_237113_("脱兔 · 爆发 +" + spawned).m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        return true;
    }
}
