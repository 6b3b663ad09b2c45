package com.caldanor.jujutsukaisenzone.client.renderer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** The white flash's animation runs on the wall clock, 50 ms a tick, as the game's ticks pass. */
class FullScreenWorldFlashRendererTest {

    @Test
    void theFugaBoomFlashAnimatesForItsTenTicksThenEnds() throws InterruptedException {
        TestGame.game();
        // Fuga's boom sends this to the caster; the client plays a 10-tick full-screen flash.
        ModNetwork.sendFugaBoomFlashSequenceSync(TestGame.player());
        assertTrue(FullScreenWorldFlashRenderer.isAnimating());

        for (int tick = 0; tick < 11; tick++) {
            Thread.sleep(50);
            TestGame.run("tick");
        }
        assertFalse(FullScreenWorldFlashRenderer.isAnimating());
    }
}
