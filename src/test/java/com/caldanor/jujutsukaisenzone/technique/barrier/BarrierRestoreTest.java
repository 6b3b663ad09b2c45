package com.caldanor.jujutsukaisenzone.technique.barrier;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** Closing a barrier puts back what its shell covered, block entity data included. */
class BarrierRestoreTest {

    @Test
    void aChestUnderTheShellComesBackWithItsItems() {
        ServerLevel level = TestGame.player().m_284548_();
        // The beginner barrier has radius 8 around the caster's block, so (8, -60, 0) is on its shell.
        BlockPos chestPos = new BlockPos(8, -60, 0);
        level.m_7731_(chestPos, Blocks.f_50087_.m_49966_(), 3);
        ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(chestPos);
        chest.m_6836_(0, new ItemStack(Items.f_42415_, 5));

        TestGame.run("/jjkz faction sorcerer", "/jjkz barrierTechnique set beginner", "/jjkz cursedEnergy set 10000",
                "/jjkz cursedEnergy fill", "tp 0.5 -60 0.5", "battle on", "key b", "tick 5");
        assertSame(ModBlocks.BARRIER_BLOCK.get(), level.m_8055_(chestPos).m_60734_());
        // The chest was emptied before the shell replaced it, so it had nothing left to spill.
        assertTrue(chest.m_8020_(0).m_41619_(), chest.m_8020_(0).toString());

        TestGame.run("key b", "tick 5");
        assertSame(Blocks.f_50087_, level.m_8055_(chestPos).m_60734_());
        ItemStack restored = ((ChestBlockEntity) level.m_7702_(chestPos)).m_8020_(0);
        assertTrue(restored.m_150930_(Items.f_42415_) && restored.m_41613_() == 5, restored.toString());
    }
}
