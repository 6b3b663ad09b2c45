/*
 * Opens a client-only, full-screen LDLib ModularUI that holds a QuestJournalPanelWidget, built on
 * an empty holder and shown to the local player as a container screen.
 */
package com.caldanor.jujutsukaisenzone.client.gui.quest;

import com.lowdragmc.lowdraglib.gui.modular.IUIHolder;
import com.lowdragmc.lowdraglib.gui.modular.ModularUI;
import com.lowdragmc.lowdraglib.gui.modular.ModularUIGuiContainer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** 任务日志界面 (LDLib ModularUI)。 */
@OnlyIn(Dist.CLIENT)
public final class QuestJournalUI {

    private QuestJournalUI() {}

    public static void open() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Without a local player there is nothing to bind the UI to, so the call does nothing.
        if (player == null) return;

        ModularUI ui = new ModularUI(IUIHolder.EMPTY, player);
        ui.setFullScreen();
        ui.widget(new QuestJournalPanelWidget());
        ui.initWidgets();

        ModularUIGuiContainer container = new ModularUIGuiContainer(ui, player.f_36096_.f_38840_);
        mc.m_91152_(container);
        // Points the player's open menu at the new container's menu so later menu handling targets
        // this screen.
        player.f_36096_ = container.m_6262_();
    }
}
