/*
 * Draws one node of a technique skill tree as a rounded card with a title, an icon or a
 * two-character fallback, and a subtitle, and turns mouse clicks into a selection callback plus
 * unlock or upgrade network requests. Drawing, tooltip building and click handling each ask
 * TechniqueSkillTreeViewHelper for the local player's visual state of the node, so the widget
 * keeps no copy of the player's progress. The owning screen supplies the highlight and the click
 * callback. drawInBackground reads the highlight every frame, and updateScreen rebuilds the hover
 * tooltip on every call.
 */
package com.caldanor.jujutsukaisenzone.client.gui.technique;

import com.caldanor.jujutsukaisenzone.client.TechniqueSkillTooltipHelper;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.technique.development.SkillLevelRules;
import com.caldanor.jujutsukaisenzone.technique.development.SkillTreeNodeDef;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeCost;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeCostRegistry;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUpgradeLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSpecialMove;
import com.lowdragmc.lowdraglib.gui.util.DrawerHelper;
import com.lowdragmc.lowdraglib.gui.widget.Widget;
import com.lowdragmc.lowdraglib.utils.Position;
import com.lowdragmc.lowdraglib.utils.Rect;
import com.lowdragmc.lowdraglib.utils.Size;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Vector4f;

/**
 * Clickable node in a technique skill tree.
 */
@OnlyIn(Dist.CLIENT)
public final class SkillTreeNodeWidget extends Widget {

    /**
     * Fixed card size. It is passed to the superclass constructor and used by centerX, centerY and
     * every centering formula below.
     */
    public static final int WIDTH = 88;
    public static final int HEIGHT = 96;
    /**
     * The icon is drawn as a 48×48 square centered horizontally, so it sits (88 - 48) / 2 = 20
     * pixels in from the card's left edge.
     */
    private static final int ICON_SIZE = 48;

    /**
     * The glow box extends this far past each side of the card, making it 94×102 around the 88×96
     * card.
     */
    private static final int HIGHLIGHT_PADDING = 3;
    private static final int SELECTED_BORDER_COLOR = 0xFFFFD24A;
    /**
     * ARGB colors. The glow variants use a low alpha (0x66, 0x44) because they fill the padded box
     * behind the card, while the border variants are fully opaque.
     */
    private static final int SELECTED_GLOW_COLOR = 0x66FFD24A;
    private static final int CONNECTED_BORDER_COLOR = 0xFF7FE3FF;
    private static final int CONNECTED_GLOW_COLOR = 0x447FE3FF;

    private final String techniqueId;
    private final SkillTreeNodeDef nodeDef;
    /**
     * Never null, because setHighlight maps null to NONE, so drawInBackground can query it without
     * a null check.
     */
    private SkillTreeHighlight highlight = SkillTreeHighlight.NONE;
    /**
     * May stay null. mouseClicked checks for that before invoking it.
     */
    private Consumer<String> onNodeClicked;

    /**
     * Created at the origin. The parent places it later, and the center accessors follow whatever
     * self position it ends up with.
     */
    public SkillTreeNodeWidget(String techniqueId, SkillTreeNodeDef nodeDef) {
        super(new Position(0, 0), new Size(WIDTH, HEIGHT));
        this.techniqueId = techniqueId;
        this.nodeDef = nodeDef;
        setClientSideWidget();
    }

    public SkillTreeNodeDef nodeDef() {
        return nodeDef;
    }

    public void setHighlight(SkillTreeHighlight highlight) {
        this.highlight = highlight == null ? SkillTreeHighlight.NONE : highlight;
    }

    public void setOnNodeClicked(Consumer<String> onNodeClicked) {
        this.onNodeClicked = onNodeClicked;
    }

    /**
     * Card center in the parent's coordinates. For example, a self x of 100 gives 100 + 44 =
     * 144.0. It is computed as a float so half-pixel centers survive.
     */
    public float centerX() {
        return getSelfPosition().x + WIDTH / 2f;
    }

    public float centerY() {
        return getSelfPosition().y + HEIGHT / 2f;
    }

