/*
 * Points all of the owner's living Divine Dogs at one shared target: the nearest living monster or
 * server player within range of the owner that passes the owner's m_6779_ check. The outcome is
 * shown to the owner as an action-bar message. Nothing changes unless there is at least one dog
 * and a target.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbility;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilitySource;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.TenShadowsFieldQuery;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;

/**
 * 玉犬·追踪：令所有玉犬追击附近最近的敌对目标。
 */
public final class DivineDogsTrackLogic {
    private static final double SEARCH_RANGE = 32.0D;

    private DivineDogsTrackLogic() {}

    public static boolean cast(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        List<Mob> dogs = TenShadowsFieldQuery.aliveMobs(owner, TenShadowsShikigami.DIVINE_DOGS);
        if (dogs.isEmpty()) {
            return false;
        }
        LivingEntity target = findNearestHostile(owner);
        if (target == null) {
            owner.m_5661_(Component.m_237113_("玉犬 · 追踪：附近没有目标").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        for (Mob dog : dogs) {
            // Each dog gets the target and a path toward it at speed factor 1.35.
            dog.m_6710_(target);
            dog.m_21573_().m_5624_(target, 1.35D);
        }
        owner.m_5661_(Component.m_237113_("玉犬 · 追踪 → " + target.m_7755_().getString())
                .m_130940_(ChatFormatting.DARK_PURPLE), true);
        return true;
    }

    private static LivingEntity findNearestHostile(ServerPlayer owner) {
        // The search box grows the owner's bounding box by 32 on every side, so it is a cube.
        // Candidates are ranked by squared distance to the owner and the closest is kept, or null
        // when none pass the filter.
        AABB box = owner.m_20191_().m_82400_(SEARCH_RANGE);
        return owner.m_284548_().m_6443_(LivingEntity.class, box, living ->
                living.m_6084_()
                        && living != owner
                        && (living instanceof Monster || living instanceof ServerPlayer)
                        && owner.m_6779_(living)).stream()
                .min(Comparator.comparingDouble(owner::m_20280_))
                .orElse(null);
    }
}
