/*
 * Keeps at most one in-memory structure-guidance session per player UUID and mirrors it to that
 * player's client with SyncLocateGuidanceS2CPacket. The start overloads search for the nearest
 * matching structure via StructureLocator and pass a hit to startFixed, which stores and sends the
 * session, replacing any earlier one. Arrival is noticed only in tickPlayer, which drops the
 * session, tells the client to clear and lets MainQuestLogic take over the arrival message.
 */
package com.caldanor.jujutsukaisenzone.locate;

import com.caldanor.jujutsukaisenzone.network.NetworkSenders;
import com.caldanor.jujutsukaisenzone.network.packet.SyncLocateGuidanceS2CPacket;
import com.caldanor.jujutsukaisenzone.quest.mainline.MainQuestLogic;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * 玩家结构坐标引导状态（仅存内存）。
 */
public final class PlayerLocateGuidance {

    /**
     * Equals the default arrive distance of StructureLocateTarget's four-argument constructor;
     * sessions themselves take their radius from the target.
     */
    public static final double ARRIVE_DISTANCE = 8.0;

    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

    private PlayerLocateGuidance() {
    }

    /**
     * @param targetId 关联结构的 locate id（{@link StructureLocateTarget#id()}），供主线等逻辑识别
     */
    public record Session(String targetId, String displayName, BlockPos targetPos, double arriveDistance) {
    }

    public static boolean start(ServerPlayer player, StructureLocateTarget target) {
        return start(player, target, 100, true);
    }

    public static boolean start(ServerPlayer player, StructureLocateTarget target, boolean announce) {
        return start(player, target, 100, announce);
    }

    public static boolean start(ServerPlayer player, StructureLocateTarget target, int radiusChunks) {
        return start(player, target, radiusChunks, true);
    }

    /**
     * Searches from the player's current block position; on a miss the existing session is left as
     * it was and only an optional chat line is sent, quoting the radius, e.g. 100 for the shorter
     * overloads.
     */
    public static boolean start(ServerPlayer player, StructureLocateTarget target, int radiusChunks, boolean announce) {
        ServerLevel level = player.m_284548_();
        Optional<BlockPos> found = StructureLocator.findNearest(level, player.m_20183_(), target, radiusChunks);
        if (found.isEmpty()) {
            if (announce) {
                player.m_213846_(Component.m_237113_("附近未找到「" + target.displayName()
                        + "」（半径约 " + radiusChunks + " 区块）。若在超平坦，需使用已包含该结构集的新世界；"
                        + "连络所在村旁约 48–64 格处。"));
            }
            return false;
        }
        return startFixed(player, target, found.get(), announce);
    }

    /** 使用已知坐标开启引导。 */
    public static boolean startFixed(ServerPlayer player, StructureLocateTarget target, BlockPos fixedPos, boolean announce) {
        if (fixedPos == null) {
            return false;
        }
        // The session stores m_7949_() of the given position, and both the packet and the
        // announcement use that stored value.
        BlockPos pos = fixedPos.m_7949_();
        Session session = new Session(target.id(), target.displayName(), pos, target.arriveDistance());
        SESSIONS.put(player.m_20148_(), session);
        sync(player, session);
        if (announce) {
            player.m_213846_(Component.m_237113_("已定位「" + target.displayName() + "」："
                    + "[" + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + "]。屏幕将显示坐标差。"));
        }
        return true;
    }

    public static void clear(ServerPlayer player) {
        boolean had = SESSIONS.remove(player.m_20148_()) != null;
        // The clear packet is sent even when no session existed; only the chat line depends on
        // there having been one.
        NetworkSenders.toPlayer(player, SyncLocateGuidanceS2CPacket.clear());
        if (had) {
            player.m_213846_(Component.m_237113_("已清除结构引导。"));
        }
    }

    public static void clearSilent(ServerPlayer player) {
        SESSIONS.remove(player.m_20148_());
        NetworkSenders.toPlayer(player, SyncLocateGuidanceS2CPacket.clear());
    }

    @Nullable
    public static Session get(ServerPlayer player) {
        return SESSIONS.get(player.m_20148_());
    }

    public static void tickPlayer(ServerPlayer player) {
        Session session = SESSIONS.get(player.m_20148_());
        if (session == null) {
            return;
        }
        double arrive = session.arriveDistance();
        // The threshold is the squared arrive distance, so 8 gives 64 and the village's 32 gives
        // 1024, compared against m_123331_ from the player's block position.
        if (player.m_20183_().m_123331_(session.targetPos()) <= arrive * arrive) {
            // Removal and client clear happen before the quest hook, so a session the hook starts
            // survives, and a hook returning true suppresses only the generic arrival line.
            SESSIONS.remove(player.m_20148_());
            NetworkSenders.toPlayer(player, SyncLocateGuidanceS2CPacket.clear());
            if (MainQuestLogic.onLocateArrived(player, session.targetId())) {
                return;
            }
            player.m_213846_(Component.m_237113_("已抵达「" + session.displayName() + "」。"));
        }
    }

    private static void sync(ServerPlayer player, Session session) {
        NetworkSenders.toPlayer(player, new SyncLocateGuidanceS2CPacket(
                true,
                session.displayName(),
                session.targetPos().m_123341_(),
                session.targetPos().m_123342_(),
                session.targetPos().m_123343_()));
    }
}
