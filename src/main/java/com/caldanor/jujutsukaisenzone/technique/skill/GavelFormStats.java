/*
 * Maps a gavel stack's form number to its shooting stats: form 1 is long handle, form 2 is big
 * hammer, and any other value is standard. Long handle changes only shoot power and cooldown, so
 * it shares the standard damage and explosion values. Damage and explosion power are scaled by the
 * judgment gavel skill multiplier when the owner is a Player whose innate technique is judgment.
 * Any other owner, including null, keeps a factor of 1.0.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.registry.ModItems;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeLogic;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * 标准 / 长柄 / 大榔头的射速、冷却、弹体伤害与爆炸威力。
 */
public final class GavelFormStats {

    /**
     * These public standard values are also the fallback for any unrecognised form number.
     */
    public static final float STANDARD_PROJECTILE_DAMAGE = 0.3F;
    public static final float STANDARD_EXPLOSION_POWER = 1.5F;
    public static final float STANDARD_SHOOT_POWER = 3.0F;
    public static final int STANDARD_SHOOT_COOLDOWN_TICKS = 5;

    private static final float LONG_HANDLE_SHOOT_POWER = 3.9F;
    private static final int LONG_HANDLE_SHOOT_COOLDOWN_TICKS = 12;

    private static final float BIG_HAMMER_SHOOT_POWER = 2.1F;

    private static final int BIG_HAMMER_SHOOT_COOLDOWN_TICKS = 25;
    private static final float BIG_HAMMER_PROJECTILE_DAMAGE = 0.75F;
    private static final float BIG_HAMMER_EXPLOSION_POWER = 4.0F;

    private GavelFormStats() {
    }

    /**
     * Every getter here switches on this stored form number.
     */
    public static int resolveForm(ItemStack stack) {
        return JudgmentWeaponLogic.getGavelForm(stack);
    }

    public static float getShootPower(ItemStack stack) {
        return switch (resolveForm(stack)) {
            case 1 -> LONG_HANDLE_SHOOT_POWER;
            case 2 -> BIG_HAMMER_SHOOT_POWER;
            default -> STANDARD_SHOOT_POWER;
        };
    }

    public static int getShootCooldownTicks(ItemStack stack) {
        return switch (resolveForm(stack)) {
            case 1 -> LONG_HANDLE_SHOOT_COOLDOWN_TICKS;
            case 2 -> BIG_HAMMER_SHOOT_COOLDOWN_TICKS;
            default -> STANDARD_SHOOT_COOLDOWN_TICKS;
        };
    }

    /**
     * The overload without an owner always returns the unscaled base damage.
     */
    public static float getProjectileDamage(ItemStack stack) {
        return getProjectileDamage(stack, null);
    }

    /**
     * For example, the big hammer held by a judgment player with a multiplier of 1.5 gives 0.75 ×
     * 1.5 = 1.125. Long handle takes the default branch, giving 0.3 × 1.5.
     */
    public static float getProjectileDamage(ItemStack stack, @Nullable LivingEntity owner) {
        float base = switch (resolveForm(stack)) {
            case 2 -> BIG_HAMMER_PROJECTILE_DAMAGE;
            default -> STANDARD_PROJECTILE_DAMAGE;
        };
        return base * gavelSkillMultiplier(owner);
    }

    public static float getExplosionPower(ItemStack stack) {
        return getExplosionPower(stack, null);
    }

    public static float getExplosionPower(ItemStack stack, @Nullable LivingEntity owner) {
        float base = switch (resolveForm(stack)) {
            case 2 -> BIG_HAMMER_EXPLOSION_POWER;
            default -> STANDARD_EXPLOSION_POWER;
        };
        return base * gavelSkillMultiplier(owner);
    }

    /**
     * A non-player, or a player with any other innate technique, keeps the base stats.
     */
    private static float gavelSkillMultiplier(@Nullable LivingEntity owner) {
        if (owner instanceof Player player) {
            if (!"judgment".equals(PlayerTechniqueData.getInnateTechnique(player))) {
                return 1.0F;
            }
            return SkillUpgradeLogic.powerMultiplier(player, "judgment", "judgment_gavel");
        }
        return 1.0F;
    }

    /**
     * Only the big-hammer form of the gavel item explodes with block interaction; every other
     * stack, including other items, uses NONE.
     */
    public static Level.ExplosionInteraction getExplosionInteraction(ItemStack stack) {
        if (stack.m_150930_(ModItems.SM_GAVEL_WEAPON.get()) && resolveForm(stack) == 2) {
            return Level.ExplosionInteraction.BLOCK;
        }
        return Level.ExplosionInteraction.NONE;
    }
}
