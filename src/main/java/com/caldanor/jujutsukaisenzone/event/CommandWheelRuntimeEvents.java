/*
 * Forwards server-side player ticks, hits, attacks and logouts to the Ten Shadows shikigami AI and
 * the shikigami ability runtime. Every handler drops client-side events first. Both hurt handlers
 * receive every LivingHurtEvent: one acts when the victim is a server player, the other when it is
 * a Mob, so a hit reaches at most one of them, and both need a living entity as the damage source.
 * On logout, stance and domain-mode data are cleared.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.player.PlayerDomainModeData;
import com.caldanor.jujutsukaisenzone.player.PlayerTenShadowsStanceData;
import com.caldanor.jujutsukaisenzone.technique.shikigami.ShikigamiAbilityRuntime;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsShikigamiAiLogic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CommandWheelRuntimeEvents {
    private CommandWheelRuntimeEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.level().isClientSide) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Runs at tick END. The AI tick comes before the automatic ability tick on every tick.
        TenShadowsShikigamiAiLogic.tickOwner(player);
        ShikigamiAbilityRuntime.tickAuto(player);
    }

    @SubscribeEvent
    public static void onOwnerHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer owner) || owner.level().isClientSide) {
            return;
        }
        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            TenShadowsShikigamiAiLogic.onOwnerHurt(owner, attacker);
        }
    }

    @SubscribeEvent
    public static void onShikigamiHurt(LivingHurtEvent event) {
        if (event.getEntity().level().isClientSide) {
            return;
        }
        // Every Mob is forwarded, not only shikigami; this handler makes no ownership check of its
        // own.
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            TenShadowsShikigamiAiLogic.onShikigamiHurt(mob, attacker);
        }
    }

    @SubscribeEvent
    public static void onOwnerAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer owner) || owner.level().isClientSide) {
            return;
        }
        // AttackEntityEvent fires on the attack attempt, before any damage, so the victim is
        // forwarded at that point.
        if (event.getTarget() instanceof LivingEntity victim) {
            TenShadowsShikigamiAiLogic.onOwnerAttack(owner, victim);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        PlayerTenShadowsStanceData.onLogout(player);
        PlayerDomainModeData.onLogout(player);
    }
}