    @Override
    public void drawInBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Without a local player nothing is drawn, child widgets included, because the super call
        // at the end is skipped too.
        Player player = TechniqueSkillTreeViewHelper.localPlayer();
        if (player == null) {
            return;
        }

        TechniqueSkillTreeViewHelper.NodeVisualState state =
                TechniqueSkillTreeViewHelper.getVisualState(player, techniqueId, nodeDef);
        boolean selected = highlight.isSelected(nodeDef.nodeId());
        boolean connected = highlight.isConnected(nodeDef.nodeId());

        Position pos = getSelfPosition();

        // The glow is painted first so the main card, drawn next at the unpadded size, covers its
        // middle and leaves only a 3-pixel halo.
        if (selected || connected) {
            // Rect.ofRelative takes x, width, y, height in that order, so the padding is
            // subtracted from the position and added twice to the size.
            DrawerHelper.drawFilledFrameRoundBox(
                    graphics,
                    Rect.ofRelative(
                            pos.x - HIGHLIGHT_PADDING,
                            WIDTH + HIGHLIGHT_PADDING * 2,
                            pos.y - HIGHLIGHT_PADDING,
                            HEIGHT + HIGHLIGHT_PADDING * 2),
                    2.0F,
                    new Vector4f(8, 8, 8, 8),
                    selected ? SELECTED_GLOW_COLOR : CONNECTED_GLOW_COLOR,
                    selected ? SELECTED_BORDER_COLOR : CONNECTED_BORDER_COLOR);
        }

        // Highlight colors take priority over the progress-based color: selected beats connected,
        // and the helper's state color applies only when neither is set.
        int borderColor = selected
                ? SELECTED_BORDER_COLOR
                : connected ? CONNECTED_BORDER_COLOR : TechniqueSkillTreeViewHelper.getBorderColor(state, nodeDef);
        // Border thickness follows the same priority, from 3.0 for selected to 2.4 for connected
        // to 1.5 otherwise.
        float borderWidth = selected ? 3.0F : connected ? 2.4F : 1.5F;
        DrawerHelper.drawFilledFrameRoundBox(
                graphics,
                Rect.ofRelative(pos.x, WIDTH, pos.y, HEIGHT),
                borderWidth,
                new Vector4f(8, 8, 8, 8),
                0xCC1A1A1A,
                borderColor);

        Component title = TechniqueSkillTreeViewHelper.getDisplayName(player, techniqueId, nodeDef);
        Font font = Minecraft.getInstance().font;
        int titleWidth = font.width(title);
        // Horizontal centering: (88 - titleWidth) / 2. A title wider than 88 pixels gets a
        // negative offset and spills past both edges.
        graphics.drawString(font, title, pos.x + (WIDTH - titleWidth) / 2, pos.y + 6, 0xFFFFFF, false);

