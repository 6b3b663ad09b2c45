/*
 * Tracks chest theft per player in two places. A pending chest position is held in memory in a
 * concurrent map keyed by player UUID, set by setPendingChest and consumed once by
 * takePendingChest. Chests the player has already looted are kept in the player's persistent data
 * as a list of "x,y,z" strings, checked by a linear scan in hasLooted and appended without
 * duplicates by markLooted.
 */
package com.caldanor.jujutsukaisenzone.player;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

/** 箱子窃盗追踪：记录玩家待处理的箱子，以及已被该玩家窃取过的箱子（按玩家去重） */
public final class PlayerChestTheftData {
    private static final String TAG_ROOT = "jujutsukaisenzone_chest_theft";
    private static final String TAG_LOOTED_CHESTS = "lootedChests";
    /** NBT 字符串标签的类型 ID */
    private static final int TAG_TYPE_STRING = 8;

    /** 以玩家 UUID 为键的待处理箱子位置 */
    private static final Map<UUID, BlockPos> pendingChestByPlayer = new ConcurrentHashMap<>();

    /** 窃盗的罪名 */
    public static final String CRIME_DESCRIPTION = "盗窃 / 侵占";

    private PlayerChestTheftData() {
    }

    /** 记录某玩家待处理的箱子位置 */
    public static void setPendingChest(ServerPlayer player, BlockPos pos) {
        // A null position is ignored and leaves any earlier pending entry in place; a new position
        // replaces the old one.
        if (pos != null) {
            pendingChestByPlayer.put(player.m_20148_(), pos.m_7949_());
        }
    }

    /** 获取并移除待处理的箱子 */
    public static BlockPos takePendingChest(ServerPlayer player) {
        // Returns null when nothing is pending, including on a second call after a successful
        // take.
        return pendingChestByPlayer.remove(player.m_20148_());
    }

    /** 该玩家是否已窃取过该箱子 */
    public static boolean hasLooted(ServerPlayer player, BlockPos pos) {
        CompoundTag persist = player.getPersistentData();
        ListTag list = persist.m_128469_(TAG_ROOT).m_128437_(TAG_LOOTED_CHESTS, TAG_TYPE_STRING);
        String key = chestKey(pos);
        for (Tag tag : list) {
            if (tag instanceof StringTag s && key.equals(s.m_7916_())) {
                return true;
            }
        }
        return false;
    }

    /** 标记已窃取该箱子 */
    public static void markLooted(ServerPlayer player, BlockPos pos) {
        CompoundTag persist = player.getPersistentData();
        CompoundTag tag = persist.m_128469_(TAG_ROOT);
        ListTag list = tag.m_128437_(TAG_LOOTED_CHESTS, TAG_TYPE_STRING);
        String key = chestKey(pos);
        // Same scan as hasLooted, so a chest already listed is not added twice.
        for (Tag inner : list) {
            if (inner instanceof StringTag s && key.equals(s.m_7916_())) {
                return;
            }
        }
        list.add(StringTag.m_129297_(key));
        // The list and root are put back under their keys so the entry is stored even when either
        // was newly created by the lookup.
        tag.m_128365_(TAG_LOOTED_CHESTS, list);
        persist.m_128365_(TAG_ROOT, tag);
    }

    private static String chestKey(BlockPos pos) {
        // For example, position 10, 64, -3 gives the key "10,64,-3".
        return pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
    }
}
