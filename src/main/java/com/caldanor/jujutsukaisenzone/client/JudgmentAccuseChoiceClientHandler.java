/*
 * Turns presses of 1, 2 and 3 into one accuse response sent to the server while the client state
 * reports an active choice, and keeps the HUD's visibility in step with that state every client
 * tick. The choiceSent flag allows one send per active period. It is cleared only by a tick that
 * finds the state inactive, so a new prompt can be answered only after at least one tick has seen
 * the state go inactive.
 */
package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.technique.skill.JudgmentAccuseResponse;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class JudgmentAccuseChoiceClientHandler {

    /**
     * Set when a response is sent and cleared by onClientTick; while true, further key presses are
     * ignored.
     */
    private static boolean choiceSent;

    private JudgmentAccuseChoiceClientHandler() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the body runs once per client tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!JudgmentAccuseChoiceClientState.isActive()) {
            choiceSent = false;
            JudgmentAccuseChoiceHud.hide();
            return;
        }
        JudgmentAccuseChoiceHud.show();
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        if (event.getAction() != InputConstants.PRESS) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Presses are ignored when f_91074_ is null or f_91080_ is set, so keys typed into an open
        // f_91080_ never count as an answer.
        if (mc.f_91074_ == null || mc.f_91080_ != null) {
            return;
        }
        if (!JudgmentAccuseChoiceClientState.isActive() || choiceSent) {
            return;
        }

        // Key 1 maps to DENY, 2 to LIE and 3 to CONFESS; any other key yields null and is dropped.
        JudgmentAccuseResponse response = switch (event.getKey()) {
            case InputConstants.KEY_1 -> JudgmentAccuseResponse.DENY;
            case InputConstants.KEY_2 -> JudgmentAccuseResponse.LIE;
            case InputConstants.KEY_3 -> JudgmentAccuseResponse.CONFESS;
            default -> null;
        };
        if (response == null) {
            return;
        }

        // The flag is set before sending, so a second press in the same prompt sends nothing.
        choiceSent = true;
        ModNetwork.sendJudgmentAccuseChoiceToServer(response.id());
    }
}
