/*
 * Sends a multi-jump request when the jump key is clicked after the local player has been airborne
 * for two consecutive checked ticks. It acts only at the end of a client tick, with a player
 * present, no screen open, input unlocked and aerial_multi_jump unlocked.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.technique.aerial.AerialCombatSkillRegistry;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 监听跳跃键。
 *
 * 空中按下时发送多段跳请求。
 * 仅在解锁 aerial_multi_jump 后生效。
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class AerialMultiJumpInputHandler {

    /**
     * This is the ground state from the last tick that passed the early checks; it is not
     * refreshed while a screen is open or input is locked.
     */
    private static boolean wasOnGround;

    private AerialMultiJumpInputHandler() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null || PlayerInputLockController.isLocked()) return;
        if (!AerialCombatSkillRegistry.isUnlocked(mc.f_91074_, "aerial_multi_jump")) return;
        // The jump key is polled before the ground check, so a click made for a ground jump is dropped.
        boolean jumpClicked = mc.f_91066_.f_92089_.m_90859_();
        boolean groundedLastTick = wasOnGround;
        wasOnGround = mc.f_91074_.m_20096_();
        // For a jump from the ground, the first airborne tick still sees groundedLastTick as true
        // and returns. Only clicks from the next airborne tick onward send a request.
        if (groundedLastTick || wasOnGround) return;
        if (!jumpClicked) return;

        ModNetwork.sendAerialMultiJumpRequest();
    }
}
