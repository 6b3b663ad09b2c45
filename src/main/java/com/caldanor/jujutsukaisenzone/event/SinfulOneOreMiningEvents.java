/*
 * Counts blocks in the Tags.Blocks.ORES tag broken by eligible server players and applies one
 * ILLEGAL_MINING crime for every 11 counted, storing the remainder in PlayerIllegalMiningData. The
 * break event itself is not changed.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.effect.SinfulOneEffect;
import com.caldanor.jujutsukaisenzone.player.PlayerCrimeRecordData;
import com.caldanor.jujutsukaisenzone.player.PlayerIllegalMiningData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 非法采矿：玩家破坏矿石累计，每 11 个记一次非法采矿。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SinfulOneOreMiningEvents {

    private SinfulOneOreMiningEvents() {}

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
        if (!state.m_204336_(Tags.Blocks.ORES)) {
            return;
        }
        BlockPos brokenPos = event.getPos();
        // Adds this ore to the stored total and returns the new value.
        int count = PlayerIllegalMiningData.incrementAndGet(player);
        // For example, 10 stored plus this ore gives 11, which records one crime and leaves 0; a
        // total of 23 would record two crimes and leave 1.
        while (count >= 11) {
            count -= 11;
            SinfulOneEffect.apply(
                    player,
                    PlayerCrimeRecordData.Category.ILLEGAL_MINING,
                    "非法采矿",
                    brokenPos);
        }
        // Stores the remainder, which is 0 to 10 after the loop.
        PlayerIllegalMiningData.setOresBroken(player, count);
    }

    private static boolean isEligiblePlayer(ServerPlayer player) {
        return !player.m_7500_() && !player.m_5833_();
    }
}
