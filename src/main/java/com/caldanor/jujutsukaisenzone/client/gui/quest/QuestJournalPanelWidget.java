/*
 * Draws a full-screen list of the local player's main quests, skipping locked and completed ones,
 * with each row showing title, objective, a description clipped to the row and a status label.
 * Each draw clears and refills rowHits with row bounds plus the status seen at draw time, and
 * mouseClicked uses that stored status to choose between sending a track or untrack request.
 * Status is read from PlayerQuestData on every frame, so a row changes only once that data
 * changes.
 */
package com.caldanor.jujutsukaisenzone.client.gui.quest;

import com.caldanor.jujutsukaisenzone.network.NetworkSenders;
import com.caldanor.jujutsukaisenzone.network.packet.TrackQuestC2SPacket;
import com.caldanor.jujutsukaisenzone.player.PlayerQuestData;
import com.caldanor.jujutsukaisenzone.quest.mainline.MainQuestDef;
import com.caldanor.jujutsukaisenzone.quest.mainline.MainQuestDefs;
import com.caldanor.jujutsukaisenzone.quest.mainline.MainQuestStatus;
import com.lowdragmc.lowdraglib.gui.widget.Widget;
import com.lowdragmc.lowdraglib.utils.Position;
import com.lowdragmc.lowdraglib.utils.Size;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 任务面板客户端实现：全屏列出可接取与已追踪的主线任务。
 * <p>
 * 交互：左键点击可接取/取消追踪。
 */
@OnlyIn(Dist.CLIENT)
public final class QuestJournalPanelWidget extends Widget {

    private static final int MARGIN = 16;
    private static final int ROW_HEIGHT = 84;
    private static final int ROW_GAP = 6;
    private static final int COLOR_BACKGROUND = 0xE812161C;
    private static final int COLOR_BORDER = 0xFF3A5A8A;
    private static final int COLOR_TITLE = 0xFFE8C56B;
    private static final int COLOR_HINT = 0xFF808080;

    /**
     * Row bounds and quest status from the latest draw, read by mouseClicked.
     */
    private final List<RowHit> rowHits = new ArrayList<>();

    public QuestJournalPanelWidget() {
        super(new Position(0, 0), new Size(1, 1));
        setClientSideWidget();
    }

    /** 窗口尺寸变化时刷新面板尺寸（覆盖整个 GUI 像素空间）。 */
    @Override
    public void onScreenSizeUpdate(int width, int height) {
        setSelfPosition(0, 0);
        setSize(new Size(width, height));
        super.onScreenSizeUpdate(width, height);
    }

    @Override
    public void drawInBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.drawInBackground(graphics, mouseX, mouseY, partialTicks);
        rowHits.clear();

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        Font font = minecraft.f_91062_;
        int w = Math.max(getSize().width, minecraft.m_91268_().m_85445_());
        int h = Math.max(getSize().height, minecraft.m_91268_().m_85446_());

        graphics.m_280509_(0, 0, w, h, COLOR_BACKGROUND);
        graphics.m_280509_(0, 0, w, 1, COLOR_BORDER);
        graphics.m_280509_(0, h - 1, w, h, COLOR_BORDER);

        graphics.m_280614_(font, Component.m_237115_("gui.jujutsukaisenzone.quest_journal"), MARGIN, 12, COLOR_TITLE, false);
        graphics.m_280614_(font, Component.m_237115_("gui.jujutsukaisenzone.quest_journal.hint"), MARGIN, 26, COLOR_HINT, false);

        // With no local player only the header is drawn and rowHits stays empty.
        if (player == null) {
            return;
        }

        int y = 44;
        int contentW = w - MARGIN * 2;
        for (MainQuestDef def : MainQuestDefs.all()) {
            MainQuestStatus status = PlayerQuestData.status(player, def);
            if (status == MainQuestStatus.LOCKED || status == MainQuestStatus.COMPLETED) {
                continue;
            }
            // Hover highlight only for rows a click can act on.
            boolean hover = mouseX >= MARGIN && mouseX <= MARGIN + contentW && mouseY >= y && mouseY <= y + ROW_HEIGHT;
            int row = hover && isClickable(status) ? 0xFF243044 : 0xFF1A1F28;
            graphics.m_280509_(MARGIN, y, MARGIN + contentW, y + ROW_HEIGHT, row);
            graphics.m_280509_(MARGIN, y, MARGIN + 3, y + ROW_HEIGHT, statusColor(status));

            graphics.m_280614_(font, Component.m_237115_(def.titleKey()), MARGIN + 12, y + 8, 0xFFFFFFFF, false);
            graphics.m_280614_(font, Component.m_237115_(def.objectiveKey()), MARGIN + 12, y + 22, 0xFFB0B0B0, false);
            int descY = y + 36;
            // Description wraps to contentW - 24 and stops before a line would end past the row
            // bottom minus 4. Example: a row at y 44 starts text at 80 with limit 124; if
            // font.f_92713_ is 9, lines go at 80, 89, 98 and 107, and 116 stops since 125 > 124.
            for (FormattedCharSequence line : font.m_92923_(Component.m_237115_(def.descriptionKey()), contentW - 24)) {
                if (descY + font.f_92713_ > y + ROW_HEIGHT - 4) {
                    break;
                }
                graphics.m_280649_(font, line, MARGIN + 12, descY, 0xFF9AA3AD, false);
                descY += font.f_92713_;
            }

            Component statusText = Component.m_237115_(statusLang(status));
            int statusW = MARGIN + contentW - 72;
            graphics.m_280614_(font, statusText, statusW, y + 8, statusColor(status), false);

            // The status is stored with the row so the click acts on what was drawn.
            rowHits.add(new RowHit(def.id(), status, MARGIN, y, MARGIN + contentW, y + ROW_HEIGHT));
            y += ROW_HEIGHT + ROW_GAP;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        for (RowHit hit : rowHits) {
            if (mouseX < hit.left || mouseX > hit.right || mouseY < hit.top || mouseY > hit.bottom) {
                continue;
            }
            // Available quests are asked to be tracked and tracked ones untracked; nothing changes
            // locally until the server updates the data.
            if (hit.status == MainQuestStatus.AVAILABLE) {
                NetworkSenders.toServer(new TrackQuestC2SPacket(hit.questId, true));
            } else if (hit.status == MainQuestStatus.TRACKED) {
                NetworkSenders.toServer(new TrackQuestC2SPacket(hit.questId, false));
            }
            // The click is consumed whenever it lands on a row.
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private static boolean isClickable(MainQuestStatus status) {
        return status == MainQuestStatus.AVAILABLE || status == MainQuestStatus.TRACKED;
    }

    /**
     * One colour per status, used for both the left stripe and the status text.
     */
    private static int statusColor(MainQuestStatus status) {
        return switch (status) {
            case TRACKED -> 0xFFE8C56B;
            case AVAILABLE -> 0xFF7FE3FF;
            case COMPLETED -> 0xFF6FBF73;
            case LOCKED -> 0xFF6E7883;
        };
    }

    private static String statusLang(MainQuestStatus status) {
        return switch (status) {
            case TRACKED -> "gui.jujutsukaisenzone.quest.status.tracked";
            case AVAILABLE -> "gui.jujutsukaisenzone.quest.status.available";
            case COMPLETED -> "gui.jujutsukaisenzone.quest.status.completed";
            case LOCKED -> "gui.jujutsukaisenzone.quest.status.locked";
        };
    }

    private record RowHit(String questId, MainQuestStatus status, int left, int top, int right, int bottom) {
    }
}
