package com.caldanor.jujutsukaisenzone.quest.mainline.main_1_1;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** Main quest 1-1 plays its story music for a set time; the music player is locked while it plays, then free. */
class MainQuest11MusicTest {

    @Test
    void theStoryMusicEndsAfterItsDurationAndFreesTheMusicPlayer() {
        String playing = TestGame.run("/jjkz quest track main_1_1", "tick 1900", "key m", "screen", "esc");
        assertTrue(playing.contains("Other music is playing right now."), playing);
        assertTrue(playing.contains(" Locked"), playing);

        String ended = TestGame.run("tick 2000", "key m", "screen", "esc");
        assertFalse(ended.contains(" Locked"), ended);
        assertTrue(ended.contains(" Play"), ended);
    }
}
