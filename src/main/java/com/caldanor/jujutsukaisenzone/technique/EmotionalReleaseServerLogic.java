/*
 * Runs a standstill charge that refills cursed energy while in Epic Fight battle mode. tryBegin
 * checks canBegin, records the start tick and a faction-chosen Photon effect in
 * PlayerEmotionalReleaseData, attaches the effect by command and syncs the client. tickMaintain
 * ends the charge on leaving battle mode, on moving, or on reaching MAX_CHARGE_TICKS; otherwise it
 * grants energy once per REGEN_INTERVAL_TICKS. Releasing or taking damage also ends it. Every
 * ending goes through finishCharge, which restores gravity, removes the stored effect, clears the
 * charge and starts COOLDOWN_TICKS.
 */
package com.caldanor.jujutsukaisenzone.technique;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedGradeData;
import com.caldanor.jujutsukaisenzone.player.PlayerEmotionalReleaseData;
import com.caldanor.jujutsukaisenzone.player.PlayerFactionData;
import com.caldanor.jujutsukaisenzone.player.PlayerMaxOutputChargeData;
import com.caldanor.jujutsukaisenzone.technique.aerial.AerialCombatSkillRegistry;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Emotional Release — battle-mode cursed energy charge that regenerates energy while standing still.
 * Attaches a faction-coloured photon blaze effect to the player while charging.
 */
public final class EmotionalReleaseServerLogic {

    /** 8 seconds. */
    public static final int MAX_CHARGE_TICKS = 8 * 20;
    /** 4 seconds. */
    public static final int COOLDOWN_TICKS = 4 * 20;
    public static final int REGEN_INTERVAL_TICKS = 20;
    /**
     * Energy gained per regen step, indexed by raw cursed grade rank 0 to 5.
     */
    private static final int[] REGEN_PER_SECOND = {2, 4, 6, 8, 10, 14};
    private static final String FX_BLUE = "photon:cursed_blaze_blue";
    private static final String FX_RED = "photon:cursed_blaze_red";
    private static final String FX_PURPLE = "photon:cursed_blaze_purple";
    private static final String PHOTON_ATTACH_SUFFIX = " entity @s 0 0 0 0 0 0 1 1 1 0 false false xrot";

    private EmotionalReleaseServerLogic() {}

    /**
     * Also refuses while a max-output charge runs, and when energy is already full, since there
     * would be nothing to regenerate.
     */
    public static boolean canBegin(ServerPlayer player) {
        if (!EpicFightCompat.isBattleMode(player)) return false;
        if (PlayerCursedEnergyData.isHeavenlyRestricted(player)) return false;
        if (PlayerEmotionalReleaseData.isCharging(player)) return false;
        if (PlayerMaxOutputChargeData.isCharging(player)) return false;
        long now = player.m_9236_().m_46467_();
        if (PlayerEmotionalReleaseData.isOnCooldown(player, now)) return false;
        return PlayerCursedEnergyData.getCurrent(player) < PlayerCursedEnergyData.getMax(player);
    }

    public static void tryBegin(ServerPlayer player) {
        if (!canBegin(player)) return;
        ServerLevel level = player.m_284548_();
        long gameTime = level.m_46467_();
        String fxId = resolveFxId(player);
        // The effect id is stored so finishCharge removes the same effect that was attached, even
        // if the faction changes mid-charge.
        PlayerEmotionalReleaseData.beginCharge(player, gameTime, fxId);
        runPhotonCommand(player, "photon fx " + fxId + PHOTON_ATTACH_SUFFIX);
        ModNetwork.sendEmotionalReleaseStateSync(player, true, gameTime,
                PlayerEmotionalReleaseData.getCooldownUntilTick(player));
    }

    public static void tryRelease(ServerPlayer player) {
        if (!PlayerEmotionalReleaseData.isCharging(player)) return;
        finishCharge(player, false);
    }

    public static void tickMaintain(ServerPlayer player) {
        long gameTime = player.m_9236_().m_46467_();
        // Exit conditions are checked before the air hold, and the duration check comes before
        // regen, so the final tick grants no energy. Example: a charge started at tick 1000 ends
        // at tick 1160.
        if (!PlayerEmotionalReleaseData.isCharging(player)) return;
        if (!EpicFightCompat.isBattleMode(player)) {
            finishCharge(player, false);
            return;
        }
        if (isMoving(player)) {
            finishCharge(player, false);
            return;
        }
        maintainAirSuspend(player);
        long start = PlayerEmotionalReleaseData.getChargeStartTick(player);
        if (gameTime - start >= MAX_CHARGE_TICKS) {
            finishCharge(player, true);
            return;
        }
        applyRegenIfDue(player, gameTime);
    }

