package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.registry.ModSounds;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Centralized sound logic for Judgment skills: Hold a Court Session, Laying Stone Tiles (domain).
 * Handles notify to player (and target for sentences), and center-based sounds for domain.
 */
public final class JudgmentSoundLogic {

    /** Delay in ticks (3s) before Death Penalty sound is played. */
    public static final int DEATH_PENALTY_SOUND_DELAY_TICKS = 60;

    private record PendingDeathPenaltySound(UUID targetUuid, int remainingTicks) {
    }

    /**
     * Keyed by caster UUID so entries outlive entity references; an entry is dropped only when it
     * fires or is cleared.
     */
    private static final ConcurrentMap<UUID, PendingDeathPenaltySound> pendingDeathPenaltyByCaster =
            new ConcurrentHashMap<>();

    private JudgmentSoundLogic() {
    }

    /** Plays "Hold a Court Session" at domain center (world-positioned, audible to nearby players). */
    public static void playHoldACourtSessionAtDomainCenter(ServerLevel level, BlockPos center) {
        playAtDomainCenter(level, center, ModSounds.JUDGMENT_DOMAIN_HOLD_A_COURT_SESSION.get());
    }

    /** Plays "Laying down Stone Tiles" at domain center (world-positioned, audible to nearby players). */
    public static void playLayingStoneTilesAtDomainCenter(ServerLevel level, BlockPos center) {
        playAtDomainCenter(level, center, ModSounds.JUDGMENT_DOMAIN_LAYING_STONE_TILES.get());
    }

    private static void playAtDomainCenter(ServerLevel level, BlockPos center, SoundEvent sound) {
        // The 0.5 offsets move the source from the block corner to the block's middle.
        double x = center.m_123341_() + 0.5;
        double y = center.m_123342_() + 0.5;
        double z = center.m_123343_() + 0.5;
        level.m_6263_(null, x, y, z, sound, SoundSource.AMBIENT, 1.0F, 1.0F);
    }

    /** Plays "Big Subtitle Show" to the player (notify only). */
    public static void playBigSubtitleShow(ServerPlayer player) {
        playNotifyToPlayer(player, ModSounds.JUDGMENT_BIG_SUBTITLE_SHOW.get());
    }

    /** Plays Confiscation sound to caster and target. */
    public static void playConfiscation(ServerPlayer caster, LivingEntity target) {
        playToCasterAndTarget(caster, target, ModSounds.JUDGMENT_CONFISCATION.get());
    }

    /** Plays Death Penalty sound to caster and target. */
    public static void playDeathPenalty(ServerPlayer caster, LivingEntity target) {
        playToCasterAndTarget(caster, target, ModSounds.JUDGMENT_DEATH_PENALTY.get());
    }

    /** Schedules Death Penalty sound to play after {@link #DEATH_PENALTY_SOUND_DELAY_TICKS}. */
    public static void scheduleDeathPenalty(ServerPlayer caster, LivingEntity target) {
        // Only one pending sound is kept per caster; scheduling again replaces the old target and
        // restarts the full delay.
        pendingDeathPenaltyByCaster.put(caster.m_20148_(), new PendingDeathPenaltySound(target.m_20148_(), DEATH_PENALTY_SOUND_DELAY_TICKS));
    }

    /** Call each tick for the caster to decrement timer and play Death Penalty sound when it runs out. */
    public static void tickPendingDeathPenalty(ServerPlayer caster) {
        UUID casterUuid = caster.m_20148_();
        PendingDeathPenaltySound pending = pendingDeathPenaltyByCaster.get(casterUuid);
        if (pending == null) {
            return;
        }
        // Firing at 1 rather than 0 makes the delay exactly the stored count: with 60 scheduled,
        // ticks 1-59 count down to 1 and tick 60 plays, so the sound comes on the sixtieth call.
        if (pending.remainingTicks() <= 1) {
            // The entry is removed before playing so that a schedule made during playback is kept,
            // and the same entry can never fire twice.
            pendingDeathPenaltyByCaster.remove(casterUuid);
            // The target may have left the level while waiting; a null result still plays the
            // sound to the caster alone.
            LivingEntity target = resolveTarget(caster, pending.targetUuid());
            playDeathPenalty(caster, target);
            return;
        }
        // Records are immutable, so each tick stores a fresh one with the count lowered by one.
        pendingDeathPenaltyByCaster.put(casterUuid, new PendingDeathPenaltySound(pending.targetUuid(), pending.remainingTicks() - 1));
    }

    /** Clears pending Death Penalty sound for the given caster. */
    public static void clearPendingDeathPenalty(UUID casterUuid) {
        pendingDeathPenaltyByCaster.remove(casterUuid);
    }

    private static LivingEntity resolveTarget(ServerPlayer caster, UUID targetUuid) {
        // A caster who sentenced themselves resolves directly, without a level lookup.
        if (caster.m_20148_().equals(targetUuid)) {
            return caster;
        }
        if (caster.m_284548_().m_8791_(targetUuid) instanceof LivingEntity living) {
            return living;
        }
        return null;
    }

    /** Plays Execution sound to caster and target. */
    public static void playExecution(ServerPlayer attacker, LivingEntity target) {
        playToCasterAndTarget(attacker, target, ModSounds.JUDGMENT_EXECUTION.get());
    }

    private static void playToCasterAndTarget(ServerPlayer caster, LivingEntity target, SoundEvent sound) {
        float vol = 1.0F;
        float pitch = 1.0F;
        if (caster != null) {
            playNotifyToPlayer(caster, sound);
        }
        if (target instanceof ServerPlayer targetPlayer) {
            // Skips the second play when the target is the caster, so a self-targeted sentence is
            // heard once.
            if (caster == null || !targetPlayer.m_20148_().equals(caster.m_20148_())) {
                playNotifyToPlayer(targetPlayer, sound);
            }
        } else if (target != null && target.m_9236_() instanceof ServerLevel level) {
            level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), sound, SoundSource.PLAYERS, vol, pitch);
        }
    }

    /** Plays sound only to the player (personal notify). */
    private static void playNotifyToPlayer(ServerPlayer player, SoundEvent sound) {
        float vol = 1.0F;
        float pitch = 1.0F;
        player.m_6330_(sound, SoundSource.PLAYERS, vol, pitch);
    }
}
