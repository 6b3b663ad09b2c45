/*
 * Flies a ridden nue along its rider's look direction on each server player tick, and passes every
 * mob's living tick to the nue dive impact ticker.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.NueDiveImpactTicker;
import com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.NueRideLogic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 骑乘鵺时按玩家视线驱动飞行, 并为各生物推进鵺的俯冲冲击逻辑。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NueRideEvents {

    private NueRideEvents() {}

    /** 骑乘时的飞行速度。 */
    private static final double FLY_SPEED = 0.95;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_20202_() instanceof Mob nue)) return;
        // Flight applies only when NueRideLogic accepts this vehicle for this player.
        if (!NueRideLogic.isNueRideVehicle(player, nue)) return;
        // 沿视线方向飞行: 看哪飞哪, 俯仰控制升降
        Vec3 look = player.m_20154_();
        // Velocity is replaced, not added to: a level look along x gives (0.95, 0, 0), and a look
        // 30 degrees downward gives a vertical part of -0.475.
        nue.m_20256_(look.m_82490_(FLY_SPEED));
        nue.m_146922_(player.m_146908_());
        // The nue's pitch is half the rider's, so a rider pitch of 60 gives 30.
        nue.m_146926_(player.m_146909_() * 0.5F);
        // 标记速度已变更, 以便同步给客户端
        nue.f_19864_ = true;
        // On the ground, 0.35 is added upward after the look velocity is set, so a level look
        // while standing gives (0.95, 0.35, 0) and lifts the nue off.
        if (nue.m_20096_()) nue.m_20256_(nue.m_20184_().m_82520_(0.0, 0.35, 0.0));
    }

    /** 推进鵺的俯冲冲击判定。 */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // There is no side check here, so mobs on either side reach tickMob, and any filtering is
        // up to that method.
        if (event.getEntity() instanceof Mob mob) {
            NueDiveImpactTicker.tickMob(mob);
        }
    }
}
