/*
 * Builds and opens a full-screen, tabbed technique development screen on the client. open() fills
 * one ScreenContext with a single shared skill-tree canvas, three panels, a title label, an intel
 * label and five tab buttons; each tab's click calls selectSection with that same context.
 * selectSection toggles visibility, retargets and rebuilds the canvas only for sections with a
 * skill tree, and repaints every tab. The static lastSection carries the chosen tab across
 * reopenings, and the intel label pulls its text every frame from formatIntelLabel.
 */
package com.caldanor.jujutsukaisenzone.client.gui.technique;

import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueIntelData;
import com.lowdragmc.lowdraglib.gui.modular.IUIHolder;
import com.lowdragmc.lowdraglib.gui.modular.ModularUI;
import com.lowdragmc.lowdraglib.gui.modular.ModularUIGuiContainer;
import com.lowdragmc.lowdraglib.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib.gui.texture.GuiTextureGroup;
import com.lowdragmc.lowdraglib.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib.gui.texture.TextTexture;
import com.lowdragmc.lowdraglib.gui.widget.ButtonWidget;
import com.lowdragmc.lowdraglib.gui.widget.LabelWidget;
import com.lowdragmc.lowdraglib.gui.widget.Widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Open the technique development skill tree canvas.
 */
@OnlyIn(Dist.CLIENT)
public final class TechniqueDevelopmentUI {

    /**
     * Tab geometry in GUI pixels: tab n starts at x = TAB_X + n * (TAB_WIDTH + TAB_GAP), so index
     * 4 starts at 8 + 4 * 81 = 332, and all tabs share the row TAB_Y.
     */
    private static final int TAB_X = 8;
    private static final int TAB_Y = 36;
    private static final int TAB_WIDTH = 78;
    private static final int TAB_HEIGHT = 18;
    private static final int TAB_GAP = 3;

    /**
     * ARGB fills for the tab background; both use a fully opaque alpha byte.
     */
    private static final int COLOR_TAB_ACTIVE = 0xFF3A5A8A;
    private static final int COLOR_TAB_IDLE = 0xFF2A2A2A;

    /**
     * Each key is used twice: as the tab's label and, through TechniqueDevelopmentSection, as the
     * page title.
     */
    private static final String KEY_TECHNIQUE_TAB =
        "gui.jujutsukaisenzone.technique_development";
    private static final String KEY_AERIAL_TAB =
        "gui.jujutsukaisenzone.aerial_combat_development";
    private static final String KEY_SP_NODE_TAB =
        "gui.jujutsukaisenzone.sp_node.title";
    private static final String KEY_SE_TAB =
        "gui.jujutsukaisenzone.se.title";
    private static final String KEY_PLAYER_DATA_TAB =
        "gui.jujutsukaisenzone.player_data";

    /**
     * Static, so it outlives a single screen: open() starts on whichever section was picked last
     * while the class stays loaded, beginning at TECHNIQUE.
     */
    private static TechniqueDevelopmentSection lastSection = TechniqueDevelopmentSection.TECHNIQUE;

    private TechniqueDevelopmentUI() {
    }

    /** Opens or reopens the technique development UI. */
    public static void open() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Without a local player there is no tree id or player data to show, so nothing opens.
        if (player == null) {
            return;
        }

        ScreenContext context = new ScreenContext();
        TechniqueDevelopmentSection initial = lastSection;
        context.section = initial;

        // The canvas is created even for sections without a tree; it is then seeded with the
        // innate technique tree rather than the empty id those sections return, and stays hidden.
        String canvasTreeId = initial.hasSkillTree()
            ? initial.treeId(player)
            : TechniqueDevelopmentSection.TECHNIQUE.treeId(player);

        context.canvas = new TechniqueDevelopmentCanvasWidget(canvasTreeId);
        // These visibility rules mirror selectSection, so opening on a section looks the same as
        // clicking its tab.
        context.canvas.setVisible(initial.hasSkillTree());
        context.playerDataPanel = new PlayerDataPanelWidget();
        context.playerDataPanel.setVisible(initial == TechniqueDevelopmentSection.PLAYER_DATA);
        context.spNodePanel = new SpNodePanelWidget();
        context.spNodePanel.setVisible(initial == TechniqueDevelopmentSection.SP_NODES);
        context.sePanel = new SeLoadoutPanelWidget();
        context.sePanel.setVisible(initial == TechniqueDevelopmentSection.SE_LOADOUT);
        context.titleLabel = new LabelWidget(8, 8, initial.titleKey())
            .setTextColor(0xFFFFFF);
        // 情报数通过 Supplier 每帧读取，数值变化时文案自动跟进。
        context.intelLabel = new LabelWidget(8, 22, TechniqueDevelopmentUI::formatIntelLabel)
            .setTextColor(0xFFCCCCCC);
        // 情报行仅在咒术天赋子页显示。
        context.intelLabel.setVisible(initial == TechniqueDevelopmentSection.TECHNIQUE);

