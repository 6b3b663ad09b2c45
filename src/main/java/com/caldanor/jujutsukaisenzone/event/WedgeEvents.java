/*
 * Forge game-bus handlers that limit how wedges enter a level, run the per-level barrier and curse
 * spirit logic, and refresh a per-player scoreboard. A joining wedge is cancelled unless its
 * faction is playable and no other wedge of that faction is already counted. Each level tick's END
 * phase runs barrier logic, then curse spirit spawning. Every tenth value of the player's
 * f_19797_, a participant inside a barrier gets a teammate list, and an owner inside a finished
 * barrier gets completion, wedge and spirit counts. Otherwise the scoreboard is hidden, including
 * on logout.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.entity.WedgeEntity;
import com.caldanor.jujutsukaisenzone.gameplay.TengenWedgeBarrierLogic;
import com.caldanor.jujutsukaisenzone.gameplay.TengenWedgeBarrierState;
import com.caldanor.jujutsukaisenzone.gameplay.TengenWedgeCurseSpiritSpawns;
import com.caldanor.jujutsukaisenzone.gameplay.TengenWedgeScoreboard;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WedgeEvents {
    private WedgeEvents() {
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof WedgeEntity wedge)) return;

        String faction = wedge.getFactionId();
        if (!WedgeEntity.isPlayableFaction(faction)) {
            event.setCanceled(true); // 非可玩阵营的楔子不允许生成
            return;
        }

        // With the threshold at 1, any existing wedge of the same faction refuses the new one, so
        // each faction holds at most one; the joining wedge itself is passed to countInFaction.
        if (WedgeEntity.countInFaction(event.getLevel(), faction, wedge) >= 1) {
            event.setCanceled(true); // same faction 新生成非法则取消
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the END phase counts; without this check the barrier and spawn logic would run
        // twice per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.level.m_5776_()) return;
        if (!(event.level instanceof ServerLevel serverLevel)) return;

        TengenWedgeBarrierLogic.tickLevel(serverLevel);
        TengenWedgeCurseSpiritSpawns.tickLevel(serverLevel);
    }

    /** 玩家在结界内时显示/隐藏计分板与队友列表 */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().f_46443_) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Throttles refreshes to every tenth value, e.g. 20 and 30 pass while 25 returns early.
        if (player.f_19797_ % 10 != 0) return;

        TengenWedgeBarrierLogic.TengenWedgeBarrier insideParticipant =
                TengenWedgeBarrierLogic.findParticipantBarrierInside(player);
        // The participant check comes first, so a player who is both participant and owner sees
        // the teammate list, not the progress scoreboard.
        if (insideParticipant != null) {
            TengenWedgeScoreboard.updateTeammates(player,
                    TengenWedgeBarrierLogic.collectTeammateNames(player, insideParticipant));
            return;
        }

        TengenWedgeBarrierLogic.TengenWedgeBarrier barrier =
                TengenWedgeBarrierLogic.findOwnedBarrierInside(player);
        if (barrier == null) {
            TengenWedgeScoreboard.hide(player);
            return;
        }
        // A barrier still in progress shows nothing; the counts below are only sent once its state
        // has moved past IN_PROGRESS.
        if (barrier.getState() == TengenWedgeBarrierState.IN_PROGRESS) {
            TengenWedgeScoreboard.hide(player);
            return;
        }

        // Wedges are counted within the barrier's center and radius in the player's own level.
        int insideWedges = TengenWedgeBarrierLogic.countWedgesInside(
                player.m_284548_(), barrier.getCenter(), barrier.getRadius());
        int curseSpirits = TengenWedgeCurseSpiritSpawns.countForBarrier(barrier);
        TengenWedgeScoreboard.update(player,
                barrier.getCompletionPercent(), insideWedges, curseSpirits);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            TengenWedgeScoreboard.hide(player);
        }
    }
}
