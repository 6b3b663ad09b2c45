/*
 * Draws a full-screen, client-only loadout panel. The left column shows the player's trait, the
 * quality pool and its bar, and the equipped entries. The right column shows tag filter chips
 * above a scrollable catalog with one row per registered effect. Each frame, drawInBackground
 * clears and rebuilds the click rectangles in hits and the hover target, so mouseClicked always
 * acts on the geometry of the last drawn frame. Clicks send equip or unequip requests through
 * ModNetwork, cycle the per-entry inventory slot kept in selectedSlotBySeId, or toggle filter
 * tags. Scroll state and viewport bounds are written during drawing and read back by the mouse
 * handlers.
 */
package com.caldanor.jujutsukaisenzone.client.gui.technique;

import com.caldanor.jujutsukaisenzone.item.CursedObjectItem;
import com.caldanor.jujutsukaisenzone.item.CursedObjectSeTrait;
import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.CursedEnergyTrait;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyTraitData;
import com.caldanor.jujutsukaisenzone.player.PlayerQualityPoolData;
import com.caldanor.jujutsukaisenzone.player.PlayerSeLoadoutData;
import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.player.SeEquippedEntry;
import com.caldanor.jujutsukaisenzone.technique.se.PanelStat;
import com.caldanor.jujutsukaisenzone.technique.se.SeCatalogTag;
import com.caldanor.jujutsukaisenzone.technique.se.SeEffectDef;
import com.caldanor.jujutsukaisenzone.technique.se.SeEffectRegistry;
import com.caldanor.jujutsukaisenzone.technique.se.SeMechanicRegistry;
import com.caldanor.jujutsukaisenzone.technique.se.SePenalty;
import com.caldanor.jujutsukaisenzone.technique.se.SeScope;
import com.lowdragmc.lowdraglib.gui.widget.Widget;
import com.lowdragmc.lowdraglib.utils.Position;
import com.lowdragmc.lowdraglib.utils.Size;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/** LDLib SE loadout panel: trait and quality pool on the left, filterable catalog on the right. */
@OnlyIn(Dist.CLIENT)
public final class SeLoadoutPanelWidget extends Widget {
    /**
     * Layout sizes in GUI pixels; the panel frame starts TOP pixels below the screen edge and
     * MARGIN pixels in from the sides and bottom.
     */
    private static final int MARGIN = 8;
    private static final int TOP = 60;
    private static final int PADDING = 10;
    private static final int LINE_HEIGHT = 12;
    private static final int ROW_PAD = 3;
    private static final int COLUMN_GAP = 14;
    private static final int BAR_HEIGHT = 6;

    private static final int COLOR_BACKGROUND = -871229924;
    private static final int COLOR_BORDER = -12952950;
    private static final int COLOR_SECTION = -8395777;
    private static final int COLOR_LABEL = -6642512;
    private static final int COLOR_VALUE = -1184275;
    private static final int COLOR_HINT = -9537405;
    private static final int COLOR_ROW_IDLE = -15064528;
    private static final int COLOR_ROW_HOVER = -14009771;
    private static final int COLOR_ACTIVE = -11751568;
    private static final int COLOR_MISSING = -7708576;

    private static final int COLOR_BAR_TRACK = -14669256;
    private static final int COLOR_BAR_NORMAL = -12948838;
    private static final int COLOR_BAR_ALLOWANCE = -3628984;
    private static final int COLOR_BAR_OVERLOAD = -4175800;
    private static final int COLOR_SCROLL_THUMB = -10847574;
    private static final int COLOR_CHIP_IDLE = -14405564;
    private static final int COLOR_CHIP_ACTIVE = -13739398;
    private static final int COLOR_CHIP_TEXT_IDLE = -6642512;
    private static final int COLOR_CHIP_TEXT_ACTIVE = -8395777;

    /**
     * Each catalog row is 54 px tall: name, effect and requirement lines plus a selector line that
     * starts at ROW_PAD + 3 * LINE_HEIGHT = 39 px.
     */
    private static final int CATALOG_ROW_HEIGHT = 54;
    private static final int CATALOG_ROW_GAP = 2;
    private static final int SCROLLBAR_WIDTH = 5;
    private static final int SCROLLBAR_GAP = 3;
    private static final int FILTER_CHIP_PAD_X = 5;
    private static final int FILTER_CHIP_GAP = 4;
    private static final int FILTER_CHIP_HEIGHT = 16;

    /**
     * Click rectangles rebuilt every frame in drawing order; mouseClicked acts on the first one
     * containing the cursor, so left-column rows are tested before filter chips, and chips before
     * catalog rows.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Help-icon areas filled by PanelHelpIcon.drawAfterLabel during drawing and searched
     * afterwards for a tooltip key.
     */
    private final List<PanelHelpIcon.Hit> helpHits = new ArrayList<>();
    /**
     * Remembers, per effect id, which inventory slot the arrows have selected; it survives across
     * frames and is dropped for an entry once it has no probed slots.
     */
    private final Map<String, Integer> selectedSlotBySeId = new HashMap<>();
    /**
     * Row under the cursor in the current frame; reset at the start of every draw and used to
     * build the tooltip.
     */
    private @Nullable HoverTarget hoverTarget;
    /**
     * Catalog scroll offset in pixels, clamped to 0..catalogMaxScroll on every draw and every
     * scroll input.
     */
    private int catalogScrollPx;
    /**
     * Catalog viewport bounds recorded by drawRightColumn; wheel handling and hit clipping read
     * them between frames.
     */
    private int catalogListLeft;
    private int catalogListRight;
    private int catalogListTop;
    private int catalogListBottom;
    private int catalogMaxScroll;
    private int catalogScrollBarX;
    private int catalogScrollBarTop;
    private int catalogScrollBarHeight;
    private int catalogThumbTop;
    private int catalogThumbHeight;
    /**
     * True from a left press on the scrollbar thumb until the left button is released;
     * catalogThumbGrabOffset keeps the cursor's distance from the thumb top while it moves.
     */
    private boolean catalogThumbDragging;
    private int catalogThumbGrabOffset;
    /**
     * Tags chosen via the chips; starts empty and is passed as is to
     * SeEffectDef.matchesCatalogFilter to pick catalog rows.
     */
    private final EnumSet<SeCatalogTag> catalogFilter = EnumSet.noneOf(SeCatalogTag.class);

