/*
 * Launches each of the owner's living Divine Dogs toward its current target when that target is
 * between 3 and 8 blocks away, then settles damage in one of two ways. Close launches hit at once,
 * while farther ones store the target's UUID and a tick countdown in the dog's persistent data.
 * tickLanding, called per dog, reads that state, resolves the hit once the dog is back on the
 * ground or the window runs out, and clears it.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.entity.JadeDogEntity;
import com.caldanor.jujutsukaisenzone.technique.TechniqueDamageSources;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbility;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilitySource;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.TenShadowsFieldQuery;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.caldanor.jujutsukaisenzone.technique.skillset.SkillDamageType;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * 玉犬·扑击：向中距离的目标扑跃，落点足够近时造成伤害。
 */
public final class DivineDogsPounceLogic {
    private static final double MIN_RANGE = 3.0D;
    private static final double MAX_RANGE = 8.0D;

    /**
     * Both keys live in the dog's persistent data; cast writes them together and tickLanding
     * removes them together.
     */
    private static final String TAG_POUNCE_TARGET = "jujutsukaisenzone_dog_pounce_target";
    private static final String TAG_POUNCE_TICKS = "jujutsukaisenzone_dog_pounce_ticks";
    /** A leap that has not landed within 40 ticks (2 s) deals nothing. */
    private static final int LANDING_WINDOW_TICKS = 40;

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
            // The squared bounds are 9 and 64, so a target at 2.9 blocks (8.41) or at 8.5 blocks
            // (72.25) is skipped.
            if (distSq < MIN_RANGE * MIN_RANGE || distSq > MAX_RANGE * MAX_RANGE) {
                continue;
            }
            // Horizontal push of 1.15 along the unit direction to the target, plus a fixed 0.35
            // upward, added to whatever velocity the dog already has.
            Vec3 delta = target.m_20182_().m_82546_(dog.m_20182_()).m_82541_().m_82490_(1.15D);
            dog.m_20256_(dog.m_20184_().m_82520_(delta.f_82479_, 0.35D, delta.f_82481_));
            dog.f_19864_ = true;
            if (dog instanceof JadeDogEntity jadeDog) {
                jadeDog.playPounceAnimation();
            }
            // Damage uses 4 blocks (16) measured before the launch, at once, or 4.5 blocks (20.25)
            // measured where the leap lands: the target is kept on the dog for tickLanding.
            if (distSq <= 4.0D * 4.0D) {
                TechniqueDamageSources.deal(target, dog, 0.5F, SkillDamageType.MARTIAL);
            } else {
                // A dog at 6 blocks (36 > 16) takes this branch; a later cast before landing
                // overwrites the stored target and restarts the 40-tick window.
                dog.getPersistentData().m_128362_(TAG_POUNCE_TARGET, target.m_20148_());
                dog.getPersistentData().m_128405_(TAG_POUNCE_TICKS, LANDING_WINDOW_TICKS);
            }
            any = true;
        }
        return any;
    }

    /**
     * Server side, after the dog's move each tick: once a pounce's leap is back on the ground, a
     * target still alive within 4.5 blocks is hit, and the pounce ends either way.
     */
    public static void tickLanding(Mob dog) {
        CompoundTag data = dog.getPersistentData();
        if (!data.m_128403_(TAG_POUNCE_TARGET)) {
            return;
        }
        // The countdown drops on every call, airborne or not. Starting from 40, a dog still in the
        // air after 39 calls reaches 0 on the 40th, which ends the pounce with no hit.
        int remain = data.m_128451_(TAG_POUNCE_TICKS) - 1;
        data.m_128405_(TAG_POUNCE_TICKS, remain);
        if (remain > 0 && !dog.m_20096_()) {
            return;
        }
        // The cast to ServerLevel assumes a server-side dog; a target that is no longer in the
        // level yields no entity and so no damage.
        Entity entity = ((ServerLevel) dog.m_9236_()).m_8791_(data.m_128342_(TAG_POUNCE_TARGET));
        data.m_128473_(TAG_POUNCE_TARGET);
        data.m_128473_(TAG_POUNCE_TICKS);
        if (remain > 0 && entity instanceof LivingEntity target && target.m_6084_()
                && dog.m_20280_(target) <= 4.5D * 4.5D) {
            TechniqueDamageSources.deal(target, dog, 0.5F, SkillDamageType.MARTIAL);
        }
    }
}
