/*
 * Looks up the shrine_domain slash and power-slash damage for a player from the combat config. It
 * also exposes baseline and per-rank damage figures as public constants.
 */
package com.caldanor.jujutsukaisenzone.technique.scaling;

import com.caldanor.jujutsukaisenzone.technique.config.SkillCombatConfigRegistry;

import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public final class ShrineDomainSkillGrowth {
    /**
     * Baseline slash damage and its per-rank step; the power slash has its own pair below.
     */
    public static final float BASELINE_SLASH_DAMAGE = 0.15F;
    public static final float BASELINE_SLASH_DAMAGE_PER_RANK = 0.25F;
    public static final float BASELINE_POWER_SLASH_DAMAGE = 0.3F;
    public static final float BASELINE_POWER_SLASH_DAMAGE_PER_RANK = 0.5F;

    private ShrineDomainSkillGrowth() {
    }

    /**
     * The result comes only from the config lookup for the given player, with no scaling step.
     */
    public static float slashDamage(@Nullable Player player) {
        return SkillCombatConfigRegistry.resolveFloat("shrine_domain", "slash_damage", player);
    }

    public static float powerSlashDamage(@Nullable Player player) {
        return SkillCombatConfigRegistry.resolveFloat("shrine_domain", "power_slash_damage", player);
    }
}
