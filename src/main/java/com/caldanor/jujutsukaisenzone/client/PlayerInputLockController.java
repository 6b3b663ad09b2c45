package com.caldanor.jujutsukaisenzone.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side movement input lock.
 *
 * <p>While locked, the movement input built each tick is cleared through {@link MovementInputUpdateEvent}, and the movement keys, the player's
 * input, move impulses and velocity are reset at the start of every client tick.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PlayerInputLockController {

    /**
     * One shared flag with no counting: any setLocked(false) releases every caller's lock.
     */
    private static boolean locked = false;

    private PlayerInputLockController() {
    }

    public static void setLocked(boolean isLocked) {
        locked = isLocked;
    }

    public static boolean isLocked() {
        return locked;
    }

    /**
     * HIGHEST priority so listeners with lower priority on this event already see the cleared
     * input.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (!locked) {
            return;
        }
        // All six flags and both float impulses are reset, so no direction survives this tick's
        // input.
        event.getInput().f_108568_ = false;
        event.getInput().f_108569_ = false;
        event.getInput().f_108570_ = false;
        event.getInput().f_108571_ = false;
        event.getInput().f_108572_ = false;
        event.getInput().f_108573_ = false;
        event.getInput().f_108566_ = 0f;
        event.getInput().f_108567_ = 0f;
    }

    /**
     * At the start of each client tick while locked, releases the movement keys and clears the player's input, forward/strafe impulses and velocity.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs at START, before the tick's own work reads keys or moves the player.
        if (event.phase != TickEvent.Phase.START || !locked) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        Options options = mc.f_91066_;

        // Release the movement keys every tick while locked.
        options.f_92085_.m_7249_(false);
        // The keys are released before the player check, so they are reset even with no player.
        options.f_92087_.m_7249_(false);
        options.f_92086_.m_7249_(false);
        options.f_92088_.m_7249_(false);
        options.f_92089_.m_7249_(false);
        options.f_92090_.m_7249_(false);

        LocalPlayer player = mc.f_91074_;
        if (player == null) {
            return;
        }
        // The player's input can be null, so it is guarded separately from the impulses below.
        if (player.f_108618_ != null) {
            player.f_108618_.f_108568_ = false;
            player.f_108618_.f_108569_ = false;
            player.f_108618_.f_108570_ = false;
            player.f_108618_.f_108571_ = false;
            player.f_108618_.f_108572_ = false;
            player.f_108618_.f_108573_ = false;
            player.f_108618_.f_108566_ = 0f;
            player.f_108618_.f_108567_ = 0f;
        }
        player.f_20900_ = 0f;
        player.f_20902_ = 0f;
        // Velocity is reset as well, so motion gained before the lock does not carry on.
        player.m_20256_(Vec3.f_82478_);
    }
}