    /**
     * Starts at a 1x1 placeholder size; the real size comes from onScreenSizeUpdate, and
     * drawInBackground falls back to the window size while the size is still tiny.
     */
    public SeLoadoutPanelWidget() {
        super(new Position(0, 0), new Size(1, 1));
        setClientSideWidget();
    }

    @Override
    public void onScreenSizeUpdate(int screenWidth, int screenHeight) {
        // Stretches the widget over the whole screen so its coordinates match raw mouse positions.
        setSelfPosition(0, 0);
        setSize(new Size(screenWidth, screenHeight));
        super.onScreenSizeUpdate(screenWidth, screenHeight);
    }

    @Override
    public void drawInBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.drawInBackground(graphics, mouseX, mouseY, partialTicks);
        // Clearing these first means rectangles from a previous layout can never receive a click
        // after a resize, scroll or filter change.
        hits.clear();
        helpHits.clear();
        hoverTarget = null;

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Without a local player nothing is drawn and any tooltip is cleared; the hit list stays
        // empty, so clicks fall through.
        if (player == null) {
            setHoverTooltips(List.of());
            return;
        }

        int screenWidth = getSize().width;
        int screenHeight = getSize().height;
        // A size of 2 px or less means no screen size update has arrived yet, so the window's
        // scaled dimensions are used instead.
        if (screenWidth <= 2 || screenHeight <= 2) {
            screenWidth = minecraft.m_91268_().m_85445_();
            screenHeight = minecraft.m_91268_().m_85446_();
        }

        int left = MARGIN;
        int top = TOP;
        // Example: a 400x300 screen gives a frame 384 wide and 232 tall; the minimums 100 and 40
        // keep tiny windows drawable.
        int width = Math.max(100, screenWidth - MARGIN * 2);
        int height = Math.max(40, screenHeight - TOP - MARGIN);
        drawFrame(graphics, left, top, width, height);

        Font font = minecraft.f_91062_;
        // For width 384 each column is (384 - 14) / 2 = 185 px, so leftX = 18, rightX = 8 + 185 +
        // 14 + 10 = 217 and contentW = 165.
        int columnWidth = Math.max(80, (width - COLUMN_GAP) / 2);
        int leftX = left + PADDING;
        int rightX = left + columnWidth + COLUMN_GAP + PADDING;
        int contentW = columnWidth - PADDING * 2;
        int bottom = top + height - PADDING;

        // The left column is drawn first so its UNEQUIP rectangles come first in hits; its
        // returned y is not used here.
        drawLeftColumn(graphics, font, player, leftX, contentW, top + PADDING, mouseX, mouseY);
        drawRightColumn(graphics, font, player, rightX, contentW, top + PADDING, bottom, mouseX, mouseY);

