/*
 * Puts a chest holding five items where the judgment domain's interior will be. It opens the
 * domain with the trial technique and checks that the chest's block became air. It then closes the
 * domain and checks that the chest returns with the same stack.
 */
package com.caldanor.jujutsukaisenzone.technique.domain;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** Closing the judgment domain puts back what its interior covered. */
class JudgmentDomainRestoreTest {

    @Test
    void closingPutsBackACoveredChestWithItsItems() {
        ServerLevel level = TestGame.player().m_284548_();
        // The domain is centred on the caster's block (0, -60, -20), so (5, -60, -20) is in its interior.
        BlockPos chestPos = new BlockPos(5, -60, -20);
        level.m_7731_(chestPos, Blocks.f_50087_.m_49966_(), 3);
        ((ChestBlockEntity) level.m_7702_(chestPos)).m_6836_(0, new ItemStack(Items.f_42415_, 5));

        TestGame.domainCaster("jujutsukaisenzone:trial_technique");
        // The first left_alt+b opens the domain, and 100 ticks give the interior time to be
        // cleared before the block is read.
        TestGame.run("key left_alt+b", "tick 100");
        assertTrue(level.m_8055_(chestPos).m_60795_(), "the domain's interior is cleared");

        // The same key again closes the domain. The chest's block entity is fetched anew from the
        // level instead of reusing the one from before the domain.
        TestGame.run("key left_alt+b", "tick 5");
        assertSame(Blocks.f_50087_, level.m_8055_(chestPos).m_60734_());
        ItemStack restored = ((ChestBlockEntity) level.m_7702_(chestPos)).m_8020_(0);
        assertTrue(restored.m_150930_(Items.f_42415_) && restored.m_41613_() == 5, restored.toString());
    }
}
