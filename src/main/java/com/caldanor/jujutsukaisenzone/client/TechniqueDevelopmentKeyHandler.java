/*
 * Checks two key mappings at the end of each client tick and opens a screen on the tick a key goes
 * from up to down. For each key, the state from the previous tick is kept so that holding the key
 * does not reopen anything. While f_91074_ is null or f_91080_ is non-null, both states are reset.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.client.gui.SkillBarConfigScreen;
import com.caldanor.jujutsukaisenzone.client.gui.technique.TechniqueDevelopmentUI;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", value = Dist.CLIENT)
public final class TechniqueDevelopmentKeyHandler {
    /**
     * Bound to Y by default and limited to the in-game conflict context.
     */
    public static final KeyMapping KEY_MAPPING = new KeyMapping(
            "key.jujutsukaisenzone.technique_development",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Y,
            "key.categories.jujutsukaisenzone"
    );

    /** I 键：技能快捷栏配置界面，与 Y 键同样在无界面时按下打开。 */
    public static final KeyMapping SKILL_BAR_CONFIG_KEY_MAPPING = new KeyMapping(
            "key.jujutsukaisenzone.skill_bar_config",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_I,
            "key.categories.jujutsukaisenzone"
    );

    /**
     * The down state from the previous tick; a rising edge is isDown true while this is false.
     */
    private static boolean wasKeyDown = false;
    private static boolean wasSkillBarConfigKeyDown = false;

    private TechniqueDevelopmentKeyHandler() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();

        // Because of this reset, a key still held when the screen closes counts as a new press on
        // the next tick.
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
            wasKeyDown = false;
            wasSkillBarConfigKeyDown = false;
            return;
        }

        // Checked before the skill bar key, so both screens could be requested in the same tick.
        boolean isDown = KEY_MAPPING.m_90857_();
        if (isDown && !wasKeyDown) {
            TechniqueDevelopmentUI.open();
        }

        wasKeyDown = isDown;

        boolean isSkillBarConfigDown = SKILL_BAR_CONFIG_KEY_MAPPING.m_90857_();
        if (isSkillBarConfigDown && !wasSkillBarConfigKeyDown) {
            // A new SkillBarConfigScreen is passed to m_91152_ on every press; none is reused.
            minecraft.m_91152_(new SkillBarConfigScreen());
        }
        wasSkillBarConfigKeyDown = isSkillBarConfigDown;
    }
}
