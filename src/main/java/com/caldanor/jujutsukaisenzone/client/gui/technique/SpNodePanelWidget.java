/*
 * Draws a full-screen client panel with the player's SP, quality pool, tier, experience and node
 * bonuses, a list of lit nodes, a scrollable list of offered nodes, and refresh and reset buttons.
 * Left clicks become network requests to unlock an offer, refresh offers or reset nodes. Each
 * frame, drawInBackground rebuilds the click rectangles and stores the button bounds and the
 * offers list and scrollbar geometry in fields. The mouse handlers then read those fields, so
 * input always matches the layout of the last drawn frame. The scroll offset persists across
 * frames and is re-clamped on every draw.
 */
package com.caldanor.jujutsukaisenzone.client.gui.technique;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedGradeData;
import com.caldanor.jujutsukaisenzone.player.PlayerQualityPoolData;
import com.caldanor.jujutsukaisenzone.player.PlayerSpData;
import com.caldanor.jujutsukaisenzone.player.PlayerSpNodeData;
import com.caldanor.jujutsukaisenzone.technique.development.SpNodeInstance;
import com.caldanor.jujutsukaisenzone.technique.development.SpNodeShelfRules;
import com.lowdragmc.lowdraglib.gui.widget.Widget;
import com.lowdragmc.lowdraglib.utils.Position;
import com.lowdragmc.lowdraglib.utils.Size;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class SpNodePanelWidget extends Widget {
    private static final int MARGIN = 8;
    private static final int TOP = 60;
    private static final int PADDING = 10;
    private static final int LINE_HEIGHT = 14;
    private static final int ROW_PAD = 3;
    private static final int ROW_GAP = 2;
    /**
     * Row height is the text line plus padding above and below: 14 + 3 * 2 = 20 px.
     */
    private static final int ROW_HEIGHT = LINE_HEIGHT + ROW_PAD * 2;
    private static final int BOTTOM_HINT = 40;
    private static final int MIN_OFFERS_VIEWPORT = 60;
    private static final int SCROLLBAR_WIDTH = 5;
    private static final int SCROLLBAR_GAP = 3;

    private static final int COLOR_BACKGROUND = 0xCC12161C;
    private static final int COLOR_BORDER = 0xFF3A5A8A;
    private static final int COLOR_SECTION = 0xFF7FE3FF;
    private static final int COLOR_LABEL = 0xFF9AA4B0;
    private static final int COLOR_VALUE = 0xFFEDEDED;
    private static final int COLOR_HINT = 0xFF6E7883;
    private static final int COLOR_UNLOCKED = 0xFF4CAF70;
    private static final int COLOR_ROW_IDLE = 0xFF1A2230;
    private static final int COLOR_ROW_HOVER = 0xFF2A3A55;
    private static final int COLOR_RESET = 0xFF5A3A3A;
    private static final int COLOR_RESET_HOVER = 0xFF7A4A4A;
    private static final int COLOR_REFRESH = 0xFF3A4A5A;
    private static final int COLOR_REFRESH_HOVER = 0xFF4A6A7A;
    private static final int COLOR_BAR_TRACK = 0xFF202A38;
    private static final int COLOR_BAR_NORMAL = 0xFF3A6A9A;
    private static final int COLOR_SCROLL_THUMB = 0xFF5A7AAA;
    private static final String HELP_LANG_KEY = "gui.jujutsukaisenzone.sp_node.help";

    /**
     * Click rectangles for offer rows, rebuilt on every draw and read by mouseClicked.
     */
    private final List<Hit> hits = new ArrayList<>();
    private final List<PanelHelpIcon.Hit> helpHits = new ArrayList<>();
    /**
     * Button bounds are written during drawing. Before the first draw they are all zero, so the
     * half-open test mouseX >= 0 && mouseX < 0 can never match.
     */
    private int resetLeft;
    private int resetTop;
    private int resetRight;
    private int resetBottom;
    private int refreshLeft;
    private int refreshTop;
    private int refreshRight;
    private int refreshBottom;

    /**
     * Scroll offset of the offers list in pixels, kept between frames and clamped to
     * 0..offersMaxScroll whenever the list is laid out or scrolled.
     */
    private int offersScrollPx;
    private int offersListLeft;
    private int offersListRight;
    private int offersListTop;
    private int offersListBottom;
    private int offersMaxScroll;
    private int offersScrollBarX;
    private int offersScrollBarTop;
    private int offersScrollBarHeight;
    private int offersThumbTop;
    private int offersThumbHeight;
    private boolean offersThumbDragging;
    /**
     * Distance from the thumb's top to the point where it was grabbed, so dragging keeps that
     * point under the cursor.
     */
    private int offersThumbGrabOffset;

    public SpNodePanelWidget() {
        // Starts as a 1x1 placeholder. The real size arrives through onScreenSizeUpdate, and
        // drawInBackground copes with the placeholder size until then.
        super(new Position(0, 0), new Size(1, 1));
        setClientSideWidget();
    }

    @Override
    public void onScreenSizeUpdate(int screenWidth, int screenHeight) {
        // Pins the widget to the origin and stretches it over the whole screen, so the panel lays
        // itself out from screen coordinates.
        this.setSelfPosition(0, 0);
        this.setSize(new Size(screenWidth, screenHeight));
        super.onScreenSizeUpdate(screenWidth, screenHeight);
    }

    @Override
    public void drawInBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.drawInBackground(graphics, mouseX, mouseY, partialTicks);
        // Clearing the hit lists first means clicks can never reach rows from an earlier frame. If
        // the method returns early because there is no player, the lists stay empty and row clicks
        // do nothing.
        hits.clear();
        helpHits.clear();
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) {
            this.setHoverTooltips(List.of());
            return;
        }
        int pw = this.getSize().width;
        int ph = this.getSize().height;
        // While the widget still has its placeholder size, the window's scaled dimensions are used
        // instead.
        if (pw <= 2 || ph <= 2) {
            pw = minecraft.m_91268_().m_85445_();
            ph = minecraft.m_91268_().m_85446_();
        }
        int width = pw;
        int height = ph;
        int left = MARGIN;
        int top = TOP;
        // The frame is inset by MARGIN on each side and starts TOP px down, with floors of 100
        // wide and 40 high. Example: a 320x240 screen gives width 304 and height 240 - 60 - 8 =
        // 172.
        width = Math.max(100, width - MARGIN * 2);
        height = Math.max(40, height - TOP - MARGIN);
        drawFrame(graphics, left, top, width, height);

        Font font = minecraft.f_91062_;
        int x = left + PADDING;
        int y = top + PADDING;
        int contentWidth = width - PADDING * 2;
        // Lowest y the lists may use, keeping BOTTOM_HINT plus padding free for the buttons and
        // hint. With the 172 px example: 60 + 172 - 40 - 10 = 182.
        int panelBottom = top + height - BOTTOM_HINT - PADDING;

        int sp = PlayerSpData.getAvailable(player);
        int quality = PlayerQualityPoolData.occupied(player);
        int qualityCap = PlayerQualityPoolData.cap(player);
        int qualityAllowance = PlayerQualityPoolData.allowance(player);
        int phys = PlayerSpNodeData.sumPhysicalBonus(player);
        int tech = PlayerSpNodeData.sumTechniqueBonus(player);
        int tier = PlayerSpNodeData.getTier(player);
        int xp = PlayerCursedGradeData.getExperience(player);
        boolean postSpecial = SpNodeShelfRules.isPostSpecial(xp);
        int refreshCost = SpNodeShelfRules.refreshCost(xp);
        // Next tier threshold grows linearly: tier 2 shows 3 * 500 = 1500.
        int nextTierXp = (tier + 1) * 500;

        String spHeaderText = tr("header.sp");
        graphics.m_280056_(font, spHeaderText, x, y, COLOR_LABEL, false);
        PanelHelpIcon.drawAfterLabel(graphics, font, spHeaderText, x, y, mouseX, mouseY,
                HELP_LANG_KEY, helpHits);
        // The SP value starts after the label and its help icon, with a 6 px gap.
        int spValueX = x + PanelHelpIcon.labelWithHelpWidth(font, spHeaderText, true) + 6;
        graphics.m_280056_(font, Integer.toString(sp), spValueX, y, COLOR_VALUE, false);
        y += LINE_HEIGHT;
        graphics.m_280056_(font, tr("header.quality", quality, qualityCap, qualityAllowance), x, y, COLOR_LABEL, false);
        y += LINE_HEIGHT;
        graphics.m_280056_(font, tr("header.tier", tier, xp, nextTierXp), x, y, COLOR_LABEL, false);
        y += LINE_HEIGHT;
        graphics.m_280056_(font, tr("header.bonus", phys, tech), x, y, COLOR_SECTION, false);
        y += LINE_HEIGHT + 4;
        // One-pixel separator, capped at 220 px wide.
        graphics.m_280509_(x, y, x + Math.min(contentWidth, 220), y + 1, 0x667FE3FF);
        y += 6;

        List<SpNodeInstance> lit = PlayerSpNodeData.getLit(player);
        List<SpNodeInstance> offers = PlayerSpNodeData.getOffers(player);

        if (tier <= 0) {
            graphics.m_280056_(font, tr("locked"), x, y, COLOR_HINT, false);
            y += LINE_HEIGHT + 4;
        }

        int offersHeaderH = LINE_HEIGHT;
        // Lit rows may not go below this line, which keeps room for the offers header and at least
        // MIN_OFFERS_VIEWPORT px of offers. With panelBottom 182 that is 182 - 14 - 60 = 108.
        int litLimitBottom = panelBottom - offersHeaderH - MIN_OFFERS_VIEWPORT;
        if (!lit.isEmpty()) {
            graphics.m_280056_(font, tr("section.lit"), x, y, COLOR_SECTION, false);
            y += LINE_HEIGHT;
            for (SpNodeInstance node : lit) {
                // When the next lit row would cross the limit, an ellipsis replaces the rest and y
                // jumps to the limit, so the offers section starts at a fixed place.
                if (y + ROW_HEIGHT > litLimitBottom) {
                    graphics.m_280056_(font, "…", x, y, COLOR_HINT, false);
                    y = litLimitBottom;
                    break;
                }
                // Lit rows pass an unbounded clip range and are not clickable, so they highlight
                // on hover but never add a click rectangle.
                y = drawNodeRow(graphics, font, x, y, contentWidth, node, true, mouseX, mouseY, false, Integer.MIN_VALUE,
                        Integer.MAX_VALUE);
            }
            y += 4;
        }

        graphics.m_280056_(font, tr("section.offers"), x, y, COLOR_SECTION, false);
        y += LINE_HEIGHT;

        drawOffersList(graphics, font, offers, tier, x, y, contentWidth, panelBottom, mouseX, mouseY);

        String refreshLabel = tr("refresh", refreshCost);
        int refreshButtonW = font.m_92895_(refreshLabel) + 16;
        String resetLabel = tr("reset");
        int resetButtonW = font.m_92895_(resetLabel) + 16;
        // The reset button is right-aligned in the bottom strip, 16 px tall. Refresh sits 6 px to
        // its left, and both widths come from the label width plus 16.
        resetRight = left + width - PADDING;
        resetLeft = resetRight - resetButtonW;
        resetTop = top + height - BOTTOM_HINT + 2;
        resetBottom = resetTop + 16;
        refreshRight = resetLeft - 6;
        refreshLeft = refreshRight - refreshButtonW;
        refreshTop = resetTop;
        refreshBottom = resetBottom;
        boolean refreshHover = mouseX >= refreshLeft && mouseX < refreshRight && mouseY >= refreshTop && mouseY < refreshBottom;
        boolean resetHover = mouseX >= resetLeft && mouseX < resetRight && mouseY >= resetTop && mouseY < resetBottom;
        graphics.m_280509_(refreshLeft, refreshTop, refreshRight, refreshBottom, refreshHover ? COLOR_REFRESH_HOVER : COLOR_REFRESH);
        graphics.m_280056_(font, refreshLabel, refreshLeft + 8, refreshTop + 4, COLOR_VALUE, false);
        graphics.m_280509_(resetLeft, resetTop, resetRight, resetBottom, resetHover ? COLOR_RESET_HOVER : COLOR_RESET);
        graphics.m_280056_(font, resetLabel, resetLeft + 8, resetTop + 4, COLOR_VALUE, false);

        // The hint line sits 20 px below the buttons. Its text depends on whether the experience
        // counts as post-special.
        String hint = postSpecial ? tr("hint.post_special") : tr("hint");
        graphics.m_280056_(font, hint, left + PADDING, resetTop + 20, COLOR_HINT, false);
        // The tooltip is replaced every frame: it shows help lines only while the cursor is over a
        // help icon and is cleared otherwise.
        String helpTooltipKey = PanelHelpIcon.findHoverKey(helpHits, mouseX, mouseY);
        if (helpTooltipKey != null) {
            this.setHoverTooltips(PanelHelpIcon.tooltipLines(helpTooltipKey));
        } else {
            this.setHoverTooltips(List.of());
        }
    }

    private void drawOffersList(GuiGraphics graphics, Font font, List<SpNodeInstance> offers,
                                int tier, int x, int y, int contentWidth, int bottom, int mouseX, int mouseY) {
        int n = offers.size();
        // Content height counts rows plus the gaps between them; an empty list still takes one
        // line for its message. Example: 5 offers give 5 * 20 + 4 * 2 = 108.
        int contentHeight = n <= 0 ? LINE_HEIGHT : n * ROW_HEIGHT + Math.max(0, n - 1) * ROW_GAP;
        int viewportH = Math.max(0, bottom - y);
        boolean needScroll = contentHeight > viewportH;
        // When scrolling is needed, rows are narrowed to leave room for the scrollbar and its gap,
        // but never below 40 px.
        int listW = needScroll ? Math.max(40, contentWidth - SCROLLBAR_WIDTH - SCROLLBAR_GAP) : contentWidth;

        // Example: 108 px of content in a 60 px viewport gives a maximum scroll of 48. The stored
        // offset is then clamped in case the offers list shrank.
        offersMaxScroll = Math.max(0, contentHeight - viewportH);
        offersScrollPx = Mth.m_14045_(offersScrollPx, 0, offersMaxScroll);
        offersListLeft = x;
        offersListRight = x + contentWidth;
        offersListTop = y;
        offersListBottom = bottom;
        offersScrollBarX = x + contentWidth - SCROLLBAR_WIDTH;
        offersScrollBarTop = y;
        offersScrollBarHeight = viewportH;
        updateOffersThumbGeometry();

        // Rows are clipped to the list viewport so partly scrolled rows are cut off at its edges.
        // The clip is lifted before the scrollbar is drawn.
        graphics.m_280588_(x, offersListTop, x + listW, offersListBottom);
        if (n == 0) {
            // An empty list shows the locked message below tier 1 and the empty-offers message
            // otherwise.
            graphics.m_280056_(font, tr(tier <= 0 ? "locked" : "offers.empty"), x + 4, offersListTop + 2, COLOR_HINT, false);
        } else {
            // The first row starts above the viewport top by the scroll offset.
            int rowY = offersListTop - offersScrollPx;
            for (SpNodeInstance node : offers) {
                int rowH = ROW_HEIGHT;
                int rowBottom = rowY + rowH;
                // Rows wholly outside the viewport are skipped, but rowY still advances so the
                // rows below keep their positions.
                boolean visible = rowBottom > offersListTop && rowY < offersListBottom;
                if (visible) {
                    drawNodeRow(graphics, font, x, rowY, listW, node, false, mouseX, mouseY, true, offersListTop, offersListBottom);
                }
                rowY += rowH + ROW_GAP;
            }
        }
        // Ends the clip region opened above.
        graphics.m_280618_();

        if (needScroll) {
            drawOffersScrollbar(graphics, mouseX, mouseY);
        } else {
            // With no scrollbar drawn the thumb has zero height.
            offersThumbHeight = 0;
        }
    }

    private int drawNodeRow(GuiGraphics graphics, Font font, int x, int y, int contentWidth,
                            SpNodeInstance node, boolean lit, int mouseX, int mouseY, boolean clickable,
                            int clipTop, int clipBottom) {
        int rowTop = y;
        int rowBottom = y + ROW_HEIGHT;
        // The hover and click area is the row cut to the clip range, so the hidden part of a
        // partly scrolled row cannot be hovered or clicked.
        int hitTop = Math.max(rowTop, clipTop);
        int hitBottom = Math.min(rowBottom, clipBottom);
        boolean hover = mouseX >= x && mouseX < x + contentWidth && mouseY >= hitTop && mouseY < hitBottom
                && hitBottom > hitTop;
        graphics.m_280509_(x, rowTop, x + contentWidth, rowBottom, hover ? COLOR_ROW_HOVER : COLOR_ROW_IDLE);

        String name = nodeName(node);
        int nameColor = lit ? COLOR_UNLOCKED : COLOR_VALUE;
        graphics.m_280056_(font, name, x + 4, rowTop + ROW_PAD + 2, nameColor, false);

        String detail = nodeDetail(node);
        int detailX = x + contentWidth - font.m_92895_(detail) - 4;
        graphics.m_280056_(font, detail, detailX, rowTop + ROW_PAD + 2, lit ? COLOR_UNLOCKED : COLOR_HINT, false);

        // Only visible, unlit offer rows become click targets, each carrying the node's instance
        // id.
        if (clickable && !lit && hitBottom > hitTop) {
            hits.add(new Hit(x, hitTop, x + contentWidth, hitBottom, node.instanceId()));
        }
        // Returns the y where the next row starts, one gap below this one.
        return rowBottom + ROW_GAP;
    }

    private void updateOffersThumbGeometry() {
        // Without scrollable content or track height, the thumb collapses to zero height at the
        // track top.
        if (offersMaxScroll <= 0 || offersScrollBarHeight <= 0) {
            offersThumbTop = offersScrollBarTop;
            offersThumbHeight = 0;
            return;
        }
        int trackH = offersScrollBarHeight;
        // Thumb size is the visible share of the track, at least 16 px. Example: a 60 px track
        // with a maximum scroll of 48 gives 3600 / 108 = 33.
        offersThumbHeight = Math.max(16, trackH * trackH / (trackH + offersMaxScroll));
        // Travel is at least 1, so the division in the scroll-setting methods cannot be by zero.
        int thumbTravel = Math.max(1, trackH - offersThumbHeight);
        // The thumb position scales the offset into the travel range. Example: offset 24 of 48
        // with travel 27 places the thumb round(13.5) = 14 px down.
        offersThumbTop = offersScrollBarTop + (int) Math.round((double) offersScrollPx / offersMaxScroll * thumbTravel);
    }

    private void drawOffersScrollbar(GuiGraphics graphics, int mouseX, int mouseY) {
        int trackLeft = offersScrollBarX;
        int trackTop = offersScrollBarTop;
        int trackRight = trackLeft + SCROLLBAR_WIDTH;
        int trackBottom = trackTop + offersScrollBarHeight;
        graphics.m_280509_(trackLeft, trackTop, trackRight, trackBottom, COLOR_BAR_TRACK);
        boolean thumbHover = mouseX >= trackLeft && mouseX < trackRight
                && mouseY >= offersThumbTop && mouseY < offersThumbTop + offersThumbHeight;
        // The thumb stays highlighted during a drag even after the cursor leaves it.
        int thumbColor = thumbHover || offersThumbDragging ? COLOR_SCROLL_THUMB : COLOR_BAR_NORMAL;
        graphics.m_280509_(trackLeft, offersThumbTop, trackRight, offersThumbTop + offersThumbHeight, thumbColor);
    }

    private boolean isOverOffersList(double mouseX, double mouseY) {
        return mouseX >= offersListLeft && mouseX < offersListRight
                && mouseY >= offersListTop && mouseY < offersListBottom;
    }

    private boolean isOverOffersScrollbar(double mouseX, double mouseY) {
        // Requiring a non-zero maximum scroll makes the track inert whenever no scrollbar is
        // drawn.
        return offersMaxScroll > 0
                && mouseX >= offersScrollBarX && mouseX < offersScrollBarX + SCROLLBAR_WIDTH
                && mouseY >= offersScrollBarTop && mouseY < offersScrollBarTop + offersScrollBarHeight;
    }

    /**
     * A click on the track outside the thumb centres the thumb on the cursor. Example: track top
     * 100, thumb 33, travel 27, maximum scroll 48, click at y 130: (30 - 16.5) / 27 * 48 = 24.
     */
    private void setOffersScrollFromThumbCenter(double mouseY) {
        if (offersMaxScroll <= 0) {
            offersScrollPx = 0;
            return;
        }
        int thumbTravel = Math.max(1, offersScrollBarHeight - offersThumbHeight);
        double rel = mouseY - offersScrollBarTop - offersThumbHeight / 2.0;
        offersScrollPx = Mth.m_14045_((int) Math.round(rel / thumbTravel * offersMaxScroll), 0, offersMaxScroll);
        updateOffersThumbGeometry();
    }

    /**
     * Like the centring method, but it subtracts the grab offset recorded on mouse down, so the
     * thumb does not jump when dragging starts.
     */
    private void setOffersScrollFromDrag(double mouseY) {
        if (offersMaxScroll <= 0) {
            return;
        }
        int thumbTravel = Math.max(1, offersScrollBarHeight - offersThumbHeight);
        double rel = mouseY - offersScrollBarTop - offersThumbGrabOffset;
        offersScrollPx = Mth.m_14045_((int) Math.round(rel / thumbTravel * offersMaxScroll), 0, offersMaxScroll);
        updateOffersThumbGeometry();
    }

    private static String nodeName(SpNodeInstance node) {
        // Sizes of 2 and above use the medium name key; anything smaller uses the small one.
        String sizeKey = node.size() >= 2 ? "medium" : "small";
        // Locale.ROOT keeps the lower-cased enum name, and so the translation key, independent of
        // the default locale.
        return Component.m_237115_("gui.jujutsukaisenzone.sp_node.family." + node.family().name().toLowerCase(Locale.ROOT) + "." + sizeKey)
                .getString();
    }

    private static String nodeDetail(SpNodeInstance node) {
        // Power-row families show cost with physical and technique bonuses; all other families
        // show cost with an attribute bonus.
        if (node.family().isPowerRow()) {
            return tr("node.detail.power", node.spCost(), node.physicalBonus(), node.techniqueBonus());
        }
        return tr("node.detail.attr", node.spCost(), node.attributeBonus());
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // The scrollbar is checked first, then the reset button, the refresh button and
            // finally the offer rows. A press on the thumb starts a drag, and a press on the track
            // jumps the scroll.
            if (isOverOffersScrollbar(mouseX, mouseY)) {
                if (mouseY >= offersThumbTop && mouseY < offersThumbTop + offersThumbHeight) {
                    offersThumbDragging = true;
                    offersThumbGrabOffset = (int) mouseY - offersThumbTop;
                } else {
                    setOffersScrollFromThumbCenter(mouseY);
                }
                return true;
            }
            if (mouseX >= resetLeft && mouseX < resetRight && mouseY >= resetTop && mouseY < resetBottom) {
                ModNetwork.sendResetSpNodesRequest();
                return true;
            }
            if (mouseX >= refreshLeft && mouseX < refreshRight && mouseY >= refreshTop && mouseY < refreshBottom) {
                ModNetwork.sendRefreshSpOffersRequest();
                return true;
            }
            // Uses the rectangles from the last drawn frame, and sends an unlock request for the
            // first row that contains the click.
            for (Hit hit : hits) {
                if (mouseX >= hit.left && mouseX < hit.right && mouseY >= hit.top && mouseY < hit.bottom) {
                    ModNetwork.sendUnlockSpNodeRequest(hit.id);
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Once a drag has started, movement keeps scrolling wherever the cursor goes until the
        // button is released.
        if (offersThumbDragging && button == 0) {
            setOffersScrollFromDrag(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Releasing the left button ends a thumb drag and consumes the event.
        if (button == 0 && offersThumbDragging) {
            offersThumbDragging = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseWheelMove(double mouseX, double mouseY, double wheelDelta) {
        if (offersMaxScroll > 0 && isOverOffersList(mouseX, mouseY)) {
            // Each notch scrolls max(20, 28) = 28 px. Only the sign of the wheel delta counts, and
            // a positive delta moves toward the top.
            int step = Math.max(ROW_HEIGHT, LINE_HEIGHT * 2);
            offersScrollPx = Mth.m_14045_(offersScrollPx - (int) Math.signum(wheelDelta) * step, 0, offersMaxScroll);
            updateOffersThumbGeometry();
            return true;
        }
        return super.mouseWheelMove(mouseX, mouseY, wheelDelta);
    }

    private static void drawFrame(GuiGraphics graphics, int left, int top, int width, int height) {
        // Fills the background, then draws four 1 px border strips along the edges.
        graphics.m_280509_(left, top, left + width, top + height, COLOR_BACKGROUND);
        graphics.m_280509_(left, top, left + width, top + 1, COLOR_BORDER);
        graphics.m_280509_(left, top + height - 1, left + width, top + height, COLOR_BORDER);
        graphics.m_280509_(left, top, left + 1, top + height, COLOR_BORDER);
        graphics.m_280509_(left + width - 1, top, left + width, top + height, COLOR_BORDER);
    }

    private static String tr(String path, Object... args) {
        // Resolves a translation key under the panel's prefix with the given format arguments into
        // a plain string.
        return Component.m_237110_("gui.jujutsukaisenzone.sp_node." + path, args).getString();
    }

    /**
     * Click rectangle in screen coordinates, with right and bottom edges exclusive, plus the
     * instance id sent when the row is clicked.
     */
    private record Hit(int left, int top, int right, int bottom, String id) {
    }
}