        // The canvas is added first, before the panels, labels and tabs.
        ModularUI ui = new ModularUI(IUIHolder.EMPTY, player);
        ui.setFullScreen();
        ui.widget(context.canvas);
        ui.widget(context.playerDataPanel);
        ui.widget(context.spNodePanel);
        ui.widget(context.sePanel);
        ui.widget(context.titleLabel);
        ui.widget(context.intelLabel);

        // Indexes 0 to 4 fix each tab's slot from left to right; every button captures the same
        // context, so all clicks act on one shared state.
        context.techniqueTab = buildTab(context, 0, KEY_TECHNIQUE_TAB,
            TechniqueDevelopmentSection.TECHNIQUE, player);
        context.aerialTab = buildTab(context, 1, KEY_AERIAL_TAB,
            TechniqueDevelopmentSection.AERIAL_COMBAT, player);
        context.spNodeTab = buildTab(context, 2, KEY_SP_NODE_TAB,
            TechniqueDevelopmentSection.SP_NODES, player);
        context.seTab = buildTab(context, 3, KEY_SE_TAB,
            TechniqueDevelopmentSection.SE_LOADOUT, player);
        context.playerDataTab = buildTab(context, 4, KEY_PLAYER_DATA_TAB,
            TechniqueDevelopmentSection.PLAYER_DATA, player);

        ui.widget(context.techniqueTab);
        ui.widget(context.aerialTab);
        ui.widget(context.spNodeTab);
        ui.widget(context.seTab);
        ui.widget(context.playerDataTab);
        // All content widgets and tabs must be added before this call.
        ui.initWidgets();

