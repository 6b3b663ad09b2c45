/*
 * Grants the beginner strengthen level once a player's raw cursed grade rank reaches 3, sending
 * the learned message only in the call that sets the level.
 */
package com.caldanor.jujutsukaisenzone.technique;

import com.caldanor.jujutsukaisenzone.player.PlayerCursedGradeData;
import com.caldanor.jujutsukaisenzone.player.PlayerStrengthenTechniqueData;
import com.caldanor.jujutsukaisenzone.player.StrengthenTechniqueLevel;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * 强化术学习逻辑：咒术阶级原始等级达到 3 时自动授予初级强化术。
 */
public final class StrengthenTechniqueLearnLogic {

    private StrengthenTechniqueLearnLogic() {
    }

    /**
     * 按阶级自动授予初级强化术；已习得时不做处理。
     */
    public static void tryUnlockForGrade(ServerPlayer player) {
        // 如果已学会则不重置
        if (PlayerStrengthenTechniqueData.hasLearned(player)) {
            return;
        }
        // 检查原始阶级是否达到 3
        if (PlayerCursedGradeData.getRawRank(player) >= 3) {
            // 无门槛自动授予初级强化术
            PlayerStrengthenTechniqueData.setLevel(player, StrengthenTechniqueLevel.BEGINNER);
            // The message goes out in the same step as setLevel, and the early return above keeps
            // an existing level from being replaced.
            player.m_213846_(Component.m_237115_("message.jujutsukaisenzone.strengthen_technique.learned"));
        }
    }
}
