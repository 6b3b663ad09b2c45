/*
 * Mounts and removes the judgment spotlight on one target for each listed viewer, sending one
 * packet per viewer with the SPOTLIGHT preset.
 */
package com.caldanor.jujutsukaisenzone.photon;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Sends the trial spotlight effect on a target only to the given viewers.
 */
public final class OwnerOnlyTrialSpotlightFx {
    private OwnerOnlyTrialSpotlightFx() {
    }

    public static void mount(LivingEntity target, Iterable<ServerPlayer> viewers) {
        // A target whose m_6084_() is false gets no packets at all, and an empty viewers iterable
        // also sends nothing.
        if (!target.m_6084_()) {
            return;
        }

        for (ServerPlayer viewer : viewers) {
            ModNetwork.sendOwnerOnlyPhotonMount(
                    viewer,
                    target.m_19879_(),
                    JudgmentFxIds.SPOTLIGHT,
                    OwnerOnlyPhotonFxParams.SPOTLIGHT
            );
        }
    }

    public static void remove(Entity target, Iterable<ServerPlayer> viewers) {
        for (ServerPlayer viewer : viewers) {
            // Removal always forces and skips the target check, so it still reaches viewers where
            // the mount check would have stopped.
            ModNetwork.sendOwnerOnlyPhotonRemove(viewer, target.m_19879_(), JudgmentFxIds.SPOTLIGHT, true);
        }
    }
}
