/*
 * Charges a NEUTRAL_KILL crime to the killer of a living entity when that killer is a Player or a
 * Mob and SinfulOneKillRules.isNeutralOrFriendlyVictim accepts the victim and killer pair. The
 * killer is the damage source's m_7639_ entity when it is living; otherwise it comes from the
 * victim's m_21188_ result.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.effect.SinfulOneEffect;
import com.caldanor.jujutsukaisenzone.effect.SinfulOneKillRules;
import com.caldanor.jujutsukaisenzone.player.PlayerCrimeRecordData;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 杀生：中立或友好生物被玩家或其他生物击杀时，对击杀者记罪。
 * <p>
 * 仅在服务端死亡事件中判定。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SinfulOneKillEvents {

    private SinfulOneKillEvents() {}

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        LivingEntity victim = event.getEntity();
        // May be null when neither lookup yields a living entity; the instanceof tests in
        // isEligibleKiller then return false.
        LivingEntity killer = resolveKiller(event);
        if (!isEligibleKiller(killer)) {
            return;
        }
        if (!SinfulOneKillRules.isNeutralOrFriendlyVictim(victim, killer)) {
            return;
        }
        // No position is passed here, and killers get no player-flag filter, so a Mob can be
        // charged as well as a Player.
        SinfulOneEffect.apply(killer, PlayerCrimeRecordData.Category.NEUTRAL_KILL, "击杀中立及好生物");
    }

    private static LivingEntity resolveKiller(LivingDeathEvent event) {
        if (event.getSource().m_7639_() instanceof LivingEntity directKiller) {
            return directKiller;
        }
        // Fallback, used when the source's entity is absent or not living.
        return event.getEntity().m_21188_();
    }

    private static boolean isEligibleKiller(LivingEntity killer) {
        return killer instanceof Player || killer instanceof Mob;
    }
}
