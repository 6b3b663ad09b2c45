/*
 * Drives star-mark handling on the server and sends mark lists through ModNetwork. On each player
 * tick in the END phase, it resolves the player's marks, passes them to StarMarkRules.apply and
 * then ticks StarFlightSkillLogic, in that order. Attacks on other entities that are not dropped
 * items try to apply a mark through LoveRendezvousTechniqueSkillSet. Login, dimension change and
 * logout each send mark lists involving the affected player.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.PlayerStarMarkData;
import com.caldanor.jujutsukaisenzone.technique.skill.StarFlightSkillLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.StarMarkRules;
import com.caldanor.jujutsukaisenzone.technique.skill.StarMarkSkillLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.LoveRendezvousTechniqueSkillSet;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StarMarkEvents {

    private StarMarkEvents() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Both the END phase and the level flag test must pass, and only ServerPlayer instances go
        // on below.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
            return;
        }
        if (event.player instanceof ServerPlayer serverPlayer) {
            // The resolved marks feed StarMarkRules.apply in the same tick, so the rules act on
            // the list just produced.
            List<StarMarkSkillLogic.ResolvedMark> resolved = StarMarkSkillLogic.resolveAndRender(serverPlayer);
            StarMarkRules.apply(serverPlayer, resolved);
            StarFlightSkillLogic.tick(serverPlayer);
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Entity target = event.getTarget();
        // Null targets, the attacker itself and dropped items are never marked.
        if (target == null || target == player || target instanceof ItemEntity) {
            return;
        }
        // markOfEntity and describeTarget are both evaluated first; tryApplyMark decides whether a
        // mark is actually placed.
        LoveRendezvousTechniqueSkillSet.INSTANCE.tryApplyMark(
                player,
                StarMarkSkillLogic.markOfEntity(player, target),
                StarMarkSkillLogic.describeTarget(target));
    }

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // For every ServerPlayer in this collection, which the loop does not filter to exclude the
        // player, ModNetwork is called with the player first and that ServerPlayer's full mark
        // list.
        for (ServerPlayer tracking : player.m_284548_().m_6907_()) {
            ModNetwork.sendStarMarksSyncTo(player, tracking, PlayerStarMarkData.getAll(tracking));
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The player's own marks are sent first, and the loop then skips the player so its list is
        // not sent a second time.
        ModNetwork.sendStarMarksSync(player, PlayerStarMarkData.getAll(player));
        for (ServerPlayer tracking : player.m_284548_().m_6907_()) {
            if (tracking != player) {
                ModNetwork.sendStarMarksSyncTo(player, tracking, PlayerStarMarkData.getAll(tracking));
            }
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // An empty list is sent for the leaving player in place of its stored marks.
        ModNetwork.sendStarMarksSync(player, List.of());
    }
}