        ResourceLocation icon = TechniqueSkillTreeViewHelper.getIconLocation(player, techniqueId, nodeDef);
        // The icon box starts at (pos.x + 20, pos.y + 22), just below the title line at y + 6.
        int iconX = pos.x + (WIDTH - ICON_SIZE) / 2;
        int iconY = pos.y + 22;
        if (icon != null) {
            graphics.blit(icon, iconX, iconY, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
        } else {
            // With no icon, up to the first two characters of the title stand in. For example,
            // "Blue" becomes "Bl", centered in the icon box 18 pixels down.
            String shortLabel = title.getString();
            if (shortLabel.length() > 2) {
                shortLabel = shortLabel.substring(0, 2);
            }
            int labelWidth = font.width(shortLabel);
            graphics.drawString(font, shortLabel, iconX + (ICON_SIZE - labelWidth) / 2, iconY + 18, 0xCCCCCC, false);
        }

        String subtitle = TechniqueSkillTreeViewHelper.getSubtitle(player, techniqueId, nodeDef, state);
        int subtitleWidth = font.width(subtitle);
        // The subtitle baseline sits HEIGHT - 14 = 82 pixels below the top, under the icon, which
        // ends at y + 70.
        graphics.drawString(font, subtitle, pos.x + (WIDTH - subtitleWidth) / 2, pos.y + HEIGHT - 14, 0xAAAAAA, false);

        // The super call comes last so any child widgets render on top of the card.
        super.drawInBackground(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public void updateScreen() {
        // Rebuilding on every update keeps the level, XP and item counts current after state
        // changes without any explicit refresh call.
        super.updateScreen();
        refreshHoverTooltips();
    }

    /**
     * Node kinds are tested in a fixed order: reference, info, special move, then skill. The first
     * match wins, and a node that matches none of them gets an empty tooltip.
     */
    private void refreshHoverTooltips() {
        Player player = TechniqueSkillTreeViewHelper.localPlayer();
        if (player == null) {
            clearHoverTooltips();
            return;
        }

        TechniqueSkillTreeViewHelper.NodeVisualState state =
                TechniqueSkillTreeViewHelper.getVisualState(player, techniqueId, nodeDef);

        if (nodeDef.isReferenceNode()) {
            Component title = TechniqueSkillTreeViewHelper.getDisplayName(player, techniqueId, nodeDef);
            String subtitle = TechniqueSkillTreeViewHelper.getSubtitle(player, techniqueId, nodeDef, state);
            setHoverTooltips(
                    title.copy().withStyle(ChatFormatting.GOLD),
                    Component.literal(subtitle).withStyle(ChatFormatting.GRAY));
            return;
        }

        if (nodeDef.isInfoNode()) {
            Component title = TechniqueSkillTreeViewHelper.getDisplayName(player, techniqueId, nodeDef);
            // Info nodes show a translated description from the definition. Domain nodes also get
            // a red tag line between the title and the description.
            Component body = Component.translatable(nodeDef.infoDescriptionKey()).withStyle(ChatFormatting.GRAY);
            if (nodeDef.isDomainNode()) {
                setHoverTooltips(
                        title.copy().withStyle(ChatFormatting.AQUA),
                        Component.translatable("gui.jujutsukaisenzone.skill_tree.domain_expansion_tag")
                                .withStyle(ChatFormatting.RED),
                        body);
            } else {
                setHoverTooltips(
                        title.copy().withStyle(ChatFormatting.AQUA),
                        body);
            }
            return;
        }

        if (nodeDef.isSpecialMoveNode()) {
            buildSpecialMoveTooltip(player, state);
            return;
        }

        if (!nodeDef.isSkillNode()) {
            clearHoverTooltips();
            return;
        }

        // A locked skill hides its name behind "???" and shows only the subtitle from the helper.
        if (state == TechniqueSkillTreeViewHelper.NodeVisualState.SKILL_LOCKED) {
            String subtitle = TechniqueSkillTreeViewHelper.getSubtitle(player, techniqueId, nodeDef, state);
            setHoverTooltips(
                    Component.literal("???").withStyle(ChatFormatting.DARK_GRAY),
                    Component.literal(subtitle).withStyle(ChatFormatting.GRAY));
            return;
        }

        // If the skill id has no definition for this technique, the tooltip is cleared instead of
        // left stale.
        SkillUnlockLogic.findSkillDefinition(techniqueId, nodeDef.skillId()).ifPresentOrElse(skill -> {
            List<Component> tooltip = new ArrayList<>(TechniqueSkillTooltipHelper.build(player, techniqueId, skill));
            // The domain tag goes at index 1, right under the first line the helper produced. The
            // isEmpty guard matters because add(1, …) on an empty list throws
            // IndexOutOfBoundsException.
            if (nodeDef.isDomainNode() && !tooltip.isEmpty()) {
                tooltip.add(1, Component.translatable("gui.jujutsukaisenzone.skill_tree.domain_expansion_tag")
                        .withStyle(ChatFormatting.RED));
            }
            // Upgrade details appear only once the skill is unlocked. Other states show just the
            // helper's base tooltip.
            if (state == TechniqueSkillTreeViewHelper.NodeVisualState.SKILL_UNLOCKED) {
                appendUpgradeCostLines(tooltip, player, nodeDef.skillId());
            }
            setHoverTooltips(tooltip.toArray(Component[]::new));
        }, this::clearHoverTooltips);
    }

    /**
     * Appends a blank separator line and the current level, then either the max-level note or the
     * next level's cost. Skills that are not upgradeable add nothing at all.
     */
    private void appendUpgradeCostLines(List<Component> tooltip, Player player, String skillId) {
        if (!SkillUpgradeCostRegistry.isUpgradeable(skillId)) {
            return;
        }
        int level = SkillUpgradeLogic.getSkillLevel(player, techniqueId, skillId);
        tooltip.add(Component.empty());
        tooltip.add(Component.translatable("gui.jujutsukaisenzone.skill_tree.upgrade_level", level)
                .withStyle(ChatFormatting.AQUA));
        if (SkillLevelRules.isMaxLevel(level)) {
            tooltip.add(Component.translatable("gui.jujutsukaisenzone.skill_tree.upgrade_max")
                    .withStyle(ChatFormatting.GOLD));
            return;
        }
        // When the registry has no cost for the next level, the tooltip ends at the level line.
        SkillUpgradeCostRegistry.costForNextLevel(skillId, level).ifPresent(raw -> {
            // The player-adjusted cost, not the raw registry cost, is both shown and checked
            // against the player's resources.
            SkillUpgradeCost cost = SkillUpgradeLogic.adjustCost(player, raw);
            tooltip.add(Component.translatable("gui.jujutsukaisenzone.skill_tree.upgrade_header")
                    .withStyle(ChatFormatting.YELLOW));
            // In creative mode the requirement lines are skipped and the right-click hint is
            // always shown.
            if (player.isCreative()) {
                tooltip.add(Component.translatable("gui.jujutsukaisenzone.skill_tree.upgrade_creative_free")
                        .withStyle(ChatFormatting.GREEN));
                tooltip.add(Component.translatable("gui.jujutsukaisenzone.skill_tree.upgrade_hint")
                        .withStyle(ChatFormatting.GRAY));
                return;
            }
            // Compares whole XP levels. Each requirement line turns green when met and red
            // otherwise, with the required amount and the owned amount passed as translation
            // arguments.
            boolean xpOk = player.experienceLevel >= cost.vanillaXpLevels();
            tooltip.add(Component.translatable(
                            "gui.jujutsukaisenzone.skill_tree.upgrade_xp",
                            cost.vanillaXpLevels(),
                            player.experienceLevel)
                    .withStyle(xpOk ? ChatFormatting.GREEN : ChatFormatting.RED));
            for (SkillUpgradeCost.CursedObjectIngredient ingredient : cost.cursedObjects()) {
                ItemStack stack = ingredient.createStack();
                // The owned count comes from SkillUpgradeLogic.countItem for the ingredient's
                // item. Needing 3 while holding 2 marks that line red.
                int owned = SkillUpgradeLogic.countItem(player, (Item) ingredient.item().get());
                boolean ok = owned >= ingredient.count();
                tooltip.add(Component.translatable(
                                "gui.jujutsukaisenzone.skill_tree.upgrade_item",
                                stack.getHoverName(),
                                ingredient.count(),
                                owned)
                        .withStyle(ok ? ChatFormatting.GREEN : ChatFormatting.RED));
            }
            // The hint appears only when the whole adjusted cost is met, so a missing hint signals
            // that an upgrade cannot be afforded yet.
            if (SkillUpgradeLogic.meetsCost(player, cost)) {
                tooltip.add(Component.translatable("gui.jujutsukaisenzone.skill_tree.upgrade_hint")
                        .withStyle(ChatFormatting.GRAY));
            }
        });
    }

    private void buildSpecialMoveTooltip(Player player, TechniqueSkillTreeViewHelper.NodeVisualState state) {
        Component title = TechniqueSkillTreeViewHelper.getDisplayName(player, techniqueId, nodeDef);
        TechniqueSpecialMove move = nodeDef.specialMove();
        boolean unlocked = state == TechniqueSkillTreeViewHelper.NodeVisualState.SKILL_UNLOCKED;
        // A missing move definition is treated the same as a locked node: a dark-gray title and
        // the subtitle only.
        if (move == null || !unlocked) {
            setHoverTooltips(
                    title.copy().withStyle(ChatFormatting.DARK_GRAY),
                    Component.literal(TechniqueSkillTreeViewHelper.getSubtitle(player, techniqueId, nodeDef, state))
                            .withStyle(ChatFormatting.GRAY));
            return;
        }
        setHoverTooltips(
                title.copy().withStyle(ChatFormatting.AQUA),
                Component.translatable("gui.jujutsukaisenzone.skill_tree.special_move_tag")
                        .withStyle(ChatFormatting.LIGHT_PURPLE),
                Component.translatable(
                        "gui.jujutsukaisenzone.skill_tree.special_move_trigger",
                        move.modifierLabel())
                        .withStyle(ChatFormatting.GRAY),
                Component.translatable(
                        "gui.jujutsukaisenzone.skill_tree.special_move_inherit",
                        TechniqueSkillTreeViewHelper.baseSkillDisplayName(techniqueId, move.baseSkillId()))
                        .withStyle(ChatFormatting.DARK_GRAY));
    }

    private void clearHoverTooltips() {
        // Setting an empty list leaves the widget with no hover tooltip.
        setHoverTooltips(List.of());
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks outside the card go to the superclass untouched, as do buttons other than left
        // (0) and right (1).
        if (!isMouseOverElement(mouseX, mouseY)) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        if (button == 1) {
            // Right clicks are always consumed, because tryUpgradeOnRightClick returns true on
            // every path.
            return tryUpgradeOnRightClick();
        }

        if (button != 0) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        // The selection callback fires for every node kind before any kind checks, so reference,
        // info and special-move nodes can still be selected.
        if (onNodeClicked != null) {
            onNodeClicked.accept(nodeDef.nodeId());
        }

        if (nodeDef.isReferenceNode()) {
            return true;
        }

        if (nodeDef.isInfoNode() || nodeDef.isSpecialMoveNode()) {
            return true;
        }

        Player player = TechniqueSkillTreeViewHelper.localPlayer();
        if (player == null) {
            return true;
        }

        TechniqueSkillTreeViewHelper.NodeVisualState state =
                TechniqueSkillTreeViewHelper.getVisualState(player, techniqueId, nodeDef);
        // An unlock request is sent only when the helper reports SKILL_CAN_UNLOCK. It carries the
        // node id, whereas upgrades send the skill id.
        if (state == TechniqueSkillTreeViewHelper.NodeVisualState.SKILL_CAN_UNLOCK) {
            ModNetwork.sendUnlockSkillRequest(techniqueId, nodeDef.nodeId());
        }
        return true;
    }

    /**
     * Before sending a request it checks on the client that the node is a skill, that it is
     * unlocked, that it is upgradeable and that it is not at max level, the same conditions the
     * tooltip uses. The item and XP cost is not checked here.
     */
    private boolean tryUpgradeOnRightClick() {
        if (!nodeDef.isSkillNode()) {
            return true;
        }
        Player player = TechniqueSkillTreeViewHelper.localPlayer();
        if (player == null) {
            return true;
        }
        TechniqueSkillTreeViewHelper.NodeVisualState state =
                TechniqueSkillTreeViewHelper.getVisualState(player, techniqueId, nodeDef);
        if (state != TechniqueSkillTreeViewHelper.NodeVisualState.SKILL_UNLOCKED
                || !SkillUpgradeCostRegistry.isUpgradeable(nodeDef.skillId())) {
            return true;
        }
        int level = SkillUpgradeLogic.getSkillLevel(player, techniqueId, nodeDef.skillId());
        if (SkillLevelRules.isMaxLevel(level)) {
            return true;
        }
        ModNetwork.sendUpgradeSkillRequest(techniqueId, nodeDef.skillId());
        return true;
    }
}
