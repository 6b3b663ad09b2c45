/*
 * Draws a full-screen list of every music track, each row showing title, source and a status
 * label, and lets a left click start or stop listening to that track. Each background draw clears
 * rowHits and refills it with the rectangle of every row it drew, and mouseClicked tests clicks
 * against those rectangles, so clicks only hit rows from the latest frame. Whether a track is
 * playing and whether a new listening session may start are asked of JjkzMusicDirector on every
 * frame and again on each click, so no playback state is kept here.
 */
package com.caldanor.jujutsukaisenzone.client.gui.music;

import com.caldanor.jujutsukaisenzone.client.music.JjkzMusicDirector;
import com.caldanor.jujutsukaisenzone.music.ModMusicTrack;
import com.caldanor.jujutsukaisenzone.music.ModMusicTracks;
import com.caldanor.jujutsukaisenzone.music.MusicPriority;
import com.lowdragmc.lowdraglib.gui.widget.Widget;
import com.lowdragmc.lowdraglib.utils.Position;
import com.lowdragmc.lowdraglib.utils.Size;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 音乐播放器客户端面板（全屏 {@link com.lowdragmc.lowdraglib.gui.modular.ModularUI} 内绘制）。
 * <p>交互：左键点击曲目切换鉴赏/停止。</p>
 */
@OnlyIn(Dist.CLIENT)
public final class MusicPlayerPanelWidget extends Widget {

    private static final int MARGIN = 16;
    private static final int ROW_HEIGHT = 44;
    private static final int ROW_GAP = 4;
    private static final int COLOR_BACKGROUND = 0xE812161C;
    private static final int COLOR_BORDER = 0xFF3A5A8A;
    private static final int COLOR_TITLE = 0xFFE8C56B;
    private static final int COLOR_HINT = 0xFF808080;

    /**
     * Row rectangles from the most recent draw, rebuilt every frame and read by mouseClicked, so a
     * click before the first draw matches nothing.
     */
    private final List<RowHit> rowHits = new ArrayList<>();

    public MusicPlayerPanelWidget() {
        super(new Position(0, 0), new Size(1, 1));
        setClientSideWidget();
    }

    /**
     * Pins the widget to the origin and stretches it to the new screen size before the superclass
     * handles the update.
     */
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
        Font font = minecraft.f_91062_;
        // Taking the larger of the widget size and the window values keeps the panel full-screen
        // even while the widget still has its initial 1 by 1 size.
        int w = Math.max(getSize().width, minecraft.m_91268_().m_85445_());
        int h = Math.max(getSize().height, minecraft.m_91268_().m_85446_());

        graphics.m_280509_(0, 0, w, h, COLOR_BACKGROUND);
        graphics.m_280509_(0, 0, w, 1, COLOR_BORDER);
        graphics.m_280509_(0, h - 1, w, h, COLOR_BORDER);

        graphics.m_280614_(font, Component.m_237115_("gui.jujutsukaisenzone.music_player"), MARGIN, 12, COLOR_TITLE, false);
        graphics.m_280614_(font, Component.m_237115_("gui.jujutsukaisenzone.music_player.hint"), MARGIN, 26, COLOR_HINT, false);

        // With no tracks only the empty message is drawn and rowHits stays empty, so every click
        // falls through to the superclass.
        if (ModMusicTracks.isEmpty()) {
            graphics.m_280614_(font, Component.m_237115_("gui.jujutsukaisenzone.music_player.empty"), MARGIN, 48, COLOR_HINT, false);
            return;
        }

        boolean canPlay = JjkzMusicDirector.canStartAppreciation();
        if (!canPlay) {
            graphics.m_280614_(font, Component.m_237115_("gui.jujutsukaisenzone.music_player.busy"), MARGIN, 40, 0xFFE08A8A, false);
        }

        // Rows start lower when the busy message takes the line at y 40. Example: with three
        // tracks and canPlay true, rows start at 44, 92 and 140, since each step is ROW_HEIGHT +
        // ROW_GAP = 48.
        int y = canPlay ? 44 : 56;
        int contentW = w - MARGIN * 2;
        for (ModMusicTrack track : ModMusicTracks.all()) {
            boolean playing = JjkzMusicDirector.isPlayingAppreciation(track.id());
            // Hover uses the same inclusive bounds as the click test, so the highlighted row is
            // the one a click hits; the highlight only shows when a new track may start.
            boolean hover = mouseX >= MARGIN && mouseX <= MARGIN + contentW && mouseY >= y && mouseY <= y + ROW_HEIGHT;
            int row = hover && canPlay ? 0xFF243044 : 0xFF1A1F28;
            // The playing colour wins over the hover colour.
            if (playing) {
                row = 0xFF2A3A28;
            }
            graphics.m_280509_(MARGIN, y, MARGIN + contentW, y + ROW_HEIGHT, row);
            graphics.m_280509_(MARGIN, y, MARGIN + 3, y + ROW_HEIGHT, playing ? 0xFF6FBF73 : COLOR_BORDER);

            graphics.m_280614_(font, track.title(), MARGIN + 12, y + 8, 0xFFFFFFFF, false);
            graphics.m_280614_(font, track.source(), MARGIN + 12, y + 22, 0xFF9AA3AD, false);

            Component status = playing
                    ? Component.m_237115_("gui.jujutsukaisenzone.music_player.playing")
                    : (canPlay ? Component.m_237115_("gui.jujutsukaisenzone.music_player.play") : Component.m_237115_("gui.jujutsukaisenzone.music_player.locked"));
            int statusW = MARGIN + contentW - 56;
            int statusColor = playing ? 0xFF6FBF73 : (canPlay ? 0xFF7FE3FF : 0xFF6E7883);
            graphics.m_280614_(font, status, statusW, y + 14, statusColor, false);

            // Rows are registered even when canPlay is false, so a click on the playing track can
            // still stop it.
            rowHits.add(new RowHit(track.id(), MARGIN, y, MARGIN + contentW, y + ROW_HEIGHT));
            y += ROW_HEIGHT + ROW_GAP;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        for (RowHit hit : rowHits) {
            // Rows are ROW_GAP apart, so their inclusive bounds never overlap and at most one row
            // matches.
            if (mouseX < hit.left || mouseX > hit.right || mouseY < hit.top || mouseY > hit.bottom) {
                continue;
            }
            // A click on the playing track stops it; any other row starts only if a new session is
            // allowed, and the click is consumed either way.
            if (JjkzMusicDirector.isPlayingAppreciation(hit.trackId)) {
                JjkzMusicDirector.stopAppreciationNow();
            } else if (JjkzMusicDirector.canStartAppreciation()) {
                JjkzMusicDirector.play(hit.trackId, MusicPriority.APPRECIATION, false, 200);
            }
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Track id with the inclusive pixel bounds of its row.
     */
    private record RowHit(String trackId, int left, int top, int right, int bottom) {
    }
}
