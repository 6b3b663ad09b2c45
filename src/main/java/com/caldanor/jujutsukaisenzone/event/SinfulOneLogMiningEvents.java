/*
 * Counts blocks in the BlockTags.f_13106_ tag broken by eligible server players and applies one
 * ILLEGAL_LOGGING crime for every 50 counted, storing the remainder in PlayerIllegalLoggingData.
 * The break event is never cancelled or altered.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.effect.SinfulOneEffect;
import com.caldanor.jujutsukaisenzone.player.PlayerCrimeRecordData;
import com.caldanor.jujutsukaisenzone.player.PlayerIllegalLoggingData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 盗伐林木：玩家破坏原木累计，每 50 个记一次盗伐林木。
 * <p>
 * 不改变破坏功能本身。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SinfulOneLogMiningEvents {

    private SinfulOneLogMiningEvents() {}

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        if (!isEligiblePlayer(player)) {
            return;
        }
        BlockState state = event.getState();
        if (!state.m_204336_(BlockTags.f_13106_)) {
            return;
        }
        BlockPos brokenPos = event.getPos();
        // Adds this block to the stored total and returns the new value.
        int count = PlayerIllegalLoggingData.incrementAndGet(player);
        // A loop rather than a single if, so any total of 50 or more is fully worked off. For
        // example, 49 plus this break gives 50, which records one crime and stores 0; a total of
        // 101 would record two crimes and store 1.
        while (count >= 50) {
            count -= 50;
            SinfulOneEffect.apply(
                    player,
                    PlayerCrimeRecordData.Category.ILLEGAL_LOGGING,
                    "盗伐林木",
                    brokenPos);
        }
        // Writes back the remainder, which is 0 to 49 here, so the next crime needs only the
        // missing amount.
        PlayerIllegalLoggingData.setLogsBroken(player, count);
    }

    private static boolean isEligiblePlayer(ServerPlayer player) {
        return !player.m_7500_() && !player.m_5833_();
    }
}