        ModularUIGuiContainer container = new ModularUIGuiContainer(ui, player.f_36096_.f_38840_);
        minecraft.m_91152_(container);
        player.f_36096_ = container.m_6262_();
    }

    private static ButtonWidget buildTab(ScreenContext context, int index,
                                         String labelKey, TechniqueDevelopmentSection section,
                                         LocalPlayer player) {
        ButtonWidget button = new ButtonWidget(
            TAB_X + index * (TAB_WIDTH + TAB_GAP),
            TAB_Y,
            TAB_WIDTH,
            TAB_HEIGHT,
            buildTabTexture(labelKey, section == context.section),
            click -> selectSection(context, section, player));
        // Marked client-side, so the click runs selectSection locally.
        button.setClientSideWidget();
        return button;
    }

    private static void selectSection(ScreenContext context,
                                      TechniqueDevelopmentSection section,
                                      LocalPlayer player) {
        // Clicking the active tab returns here, so the canvas is neither rebuilt nor refit.
        if (context.section == section) {
            return;
        }
        lastSection = section;
        context.section = section;
        boolean showCanvas = section.hasSkillTree();
        // The tree id is set before rebuildGraph because the rebuild reads it; the refitting
        // variant is used, so switching between TECHNIQUE and AERIAL_COMBAT recenters the view.
        // For sections without a tree the canvas keeps its old graph and is only hidden.
        if (showCanvas) {
            context.canvas.setTreeId(section.treeId(player));
            context.canvas.rebuildGraph();
        }
        context.canvas.setVisible(showCanvas);
        setPanelVisible(context.playerDataPanel, section == TechniqueDevelopmentSection.PLAYER_DATA);
        setPanelVisible(context.spNodePanel, section == TechniqueDevelopmentSection.SP_NODES);
        setPanelVisible(context.sePanel, section == TechniqueDevelopmentSection.SE_LOADOUT);
        context.titleLabel.setText(section.titleKey());
        // 情报标签仅咒术天赋子页显示；其余子页隐藏。
        context.intelLabel.setVisible(section == TechniqueDevelopmentSection.TECHNIQUE);
        // Every tab texture is rebuilt, not just the two that changed, so exactly one tab shows
        // COLOR_TAB_ACTIVE.
        context.techniqueTab.setButtonTexture(
            buildTabTexture(KEY_TECHNIQUE_TAB, section == TechniqueDevelopmentSection.TECHNIQUE));
        context.aerialTab.setButtonTexture(
            buildTabTexture(KEY_AERIAL_TAB, section == TechniqueDevelopmentSection.AERIAL_COMBAT));
        context.spNodeTab.setButtonTexture(
            buildTabTexture(KEY_SP_NODE_TAB, section == TechniqueDevelopmentSection.SP_NODES));
        context.seTab.setButtonTexture(
            buildTabTexture(KEY_SE_TAB, section == TechniqueDevelopmentSection.SE_LOADOUT));
        context.playerDataTab.setButtonTexture(
            buildTabTexture(KEY_PLAYER_DATA_TAB, section == TechniqueDevelopmentSection.PLAYER_DATA));
    }

    private static void setPanelVisible(Widget panel, boolean visible) {
        panel.setVisible(visible);
    }

    private static GuiTextureGroup buildTabTexture(String labelKey, boolean active) {
        int color = active ? COLOR_TAB_ACTIVE : COLOR_TAB_IDLE;
        // The colored rectangle comes before the text in the group, so the label sits on the fill;
        // the translated text is resolved once here, when the texture is built.
        return new GuiTextureGroup(new IGuiTexture[] {
            new ColorRectTexture(color),
            new TextTexture(Component.m_237115_(labelKey).getString(), 0xFFFFFF)});
    }

    /** 用于 {@link LabelWidget} supplier：读取玩家当前天赋与该天赋情报数，拼接展示文本。 */
    private static String formatIntelLabel() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return "";
        }
        // Read on every call, so a change of innate technique or intel shows up in the label
        // without reopening the screen.
        String techniqueId = PlayerTechniqueData.getInnateTechnique(player);
        // A blank id and the literal "none" both mean no technique, and show a count of 0 without
        // looking up intel.
        if (techniqueId.isBlank() || "none".equals(techniqueId)) {
            // 未持有天赋时显示 0。
            return Component.m_237110_("gui.jujutsukaisenzone.technique_intel_count", 0).getString();
        }
        int intel = PlayerTechniqueIntelData.getIntel(player, techniqueId);
        return Component.m_237110_("gui.jujutsukaisenzone.technique_intel_count", intel).getString();
    }

    /**
     * TECHNIQUE's tree follows the player's innate technique, AERIAL_COMBAT uses a fixed id, and
     * the other three return an empty id and report no tree, so selectSection never passes their
     * id to the canvas.
     */
    private enum TechniqueDevelopmentSection {
        TECHNIQUE(KEY_TECHNIQUE_TAB) {
            @Override
            String treeId(LocalPlayer player) {
                return PlayerTechniqueData.getInnateTechnique(player);
            }

            @Override
            boolean hasSkillTree() {
                return true;
            }
        },
        AERIAL_COMBAT(KEY_AERIAL_TAB) {
            @Override
            String treeId(LocalPlayer player) {
                return "aerial_combat";
            }

            @Override
            boolean hasSkillTree() {
                return true;
            }
        },
        SP_NODES(KEY_SP_NODE_TAB) {
            @Override
            String treeId(LocalPlayer player) {
                return "";
            }

            @Override
            boolean hasSkillTree() {
                return false;
            }
        },
        SE_LOADOUT(KEY_SE_TAB) {
            @Override
            String treeId(LocalPlayer player) {
                return "";
            }

            @Override
            boolean hasSkillTree() {
                return false;
            }
        },
        PLAYER_DATA(KEY_PLAYER_DATA_TAB) {
            @Override
            String treeId(LocalPlayer player) {
                return "";
            }

            @Override
            boolean hasSkillTree() {
                return false;
            }
        };

        private final String titleKey;

        TechniqueDevelopmentSection(String titleKey) {
            this.titleKey = titleKey;
        }

        String titleKey() {
            return titleKey;
        }

        abstract String treeId(LocalPlayer player);

        abstract boolean hasSkillTree();
    }

    /**
     * Mutable per-screen state shared by open(), the tab click handlers and selectSection; open()
     * makes a fresh instance each time, so a new screen never reuses widgets from an older one.
     */
    private static final class ScreenContext {
        private TechniqueDevelopmentSection section;
        private TechniqueDevelopmentCanvasWidget canvas;
        private PlayerDataPanelWidget playerDataPanel;
        private SpNodePanelWidget spNodePanel;
        private SeLoadoutPanelWidget sePanel;
        private LabelWidget titleLabel;
        private LabelWidget intelLabel;
        private ButtonWidget techniqueTab;
        private ButtonWidget aerialTab;
        private ButtonWidget spNodeTab;
        private ButtonWidget seTab;
        private ButtonWidget playerDataTab;
    }
}
