/*
 * Decides whether a killed entity counts as a neutral or friendly victim of a given killer. The
 * public check rejects self-kills and a null killer, then sends players and mobs down separate
 * paths; any other living entity yields false. A mob whose m_5448_() is the killer is excluded
 * first. Remaining mobs count when not in the MONSTER category, while monsters count only for five
 * listed types whose own state check passes.
 */
package com.caldanor.jujutsukaisenzone.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.PolarBear;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;

public final class SinfulOneKillRules {
    private SinfulOneKillRules() {
    }

    public static boolean isNeutralOrFriendlyVictim(LivingEntity victim, LivingEntity killer) {
        // Both cases return false, so the checks below can rely on a distinct, non-null killer.
        if (victim == killer || killer == null) {
            return false;
        }

        if (victim instanceof Player victimPlayer) {
            return isFriendlyPlayer(victimPlayer, killer);
        }

        if (victim instanceof Mob mob) {
            return isNeutralOrFriendlyMob(mob, killer);
        }

        return false;
    }

    private static boolean isFriendlyPlayer(Player victim, LivingEntity killer) {
        if (killer instanceof Player killerPlayer) {
            // A player victim can be friendly only to a player killer, decided by
            // victim.m_7307_(killer).
            return victim.m_7307_(killer);
        }
        return false;
    }

    private static boolean isNeutralOrFriendlyMob(Mob victim, LivingEntity killer) {
        // Runs before the category test, so a mob whose m_5448_() is the killer is excluded even
        // when its category would otherwise count.
        if (wasHostileTo(victim, killer)) {
            return false;
        }

        MobCategory category = victim.m_6095_().m_20674_();
        // Any category other than MONSTER counts at once, so isNeutralMonster only ever sees
        // MONSTER-category mobs.
        if (category != MobCategory.MONSTER) {
            return true;
        }

        return isNeutralMonster(victim, killer);
    }

    private static boolean isNeutralMonster(Mob victim, LivingEntity killer) {
        if (victim instanceof EnderMan enderman) {
            return !enderman.m_32531_();
        }
        if (victim instanceof Wolf wolf) {
            return !wolf.m_21660_();
        }
        if (victim instanceof ZombifiedPiglin piglin) {
            // Zombified piglins and bees count only while m_6784_() is zero or below.
            return piglin.m_6784_() <= 0;
        }
        if (victim instanceof Bee bee) {
            return bee.m_6784_() <= 0;
        }
        if (victim instanceof PolarBear bear) {
            return !bear.m_21660_();
        }

        // A monster of any type not listed above is treated as hostile.
        return false;
    }

    private static boolean wasHostileTo(LivingEntity victim, LivingEntity killer) {
        if (victim instanceof Mob mob) {
            return mob.m_5448_() == killer;
        }
        return false;
    }
}
