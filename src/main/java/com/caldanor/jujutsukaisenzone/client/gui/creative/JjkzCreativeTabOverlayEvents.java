/*
 * Forge client event subscribers that connect the creative inventory screen to the overlay host
 * singleton. Rendering runs after the vanilla screen has drawn, so the overlay paints over it, and
 * only while the main tab is active. Mouse presses and scrolls are offered to the host first. When
 * the host reports that it consumed one, the Pre event is canceled so the vanilla screen does not
 * handle it.
 */
package com.caldanor.jujutsukaisenzone.client.gui.creative;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client event hooks for the creative-menu picker overlay.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class JjkzCreativeTabOverlayEvents {
    private JjkzCreativeTabOverlayEvents() {}

    @SubscribeEvent
    public static void onRenderPost(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof CreativeModeInventoryScreen screen)) {
            return;
        }
        JjkzCreativeTabOverlayHost host = JjkzCreativeTabOverlayHost.getInstance();
        if (!JjkzCreativeTabHelper.isMainTabActive()) {
            return;
        }
        host.render(event.getGuiGraphics(), screen, event.getMouseX(), event.getMouseY(), event.getPartialTick());
    }

    @SubscribeEvent
    public static void onMouseButtonPressedPre(ScreenEvent.MouseButtonPressed.Pre event) {
        if (!(event.getScreen() instanceof CreativeModeInventoryScreen screen)) {
            return;
        }
        JjkzCreativeTabOverlayHost host = JjkzCreativeTabOverlayHost.getInstance();
        // The host returns true for every press inside the overlay area on the main tab, including
        // presses it has already replayed as slot clicks. Canceling here keeps vanilla from
        // applying the click a second time.
        if (host.handleMouseClicked(screen, event.getMouseX(), event.getMouseY(), event.getButton())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMouseScrolledPre(ScreenEvent.MouseScrolled.Pre event) {
        if (!(event.getScreen() instanceof CreativeModeInventoryScreen screen)) {
            return;
        }
        JjkzCreativeTabOverlayHost host = JjkzCreativeTabOverlayHost.getInstance();
        if (host.handleMouseScrolled(screen, event.getMouseX(), event.getMouseY(), event.getScrollDelta())) {
            event.setCanceled(true);
        }
    }
}
