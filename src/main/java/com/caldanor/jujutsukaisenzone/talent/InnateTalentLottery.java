/*
 * Decides a player's innate talent on the first cursed-energy initialisation, and lets genius
 * holders receive their bonus grants later.
 */
package com.caldanor.jujutsukaisenzone.talent;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/** 首次初始化咒力时的天赋抽签：天与咒缚 / 六眼 / 铁躯 / 天才 / 矫健。 */
public final class InnateTalentLottery {
    private InnateTalentLottery() {
    }

    public static void rollOnFirstEnergyInit(ServerPlayer player, int cursedEnergyBaseMax) {
        // A base maximum below 50 always yields HEAVENLY_RESTRICTION without a roll; 50 or more
        // goes to the random draw.
        if (cursedEnergyBaseMax < 50) {
            InnateTalentData.set(player, InnateTalent.HEAVENLY_RESTRICTION, InnateTalentSource.INNATE);
            return;
        }
        // [3%] 六眼（天与咒缚已处理上方）；[10%] 铁躯；[10%] 天才；[10%] 矫健；剩余 [67%] 无天赋
        RandomSource random = player.m_217043_();
        // The thresholds below are cumulative. A roll of 12 is not below 3 but is below 13, so it
        // gives IRON_BODY, while any roll of 33 or more gives no talent.
        int roll = random.m_188503_(100);
        InnateTalent picked;
        if (roll < 3) {
            picked = InnateTalent.SIX_EYES;
        } else if (roll < 13) {
            picked = InnateTalent.IRON_BODY;
        } else if (roll < 23) {
            picked = InnateTalent.GENIUS;
        } else if (roll < 33) {
            picked = InnateTalent.AGILE;
        } else {
            picked = null;
        }
        InnateTalentData.set(player, picked, picked == null ? InnateTalentSource.NONE : InnateTalentSource.INNATE);
    }

    /** 天才：补发结界术与领域展开。 */
    public static void grantGeniusCommonsIfNeeded(Player player) {
        // Client-side players are ignored, because only a ServerPlayer can be passed on to the
        // talent check and the grants.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        if (!InnateTalentData.is(serverPlayer, InnateTalent.GENIUS)) {
            return;
        }
        InnateTalentGeniusGrants.applyOnTechniqueAwaken(serverPlayer);
    }
}
