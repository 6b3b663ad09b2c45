/*
 * Starts the Great Serpent ambush. The owner's first living serpent picks a focus and sinks 1.2
 * blocks while invisible, gravity-free and passing through blocks. It stores the focus UUID and a
 * 14-tick countdown in its persistent data. GreatSerpentAmbushTicker reads those keys to count
 * down and surface the serpent at the focus. isAmbushing lets cast refuse a second start while the
 * countdown is above zero, and isStrikeAllowed exposes the flag the ticker sets only around its
 * one strike.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbility;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilitySource;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.TenShadowsFieldQuery;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 大蛇·突袭：大蛇潜入地下，计时结束后在目标脚下现身并发动攻击。
 */
public final class GreatSerpentAmbushLogic {
    /**
     * Public because GreatSerpentAmbushTicker reads and clears these keys.
     */
    public static final String TAG_AMBUSH_TICKS = "jujutsukaisenzone_serpent_ambush_ticks";
    public static final String TAG_AMBUSH_TARGET = "jujutsukaisenzone_serpent_ambush_target";
    public static final String TAG_ALLOW_STRIKE = "jujutsukaisenzone_serpent_allow_strike";

    private static final double AUTO_RANGE = 14.0D;
    private static final int BURROW_TICKS = 14;

    private GreatSerpentAmbushLogic() {}

    public static boolean cast(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        List<Mob> serpents = TenShadowsFieldQuery.aliveMobs(owner, TenShadowsShikigami.GREAT_SERPENT);
        if (serpents.isEmpty()) {
            return false;
        }
        // Only the first serpent in the list ambushes; any others are left as they are.
        Mob serpent = serpents.get(0);
        if (isAmbushing(serpent)) {
            return false;
        }
        LivingEntity focus = resolveFocus(owner, serpent, source);
        if (focus == null) {
            // Automatic casts fail without a message; only player casts are told why.
            if (source == ShikigamiAbilitySource.PLAYER) {
                owner.m_5661_(Component.m_237113_("大蛇 · 突袭：没有目标").m_130940_(ChatFormatting.GRAY), true);
            }
            return false;
        }
        ServerLevel level = owner.m_284548_();
        burrowStartFx(level, serpent.m_20182_());
        // 潜地：隐身、穿透方块并下沉，等待计时结束后现身
        serpent.m_6842_(true);
        serpent.m_20242_(true);
        serpent.f_19794_ = true;
        // Navigation is stopped and velocity zeroed so the hidden serpent stays over the spot it
        // sank into.
        serpent.m_21573_().m_26573_();
        serpent.m_20256_(Vec3.f_82478_);
        serpent.m_6034_(serpent.m_20185_(), serpent.m_20186_() - 1.2D, serpent.m_20189_());
        serpent.getPersistentData().m_128362_(TAG_AMBUSH_TARGET, focus.m_20148_());
        serpent.getPersistentData().m_128405_(TAG_AMBUSH_TICKS, BURROW_TICKS);
        if (source == ShikigamiAbilitySource.PLAYER) {
            owner.m_5661_(Component.m_237113_("大蛇 · 突袭 → " + focus.m_7755_().getString())
                    .m_130940_(ChatFormatting.DARK_GREEN), true);
        }
        return true;
    }

    public static boolean isGreatSerpent(Mob mob) {
        // True only for a friendly-owned summon whose stored shikigami index equals the Great
        // Serpent's.
        return mob != null
                && TenShadowsSummonLogic.isFriendlyOwned(mob)
                && mob.getPersistentData().m_128451_("jujutsukaisenzone_ten_shadows_index")
                == TenShadowsShikigami.GREAT_SERPENT.index();
    }

    public static boolean isAmbushing(Mob mob) {
        // A missing ticks key reads as 0, so a serpent that never ambushed, or whose countdown was
        // cleared, is not ambushing.
        return mob != null && mob.getPersistentData().m_128451_(TAG_AMBUSH_TICKS) > 0;
    }

    public static boolean isStrikeAllowed(Mob mob) {
        return mob != null && mob.getPersistentData().m_128471_(TAG_ALLOW_STRIKE);
    }

    /**
     * Keeps the serpent's own target if it is alive and not one of the owner's summons. Automatic
     * casts also need that target within 14 blocks (squared 196) and never search further. Other
     * casts fall back to the nearest hostile within 28 blocks of the serpent.
     */
    private static LivingEntity resolveFocus(ServerPlayer owner, Mob serpent, ShikigamiAbilitySource source) {
        LivingEntity target = serpent.m_5448_();
        if (target != null && target.m_6084_() && !TenShadowsSummonLogic.isOwnedBy(target, owner.m_20148_())) {
            if (source == ShikigamiAbilitySource.AUTO && serpent.m_20280_(target) > AUTO_RANGE * AUTO_RANGE) {
                return null;
            }
            return target;
        }
        if (source == ShikigamiAbilitySource.AUTO) {
            return null;
        }
        return findNearestHostile(owner, serpent.m_20182_(), 28.0D);
    }

    private static LivingEntity findNearestHostile(ServerPlayer owner, Vec3 origin, double range) {
        // A zero-size box at origin, grown by range; anything the owner owns is excluded, and the
        // candidate nearest to origin by squared distance wins, or null when none remain.
        AABB box = new AABB(origin, origin).m_82400_(range);
        return owner.m_284548_().m_6443_(LivingEntity.class, box, living ->
                living.m_6084_()
                        && living != owner
                        && (living instanceof Monster || living instanceof ServerPlayer)
                        && owner.m_6779_(living)
                        && !TenShadowsSummonLogic.isOwnedBy(living, owner.m_20148_())).stream()
                .min(Comparator.comparingDouble(e -> e.m_20238_(origin)))
                .orElse(null);
    }

    private static void burrowStartFx(ServerLevel level, Vec3 pos) {
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50493_.m_49966_()),
                pos.f_82479_, pos.f_82480_ + 0.1D, pos.f_82481_, 28, 0.45D, 0.15D, 0.45D, 0.08D);
        level.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + 0.2D, pos.f_82481_, 8, 0.3D, 0.1D, 0.3D, 0.02D);
    }
}
