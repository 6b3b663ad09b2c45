/*
 * Surrounds a chosen target with all of the owner's live Rabbit Escape shikigami for 100 ticks and
 * keeps it slowed. cast picks the target, teleports the rabbits into a ring and writes a countdown
 * plus the target UUID into each rabbit's persistent data. tickRabbit must run every tick for each
 * rabbit: it reads those two tags, counts down, re-paths the rabbit around a rotating ring and
 * refreshes slowness. When the count reaches zero or the target is gone, clear removes both tags.
 * The tags are the only state shared between the cast and later ticks.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability;

import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbility;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilitySource;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.TenShadowsFieldQuery;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsRitualLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigami;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * 脱兔囚笼 —— 主技：脱兔环绕准星目标 5 秒，并持续为其刷新减速。
 */
public final class RabbitEscapeCageLogic {

    /**
     * Remaining cage ticks per rabbit; tickRabbit returns early while this is zero or absent.
     */
    public static final String TAG_CAGE_TICKS = "jujutsukaisenzone_rabbit_cage_ticks";
    public static final String TAG_CAGE_TARGET = "jujutsukaisenzone_rabbit_cage_target";

    /**
     * Ring radius in blocks, shared by the initial teleport and the per-tick pathing.
     */
    private static final double RING_RADIUS = 2.4;
    /**
     * 100 ticks, which is 5 seconds at 20 ticks per second.
     */
    private static final int CAGE_TICKS = 100;
    /**
     * Length of each slowness application; tickRabbit reapplies it every 20 ticks, so the 40-tick
     * effect does not lapse while the cage lasts.
     */
    private static final int SLOW_REFRESH = 40;

    private RabbitEscapeCageLogic() {
    }

    public static boolean cast(ServerPlayer owner, ShikigamiAbility ability, ShikigamiAbilitySource source) {
        if (source != ShikigamiAbilitySource.PLAYER) {
            return false;
        }
        List<Mob> rabbits = TenShadowsFieldQuery.aliveMobs(owner, TenShadowsShikigami.RABBIT_ESCAPE);
        if (rabbits.isEmpty()) {
            owner.m_5661_(Component.m_237113_("脱兔 · 囚笼：请先召出脱兔").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        // The crosshair target within 32 blocks wins; if none is found, the first rabbit whose
        // current target is alive and not the owner's own becomes the target.
        LivingEntity target = TenShadowsRitualLogic.resolveCrosshairLiving(owner, 32.0);
        if (target == null) {
            for (Mob rabbit : rabbits) {
                LivingEntity t = rabbit.m_5448_();
                if (t != null && t.m_6084_() && !TenShadowsSummonLogic.isOwnedBy(t, owner.m_20148_())) {
                    target = t;
                    break;
                }
            }
        }
        // The crosshair result is not filtered by owner, so it is checked again here; the owner's
        // own summons are never caged.
        if (target == null || TenShadowsSummonLogic.isOwnedBy(target, owner.m_20148_())) {
            owner.m_5661_(Component.m_237113_("脱兔 · 囚笼：请准星对准目标").m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        // Each rabbit receives a full 100-tick countdown and the same target UUID, which
        // overwrites any cage already running.
        arrangeRing(rabbits, target);
        for (Mob rabbit : rabbits) {
            rabbit.m_6710_(target);
            rabbit.getPersistentData().m_128405_(TAG_CAGE_TICKS, CAGE_TICKS);
            rabbit.getPersistentData().m_128362_(TAG_CAGE_TARGET, target.m_20148_());
        }
        // Slowness at amplifier 3, applied at once. The first tick refresh comes at remain 80, 20
        // ticks after the cast, well inside the 40-tick duration.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SLOW_REFRESH, 3, false, true, true));
        owner.m_5661_(
                Component.m_237113_("脱兔 · 囚笼 → " + target.m_7755_().getString()).m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        return true;
    }

    /** 脱兔每 tick 调用，驱动环绕移动与减速刷新。 */
    public static void tickRabbit(Mob rabbit) {
        // Runs only on the server, because the target lookup needs a ServerLevel.
        if (rabbit.m_9236_().f_46443_ || !(rabbit.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (!TenShadowsSummonLogic.isFriendlyOwned(rabbit)) {
            return;
        }
        // Skips any mob that is not friendly-owned or whose stored shikigami index is not Rabbit
        // Escape.
        if (rabbit.getPersistentData().m_128451_("jujutsukaisenzone_ten_shadows_index")
                != TenShadowsShikigami.RABBIT_ESCAPE.index()) {
            return;
        }
        int remain = rabbit.getPersistentData().m_128451_(TAG_CAGE_TICKS);
        if (remain <= 0 || !rabbit.getPersistentData().m_128403_(TAG_CAGE_TARGET)) {
            return;
        }
        // The decrement is saved before the target lookup, so the countdown advances even on the
        // tick where the cage ends.
        remain--;
        rabbit.getPersistentData().m_128405_(TAG_CAGE_TICKS, remain);
        UUID targetId = rabbit.getPersistentData().m_128342_(TAG_CAGE_TARGET);
        Entity entity = level.m_8791_(targetId);
        // The UUID is resolved only in this rabbit's level; a target that is missing there or dead
        // ends the cage for this rabbit.
        if (!(entity instanceof LivingEntity target) || !target.m_6084_()) {
            clear(rabbit);
            return;
        }
        rabbit.m_6710_(target);
        // Every 8 ticks the rabbit paths to one of 8 ring slots at speed 1.35. floorMod of the
        // entity id picks the slot, and remain*0.08 radians rotates the ring over time; for
        // example, id 13 gives slot 5, at angle 2π·5/8 plus 7.68 at remain 96.
        if (remain % 8 == 0) {
            int index = Math.floorMod(rabbit.m_19879_(), 8);
            double angle = 2.0 * Math.PI * index / 8.0 + remain * 0.08;
            double x = target.m_20185_() + Math.cos(angle) * RING_RADIUS;
            double z = target.m_20189_() + Math.sin(angle) * RING_RADIUS;
            rabbit.m_21573_().m_26519_(x, target.m_20186_(), z, 1.35);
        }
        // Fires at remain 80, 60, 40, 20 and 0.
        if (remain % 20 == 0) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SLOW_REFRESH, 3, false, true, true));
        }
        // On the final tick remain is 0, which is divisible by 8 and by 20, so the move and the
        // refresh both still run before the tags are cleared.
        if (remain <= 0) {
            clear(rabbit);
        }
    }

    /**
     * Spaces n rabbits evenly at angles 2πi/n around the target and teleports them to its height;
     * four rabbits land at 0°, 90°, 180° and 270°. cast only calls this with a non-empty list.
     */
    private static void arrangeRing(List<Mob> rabbits, LivingEntity target) {
        int n = rabbits.size();
        for (int i = 0; i < n; i++) {
            Mob rabbit = rabbits.get(i);
            double angle = 2.0 * Math.PI * i / n;
            double x = target.m_20185_() + Math.cos(angle) * RING_RADIUS;
            double z = target.m_20189_() + Math.sin(angle) * RING_RADIUS;
            rabbit.m_6021_(x, target.m_20186_(), z);
            rabbit.m_6710_(target);
        }
    }

    /**
     * Removing both keys makes later ticks return at the tag check.
     */
    private static void clear(Mob rabbit) {
        rabbit.getPersistentData().m_128473_(TAG_CAGE_TICKS);
        rabbit.getPersistentData().m_128473_(TAG_CAGE_TARGET);
    }
}
