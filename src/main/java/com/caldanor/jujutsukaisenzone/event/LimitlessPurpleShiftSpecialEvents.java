/*
 * Runs a timed lift for the limitless purple shift. begin stores a rising state and a target
 * height 10 blocks above the caster in persistent data and calls m_20242_(true). On each living
 * tick the caster is then moved up until that height, the mini purple is cast once on arrival, and
 * the caster waits out the charge time. After that, complete clears the state and adds slow
 * falling. abort clears the three tags on death, logout, login, a restart through begin, or when
 * the caster no longer qualifies.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.entity.SpecialEffectEntity;
import com.caldanor.jujutsukaisenzone.entity.combat.AiTechniqueStats;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.technique.skillset.LimitlessTechniqueSkillSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LimitlessPurpleShiftSpecialEvents {
    /**
     * The tag keys live in the entity's persistent data, which is saved with the entity, so a
     * state can survive a save; the login handler below clears it.
     */
    private static final String TAG_STATE = "jujutsukaisenzone_limitless_purple_shift_state";
    private static final String TAG_TARGET_Y = "jujutsukaisenzone_limitless_purple_shift_target_y";
    private static final String TAG_RELEASE_AT = "jujutsukaisenzone_limitless_purple_shift_release_at";

    /**
     * STATE_NONE must stay 0 so that an entity which never had the tag reads as idle.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_RISING = 1;
    private static final int STATE_HOVER = 2;
    /**
     * At 0.52 per tick a 10-block rise takes 20 moves: 19 full steps reach 9.88, and the 20th is
     * clamped to the target.
     */
    private static final double RISE_PER_TICK = 0.52D;
    private static final double RISE_TARGET_BLOCKS = 10.0D;
    /**
     * Tolerance for the arrival check, so a position a hair under the target still counts as
     * arrived.
     */
    private static final double Y_EPSILON = 0.02D;
    /** 完成后赋予的缓降效果持续 10 秒 */
    private static final int SLOW_FALLING_DURATION_TICKS = 200;

    private LimitlessPurpleShiftSpecialEvents() {
    }

    /**
     * Restarting while already active first aborts the old run; the new target is then measured
     * from the current height.
     */
    public static void begin(LivingEntity caster) {
        if (getState(caster) != STATE_NONE) {
            abort(caster);
        }
        CompoundTag tag = caster.getPersistentData();
        tag.m_128405_(TAG_STATE, STATE_RISING);
        tag.m_128347_(TAG_TARGET_Y, caster.m_20186_() + RISE_TARGET_BLOCKS);
        caster.m_20242_(true);
    }

    public static boolean isActive(LivingEntity caster) {
        return caster != null && getState(caster) != STATE_NONE;
    }

    private static int getState(LivingEntity caster) {
        return caster == null ? STATE_NONE : caster.getPersistentData().m_128451_(TAG_STATE);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.m_9236_().f_46443_ || getState(living) == STATE_NONE) {
            return;
        }
        if (!canContinue(living)) {
            abort(living);
            return;
        }
        // A ServerLevel is needed for the m_8999_ call and the game-time reads below.
        if (!(living.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag tag = living.getPersistentData();
        double targetY = tag.m_128459_(TAG_TARGET_Y);
        int state = getState(living);
        if (state == STATE_RISING) {
            // Once within Y_EPSILON of the target, the mini purple is cast a single time and the
            // state switches to HOVER, so this branch does not repeat.
            if (living.m_20186_() >= targetY - Y_EPSILON) {
                LimitlessTechniqueSkillSet.INSTANCE.castPurpleMiniNormal(living);
                tag.m_128405_(TAG_STATE, STATE_HOVER);
                // Release is the charge ticks plus one after the cast; for example, game time 1000
                // with a 40-tick charge gives 1041.
                long releaseAt = level.m_46467_()
                        + SpecialEffectEntity.limitlessPurpleMiniChargeTicks()
                        + 1L;
                tag.m_128356_(TAG_RELEASE_AT, releaseAt);
            } else {
                // Clamping to targetY keeps the last step from overshooting.
                double nextY = Math.min(living.m_20186_() + RISE_PER_TICK, targetY);
                // Players are moved through m_8999_ with their current rotation kept, other
                // entities through m_6021_.
                if (living instanceof ServerPlayer player) {
                    player.m_8999_(level, player.m_20185_(), nextY, player.m_20189_(), player.m_146908_(), player.m_146909_());
                } else {
                    living.m_6021_(living.m_20185_(), nextY, living.m_20189_());
                }
            }
        } else if (state == STATE_HOVER) {
            if (level.m_46467_() >= tag.m_128454_(TAG_RELEASE_AT)) {
                complete(living);
            }
        }
    }

    /**
     * Players must still be in Epic Fight battle mode and hold the limitless technique; other
     * entities only need AiTechniqueStats.
     */
    private static boolean canContinue(LivingEntity living) {
        if (living instanceof ServerPlayer player) {
            return EpicFightCompat.isBattleMode(player) && PlayerTechniqueData.isLimitless(player);
        }
        return AiTechniqueStats.has(living);
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Runs for every death; abort returns at once when no state is set.
        abort(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            abort(player);
        }
    }

    /**
     * A player joining with a state left in saved data has it cleared here instead of resuming the
     * lift.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            abort(player);
        }
    }

    /**
     * Public so other code can cancel the lift. It clears the tags and calls m_20242_(false) and
     * m_183634_, but unlike complete it adds no slow falling.
     */
    public static void abort(LivingEntity caster) {
        if (getState(caster) == STATE_NONE) {
            return;
        }
        clearTags(caster);
        caster.m_20242_(false);
        caster.m_183634_();
    }

    /**
     * Reached only from the HOVER branch, once the game time reaches the stored release tick.
     */
    private static void complete(LivingEntity caster) {
        clearTags(caster);
        caster.m_20242_(false);
        caster.m_183634_();
        // Amplifier 0; the three flags make the effect non-ambient with hidden particles but a
        // visible icon.
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19591_, SLOW_FALLING_DURATION_TICKS, 0, false, false, true));
    }

    private static void clearTags(LivingEntity caster) {
        CompoundTag tag = caster.getPersistentData();
        tag.m_128473_(TAG_STATE);
        tag.m_128473_(TAG_TARGET_Y);
        tag.m_128473_(TAG_RELEASE_AT);
    }
}
