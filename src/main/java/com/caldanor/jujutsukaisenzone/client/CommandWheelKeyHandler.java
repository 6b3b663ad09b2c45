/*
 * Opens CommandWheelScreen when the bound key goes from up to down in game. The KeyMapping is
 * registered on the mod bus by Register, but the press itself is detected each client tick by
 * polling the physical key or mouse button through GLFW and comparing with wasDown to catch the
 * rising edge. The screen opens only when no screen is showing, when EpicFightCompat.isBattleMode
 * or CommandWheelCatalog.isAimingAtMahoraga holds, and when the player passes the m_6084_ and
 * m_5833_ checks.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.client.gui.commandwheel.CommandWheelScreen;
import com.caldanor.jujutsukaisenzone.commandwheel.CommandWheelCatalog;
import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CommandWheelKeyHandler {

    /**
     * Defaults to V. isBoundKeyPhysicallyDown reads whatever key is currently bound, so a
     * rebinding takes effect.
     */
    public static final KeyMapping KEY_MAPPING = new KeyMapping(
            "key.jujutsukaisenzone.command_wheel",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V,
            "key.categories.jujutsukaisenzone"
    );

    /**
     * Set to false when there is no player, so a key held while joining counts as a fresh press on
     * the first tick that has a player.
     */
    private static boolean wasDown;

    private CommandWheelKeyHandler() {
    }

    /**
     * Reads raw state through GLFW, so it sees the key even while a screen is open. Mouse bindings
     * use the mouse-button query and every other type uses the key query.
     */
    public static boolean isBoundKeyPhysicallyDown() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91268_() == null) {
            return false;
        }
        long window = mc.m_91268_().m_85439_();
        InputConstants.Key key = KEY_MAPPING.getKey();
        if (key.m_84868_() == InputConstants.Type.MOUSE) {
            return GLFW.glfwGetMouseButton(window, key.m_84873_()) == GLFW.GLFW_PRESS;
        }
        return GLFW.glfwGetKey(window, key.m_84873_()) == GLFW.GLFW_PRESS;
    }

    @Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Register {
        private Register() {
        }

        @SubscribeEvent
        public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
            event.register(KEY_MAPPING);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            wasDown = false;
            return;
        }

        boolean down = isBoundKeyPhysicallyDown();

        // Only the up-to-down edge counts, so holding the key opens the wheel once. A press while
        // another screen is open is used up, because wasDown still updates below.
        if (down && !wasDown && mc.f_91080_ == null) {
            boolean canOpenFromKey = EpicFightCompat.isBattleMode(mc.f_91074_)
                    || CommandWheelCatalog.isAimingAtMahoraga(mc.f_91074_, mc.f_91077_);
            if (canOpenFromKey && mc.f_91074_.m_6084_() && !mc.f_91074_.m_5833_()) {
                mc.m_91152_(new CommandWheelScreen());
            }
        }

        // Updated on every tick that has a player, whether or not a screen opened.
        wasDown = down;
    }
}
