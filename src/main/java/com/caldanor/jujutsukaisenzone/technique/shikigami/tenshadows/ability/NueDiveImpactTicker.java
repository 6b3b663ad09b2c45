/*
 * Resolves a pending dive strike for a friendly Nue summon. Each server call lowers a countdown
 * stored on the mob. While the countdown lasts, one martial hit lands if the stored target is
 * within 3.5 blocks, and that hit ends the dive. This ticker only reads, counts down and clears
 * the dive tags.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class NueDiveImpactTicker {

    public static final String TAG_DIVE_TARGET = "jujutsukaisenzone_nue_dive_target";
    public static final String TAG_DIVE_TICKS = "jujutsukaisenzone_nue_dive_ticks";
    private static final double HIT_RANGE_SQ = 3.5D * 3.5D;

    private NueDiveImpactTicker() {
    }

    public static void tickMob(Mob mob) {
        if (mob.m_9236_().f_46443_ || !(mob.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (!TenShadowsSummonLogic.isFriendlyOwned(mob)) {
            return;
        }
        if (mob.getPersistentData().m_128451_("jujutsukaisenzone_ten_shadows_index") != TenShadowsShikigami.NUE.index()) {
            return;
        }
        int remain = mob.getPersistentData().m_128451_(TAG_DIVE_TICKS);
        // A dive needs both a positive counter and a stored target id; otherwise nothing happens.
        if (remain <= 0 || !mob.getPersistentData().m_128403_(TAG_DIVE_TARGET)) {
            return;
        }
        remain--;
        // Reaching zero ends the dive without a hit, so a starting count of N allows N-1 calls
        // that can hit.
        if (remain <= 0) {
            clear(mob);
            return;
        }
        mob.getPersistentData().m_128405_(TAG_DIVE_TICKS, remain);
        UUID targetId = mob.getPersistentData().m_128342_(TAG_DIVE_TARGET);
        Entity entity = level.m_8791_(targetId);
        // A missing, dead or non-living target cancels the dive at once.
        if (!(entity instanceof LivingEntity target) || !target.m_6084_()) {
            clear(mob);
            return;
        }
        // Damage is followed by clear, so each dive hits at most once.
        if (mob.m_20280_(target) <= HIT_RANGE_SQ) {
            TechniqueDamageSources.deal(target, mob, 0.6F, SkillDamageType.MARTIAL);
            clear(mob);
        }
    }

    private static void clear(Mob mob) {
        mob.getPersistentData().m_128473_(TAG_DIVE_TARGET);
        mob.getPersistentData().m_128473_(TAG_DIVE_TICKS);
    }
}
