/*
 * Supplies the mod's config screen: create returns the external menu when the integration produces
 * one, otherwise this screen. The screen shows the title, four fixed help lines and two buttons,
 * one opening the settings file from ConfigFileLayer with the system handler and one closing. The
 * parent is kept so closing returns there.
 */
package com.caldanor.jujutsukaisenzone.client.gui;

import com.caldanor.jujutsukaisenzone.client.compat.ForgeConfigScreensIntegration;
import com.caldanor.jujutsukaisenzone.config.ConfigFileLayer;

import java.nio.file.Path;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 配置界面：优先转发到 Config Menus for Forge；未安装时提供打开配置文件的按钮与说明。
 */
public final class JjkzModConfigScreen extends Screen {

    /**
     * ARGB value with alpha A0, so help text is drawn as partly translucent grey.
     */
    private static final int BODY_COLOR = 0xA0A0A0A0;

    private final Screen parent;

    private JjkzModConfigScreen(Screen parent) {
        super(Component.m_237113_("JuJutsuKaisen Zone Config"));
        this.parent = parent;
    }

    /**
     * Callers use this instead of the private constructor so an installed external menu always
     * takes precedence.
     */
    public static Screen create(Screen parent) {
        Screen configMenusScreen = ForgeConfigScreensIntegration.tryCreate(parent);
        if (configMenusScreen != null) {
            return configMenusScreen;
        }
        return new JjkzModConfigScreen(parent);
    }

    @Override
    protected void m_7856_() {
        int centerX = this.f_96543_ / 2;
        // Buttons are 200 wide and 20 tall; the second sits at y + 28, leaving an 8-pixel gap.
        int y = this.f_96544_ / 2 + 20;

        this.m_142416_(Button.m_253074_(
                Component.m_237113_("打开配置文件"),
                button -> openConfigFile()
        ).m_252987_(centerX - 100, y, 200, 20).m_253136_());

        this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.done"),
                button -> m_7379_()
        ).m_252987_(centerX - 100, y + 28, 200, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 40, 0xFFFFFF);

        // The title is at 40 and the lines advance by 12, so the four help lines sit at 64, 76, 88
        // and 100.
        int textY = 64;
        for (Component line : getHelpLines()) {
            graphics.m_280653_(this.f_96547_, line, this.f_96543_ / 2, textY, BODY_COLOR);
            textY += 12;
        }

        // Calling super last draws the buttons over the background and text.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private static Component[] getHelpLines() {
        return new Component[]{
                Component.m_237113_("配置文件：config/jujutsukaisenzone/settings.toml"),
                Component.m_237113_("含黑闪、击杀经验、技能战斗数值等全部可调项"),
                Component.m_237113_("修改后需重启世界或服务器生效"),
                Component.m_237113_("安装 Config Menus for Forge 可在游戏内直接编辑")
        };
    }

    private static void openConfigFile() {
        Path configFile = ConfigFileLayer.resolveFile();
        Util.m_137581_().m_137644_(configFile.toFile());
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
