package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.entity.JadeDogEntity;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbility;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilitySource;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.TenShadowsFieldQuery;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * 玉犬·扑击：向中距离的目标扑跃，落点足够近时造成伤害。
 */
public final class DivineDogsPounceLogic {
    /**
     * The pounce band is 3 to 8 blocks. Closer targets are left to the bite.
     */
    private static final double MIN_RANGE = 3.0D;
    private static final double MAX_RANGE = 8.0D;

    private DivineDogsPounceLogic() {}

    public static boolean cast(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        List<Mob> dogs = TenShadowsFieldQuery.aliveMobs(owner, TenShadowsShikigami.DIVINE_DOGS);
        boolean any = false;
        for (Mob dog : dogs) {
            LivingEntity target = dog.m_5448_();
            if (target == null || !target.m_6084_()) {
                continue;
            }
            if (dog instanceof JadeDogEntity jadeDog && jadeDog.isEating()) {
                continue;
            }
            double distSq = dog.m_20280_(target);
            // Squared bounds: 9 to 64. A target exactly 3 or 8 blocks away still qualifies.
            if (distSq < MIN_RANGE * MIN_RANGE || distSq > MAX_RANGE * MAX_RANGE) {
                continue;
            }
            // Unit vector toward the target, scaled to 1.15. Its vertical part is then replaced by
            // a fixed 0.35 lift. For a target level and due east, this adds (1.15, 0.35, 0) to the
            // current motion.
            Vec3 delta = target.m_20182_().m_82546_(dog.m_20182_()).m_82541_().m_82490_(1.15D);
            dog.m_20256_(dog.m_20184_().m_82520_(delta.f_82479_, 0.35D, delta.f_82481_));
            // Marks the dog so the changed velocity is sent to clients.
            dog.f_19864_ = true;
            if (dog instanceof JadeDogEntity jadeDog) {
                jadeDog.playPounceAnimation();
            }
            // Damage uses 4.5 blocks (20.25) measured after the launch, or 4 blocks (16) measured
            // before it.
            if (dog.m_20280_(target) <= 4.5D * 4.5D || distSq <= 4.0D * 4.0D) {
                TechniqueDamageSources.deal(target, dog, 0.5F, SkillDamageType.MARTIAL);
            }
            any = true;
        }
        return any;
    }
}
