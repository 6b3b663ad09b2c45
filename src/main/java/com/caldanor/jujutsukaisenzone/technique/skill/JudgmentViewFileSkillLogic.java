/*
 * Finds the nearest other player along the caster's line of sight within 32 blocks who is alive,
 * not removed, not a spectator and pickable. If one is found, that player's data display is sent
 * to the caster. Otherwise the caster gets a yellow action-bar prompt and the call returns false.
 * hasCrosshairPlayerTarget runs the same lookup with no message or display.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.player.JjkzPlayerDataDisplay;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Shows the caster the data file of the player under their crosshair, found with
 * {@link ProjectileUtil} entity hit detection.
 */
public final class JudgmentViewFileSkillLogic {
    private static final double TARGET_MAX_DISTANCE = 32.0;

    private JudgmentViewFileSkillLogic() {}

    /** True when a living, non-spectator player is under the caster's crosshair within range. */
    public static boolean hasCrosshairPlayerTarget(ServerPlayer caster) {
        return resolveCrosshairPlayer(caster) != null;
    }

    public static boolean tryViewFile(ServerPlayer caster) {
        ServerPlayer target = resolveCrosshairPlayer(caster);
        // The second argument true shows the prompt on the action bar, not in chat.
        if (target == null) {
            caster.m_5661_(
                    Component.m_237113_("请对准一名玩家").m_130940_(ChatFormatting.YELLOW),
                    true);
            return false;
        }
        JjkzPlayerDataDisplay.sendToViewer(caster, target);
        return true;
    }

    private static ServerPlayer resolveCrosshairPlayer(ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        // The ray runs from the eyes to a point 32 blocks along the look vector. The search box is
        // the caster's bounding box stretched along that same vector and grown by one block, so
        // candidates near the edge of the ray are still tested.
        Vec3 end = eye.m_82549_(look.m_82490_(TARGET_MAX_DISTANCE));
        AABB searchBox = player.m_20191_()
                .m_82369_(look.m_82490_(TARGET_MAX_DISTANCE))
                .m_82400_(1.0);
        // ProjectileUtil returns the closest matching entity whose box the ray crosses, limited to
        // squared distance 32 * 32 = 1024.
        EntityHitResult hit = ProjectileUtil.m_37287_(
                player,
                eye,
                end,
                searchBox,
                entity -> entity instanceof ServerPlayer candidate
                        && candidate.m_6084_()
                        && !candidate.m_213877_()
                        && !candidate.m_20148_().equals(player.m_20148_())
                        && !candidate.m_5833_()
                        && entity.m_6087_(),
                TARGET_MAX_DISTANCE * TARGET_MAX_DISTANCE);
        if (hit != null && hit.m_82443_() instanceof ServerPlayer targetPlayer) {
            return targetPlayer;
        }
        return null;
    }
}