        // A help-icon tooltip takes priority over the effect tooltip of a row under the same
        // cursor.
        String hoverKey = PanelHelpIcon.findHoverKey(helpHits, mouseX, mouseY);
        if (hoverKey != null) {
            setHoverTooltips(PanelHelpIcon.tooltipLines(hoverKey));
        } else if (hoverTarget != null) {
            setHoverTooltips(buildSeTooltip(player, hoverTarget));
        } else {
            setHoverTooltips(List.of());
        }
    }

    /**
     * Lays out the left column top to bottom by moving y down after each line, and returns the y
     * where the equipped list ended.
     */
    private int drawLeftColumn(GuiGraphics graphics, Font font, LocalPlayer player, int x, int contentW, int top, int mouseX, int mouseY) {
        int y = top;
        String traitSection = tr("section.trait");
        graphics.m_280056_(font, traitSection, x, y, COLOR_SECTION, false);
        PanelHelpIcon.drawAfterLabel(graphics, font, traitSection, x, y, mouseX, mouseY, HELP_LANG_KEY, helpHits);
        y += LINE_HEIGHT + 2;

        CursedEnergyTrait trait = PlayerCursedEnergyTraitData.getTrait(player);
        graphics.m_280056_(font, tr("trait.value", Component.m_237115_(trait.translationKey())), x, y, COLOR_VALUE, false);
        y += LINE_HEIGHT + 6;

        // The four pool figures are read separately from PlayerQualityPoolData; the text shows
        // occupied against cap plus the allowance, and the bar draws the same values.
        int cap = PlayerQualityPoolData.cap(player);
        int allowance = PlayerQualityPoolData.allowance(player);
        int occupied = PlayerQualityPoolData.occupied(player);
        int overload = PlayerQualityPoolData.overload(player);

        graphics.m_280056_(font, tr("quality.value", occupied, cap, allowance), x, y, COLOR_LABEL, false);
        // The overload warning is right-aligned on the quality line and appears only when overload
        // is positive.
        if (overload > 0) {
            String warn = tr("quality.overload", overload);
            graphics.m_280056_(font, warn, x + contentW - font.m_92895_(warn), y, COLOR_BAR_OVERLOAD, false);
        }
        y += LINE_HEIGHT + 2;

        drawQualityBar(graphics, x, y, contentW, occupied, cap, allowance);
        y += LINE_HEIGHT;

        graphics.m_280056_(font, tr("section.equipped"), x, y, COLOR_SECTION, false);
        y += LINE_HEIGHT + 2;

        List<SeEffectDef> equipped = PlayerSeLoadoutData.getAllEquipped(player);
        // With nothing equipped a single hint line stands in for the list, and no UNEQUIP
        // rectangles are added.
        if (equipped.isEmpty()) {
            graphics.m_280056_(font, tr("equipped.empty"), x, y, COLOR_HINT, false);
            y += LINE_HEIGHT + ROW_PAD + 1;
        } else {
            for (SeEffectDef def : equipped) {
                // Each equipped row holds two lines: 12 * 2 + 3 * 2 = 30 px.
                int rowHeight = LINE_HEIGHT * 2 + ROW_PAD * 2;
                boolean hover = mouseX >= x && mouseX < x + contentW && mouseY >= y && mouseY < y + rowHeight;
                graphics.m_280509_(x, y, x + contentW, y + rowHeight, hover ? COLOR_ROW_HOVER : COLOR_ROW_IDLE);
                graphics.m_280056_(font, def.item().m_41466_().getString(), x + 4, y + ROW_PAD, COLOR_ACTIVE, false);
                Optional<SePenalty> penaltyOpt =
                        PlayerSeLoadoutData.getEquippedPenalty(player, def.seId());
                // When no penalty is recorded for the entry, the line still shows the quality with
                // "?" as the stat and "0" as the amount.
                String penaltyLine = penaltyOpt.map(p -> tr("penalty.line",
                        def.quality(),
                        p.stat().displayName().getString(),
                        formatPenaltySigned(p)))
                        .orElse(tr("penalty.line", def.quality(), "?", "0"));
                graphics.m_280056_(font, penaltyLine, x + 4, y + ROW_PAD + LINE_HEIGHT, COLOR_HINT, false);
                // The whole row is one UNEQUIP rectangle, so clicking anywhere on it sends the
                // unequip request.
                hits.add(new Hit(x, y, x + contentW, y + rowHeight, HitKind.UNEQUIP, def.seId(), -1));
                if (hover) {
                    hoverTarget = new HoverTarget(def.seId(), true);
                }
                y += rowHeight + 2;
            }
        }
        graphics.m_280056_(font, tr("hint.equipped"), x, y + 2, COLOR_HINT, false);
        return y;
    }

    /**
     * Scales the bar to cap + allowance, the hard limit. Example: cap 10, allowance 5, occupied
     * 12, width 150 gives the normal fill up to round(150 * 10 / 15) = 100 px and the allowance
     * fill from 100 to round(150 * 12 / 15) = 120 px.
     */
    private void drawQualityBar(GuiGraphics graphics, int x, int y, int width, int occupied, int cap, int allowance) {
        int hardLimit = cap + allowance;
        graphics.m_280509_(x, y, x + width, y + BAR_HEIGHT, COLOR_BAR_TRACK);
        // A hard limit of zero or less would divide by zero, so only the empty track is drawn.
        if (hardLimit <= 0 || width <= 0) {
            return;
        }
        int normalEnd = x + Math.round((float) width * Math.min(occupied, cap) / hardLimit);
        int allowanceEnd = x + Math.round((float) width * Math.min(occupied, hardLimit) / hardLimit);
        if (occupied > 0) {
            graphics.m_280509_(x, y, Math.max(x, normalEnd), y + BAR_HEIGHT, COLOR_BAR_NORMAL);
        }
        if (occupied > cap) {
            graphics.m_280509_(Math.max(x, normalEnd), y, Math.max(Math.max(x, normalEnd), allowanceEnd), y + BAR_HEIGHT, COLOR_BAR_ALLOWANCE);
        }
        // Going beyond the hard limit is marked by a 2 px strip at the right end; the 1 px border
        // drawn last covers its outer pixel.
        if (occupied > hardLimit) {
            graphics.m_280509_(x + width - 2, y, x + width, y + BAR_HEIGHT, COLOR_BAR_OVERLOAD);
        }
        graphics.m_280509_(x + width - 1, y, x + width, y + BAR_HEIGHT, COLOR_BORDER);
    }

    /**
     * Draws the chips, filters the registry, computes scroll bounds, then draws only the visible
     * rows inside a clip region; the geometry it stores drives later mouse input.
     */
    private void drawRightColumn(GuiGraphics graphics, Font font, LocalPlayer player, int x, int contentW, int top, int bottom, int mouseX, int mouseY) {
        int y = top;
        graphics.m_280056_(font, tr("section.catalog"), x, y, COLOR_SECTION, false);
        y += LINE_HEIGHT + 2;
        y = drawCatalogFilterChips(graphics, font, x, contentW, y, mouseX, mouseY);
        y += 4;

        // The list is rebuilt from the registry every frame, so a filter toggle shows up on the
        // next draw without any cached state.
        List<SeEffectDef> catalog = SeEffectRegistry.all().stream()
                .filter(def -> def.matchesCatalogFilter(catalogFilter))
                .collect(Collectors.toCollection(ArrayList::new));
        int entryCount = catalog.size();
        // Example: 5 entries need 5 * 54 + 4 * 2 = 278 px; an empty list reserves one line for the
        // "no match" message.
        int contentHeight = entryCount <= 0 ? LINE_HEIGHT
                : entryCount * CATALOG_ROW_HEIGHT + Math.max(0, entryCount - 1) * CATALOG_ROW_GAP;
        int viewportH = Math.max(0, bottom - y);
        boolean needScroll = contentHeight > viewportH;
        // A scrollbar takes SCROLLBAR_WIDTH + SCROLLBAR_GAP from the row width, e.g. 165 becomes
        // 157, with rows at least 40 px wide.
        int listW = needScroll ? Math.max(40, contentW - SCROLLBAR_WIDTH - SCROLLBAR_GAP) : contentW;
        catalogMaxScroll = Math.max(0, contentHeight - viewportH);
        // Re-clamping here keeps the offset valid when the list shrinks after a filter change or
        // the viewport grows after a resize.
        catalogScrollPx = Mth.m_14045_(catalogScrollPx, 0, catalogMaxScroll);

        catalogListLeft = x;
        catalogListRight = x + contentW;
        catalogListTop = y;
        catalogListBottom = bottom;
        catalogScrollBarX = x + contentW - SCROLLBAR_WIDTH;
        catalogScrollBarTop = y;
        catalogScrollBarHeight = viewportH;
        // The thumb is recomputed only after the new scroll bounds and track size have been
        // stored, since it reads them.
        updateCatalogThumbGeometry();

        Set<String> ownedTechniques = Set.of(PlayerTechniqueData.getInnateTechnique(player));

        // Rows are clipped to the list area so a partly scrolled row is cut at the viewport edges;
        // the clip is turned off again after the loop.
        graphics.m_280588_(x, catalogListTop, x + listW, catalogListBottom);
        if (entryCount == 0) {
            graphics.m_280056_(font, tr("filter.empty"), x + 4, catalogListTop + 2, COLOR_HINT, false);
        } else {
            // The first row starts catalogScrollPx above the viewport top; rows entirely outside
            // are skipped, but rowY still advances past them so later rows keep their place.
            int rowY = catalogListTop - catalogScrollPx;
            for (SeEffectDef def : catalog) {
                int rowBottom = rowY + CATALOG_ROW_HEIGHT;
                boolean visible = rowBottom > catalogListTop && rowY < catalogListBottom;
                if (visible) {
                    drawCatalogRow(graphics, font, player, def, ownedTechniques, x, listW, rowY, mouseX, mouseY);
                }
                rowY = rowBottom + CATALOG_ROW_GAP;
            }
        }
        graphics.m_280618_();

        if (needScroll) {
            drawCatalogScrollbar(graphics, mouseX, mouseY);
        } else {
            // A zero thumb height stops a leftover thumb from being hit-tested in mouseClicked
            // when no scrolling is needed.
            catalogThumbHeight = 0;
        }
    }

    /**
     * Lays chips out left to right and wraps to a new row when one would pass the right edge;
     * returns the bottom of the last chip row.
     */
    private int drawCatalogFilterChips(GuiGraphics graphics, Font font, int x, int contentW, int top, int mouseX, int mouseY) {
        int chipX = x;
        int chipY = top;
        int rowBottom = top + FILTER_CHIP_HEIGHT;
        for (SeCatalogTag tag : SeCatalogTag.values()) {
            String label = tag.displayName().getString();
            int chipW = font.m_92895_(label) + FILTER_CHIP_PAD_X * 2;
            // The chipX > x check keeps a chip wider than the column at the start of its row
            // instead of wrapping and leaving an empty row.
            if (chipX > x && chipX + chipW > x + contentW) {
                chipX = x;
                chipY = rowBottom + FILTER_CHIP_GAP;
                rowBottom = chipY + FILTER_CHIP_HEIGHT;
            }
            boolean active = catalogFilter.contains(tag);
            boolean hover = mouseX >= chipX && mouseX < chipX + chipW && mouseY >= chipY && mouseY < chipY + FILTER_CHIP_HEIGHT;
            int bg = active ? COLOR_CHIP_ACTIVE : hover ? COLOR_ROW_HOVER : COLOR_CHIP_IDLE;
            int fg = active ? COLOR_CHIP_TEXT_ACTIVE : COLOR_CHIP_TEXT_IDLE;
            graphics.m_280509_(chipX, chipY, chipX + chipW, chipY + FILTER_CHIP_HEIGHT, bg);
            graphics.m_280056_(font, label, chipX + FILTER_CHIP_PAD_X, chipY + 2, fg, false);
            // The tag id travels in the seId field; mouseClicked turns it back into a tag with
            // SeCatalogTag.find.
            hits.add(new Hit(chipX, chipY, chipX + chipW, chipY + FILTER_CHIP_HEIGHT, HitKind.FILTER_TOGGLE, tag.id(), -1));
            chipX += chipW + FILTER_CHIP_GAP;
        }
        return rowBottom;
    }

    /**
     * Computes the same eligibility checks as buildSeTooltip; loadable needs the entry not
     * equipped, a valid selected slot, a matching scope, no narrow-interface conflict and room
     * under the hard limit, while hasItem and hasProbed only affect the status text.
     */
    private void drawCatalogRow(GuiGraphics graphics, Font font, LocalPlayer player, SeEffectDef def,
                                Set<String> ownedTechniques, int x, int listW, int y, int mouseX, int mouseY) {
        List<Integer> probedSlots = PlayerSeLoadoutData.listProbedSlots(player, def.item());
        // Reading the selection can also write selectedSlotBySeId, setting a default or dropping a
        // stale entry while the row is drawn.
        int selectedSlot = resolveSelectedSlot(player, def, probedSlots);
        boolean active = PlayerSeLoadoutData.isSeEquipped(player, def.seId());
        boolean hasItem = hasItem(player, def.item());
        boolean hasProbed = !probedSlots.isEmpty();
        boolean slotOk = PlayerSeLoadoutData.isValidEquipSlot(player, def.item(), selectedSlot);
        boolean scopeOk = def.scope().matches(ownedTechniques);
        boolean narrowOk = !SeMechanicRegistry.hasNarrowInterfaceConflict(
                PlayerSeLoadoutData.getEquippedIds(player), def.seId());
        boolean qualityOk = !PlayerQualityPoolData.wouldExceedHardLimit(player, def.quality());
        boolean loadable = !active && slotOk && scopeOk && narrowOk && qualityOk;

        // Hover is measured against the visible part of the row only, so a row cut by the clip
        // does not react to the cursor outside the viewport.
        int hitTop = Math.max(y, catalogListTop);
        int hitBottom = Math.min(y + CATALOG_ROW_HEIGHT, catalogListBottom);
        boolean hover = mouseX >= x && mouseX < x + listW
                && mouseY >= hitTop && mouseY < hitBottom
                && mouseY >= catalogListTop && mouseY < catalogListBottom;
        graphics.m_280509_(x, y, x + listW, y + CATALOG_ROW_HEIGHT, hover ? COLOR_ROW_HOVER : COLOR_ROW_IDLE);

        int nameColor = active ? COLOR_ACTIVE : loadable ? COLOR_VALUE : COLOR_MISSING;
        String name = def.item().m_41466_().getString();
        graphics.m_280056_(font, name, x + 4, y + ROW_PAD, nameColor, false);
        // The status is right-aligned on the name line and coloured as ready only when the row is
        // loadable.
        String status = statusText(active, narrowOk, slotOk, scopeOk, hasItem, hasProbed, qualityOk);
        graphics.m_280056_(font, status, x + listW - font.m_92895_(status) - 4, y + ROW_PAD, loadable ? COLOR_ACTIVE : COLOR_HINT, false);

        // Uses the mechanic's effect description when one is registered, otherwise a translated
        // fallback built from the effect id.
        String effect = SeMechanicRegistry.find(def.seId())
                .map(m -> m.effectDescription().getString())
                .orElseGet(() -> tr("effect.fallback", def.seId()));
        graphics.m_280056_(font, effect, x + 4, y + ROW_PAD + LINE_HEIGHT, COLOR_HINT, false);

        // Joins the requirement text with only the mode-axis tags, unlike the tooltip, which lists
        // all tags.
        String requirement = tr("requirement", traitText(), scopeText(def), def.quality()) + " · " + formatModeTags(def);
        graphics.m_280056_(font, requirement, x + 4, y + ROW_PAD + LINE_HEIGHT * 2, COLOR_HINT, false);

        int selY = y + ROW_PAD + LINE_HEIGHT * 3;
        int btnW = 14;
        // The label describes the trait and penalty of the stack in the selected slot, with "<"
        // and ">" arrows on either side for cycling.
        String selLabel = formatSelectionLabel(player, selectedSlot, probedSlots.size());
        graphics.m_280056_(font, "<", x + 4, selY, COLOR_VALUE, false);
        graphics.m_280056_(font, selLabel, x + 4 + btnW, selY, COLOR_HINT, false);
        graphics.m_280056_(font, ">", x + listW - 4 - font.m_92895_(">"), selY, COLOR_VALUE, false);

        // Rectangles are added only when part of the row is visible; the arrows are added before
        // EQUIP, and the EQUIP area stops at the selector line, so arrow clicks never count as an
        // equip.
        if (hitBottom > hitTop) {
            addClippedHit(x + 4, selY, x + 4 + btnW, selY + LINE_HEIGHT, HitKind.CYCLE_PREV, def.seId(), -1);
            addClippedHit(x + listW - 4 - btnW, selY, x + listW - 4, selY + LINE_HEIGHT, HitKind.CYCLE_NEXT, def.seId(), -1);
            if (loadable) {
                // The EQUIP rectangle carries the selected inventory slot, so the request names
                // the stack the selector currently shows.
                addClippedHit(x, y, x + listW, selY, HitKind.EQUIP, def.seId(), selectedSlot);
            }
        }
        if (hover) {
            hoverTarget = new HoverTarget(def.seId(), false);
        }
    }

    /** Registers a hit area clipped to the visible catalog viewport. */
    private void addClippedHit(int left, int top, int right, int bottom, HitKind kind, String seId, int inventorySlot) {
        // Trims the rectangle vertically to the catalog viewport and drops it when nothing is
        // left, so hidden parts of a row never take clicks.
        int clipTop = Math.max(top, catalogListTop);
        int clipBottom = Math.min(bottom, catalogListBottom);
        if (clipBottom > clipTop && right > left) {
            hits.add(new Hit(left, clipTop, right, clipBottom, kind, seId, inventorySlot));
        }
    }

    /**
     * Sizes the thumb as track * viewport / content, since content = track + maxScroll, with a 16
     * px minimum. Example: track 200 and maxScroll 78 give height 143 and travel 57; scroll 39
     * puts the thumb 29 px down.
     */
    private void updateCatalogThumbGeometry() {
        if (catalogMaxScroll <= 0 || catalogScrollBarHeight <= 0) {
            catalogThumbTop = catalogScrollBarTop;
            catalogThumbHeight = 0;
            return;
        }
        int track = catalogScrollBarHeight;
        catalogThumbHeight = Math.max(16, track * track / (track + catalogMaxScroll));
        int travel = Math.max(1, track - catalogThumbHeight);
        catalogThumbTop = catalogScrollBarTop + (int) Math.round((double) catalogScrollPx / catalogMaxScroll * travel);
    }

    private void drawCatalogScrollbar(GuiGraphics graphics, int mouseX, int mouseY) {
        int x1 = catalogScrollBarX;
        int y1 = catalogScrollBarTop;
        int x2 = x1 + SCROLLBAR_WIDTH;
        int y2 = y1 + catalogScrollBarHeight;
        graphics.m_280509_(x1, y1, x2, y2, COLOR_BAR_TRACK);
        boolean thumbHover = mouseX >= x1 && mouseX < x2 && mouseY >= catalogThumbTop && mouseY < catalogThumbTop + catalogThumbHeight;
        int thumbColor = thumbHover || catalogThumbDragging ? COLOR_SCROLL_THUMB : COLOR_BAR_NORMAL;
        graphics.m_280509_(x1, catalogThumbTop, x2, catalogThumbTop + catalogThumbHeight, thumbColor);
    }

    /**
     * Covers the full content width, scrollbar included, so the wheel works over the bar as well.
     */
    private boolean isOverCatalogList(double mouseX, double mouseY) {
        return mouseX >= catalogListLeft && mouseX < catalogListRight && mouseY >= catalogListTop && mouseY < catalogListBottom;
    }

    private boolean isOverCatalogScrollbar(double mouseX, double mouseY) {
        // Only counts when the list can actually scroll, so a click there is otherwise left for
        // the row rectangles.
        return catalogMaxScroll > 0
                && mouseX >= catalogScrollBarX && mouseX < catalogScrollBarX + SCROLLBAR_WIDTH
                && mouseY >= catalogScrollBarTop && mouseY < catalogScrollBarTop + catalogScrollBarHeight;
    }

    /**
     * A click on the track centres the thumb on the cursor. Example: travel 57, maxScroll 78,
     * cursor 100 px below the track top with thumb 143 gives rel 28.5 and scroll round(0.5 * 78) =
     * 39.
     */
    private void setCatalogScrollFromThumbCenter(double mouseY) {
        if (catalogMaxScroll <= 0) {
            catalogScrollPx = 0;
            return;
        }
        int travel = Math.max(1, catalogScrollBarHeight - catalogThumbHeight);
        double rel = mouseY - catalogScrollBarTop - catalogThumbHeight / 2.0;
        catalogScrollPx = Mth.m_14045_((int) Math.round(rel / travel * catalogMaxScroll), 0, catalogMaxScroll);
        updateCatalogThumbGeometry();
    }

    /**
     * While dragging, the stored grab offset keeps the same point of the thumb under the cursor,
     * so it does not jump to centre on the first move.
     */
    private void setCatalogScrollFromDrag(double mouseY) {
        if (catalogMaxScroll <= 0) {
            return;
        }
        int travel = Math.max(1, catalogScrollBarHeight - catalogThumbHeight);
        double rel = mouseY - catalogScrollBarTop - catalogThumbGrabOffset;
        catalogScrollPx = Mth.m_14045_((int) Math.round(rel / travel * catalogMaxScroll), 0, catalogMaxScroll);
        updateCatalogThumbGeometry();
    }

    /**
     * Keeps a remembered slot only while it is still among the probed slots; otherwise picks the
     * slot findCompatibleSlot reports, or the first probed slot if that is negative, and stores
     * the choice.
     */
    private int resolveSelectedSlot(LocalPlayer player, SeEffectDef def, List<Integer> probedSlots) {
        if (probedSlots.isEmpty()) {
            selectedSlotBySeId.remove(def.seId());
            return -1;
        }
        Integer current = selectedSlotBySeId.get(def.seId());
        if (current != null && probedSlots.contains(current)) {
            return current;
        }
        int compat = PlayerSeLoadoutData.findCompatibleSlot(player, def.item());
        int pick = compat >= 0 ? compat : probedSlots.get(0);
        selectedSlotBySeId.put(def.seId(), pick);
        return pick;
    }

    /**
     * Moves the selection one step through the probed slots and wraps with floorMod: with 3 slots,
     * going back from index 0 gives index 2.
     */
    private void cycleSelection(LocalPlayer player, String seId, int delta) {
        SeEffectRegistry.find(seId).ifPresent(def -> {
            List<Integer> probed = PlayerSeLoadoutData.listProbedSlots(player, def.item());
            if (probed.isEmpty()) {
                return;
            }
            int current = resolveSelectedSlot(player, def, probed);
            // A current slot missing from the list gives indexOf -1, which is treated as index 0.
            int idx = Math.max(0, probed.indexOf(current));
            int next = Math.floorMod(idx + delta, probed.size());
            selectedSlotBySeId.put(seId, probed.get(next));
        });
    }

    /**
     * Builds the selector text from the stack in the given slot; the shown position is 1-based
     * among the probed slots for that stack's item and falls back to 1 when the slot is not found.
     */
    private String formatSelectionLabel(LocalPlayer player, int slot, int total) {
        if (slot < 0 || total <= 0) {
            return tr("select.none");
        }
        ItemStack stack = player.m_150109_().m_8020_(slot);
        CursedEnergyTrait trait = CursedObjectSeTrait.getTrait(stack);
        SePenalty penalty = CursedObjectSeTrait.getPenalty(stack);
        String traitName = trait == null ? "?" : trait.displayName().getString();
        String penaltyText = penalty == null ? "?" : penalty.stat().displayName().getString() + formatPenaltySigned(penalty);
        int index = 1;
        List<Integer> all = PlayerSeLoadoutData.listProbedSlots(player, stack.m_41720_());
        int pos = all.indexOf(slot);
        if (pos >= 0) {
            index = pos + 1;
        }
        return tr("select.entry", index, total, traitName, penaltyText);
    }

    /**
     * Two branches: an equipped row shows the stored instance data and an unequip hint, while a
     * catalog row repeats drawCatalogRow's checks to explain its status; those checks must stay in
     * line with the row so text and clickability agree.
     */
    private List<Component> buildSeTooltip(LocalPlayer player, HoverTarget target) {
        Optional<SeEffectDef> defOpt = SeEffectRegistry.find(target.seId());
        if (defOpt.isEmpty()) {
            return List.of();
        }
        SeEffectDef def = defOpt.get();
        List<Component> lines = new ArrayList<>();
        lines.add(def.item().m_41466_().m_6881_().m_130940_(ChatFormatting.GOLD));
        if (def.item() instanceof CursedObjectItem cursed) {
            lines.add(cursed.grade().tooltipLine());
        }
        lines.add(Component.m_237119_());
        lines.add(Component.m_237115_("gui.jujutsukaisenzone.se.tooltip.effect").m_130940_(ChatFormatting.GRAY)
                .m_7220_(SeMechanicRegistry.find(def.seId())
                        .map(m -> m.effectDescription().m_6881_().m_130940_(ChatFormatting.AQUA))
                        .orElseGet(() -> Component.m_237113_(def.seId()).m_130940_(ChatFormatting.AQUA))));
        lines.add(Component.m_237110_("gui.jujutsukaisenzone.se.tooltip.quality", def.quality()).m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237110_("gui.jujutsukaisenzone.se.tooltip.scope", scopeText(def)).m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237110_("gui.jujutsukaisenzone.se.tooltip.tags", formatCatalogTags(def)).m_130940_(ChatFormatting.GRAY));

        // Equipped rows return here, so the catalog-only status and selection lines never appear
        // for them; the instance block is left out if the equipped map has no entry for the id.
        if (target.equipped()) {
            SeEquippedEntry entry = PlayerSeLoadoutData.getEquippedMap(player).get(def.seId());
            if (entry != null) {
                lines.add(Component.m_237119_());
                lines.add(Component.m_237115_("gui.jujutsukaisenzone.se.tooltip.instance").m_130940_(ChatFormatting.YELLOW));
                lines.add(traitLine(CursedEnergyTrait.byId(entry.traitId)));
                lines.add(penaltyLine(entry.penalty));
            }
            lines.add(Component.m_237119_());
            lines.add(Component.m_237115_("gui.jujutsukaisenzone.se.tooltip.click_unequip").m_130940_(ChatFormatting.DARK_GRAY));
            return lines;
        }

        Set<String> ownedTechniques = Set.of(PlayerTechniqueData.getInnateTechnique(player));
        List<Integer> probedSlots = PlayerSeLoadoutData.listProbedSlots(player, def.item());
        int selectedSlot = resolveSelectedSlot(player, def, probedSlots);
        boolean active = PlayerSeLoadoutData.isSeEquipped(player, def.seId());
        boolean hasItem = hasItem(player, def.item());
        boolean hasProbed = !probedSlots.isEmpty();
        boolean slotOk = PlayerSeLoadoutData.isValidEquipSlot(player, def.item(), selectedSlot);
        boolean scopeOk = def.scope().matches(ownedTechniques);
        boolean narrowOk = !SeMechanicRegistry.hasNarrowInterfaceConflict(
                PlayerSeLoadoutData.getEquippedIds(player), def.seId());
        boolean qualityOk = !PlayerQualityPoolData.wouldExceedHardLimit(player, def.quality());
        boolean loadable = !active && slotOk && scopeOk && narrowOk && qualityOk;

        lines.add(Component.m_237119_());
        lines.add(Component.m_237110_("gui.jujutsukaisenzone.se.tooltip.status",
                statusText(active, narrowOk, slotOk, scopeOk, hasItem, hasProbed, qualityOk))
                .m_130940_(loadable ? ChatFormatting.GREEN : ChatFormatting.RED));
        if (selectedSlot >= 0) {
            ItemStack preview = player.m_150109_().m_8020_(selectedSlot);
            // The shown position is 1-based; a slot missing from the list is shown as position 1.
            int index = Math.max(0, probedSlots.indexOf(selectedSlot)) + 1;
            lines.add(Component.m_237119_());
            lines.add(Component.m_237110_("gui.jujutsukaisenzone.se.tooltip.selected", index, probedSlots.size())
                    .m_130940_(ChatFormatting.YELLOW));
            // The mismatch warning shows only when the selected stack is probed yet the slot fails
            // validation, which tells it apart from an unprobed stack.
            if (!slotOk && CursedObjectSeTrait.isProbed(preview)) {
                lines.add(Component.m_237115_("gui.jujutsukaisenzone.se.tooltip.selected_mismatch")
                        .m_130940_(ChatFormatting.RED));
            }
            CursedEnergyTrait stackTrait = CursedObjectSeTrait.getTrait(preview);
            SePenalty stackPenalty = CursedObjectSeTrait.getPenalty(preview);
            if (stackTrait != null) {
                lines.add(traitLine(stackTrait));
            }
            if (stackPenalty != null) {
                lines.add(penaltyLine(stackPenalty));
            }
        } else if (!hasItem) {
            lines.add(Component.m_237119_());
            lines.add(Component.m_237115_("gui.jujutsukaisenzone.se.tooltip.no_item").m_130940_(ChatFormatting.DARK_GRAY));
            lines.add(Component.m_237115_("gui.jujutsukaisenzone.se.tooltip.cost_rolls_on_item").m_130940_(ChatFormatting.DARK_GRAY));
        } else if (!hasProbed) {
            lines.add(Component.m_237119_());
            lines.add(Component.m_237115_("gui.jujutsukaisenzone.se.tooltip.no_probed").m_130940_(ChatFormatting.DARK_GRAY));
        }
        if (loadable) {
            lines.add(Component.m_237119_());
            lines.add(Component.m_237115_("gui.jujutsukaisenzone.se.tooltip.click_equip").m_130940_(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    private static Component traitLine(CursedEnergyTrait trait) {
        return Component.m_237110_("gui.jujutsukaisenzone.se.tooltip.trait", trait.displayName())
                .m_130940_(ChatFormatting.AQUA);
    }

    private static Component penaltyLine(SePenalty penalty) {
        MutableComponent signed = Component.m_237113_(formatPenaltySigned(penalty));
        return Component.m_237110_("gui.jujutsukaisenzone.se.tooltip.penalty", penalty.stat().displayName(), signed)
                .m_130940_(ChatFormatting.RED);
    }

    /**
     * Penalties that add to the domain gauge maximum get a plus sign and all other kinds get a
     * Unicode minus sign, so the text reads as a gain or a loss.
     */
    private static String formatPenaltySigned(SePenalty penalty) {
        String amount = formatAmount(penalty.amount());
        if (penalty.stat().applyKind() == PanelStat.ApplyKind.DOMAIN_GAUGE_MAX_ADD) {
            return "+" + amount;
        }
        return "−" + amount;
    }

    /**
     * Checks run in a fixed order and the first failing one decides the text, e.g. a missing item
     * is reported even if the scope also fails.
     */
    private String statusText(boolean active, boolean narrowOk, boolean slotOk, boolean scopeOk,
                              boolean hasItem, boolean hasProbed, boolean qualityOk) {
        if (active) return tr("status.equipped");
        if (!hasItem) return tr("status.missing");
        if (!hasProbed) return tr("status.not_probed");
        if (!slotOk) return tr("status.trait_mismatch");
        if (!scopeOk) return tr("status.technique_mismatch");
        if (!narrowOk) return tr("status.narrow_conflict");
        if (!qualityOk) return tr("status.quality_exceeded");
        return tr("status.ready");
    }

    /**
     * Returns the same translated text for every entry; the requirement line only notes that the
     * trait comes from the item instance.
     */
    private String traitText() {
        return tr("trait.instance");
    }

    /**
     * A technique-scoped effect names its technique by display name; every other scope shows the
     * generic text.
     */
    private String scopeText(SeEffectDef def) {
        if (def.scope() instanceof SeScope.Technique technique) {
            return tr("scope.technique", PlayerTechniqueData.getDisplayName(technique.techniqueId()));
        }
        return tr("scope.generic");
    }

    private static String formatCatalogTags(SeEffectDef def) {
        return def.catalogTags().stream()
                .map(tag -> tag.displayName().getString())
                .collect(Collectors.joining(" · "));
    }

    /**
     * Keeps only the tags whose isModeAxis is true, joined with " · "; it gives an empty string
     * when there are none.
     */
    private static String formatModeTags(SeEffectDef def) {
        return def.catalogTags().stream()
                .filter(SeCatalogTag::isModeAxis)
                .map(tag -> tag.displayName().getString())
                .collect(Collectors.joining(" · "));
    }

    /**
     * Set.add returning false means the tag was already active, so it is removed instead; either
     * way the list jumps back to the top because the row set changes.
     */
    private void toggleCatalogFilter(SeCatalogTag tag) {
        // SeCatalogTag.find can give null for an unknown id, and that click is then ignored.
        if (tag == null) {
            return;
        }
        if (!catalogFilter.add(tag)) {
            catalogFilter.remove(tag);
        }
        catalogScrollPx = 0;
    }

    /**
     * Whole numbers print without decimals, so 3.0 shows "3"; others use one decimal in the root
     * locale, so 1.5 shows "1.5" in every language.
     */
    private static String formatAmount(double amount) {
        if (Math.abs(amount - Math.rint(amount)) < 1.0E-6) {
            return Long.toString(Math.round(amount));
        }
        return String.format(Locale.ROOT, "%.1f", amount);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go straight to the superclass.
        if (button == 0) {
            // The scrollbar is checked before any row rectangle, since the two overlap when the
            // list scrolls: a press on the thumb starts a drag, and a press on the track jumps
            // there.
            if (isOverCatalogScrollbar(mouseX, mouseY)) {
                if (mouseY >= catalogThumbTop && mouseY < catalogThumbTop + catalogThumbHeight) {
                    catalogThumbDragging = true;
                    catalogThumbGrabOffset = (int) mouseY - catalogThumbTop;
                } else {
                    setCatalogScrollFromThumbCenter(mouseY);
                }
                return true;
            }

            // The player is needed only for cycling; equip, unequip and filter clicks work even if
            // it is null.
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            for (Hit hit : hits) {
                // Rectangles are half-open, left and top inclusive, and the first match ends the
                // click, so overlapping areas go to the earlier drawn one.
                if (mouseX >= hit.left && mouseX < hit.right && mouseY >= hit.top && mouseY < hit.bottom) {
                    switch (hit.kind) {
                        case UNEQUIP -> ModNetwork.sendUnequipSeRequest(hit.seId);
                        case EQUIP -> ModNetwork.sendEquipSeRequest(hit.seId, hit.inventorySlot);
                        case CYCLE_PREV -> {
                            if (player != null) {
                                cycleSelection(player, hit.seId, -1);
                            }
                        }
                        case CYCLE_NEXT -> {
                            if (player != null) {
                                cycleSelection(player, hit.seId, 1);
                            }
                        }
                        case FILTER_TOGGLE -> toggleCatalogFilter(SeCatalogTag.find(hit.seId));
                    }
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags update the scroll only after a press on the thumb; other drags go to the
        // superclass.
        if (catalogThumbDragging && button == 0) {
            setCatalogScrollFromDrag(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Ends a thumb drag on left release; the press started in mouseClicked, so the drag flag
        // is always cleared here.
        if (button == 0 && catalogThumbDragging) {
            catalogThumbDragging = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseWheelMove(double mouseX, double mouseY, double wheelDelta) {
        if (catalogMaxScroll > 0 && isOverCatalogList(mouseX, mouseY)) {
            // Each wheel notch scrolls max(27, 24) = 27 px; only the sign of wheelDelta counts,
            // and a positive delta scrolls up.
            int step = Math.max(CATALOG_ROW_HEIGHT / 2, LINE_HEIGHT * 2);
            catalogScrollPx = Mth.m_14045_(catalogScrollPx - (int) Math.signum(wheelDelta) * step, 0, catalogMaxScroll);
            updateCatalogThumbGeometry();
            return true;
        }
        return super.mouseWheelMove(mouseX, mouseY, wheelDelta);
    }

    /**
     * Scans every inventory slot and reports whether any non-empty stack is of the given item.
     */
    private static boolean hasItem(LocalPlayer player, Item item) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_150930_(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the panel and then draws 1 px borders on all four edges on top of the fill.
     */
    private static void drawFrame(GuiGraphics graphics, int left, int top, int width, int height) {
        graphics.m_280509_(left, top, left + width, top + height, COLOR_BACKGROUND);
        graphics.m_280509_(left, top, left + width, top + 1, COLOR_BORDER);
        graphics.m_280509_(left, top + height - 1, left + width, top + height, COLOR_BORDER);
        graphics.m_280509_(left, top, left + 1, top + height, COLOR_BORDER);
        graphics.m_280509_(left + width - 1, top, left + width, top + height, COLOR_BORDER);
    }

    private enum HitKind { EQUIP, UNEQUIP, CYCLE_PREV, CYCLE_NEXT, FILTER_TOGGLE }

    /**
     * The equipped flag tells buildSeTooltip whether the cursor is on a left-column row or a
     * catalog row.
     */
    private record HoverTarget(String seId, boolean equipped) {}

    private static final String HELP_LANG_KEY = "gui.jujutsukaisenzone.se.help";

    /**
     * inventorySlot is -1 except for EQUIP rectangles; for FILTER_TOGGLE the seId field holds a
     * tag id.
     */
    private record Hit(int left, int top, int right, int bottom, HitKind kind, String seId, int inventorySlot) {}

    /**
     * Prefixes the panel's translation namespace and resolves the text at once, so callers can
     * measure its width with the font.
     */
    private static String tr(String path, Object... args) {
        return Component.m_237110_("gui.jujutsukaisenzone.se." + path, args).getString();
    }
}
