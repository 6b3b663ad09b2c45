/*
 * Client-side dialog for editing two per-player barrier rules. The constructor reads the local
 * player's current values from BarrierRulesData and asks PlayerReverseTechniqueData whether the
 * auto-repair toggle should appear at all. The widget-building override lays out the checkboxes, a
 * note and the Save/Cancel row around the screen centre. Save compares the checkbox states with
 * the values captured at construction and sends both flags through ModNetwork only if one differs;
 * Cancel just closes.
 */
package com.caldanor.jujutsukaisenzone.client.gui;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.BarrierRulesData;
import com.caldanor.jujutsukaisenzone.player.PlayerReverseTechniqueData;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class BarrierRulesScreen extends Screen {

    private Checkbox blockMobSpawnCheckbox;
    private Checkbox autoRepairBarrierCheckbox;
    /**
     * Snapshot taken once at construction; saveSettings compares against these, so a rule changed
     * elsewhere while the screen is open is not noticed.
     */
    private final boolean initialBlockMobSpawn;
    private final boolean initialAutoRepairBarrier;
    /**
     * Fixed at construction; when false, autoRepairBarrierCheckbox is never created and stays
     * null.
     */
    private final boolean showAutoRepairOption;

    public BarrierRulesScreen() {
        super(Component.m_237113_("结界规则配置").m_130940_(ChatFormatting.GOLD));

        Minecraft mc = Minecraft.m_91087_();
        // The constructor dereferences the local player directly, so the screen must only be built
        // while a player exists.
        this.initialBlockMobSpawn = BarrierRulesData.isBlockMobSpawn(mc.f_91074_.m_20148_());
        this.initialAutoRepairBarrier = BarrierRulesData.isAutoRepairBarrier(mc.f_91074_.m_20148_());
        this.showAutoRepairOption = PlayerReverseTechniqueData.hasReverseTechnique(mc.f_91074_);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        int buttonWidth = 200;
        int buttonHeight = 20;

        // 显示自动修补选项时，第一个选项上移
        int blockMobSpawnY = showAutoRepairOption ? centerY - 55 : centerY - 40;

        blockMobSpawnCheckbox = this.m_142416_(new Checkbox(
                centerX - buttonWidth / 2, blockMobSpawnY, buttonWidth, buttonHeight,
                Component.m_237113_("阻止生物在结界内生成（立刻生效）").m_130940_(ChatFormatting.WHITE),
                initialBlockMobSpawn
        ));

        // 第二个选项只有掌握反转术式时才显示
        if (showAutoRepairOption) {
            autoRepairBarrierCheckbox = this.m_142416_(new Checkbox(
                    centerX - buttonWidth / 2, centerY - 30, buttonWidth, buttonHeight,
                    Component.m_237113_("自动修补结界（立即生效）").m_130940_(ChatFormatting.WHITE),
                    initialAutoRepairBarrier
            ));
        }

        this.m_142416_(new StringWidget(
                centerX - 100, centerY - 5, 200, 20,
                Component.m_237113_("有些规则是立即生效的").m_130940_(ChatFormatting.GRAY), this.f_96547_
        ));

        // Save and Cancel split the 200 px row: each is 95 px wide, starting at centerX-100 and
        // centerX+5, leaving a 10 px gap.
        this.m_142416_(Button.m_253074_(
                Component.m_237113_("保存").m_130940_(ChatFormatting.GREEN),
                button -> {
                    saveSettings();
                    this.m_7379_();
                }
        ).m_252987_(centerX - buttonWidth / 2, centerY + 25, buttonWidth / 2 - 5, buttonHeight).m_253136_());

        this.m_142416_(Button.m_253074_(
                Component.m_237113_("取消").m_130940_(ChatFormatting.RED),
                button -> this.m_7379_()
        ).m_252987_(centerX + 5, centerY + 25, buttonWidth / 2 - 5, buttonHeight).m_253136_());
    }

    private void saveSettings() {
        boolean newBlockMobSpawn = blockMobSpawnCheckbox.m_93840_();
        // With the toggle hidden the auto-repair flag resolves to false instead of reading the
        // null checkbox.
        boolean newAutoRepairBarrier = showAutoRepairOption && autoRepairBarrierCheckbox != null ? autoRepairBarrierCheckbox.m_93840_() : false;

        // Nothing is sent when both flags match the snapshot, so pressing Save without changes
        // produces no packet.
        if (newBlockMobSpawn != initialBlockMobSpawn || newAutoRepairBarrier != initialAutoRepairBarrier) {
            ModNetwork.sendBarrierRulesToServer(newBlockMobSpawn, newAutoRepairBarrier);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        int centerX = this.f_96543_ / 2;

        // Drawn after super, so the title at y=30 sits on top of the widget layer; centring uses
        // centerX minus half the measured text width.
        guiGraphics.m_280430_(this.f_96547_, this.f_96539_,
                centerX - this.f_96547_.m_92852_(this.f_96539_) / 2, 30, 0xFFFFFF);

        Component desc = Component.m_237113_("配置结界的行为规则").m_130940_(ChatFormatting.GRAY);
        guiGraphics.m_280430_(this.f_96547_, desc,
                centerX - this.f_96547_.m_92852_(desc) / 2, 50, 0x888888);

        // Anchored 30 px above the bottom edge rather than to the centre, so it stays clear of the
        // widgets on any screen height.
        Component tip = Component.m_237113_("按 ESC 或点击外部关闭").m_130940_(ChatFormatting.DARK_GRAY);
        guiGraphics.m_280430_(this.f_96547_, tip,
                centerX - this.f_96547_.m_92852_(tip) / 2, this.f_96544_ - 30, 0x666666);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
