package com.caldanor.jujutsukaisenzone.client.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanor.jujutsukaisenzone.config.ConfigFileLayer;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import standin.TestGame;

/** The fallback config screen (no Config Menus mod) opens the file the mod reads its settings from. */
class JjkzModConfigScreenTest {

    @Test
    void theOpenButtonOpensTheSettingsFileTheModWrote() {
        TestGame.game();
        // What Forge's mod list does for the mod's Config button.
        Minecraft.m_91087_().m_91152_(JjkzModConfigScreen.create(null));
        String screen = TestGame.run("screen");
        Matcher button = Pattern.compile("\\[screen\\] (\\d+),(\\d+) 打开配置文件").matcher(screen);
        assertTrue(button.find(), screen);

        String clicked = TestGame.run("click " + button.group(1) + " " + (Integer.parseInt(button.group(2)) + 2));
        assertTrue(clicked.contains("[host] open file " + ConfigFileLayer.resolveFile()), clicked);
        assertTrue(Files.isRegularFile(ConfigFileLayer.resolveFile()));
    }
}
