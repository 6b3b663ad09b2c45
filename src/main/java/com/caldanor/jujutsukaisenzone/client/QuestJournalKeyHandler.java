package com.caldanor.jujutsukaisenzone.client;

import com.caldanor.jujutsukaisenzone.client.gui.quest.QuestJournalUI;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Opens {@link QuestJournalUI} with a key, {@code J} by default, listed in
 * Controls under the mod's category.
 */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", value = Dist.CLIENT)
public final class QuestJournalKeyHandler {
    private QuestJournalKeyHandler() {}

    /**
     * The binding applies only in game with no screen open.
     */
    public static final KeyMapping KEY_MAPPING = new KeyMapping(
            "key.jujutsukaisenzone.quest_journal",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            org.lwjgl.glfw.GLFW.GLFW_KEY_J,
            "key.categories.jujutsukaisenzone");

    private static boolean wasKeyDown;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // With no player or with a screen open, nothing opens and the held state is kept.
        if (mc.player == null || mc.screen != null) {
            return;
        }
        boolean isDown = KEY_MAPPING.isDown();
        // Edge-detect: a held key must not re-open the screen the tick after closing it.
        if (isDown && !wasKeyDown) {
            QuestJournalUI.open();
        }
        wasKeyDown = isDown;
    }
}
