/*
 * Carries out command wheel selections on the server and re-checks each condition itself, whatever
 * the client showed. handle drops the request if the player or id is missing or the player fails
 * the m_6084_ / m_5833_ checks, then routes by entry id. The Mahoraga ride id is handled before
 * the EpicFightCompat battle-mode gate, and every other id needs battle mode. Toggles flip state
 * in the player data classes and send the new state back through m_5661_. The attack order
 * resolves its target through resolveEpicFightLockTarget before it hands off to
 * TenShadowsShikigamiAiLogic.orderAttack.
 */
package com.caldanor.jujutsukaisenzone.commandwheel;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.player.PlayerDomainModeData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsModeData;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsStanceData;
import com.caldanor.jujutsukaisenzone.technique.domain.DomainExpansionRouter;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * 滚轮操作的通用处理。每次按键事件直接基于玩家当前状态判断是否允许。
 */
public final class CommandWheelActions {

    /**
     * Largest distance for an attack-order target, compared with the square of this value: 64
     * gives 4096.
     */
    private static final double ATTACK_ORDER_RANGE = 64.0;
    /**
     * Server-side ride range, compared as a square (32 gives 1024), so it is looser than the
     * 6-block aiming check in CommandWheelCatalog.
     */
    private static final double MAHORAGA_RIDE_CONFIRM_RANGE = 32.0;

    private CommandWheelActions() {
    }

    /**
     * Only the ride and attack-order actions read targetUuid. A null player, or a null or empty
     * id, returns without any message.
     */
    public static void handle(ServerPlayer player, String entryId, @Nullable UUID targetUuid) {
        if (player == null || entryId == null || entryId.isEmpty()) {
            return;
        }
        if (!player.m_6084_() || player.m_5833_()) {
            return;
        }
        // This check comes before the battle-mode gate, so riding works outside battle mode.
        if (CommandWheelIds.MAHORAGA_RIDE.equals(entryId)) {
            rideMahoraga(player, targetUuid);
            return;
        }
        // All ids below need battle mode, the same condition their entries use for visibility.
        if (!EpicFightCompat.isBattleMode(player)) {
            return;
        }
        switch (entryId) {
            // The router's domain is cast as-is, with no further check in this class.
            case CommandWheelIds.DOMAIN_EXPANSION ->
                    DomainExpansionRouter.getDomainForPlayer(player).cast(player);
            case CommandWheelIds.DOMAIN_MODE -> toggleDomainMode(player);
            case CommandWheelIds.TEN_SHADOWS_SHIKIGAMI_MODE -> toggleShikigamiMode(player);
            case CommandWheelIds.TEN_SHADOWS_STANCE_TOGGLE -> toggleStance(player);
            case CommandWheelIds.TEN_SHADOWS_ATTACK_ORDER -> attackOrder(player, targetUuid);
            // Unknown ids fall through here and do nothing.
            default -> {
            }
        }
    }

    /**
     * The server repeats canUseDomainModeWheel, the same check that hides the entry on the client.
     * toggle returns the new mode, shown in gray for NORMAL and aqua otherwise.
     */
    private static void toggleDomainMode(ServerPlayer player) {
        if (!PlayerDomainModeData.canUseDomainModeWheel(player)) {
            return;
        }
        PlayerDomainModeData.Mode mode = PlayerDomainModeData.toggle(player);
        player.m_5661_(
                Component.m_237115_(PlayerDomainModeData.langKey(mode))
                        .m_130940_(mode == PlayerDomainModeData.Mode.NORMAL
                                ? net.minecraft.ChatFormatting.GRAY
                                : net.minecraft.ChatFormatting.AQUA),
                true);
    }

    /**
     * 让玩家骑乘自己召唤的 Mahoraga；若已骑乘则下骑。
     * 服务端校验目标仍存活、由自己召唤且距离不超过 32 格。
     */
    private static void rideMahoraga(ServerPlayer player, @Nullable UUID targetUuid) {
        // Checks run in order: a target id is present and the player has Ten Shadows, the entity
        // is a MahoragaEntity, it passes m_6084_ and lies within 32 blocks, and it belongs to this
        // player. The first failure returns silently.
        if (targetUuid == null || !PlayerTechniqueData.isTenShadows(player)) {
            return;
        }
        var entity = player.m_284548_().m_8791_(targetUuid);
        if (!(entity instanceof com.caldanor.jujutsukaisenzone.entity.MahoragaEntity mahoraga)) {
            return;
        }
        if (!mahoraga.m_6084_() || player.m_20280_(mahoraga) > MAHORAGA_RIDE_CONFIRM_RANGE * MAHORAGA_RIDE_CONFIRM_RANGE) {
            return;
        }
        if (!TenShadowsSummonLogic.isOwnedBy(mahoraga, player.m_20148_())) {
            return;
        }
        // The dismount branch sits before the guard below, so a second press while mounted on this
        // Mahoraga reaches it first.
        if (player.m_20202_() == mahoraga) {
            // 已经骑着了：再点一下视作下骑。
            player.m_8127_();
            return;
        }
        if (player.m_20159_() || mahoraga.m_20160_()) {
            return;
        }
        mahoraga.beginRide(player);
    }

