/*
 * Server-side hooks for learning Domain Expansion and for the innate domain experience session.
 * Sleeping in a bed and taking damage each offer a chance to enter the learning state via
 * DomainExpansionLearnLogic, while players inside an active session take no damage. The session
 * kept by InnateDomainExperienceManager, keyed by player UUID, is advanced on each END tick and
 * aborted when the player logs out, so it does not outlive the connection.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.technique.DomainExpansionLearnLogic;
import com.caldanor.jujutsukaisenzone.technique.domain.InnateDomainExperienceManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DomainExpansionLearnEvents {

    private DomainExpansionLearnEvents() {
    }

    /**
     * 玩家睡觉事件。
     * <p>
     * 尝试进入领域展开学习状态。
     * </p>
     *
     * @param event 睡觉事件
     */
    @SubscribeEvent
    public static void onPlayerSleepInBed(PlayerSleepInBedEvent event) {
        if (event.getEntity().level().isClientSide) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            DomainExpansionLearnLogic.tryEnterOnSleep(player);
        }
    }

    /**
     * 实体受伤事件。
     * <p>
     * 同时处理两项逻辑：
     * <ul>
     *   <li>处于生得领域体验会话中的玩家免疫所有伤害</li>
     *   <li>濒死受伤时尝试进入领域展开学习状态</li>
     * </ul>
     * </p>
     *
     * @param event 受伤事件
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity().level().isClientSide) {
            return;
        }
        // The session check must come first: cancelling stops the damage, and returning skips the
        // near-death check, so a damage-immune player cannot enter the learning state from a
        // blocked hit.
        if (event.getEntity() instanceof ServerPlayer hurtPlayer
                && InnateDomainExperienceManager.isSessionActive(hurtPlayer.getUUID())) {
            event.setCanceled(true);
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            // The damage amount is passed as it stands when this listener runs, before any later
            // listener changes it.
            DomainExpansionLearnLogic.tryEnterOnNearDeathDamage(player, event.getAmount());
        }
    }

    /**
     * 每tick执行（仅服务端）。
     * <p>
     * 若玩家处于生得领域体验会话中，推进会话。
     * </p>
     *
     * @param event tick事件
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.level().isClientSide) {
            return;
        }
        if (event.player instanceof ServerPlayer player) {
            // The manager is ticked only for players with an active session.
            if (InnateDomainExperienceManager.isSessionActive(player.getUUID())) {
                InnateDomainExperienceManager.tick(player);
            }
        }
    }

    /**
     * 玩家登出事件。
     * <p>
     * 若登出时正处于生得领域体验会话中，则中断该会话。
     * </p>
     *
     * @param event 登出事件
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Logging out during a session aborts it.
            InnateDomainExperienceManager.abortIfActive(player);
        }
    }
}
