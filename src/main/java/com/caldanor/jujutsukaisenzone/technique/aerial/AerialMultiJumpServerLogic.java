/*
 * Grants a server player one extra jump in mid-air, checking unlock, player state and stamina in
 * turn, with any failed check ending the call silently.
 */
package com.caldanor.jujutsukaisenzone.technique.aerial;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;

import net.minecraft.server.level.ServerPlayer;

/** Server-side aerial multi-jump logic. */
public final class AerialMultiJumpServerLogic {

    private AerialMultiJumpServerLogic() {}

    public static void tryJump(ServerPlayer player) {
        // The literal equals AerialCombatSkills.SKILL_AERIAL_MULTI_JUMP.
        if (!AerialCombatSkillRegistry.isUnlocked(player, "aerial_multi_jump")) {
            return;
        }
        // Only while airborne, not flying and not gliding
        if (player.m_20096_() || player.m_150110_().f_35935_ || player.m_21255_()) {
            return;
        }
        // Reached only after both earlier checks pass, so a rejected jump never consumes stamina.
        if (!EpicFightCompat.tryConsumeAerialMultiJumpStamina(player)) {
            return;
        }

        // The power is 0.42 plus m_285755_, and the next line keeps the horizontal parts of
        // m_20184_ while replacing the vertical part.
        float jumpPower = 0.42F + player.m_285755_();
        player.m_20334_(player.m_20184_().f_82479_, jumpPower, player.m_20184_().f_82481_);
        player.f_19789_ = 0f;
        player.f_19812_ = true;
        player.f_19864_ = true;
    }
}
