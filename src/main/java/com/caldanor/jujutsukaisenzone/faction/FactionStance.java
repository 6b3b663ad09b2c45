/*
 * Decides whether an attacker may target another entity from the factions both resolve to and from
 * any running truce; attackers outside the three factions are always allowed.
 */
package com.caldanor.jujutsukaisenzone.faction;

import com.caldanor.jujutsukaisenzone.player.PlayerFactionData;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

/**
 * 三方阵营态度：攻击方属于三方之一时，决定它能否把目标当作攻击对象。
 * <ul>
 *   <li>同阵营、或处于临时合作中的两者互不攻击；</li>
 *   <li>三方之间彼此敌对；</li>
 *   <li>平民与尚未选阵营的玩家只受诅咒师与咒灵攻击；</li>
 *   <li>无阵营的非玩家实体只有怪物会被咒术师攻击。</li>
 * </ul>
 */
public final class FactionStance {

    private FactionStance() {
    }

    public static boolean canAggress(LivingEntity attacker, LivingEntity target) {
        String attackerFaction = JjkzFactions.resolve(attacker);
        // Attackers outside the three factions keep vanilla targeting.
        if (!JjkzFactions.isThree(attackerFaction)) {
            return true;
        }
        String targetFaction = JjkzFactions.resolve(target);
        // Reached only when the attacker is in one of the three factions, so its faction is never
        // empty here.
        if (attackerFaction.equals(targetFaction) || FactionTempCoop.isActive(attacker, target)) {
            return false;
        }
        if (JjkzFactions.isThree(targetFaction)) {
            return true;
        }
        boolean sorcerer = PlayerFactionData.FACTION_SORCERER.equals(attackerFaction);
        // For example, a sorcerer facing a civilian or a player outside the three factions gets
        // false, while a curse spirit gets true.
        if (target instanceof Player || PlayerFactionData.FACTION_CIVILIAN.equals(targetFaction)) {
            return !sorcerer;
        }
        // Only factionless non-players remain here; for example, a curse user facing a monster
        // gets false.
        return sorcerer && target instanceof Enemy;
    }
}
