/*
 * Makes the player's first Max Elephant ram its current attack target, dealing martial damage and
 * pushing the target away and upward. Any source is accepted. The cast returns false without a
 * message when there is no elephant, when the target is missing, dead or one of the owner's
 * summons, or when it is farther than RANGE.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbility;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilitySource;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public final class MaxElephantRamLogic {

    private static final double RANGE = 3.5D;

    private MaxElephantRamLogic() {
    }

    public static boolean cast(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        Mob elephant = MaxElephantSupport.first(owner);
        if (elephant == null) {
            return false;
        }
        LivingEntity target = elephant.m_5448_();
        if (target == null || !target.m_6084_() || TenShadowsSummonLogic.isOwnedBy(target, owner.m_20148_())) {
            return false;
        }
        // Compares squared distances; a RANGE of 3.5 blocks becomes a limit of 12.25.
        if (elephant.m_20280_(target) > RANGE * RANGE) {
            return false;
        }
        TechniqueDamageSources.deal(target, elephant, 0.55F, SkillDamageType.MARTIAL);
        Vec3 knock = target.m_20182_().m_82546_(elephant.m_20182_());
        // When the two stand at almost the same spot, the offset is too short to normalise, so the
        // elephant's look direction is used instead.
        if (knock.m_82556_() < 0.0001D) {
            knock = elephant.m_20154_();
        }
        // The push is 0.85 along the ground direction plus 0.75 upward, added to the target's
        // current motion rather than replacing it.
        knock = knock.m_82541_().m_82490_(0.85D).m_82520_(0.0D, 0.75D, 0.0D);
        target.m_20256_(target.m_20184_().m_82549_(knock));
        target.f_19864_ = true;
        return true;
    }
}
