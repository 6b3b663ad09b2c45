/*
 * Applies PUBLIC_SAFETY crimes for explosions that PublicSafetyExplosionRules.resolvePlayerCauser
 * traces to an eligible player, recording the explosion's position as a block position. The two
 * other handlers record a player against an EndCrystal in PlayerEndCrystalAttackerData, on a melee
 * attack or on a projectile hit from a projectile tied to that player. This happens at the moment
 * of the hit, ahead of any later detonation.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.effect.PublicSafetyExplosionRules;
import com.caldanor.jujutsukaisenzone.effect.SinfulOneEffect;
import com.caldanor.jujutsukaisenzone.player.PlayerCrimeRecordData;
import com.caldanor.jujutsukaisenzone.player.PlayerEndCrystalAttackerData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 公共安危：玩家引起的爆炸记罪。
 * 玩家近战或用弹射物击中末地水晶时，通过 {@link PlayerEndCrystalAttackerData} 记录攻击者。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SinfulOneExplosionEvents {

    private SinfulOneExplosionEvents() {}

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // A null result means no player causer was found, and nothing is recorded.
        ServerPlayer player = PublicSafetyExplosionRules.resolvePlayerCauser(event.getExplosion(), level);
        if (player == null || !isEligiblePlayer(player)) {
            return;
        }
        // The explosion's position is converted to a BlockPos for the crime record.
        BlockPos pos = BlockPos.m_274446_(event.getExplosion().getPosition());
        SinfulOneEffect.apply(
                player,
                PlayerCrimeRecordData.Category.PUBLIC_SAFETY,
                "引爆TNT或末地水晶",
                pos);
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!isEligiblePlayer(player)) {
            return;
        }
        // Any attack on a crystal is recorded, whether or not it then explodes; other targets are
        // ignored.
        if (event.getTarget() instanceof EndCrystal crystal) {
            PlayerEndCrystalAttackerData.markAttacker(crystal, player);
        }
    }

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (event.getProjectile().m_9236_().m_5776_()) {
            return;
        }
        // The entity returned by m_19749_ must be a ServerPlayer; otherwise the impact is ignored.
        if (!(event.getProjectile().m_19749_() instanceof ServerPlayer player)) {
            return;
        }
        if (!isEligiblePlayer(player)) {
            return;
        }
        // Only an entity hit on an EndCrystal records an attacker; block hits and hits on other
        // entities do nothing.
        if (event.getRayTraceResult() instanceof EntityHitResult entityHit
                && entityHit.m_82443_() instanceof EndCrystal crystal) {
            PlayerEndCrystalAttackerData.markAttacker(crystal, player);
        }
    }

    private static boolean isEligiblePlayer(ServerPlayer player) {
        return !player.m_7500_() && !player.m_5833_();
    }
}
