/*
 * Finds the player to blame for an explosion so it can be logged under CRIME_DESCRIPTION. Only
 * primed TNT and end crystals are attributed; every other source returns null.
 */
package com.caldanor.jujutsukaisenzone.effect;

import com.caldanor.jujutsukaisenzone.entity.util.LimitlessRedBlockLaunch;
import com.caldanor.jujutsukaisenzone.player.PlayerEndCrystalAttackerData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Explosion;

public final class PublicSafetyExplosionRules {
    public static final String CRIME_DESCRIPTION = "引爆TNT或末地水晶";

    private PublicSafetyExplosionRules() {
    }

    public static ServerPlayer resolvePlayerCauser(Explosion explosion, ServerLevel level) {
        // Checked first, so a Limitless Red explosion never counts, whatever its direct source.
        if (LimitlessRedBlockLaunch.isRedExplosion(explosion)) {
            return null;
        }
        Entity directSource = explosion.m_253049_();
        // TNT is blamed on its owner only when that owner is a ServerPlayer; any other owner falls
        // through to null.
        if (directSource instanceof PrimedTnt primedTnt
                && primedTnt.m_19749_() instanceof ServerPlayer owner) {
            return owner;
        }
        if (directSource instanceof EndCrystal crystal) {
            // The crystal carries no player here, so the attacker recorded in
            // PlayerEndCrystalAttackerData is fetched through takeAttacker.
            return PlayerEndCrystalAttackerData.takeAttacker(crystal);
        }
        return null;
    }
}
