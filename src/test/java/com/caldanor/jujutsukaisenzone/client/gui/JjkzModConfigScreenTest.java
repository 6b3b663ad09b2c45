package com.caldanor.jujutsukaisenzone.client.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.config.ConfigFileLayer;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** The fallback config screen (no Config Menus mod) opens the file the mod reads its settings from. */
class JjkzModConfigScreenTest {

    @Test
    void theOpenButtonOpensTheSettingsFileTheModWrote() {
        // What Forge's mod list does for the mod's Config button.
        String screen = TestGame.run("config");
        assertTrue(screen.contains("[screen] JjkzModConfigScreen"), screen);
        Matcher button = Pattern.compile("\\[screen\\] (\\d+),(\\d+) 打开配置文件").matcher(screen);
        assertTrue(button.find(), screen);

        String clicked = TestGame.run("click " + button.group(1) + " " + (Integer.parseInt(button.group(2)) + 2));
        assertTrue(clicked.contains("[host] open file " + ConfigFileLayer.resolveFile()), clicked);
        assertTrue(Files.isRegularFile(ConfigFileLayer.resolveFile()));
    }
}
