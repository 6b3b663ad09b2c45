/*
 * Runs the /jjkz tengen_wedge commands and checks blocks in the server level at points
 * BARRIER_RADIUS away from the origin at y -60. The shell is built over several ticks, so the
 * tests wait with tick lines before checking it. Close puts back the blocks the shell replaced and
 * removes the respawn point that start gave a participant. Each test ends with close, so the next
 * one finds no shell.
 */
package com.caldanor.jujutsukaisenzone.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** {@code /jjkz tengen_wedge setup} builds the shroud shell around the player, layer by layer. */
class TengenWedgeBarrierTest {

    @Test
    void setupBuildsTheShellOfShroudBlocksAndCloseRestoresWhatItReplaced() {
        ServerLevel level = TestGame.player().m_284548_();
        BlockPos east = new BlockPos(TengenWedgeBarrierLogic.BARRIER_RADIUS, -60, 0);
        BlockPos top = new BlockPos(0, -60 + TengenWedgeBarrierLogic.BARRIER_RADIUS, 0);
        // A non-air vanilla block is placed where the shell will pass, so close can be shown to
        // restore that exact block rather than air.
        level.m_7731_(east, Blocks.f_50493_.m_49966_(), 3);

        String printed = TestGame.run("/jjkz tengen_wedge setup", "tick 5");
        assertTrue(printed.contains("已开始构建天元之楔结界"), printed);
        // Five ticks in, the top point is still air, so construction goes upward from the bottom
        // rather than all at once.
        assertTrue(level.m_8055_(top).m_60795_(), "built from the bottom up");

        printed = TestGame.run("tick 1000");
        assertTrue(printed.contains("天元之楔结界构建完成"), printed);
        assertSame(ModBlocks.SHROUD_BLOCK.get(), level.m_8055_(east).m_60734_());
        assertSame(ModBlocks.SHROUD_BLOCK.get(), level.m_8055_(top).m_60734_());
        // The centre at the player's level stays air: only the shell at the radius is filled.
        assertTrue(level.m_8055_(new BlockPos(0, -60, 0)).m_60795_(), "the inside stays open");

        printed = TestGame.run("/jjkz tengen_wedge close");
        assertTrue(printed.contains("已关闭天元之楔结界"), printed);
        assertSame(Blocks.f_50493_, level.m_8055_(east).m_60734_());
        assertTrue(level.m_8055_(top).m_60795_());
    }

    @Test
    void startWhileTheShellIsStillBuildingSaysSo() {
        // start comes only 5 ticks after setup, while building still runs, and must answer with
        // the still-building message; the later tick and close clear the shell for the other
        // tests.
        String printed = TestGame.run("/jjkz tengen_wedge setup", "tick 5", "/jjkz tengen_wedge start");
        assertTrue(printed.contains("结界仍在构建中"), printed);
        TestGame.run("tick 1000", "/jjkz tengen_wedge close");
    }

    @Test
    void aParticipantRespawnsAtHisSpotUntilTheOwnerClosesTheBarrier() {
        ServerPlayer player = TestGame.player();
        // The shell is finished first, then wedges for three factions are placed at separate
        // spots, and the player returns to the origin before start.
        TestGame.run("/jjkz faction sorcerer", "/jjkz tengen_wedge setup", "tick 1000", "tp 5 -60 0", "/jjkz wedge sorcerer",
                "tp -5 -60 0", "/jjkz wedge curse_user", "tp 0 -60 5", "/jjkz wedge curse_spirit", "tp 0 -60 0");
        for (int i = 0; i < 6; i++) TestGame.run("/jjkz curseSpiritSpawn set grade_3");
        TestGame.run("/jjkz tengen_wedge start");
        // start sets the sorcerer player's respawn point to the block he stands on, and close
        // removes it again.
        assertEquals(player.m_20183_(), player.m_8961_(), "the spot next to his faction's wedge");
        TestGame.run("/jjkz tengen_wedge close");
        assertNull(player.m_8961_(), "no respawn point of his own, as before the start");
    }
}
