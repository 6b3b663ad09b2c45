/*
 * Sends a per-player sidebar scoreboard to one client as packets, backed by a server-side
 * objective whose name comes from that player's UUID. update and updateTeammates build the line
 * array and hand it to pushLines, which sends the objective, removes the previously sent lines,
 * sends the new ones and then shows the objective in display slot 1. LAST_LINES, SHOWING and
 * CLIENTS are shared by all calls; hide clears the first two and deletes the objective, so the
 * next push rebuilds everything.
 */
package com.caldanor.jujutsukaisenzone.gameplay;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetDisplayObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetScorePacket;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/**
 * 按玩家单独发包的右侧计分板。
 *
 * <p>{@link #LAST_LINES}/{@link #SHOWING} 记录每位玩家上次发送的行与显示状态：行内容未变且仍在显示时不重发。</p>
 */
public final class TengenWedgeScoreboard {

    private static final Map<UUID, String[]> LAST_LINES = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> SHOWING = new ConcurrentHashMap<>();
    /** Connections that have already received the objective create packet. */
    private static final Set<Object> CLIENTS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private TengenWedgeScoreboard() {
    }

    /** 显示结界完成度、楔数量与咒灵刷新点数量三行。 */
    public static void update(ServerPlayer player, int completionPercent, int wedgeCount, int spawnPointCount) {
        final String line0 = "结界完成度: " + completionPercent + "%";
        final String line1 = "楔: " + wedgeCount + "/3";
        final String line2 = "咒灵刷新点: " + spawnPointCount + "个（至少需6个）";
        final Component title = Component.m_237113_("天元之楔");
        String[] lines = new String[]{
                line0, line1, line2
        };
        pushLines(player, title, lines);
    }

    /**
     * 首行为状态，其余各行为队友名；标题仍为「天元之楔」。
     */
    public static void updateTeammates(ServerPlayer player, List<String> teammateNames) {
        final String status = "状态: " + TengenWedgeBarrierState.IN_PROGRESS.getDisplayName();
        final Component title = Component.m_237113_("天元之楔");
        // One slot for the status plus one per name; an empty list gives a board with only the
        // status line.
        String[] lines = new String[1 + teammateNames.size()];
        lines[0] = status;
        for (int i = 0; i < teammateNames.size(); i++) {
            lines[i + 1] = teammateNames.get(i);
        }
        pushLines(player, title, lines);
    }

    /**
     * 隐藏计分板：清除侧边栏显示、删除已发送的行并清空行缓存。
     */
    public static void hide(ServerPlayer player) {
        UUID id = player.m_20148_();
        if (!SHOWING.containsKey(id)) {
            return;
        }
        SHOWING.remove(id);
        // Display slot 1 with a null objective clears what the client shows there before the old
        // lines are removed.
        player.f_8906_.m_9829_(new ClientboundSetDisplayObjectivePacket(1, null));
        String[] last = LAST_LINES.remove(id);
        String objId = objectiveId(id);
        if (last != null) {
            for (String line : last) {
                removeLine(player, objId, line);
            }
        }
        // 从服务端计分板中移除该 objective
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective gone = sb.m_83477_(objId);
        // Null when the objective is not on the server scoreboard; otherwise the client gets op 1
        // to delete it and the server drops it, so the next pushLines creates it anew.
        if (gone != null) {
            player.f_8906_.m_9829_(new ClientboundSetObjectivePacket(gone, 1));
            sb.m_83502_(gone);
        }
    }

    private static void pushLines(ServerPlayer player, Component title, String[] lines) {
        String[] last = LAST_LINES.get(player.m_20148_());
        // CLIENTS holds its keys weakly, and add returns true the first time a given f_8906_
        // object is seen, such as after the player rejoins with a new one; that forces a full
        // resend with op 0.
        boolean fresh = CLIENTS.add(player.f_8906_);
        // Skip only when the lines match, the board is still marked showing and this connection
        // already has it. After hide, both entries are gone, so the next update resends everything.
        if (!fresh && last != null && Arrays.equals(last, lines) && SHOWING.containsKey(player.m_20148_())) {
            return;
        }
        ServerScoreboard sb = player.f_8924_.m_129896_();
        String objId = objectiveId(player.m_20148_());
        Objective obj = sb.m_83477_(objId);
        boolean created = obj == null;
        if (created) {
            // The objective is also registered on the server scoreboard, so later calls on the
            // same connection find it and send op 2 instead of op 0.
            obj = sb.m_83436_(objId, ObjectiveCriteria.f_83588_, title, ObjectiveCriteria.RenderType.INTEGER);
        }
        // 0 = 新建，2 = 更新
        int op = created || fresh ? 0 : 2;
        // A fresh connection gets op 0 even when the objective already exists on the server, since
        // that client has never received it. title only takes effect when the objective is created
        // here; an existing one keeps its stored title.
        player.f_8906_.m_9829_(new ClientboundSetObjectivePacket(obj, op));
        // 先删旧行再加新行，最后发送 DISPLAY
        if (last != null) {
            // Each line is keyed by its text, so an old line missing from the new array would
            // otherwise stay visible.
            for (String line : last) {
                removeLine(player, objId, line);
            }
        }
        for (int i = 0; i < lines.length; i++) {
            // Scores count down from lines.length to 1, so the first array entry sorts to the top;
            // three lines get 3, 2 and 1.
            sendLine(player, objId, lines[i], lines.length - i);
        }
        player.f_8906_.m_9829_(new ClientboundSetDisplayObjectivePacket(1, obj));
        // A copy is cached so later changes to the caller's array cannot alter what the next skip
        // check compares against.
        LAST_LINES.put(player.m_20148_(), lines.clone());
        SHOWING.put(player.m_20148_(), Boolean.TRUE);
    }

    private static void sendLine(ServerPlayer player, String objectiveId, String text, int score) {
        player.f_8906_.m_9829_(new ClientboundSetScorePacket(ServerScoreboard.Method.CHANGE, objectiveId, text, score));
    }

    private static void removeLine(ServerPlayer player, String objectiveId, String text) {
        player.f_8906_.m_9829_(new ClientboundSetScorePacket(ServerScoreboard.Method.REMOVE, objectiveId, text, 0));
    }

    private static String objectiveId(UUID viewer) {
        return "jujutsukaisenzone_tw_" + viewer.toString().substring(0, 8);
    }
}