    /**
     * toggle returns the new active flag. The message uses literal text, not a lang key.
     */
    private static void toggleShikigamiMode(ServerPlayer player) {
        if (!PlayerTechniqueData.isTenShadows(player)) {
            return;
        }
        boolean active = PlayerTenShadowsModeData.toggle(player);
        player.m_5661_(
                Component.m_237113_(active ? "影之式神 · 展开" : "影之式神 · 收回")
                        .m_130940_(active ? net.minecraft.ChatFormatting.DARK_PURPLE
                                : net.minecraft.ChatFormatting.GRAY),
                true);
    }

    /**
     * Guard stance shows in aqua and assist stance in gold.
     */
    private static void toggleStance(ServerPlayer player) {
        if (!PlayerTechniqueData.isTenShadows(player)) {
            return;
        }
        PlayerTenShadowsStanceData.Stance stance = PlayerTenShadowsStanceData.toggle(player);
        boolean guard = stance == PlayerTenShadowsStanceData.Stance.GUARD;
        player.m_5661_(
                Component.m_237115_(guard
                        ? "command_wheel.jujutsukaisenzone.ten_shadows_stance_guard"
                        : "command_wheel.jujutsukaisenzone.ten_shadows_stance_assist")
                        .m_130940_(guard
                                ? net.minecraft.ChatFormatting.AQUA
                                : net.minecraft.ChatFormatting.GOLD),
                true);
        // Entering guard clears the ordered targets, so orders given in assist stance do not carry
        // over.
        if (guard) {
            com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigamiAiLogic.clearOrderedTargets(player);
        }
    }

    /**
     * Missing Ten Shadows, a non-assist stance, no valid target or no summons each send a yellow
     * warning. An owned summon or the player as target returns with no message.
     */
    private static void attackOrder(ServerPlayer player, @Nullable UUID targetUuid) {
        if (!PlayerTechniqueData.isTenShadows(player) || !PlayerTenShadowsStanceData.isAssist(player)) {
            player.m_5661_(
                    Component.m_237115_("command_wheel.jujutsukaisenzone.ten_shadows_attack_need_assist")
                            .m_130940_(net.minecraft.ChatFormatting.YELLOW),
                    true);
            return;
        }
        LivingEntity target = resolveEpicFightLockTarget(player, targetUuid);
        if (target == null) {
            player.m_5661_(
                    Component.m_237115_("command_wheel.jujutsukaisenzone.ten_shadows_attack_no_target")
                            .m_130940_(net.minecraft.ChatFormatting.YELLOW),
                    true);
            return;
        }
        // 自己召唤的式神或玩家本人不能成为攻击目标。
        if (TenShadowsSummonLogic.isOwnedBy(target, player.m_20148_())
                || target.m_20148_().equals(player.m_20148_())) {
            return;
        }
        // orderAttack returns a count, and a result of zero or less is reported as having no
        // summons.
        int ordered = com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigamiAiLogic.orderAttack(player, target);
        if (ordered <= 0) {
            player.m_5661_(
                    Component.m_237115_("command_wheel.jujutsukaisenzone.ten_shadows_attack_no_summons")
                            .m_130940_(net.minecraft.ChatFormatting.YELLOW),
                    true);
            return;
        }
        // The success message passes the target's m_5446_ value as the translation argument.
        player.m_5661_(
                Component.m_237110_(
                        "command_wheel.jujutsukaisenzone.ten_shadows_attack_ok",
                        target.m_5446_())
                        .m_130940_(net.minecraft.ChatFormatting.GOLD),
                true);
    }

    /**
     * Returns null when the id is null, the entity is not a LivingEntity, it fails m_6084_, its
     * m_9236_ differs from the player's, or it is beyond 64 blocks. For example, 70 blocks gives
     * 4900, which is more than 4096, so the result is null.
     */
    @Nullable
    private static LivingEntity resolveEpicFightLockTarget(ServerPlayer player, @Nullable UUID targetUuid) {
        if (targetUuid == null) {
            return null;
        }
        var entity = player.m_284548_().m_8791_(targetUuid);
        if (!(entity instanceof LivingEntity living) || !living.m_6084_()
                || living.m_9236_() != player.m_9236_()
                || living.m_20280_(player) > ATTACK_ORDER_RANGE * ATTACK_ORDER_RANGE) {
            return null;
        }
        return living;
    }
}
