/*
 * Opens BarrierRulesScreen when its key mapping (default B) and the Options key f_92090_ are both
 * held, at most once per hold. The nested Register class adds the mapping on the mod bus, while
 * the tick handler runs on the Forge bus.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.client.gui.BarrierRulesScreen;
import com.caldanor.jujutsukaisenzone.player.PlayerBarrierTechniqueData;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", value = Dist.CLIENT)
public class BarrierRulesKeyHandler {

    public static final KeyMapping KEY_MAPPING = new KeyMapping(
            "key.jujutsukaisenzone.barrier_rules",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            "key.categories.jujutsukaisenzone"
    );

    /**
     * This latch stays true until the mapping is released, no player exists or a screen is open.
     * Holding the keys therefore opens the screen or shows the message only once.
     */
    private static boolean wasTriggered = false;

    @Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Register {
        @SubscribeEvent
        public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
            event.register(KEY_MAPPING);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
            wasTriggered = false;
            return;
        }

        if (!KEY_MAPPING.m_90857_()) {
            wasTriggered = false;
            return;
        }

        if (wasTriggered) return;

        Options options = minecraft.f_91066_;
        // Holding B alone leaves wasTriggered false, so pressing f_92090_ later while B is still
        // down still triggers.
        if (options != null && options.f_92090_ != null && options.f_92090_.m_90857_()) {
            wasTriggered = true;
            // The latch is set before this check, so a player who has not learned the technique
            // sees the red message once per press rather than every tick.
            if (!PlayerBarrierTechniqueData.hasLearned(minecraft.f_91074_)) {
                minecraft.f_91074_.m_5661_(
                        Component.m_237113_("你还没有掌握结界术").m_130940_(ChatFormatting.RED),
                        true
                );
                return;
            }
            minecraft.m_91152_(new BarrierRulesScreen());
        }
    }
}
