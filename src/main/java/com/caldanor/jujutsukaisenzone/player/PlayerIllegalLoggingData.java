/*
 * Counts the logs a server player has broken, stored as one value inside a nested compound under
 * TAG_ROOT in persistent data. LOGS_PER_CRIME and the crime text are exposed for callers that turn
 * the count into offences. incrementAndGet reads the count through the getter, adds one, writes it
 * back through the setter and returns it.
 */
package com.caldanor.jujutsukaisenzone.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * 记录玩家累计砍伐木头数量（仅服务端生效）。每 {@link #LOGS_PER_CRIME} 根折算一次「盗伐林木」罪行。
 */
public final class PlayerIllegalLoggingData {
    private static final String TAG_ROOT = "jujutsukaisenzone_illegal_logging";
    private static final String TAG_LOGS_BROKEN = "logsBroken";

    /** 每累计砍伐指定根木头折算为一次盗伐林木罪行 */
    public static final int LOGS_PER_CRIME = 50;

    public static final String CRIME_DESCRIPTION = "盗伐林木";

    private PlayerIllegalLoggingData() {
    }

    public static int getLogsBroken(ServerPlayer player) {
        return Math.max(0, player.getPersistentData().m_128469_(TAG_ROOT).m_128451_(TAG_LOGS_BROKEN));
    }

    public static void setLogsBroken(ServerPlayer player, int count) {
        CompoundTag root = player.getPersistentData().m_128469_(TAG_ROOT);
        // Negative counts are stored as 0. The compound is then put back under TAG_ROOT so the
        // nested tag stays attached to persistent data.
        root.m_128405_(TAG_LOGS_BROKEN, Math.max(0, count));
        player.getPersistentData().m_128365_(TAG_ROOT, root);
    }

    public static int incrementAndGet(ServerPlayer player) {
        int count = getLogsBroken(player) + 1;
        setLogsBroken(player, count);
        return count;
    }
}
