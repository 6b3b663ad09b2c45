/*
 * Grants cursed-grade experience when a player from one of the three cursed factions kills a
 * living entity on the server. onLivingDeath resolves a killing ServerPlayer, checks the killer's
 * faction, sizes the reward from the victim and hands it to distributeExp. Player victims give a
 * fixed amount by their rank, other entities an amount that grows with the logarithm of max
 * health, capped by Config.killExpMaxFromMob. If same-faction allies are alive near the victim,
 * part of the reward goes to the last hitter and the rest is split evenly among the killer and
 * those allies.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.Config;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedGradeData;
import com.caldanor.jujutsukaisenzone.player.PlayerFactionData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CursedGradeKillEvents {

    /**
     * Experience for killing a player, indexed by the victim's rank from 0 to 5; ranks outside
     * that range use index 0.
     */
    private static final int[] PLAYER_KILL_EXP = {30, 50, 80, 120, 180, 300};

    private CursedGradeKillEvents() {
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide) {
            return;
        }

        // Without a ServerPlayer killer, or for a killer outside the three cursed factions, no
        // experience is granted.
        ServerPlayer killer = resolveKiller(event);
        if (killer == null) {
            return;
        }
        String killerFaction = PlayerFactionData.getFactionId(killer);
        if (!isCursedFaction(killerFaction)) {
            return;
        }

        LivingEntity victim = event.getEntity();
        int totalExp = calculateExp(victim);
        if (totalExp <= 0) {
            return;
        }

        distributeExp(killer, victim, totalExp, killerFaction);
    }

    /**
     * Tries the credited attacker first, then the direct damaging entity, then the last mob to
     * hurt the victim, so a kill still counts when the final damage had no player source.
     */
    private static ServerPlayer resolveKiller(LivingDeathEvent event) {
        DamageSource source = event.getSource();
        if (source.getEntity() instanceof ServerPlayer attacker) {
            return attacker;
        }
        if (source.getDirectEntity() instanceof ServerPlayer directAttacker) {
            return directAttacker;
        }
        if (event.getEntity().getLastHurtByMob() instanceof ServerPlayer lastHurtBy) {
            return lastHurtBy;
        }
        return null;
    }

    private static boolean isCursedFaction(String factionId) {
        // Only these three ids earn experience; the civilian id offered in the faction choice
        // message is not among them.
        return "sorcerer".equals(factionId)
                || "curse_user".equals(factionId)
                || "curse_spirit".equals(factionId);
    }

    private static int calculateExp(LivingEntity victim) {
        if (victim instanceof Player victimPlayer) {
            int rank = PlayerCursedGradeData.getRank(victimPlayer);
            if (rank < 0 || rank >= PLAYER_KILL_EXP.length) {
                rank = 0;
            }
            // For example, a victim of rank 2 gives 80 and one of rank 7 falls back to 30.
            return PLAYER_KILL_EXP[rank];
        }

        // Max health is raised to at least 1 so log10 is never negative or undefined; for example,
        // 20 health gives ceil(2 + 1.301 × 4) = 8, and 1 health gives 2, before the configured
        // cap.
        float maxHealth = Math.max(1.0F, victim.getMaxHealth());
        int exp = (int) Math.ceil(2.0 + Math.log10(maxHealth) * 4.0);
        return Math.min(Math.max(1, exp), Config.killExpMaxFromMob);
    }

    private static void distributeExp(
            ServerPlayer killer,
            LivingEntity victim,
            int totalExp,
            String killerFaction
    ) {
        Vec3 victimPos = victim.position();
        double radius = Config.killExpRadius;
        double radiusSq = radius * radius;

        List<ServerPlayer> nearbyAllies = new ArrayList<>();
        // Allies come only from the killer's level and must be alive, share the killer's exact
        // faction id and stand within the configured radius of the victim; comparing squared
        // distances avoids a square root.
        for (ServerPlayer other : killer.serverLevel().players()) {
            if (other == killer || !other.isAlive()) {
                continue;
            }
            String otherFaction = PlayerFactionData.getFactionId(other);
            if (!killerFaction.equals(otherFaction)) {
                continue;
            }
            if (other.position().distanceToSqr(victimPos) > radiusSq) {
                continue;
            }
            nearbyAllies.add(other);
        }

        if (nearbyAllies.isEmpty()) {
            // With no ally in range the killer alone takes the whole reward.
            PlayerCursedGradeData.addExperience(killer, totalExp);
            return;
        }

        // Example with 80 experience, a ratio of 0.5 and two allies: the killer first gets 40, the
        // pool of 40 splits three ways into 13 each, and the leftover 1 goes to the killer, for
        // 54, 13 and 13.
        int killerExp = (int) Math.round(totalExp * Config.killExpLastHitRatio);
        int poolExp = totalExp - killerExp;
        if (killerExp > 0) {
            PlayerCursedGradeData.addExperience(killer, killerExp);
        }

        int shareCount = nearbyAllies.size() + 1;
        int shareExp = poolExp / shareCount;
        int remainder = poolExp % shareCount;

        if (shareExp > 0) {
            PlayerCursedGradeData.addExperience(killer, shareExp);
            for (ServerPlayer ally : nearbyAllies) {
                PlayerCursedGradeData.addExperience(ally, shareExp);
            }
        }

        if (remainder > 0) {
            // Integer division leaves up to shareCount − 1 points, which go to the killer so no
            // experience is lost.
            PlayerCursedGradeData.addExperience(killer, remainder);
        }
    }
}
