package com.caldanor.jujutsukaisenzone.entity.behavior;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.registry.ModBlocks;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentData;
import com.caldanor.jujutsukaisenzone.talent.InnateTalentSource;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** A Shrine Kai slash erases, through BlockErase, the breakable blocks along its flight. */
class ShrineKaiEraseTest {

    @Test
    void kaiErasesTheWallInItsPathButNotTheShroud() {
        ServerLevel level = TestGame.player().m_284548_();
        // A player born heavenly restricted has no cursed energy to cast with.
        InnateTalentData.set(TestGame.player(), null, InnateTalentSource.NONE);
        TestGame.run("/jjkz faction sorcerer", "/jjkz cursedEnergy set 500", "/jjkz cursedEnergy fill",
                "give jujutsukaisenzone:slash_technique_sukuna", "use", "battle on", "look 0.5 -58.4 30", "tick 5");
        // A 3×3 wall across the path (the vertical and the horizontal slash both cover it), and
        // one unbreakable shroud block behind it.
        for (int x = -1; x <= 1; x++) {
            for (int y = -60; y <= -58; y++) {
                level.m_7731_(new BlockPos(x, y, 10), Blocks.f_50493_.m_49966_(), 3);
            }
        }
        BlockPos shroud = new BlockPos(0, -59, 14);
        level.m_7731_(shroud, ModBlocks.SHROUD_BLOCK.get().m_49966_(), 3);

        TestGame.run("key 1", "tick 40");
        for (int x = -1; x <= 1; x++) {
            for (int y = -60; y <= -58; y++) {
                assertTrue(level.m_8055_(new BlockPos(x, y, 10)).m_60795_(), x + " " + y);
            }
        }
        assertSame(ModBlocks.SHROUD_BLOCK.get(), level.m_8055_(shroud).m_60734_());
    }
}
