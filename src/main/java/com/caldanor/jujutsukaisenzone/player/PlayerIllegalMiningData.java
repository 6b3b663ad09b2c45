/*
 * Counts the ores a server player has broken, stored as one value inside a nested compound under
 * TAG_ROOT in persistent data. ORES_PER_CRIME and the crime text are exposed for callers that turn
 * the count into offences. incrementAndGet reads the count, adds one, writes it back and returns
 * it.
 */
package com.caldanor.jujutsukaisenzone.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * 记录玩家累计破坏矿石数量（仅服务端生效）。每 {@link #ORES_PER_CRIME} 颗折算一次「非法采矿」罪行。
 */
public final class PlayerIllegalMiningData {
    private static final String TAG_ROOT = "jujutsukaisenzone_illegal_mining";
    private static final String TAG_ORES_BROKEN = "oresBroken";

    /** 每累计破坏指定颗矿石折算为一次非法采矿罪行 */
    public static final int ORES_PER_CRIME = 11;

    public static final String CRIME_DESCRIPTION = "非法采矿";

    private PlayerIllegalMiningData() {
    }

    public static int getOresBroken(ServerPlayer player) {
        return Math.max(0, player.getPersistentData().m_128469_(TAG_ROOT).m_128451_(TAG_ORES_BROKEN));
    }

    public static void setOresBroken(ServerPlayer player, int count) {
        CompoundTag root = player.getPersistentData().m_128469_(TAG_ROOT);
        // Negative counts are stored as 0. The compound is then put back under TAG_ROOT so the
        // nested tag stays attached to persistent data.
        root.m_128405_(TAG_ORES_BROKEN, Math.max(0, count));
        player.getPersistentData().m_128365_(TAG_ROOT, root);
    }

    public static int incrementAndGet(ServerPlayer player) {
        int count = getOresBroken(player) + 1;
        setOresBroken(player, count);
        return count;
    }
}