    public static void interruptFromDamage(ServerPlayer player) {
        if (!PlayerEmotionalReleaseData.isCharging(player)) return;
        finishCharge(player, false);
    }

    private static void finishCharge(ServerPlayer player, boolean reachedMaxDuration) {
        // Gravity is restored first, so a player held in the air by maintainAirSuspend falls once
        // the charge ends for any reason.
        player.m_20242_(false);
        String fxId = PlayerEmotionalReleaseData.getMountedFxId(player);
        if (!fxId.isEmpty()) {
            runPhotonCommand(player, "photon fx remove entity @s false " + fxId);
        }
        PlayerEmotionalReleaseData.clearCharge(player);
        // The cooldown counts from the end of the charge, not its start. A charge ending at tick
        // 1160 blocks canBegin until tick 1240.
        long cooldownUntil = player.m_9236_().m_46467_() + COOLDOWN_TICKS;
        PlayerEmotionalReleaseData.setCooldownUntil(player, cooldownUntil);
        ModNetwork.sendEmotionalReleaseStateSync(player, false, 0L, cooldownUntil);
    }

    private static void applyRegenIfDue(ServerPlayer player, long gameTime) {
        long last = PlayerEmotionalReleaseData.getLastRegenTick(player);
        if (gameTime - last < REGEN_INTERVAL_TICKS) return;
        // The timestamp advances even when energy is full, which keeps regen on its 20-tick
        // rhythm.
        PlayerEmotionalReleaseData.setLastRegenTick(player, gameTime);
        int current = PlayerCursedEnergyData.getCurrent(player);
        int max = PlayerCursedEnergyData.getMax(player);
        if (current >= max) return;
        int rank = PlayerCursedGradeData.getRawRank(player);
        int amount = regenPerSecond(rank);
        // Clamped to max: at 95 of 100 with rank 5, the step of 14 yields 100. No sync is sent
        // when the value would not change.
        int next = Math.min(max, current + amount);
        if (next != current) {
            PlayerCursedEnergyData.setCurrent(player, next);
            ModNetwork.sendCursedEnergySync(player, next, max);
        }
    }

    private static int regenPerSecond(int rank) {
        // Negative or too-large ranks fall back to the first entry. For example, rank 3 gives 8
        // and rank 9 gives 2.
        if (rank < 0 || rank >= REGEN_PER_SECOND.length) return REGEN_PER_SECOND[0];
        return REGEN_PER_SECOND[rank];
    }

    private static boolean isMoving(ServerPlayer player) {
        // A magnitude above 0.01 in either of these two fields counts as movement and cancels the
        // charge.
        return Math.abs(player.f_20900_) > 0.01f || Math.abs(player.f_20902_) > 0.01f;
    }

    /**
     * Holds the player still in mid-air without gravity while charging, if curse levitation is unlocked.
     */
    private static void maintainAirSuspend(ServerPlayer player) {
        if (!AerialCombatSkillRegistry.isUnlocked(player, "curse_levitation")) {
            player.m_20242_(false);
            return;
        }
        // If m_20096_, the ability flag or m_21255_ is true, the hold is dropped. Otherwise, every
        // tick the player is kept gravity-free, motion is set to the zero vector, and the two
        // fields are reset.
        if (player.m_20096_() || player.m_150110_().f_35935_ || player.m_21255_()) {
            player.m_20242_(false);
            return;
        }
        player.m_20242_(true);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0f;
        player.f_19864_ = true;
    }

    public static String resolveFxId(ServerPlayer player) {
        return switch (PlayerFactionData.getFactionId(player)) {
            case "curse_user" -> FX_RED;
            case "curse_spirit" -> FX_PURPLE;
            default -> FX_BLUE;
        };
    }

    private static void runPhotonCommand(ServerPlayer player, String command) {
        if (player.m_20194_() == null) return;
        // Does nothing without a server. Otherwise the command runs from a source built on the
        // player, so @s in the command strings targets that player.
        CommandSourceStack source = player.m_20203_().m_81325_(2).m_81324_();
        player.m_20194_().m_129892_().m_230957_(source, command);
    }
}
