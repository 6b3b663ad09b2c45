/*
 * Helpers that decide whether a living entity counts as a curse spirit and read its grade when it
 * exposes one.
 */
package com.caldanor.jujutsukaisenzone.heaven;

import com.caldanor.jujutsukaisenzone.faction.JjkzFactions;
import com.caldanor.jujutsukaisenzone.gameplay.CursedSpiritGrade;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class CurseSpiritEntities {

    private CurseSpiritEntities() {
    }

    public static boolean isCurseSpirit(LivingEntity entity) {
        return entity != null && !(entity instanceof Player) && "curse_spirit".equals(JjkzFactions.resolve(entity));
    }

    /**
     * Checks only the CurseSpiritGradeSource interface, not isCurseSpirit; a null or
     * non-implementing entity gives null.
     */
    public static CursedSpiritGrade gradeOrNull(LivingEntity entity) {
        if (entity instanceof CurseSpiritGradeSource source) {
            return source.cursedSpiritGrade();
        }
        return null;
    }
}
