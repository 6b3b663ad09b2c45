/*
 * Tracks each player's shikigami stance. The server keeps GUARD entries in STANCE, the client
 * keeps a boolean tag written by applyClientSnapshot, and get picks one source on
 * m_9236_().f_46443_. set and toggle change the server value and always push the new state. clear
 * resets the stance to ASSIST and pushes the change only if the player was in GUARD.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.network.CommandWheelNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 十影式神姿态——<b>服务端内存态</b>（随玩家退出丢失）。
 * <ul>
 *   <li>{@link Stance#ASSIST}（默认）——协助态；</li>
 *   <li>{@link Stance#GUARD} ——守卫态。</li>
 * </ul>
 * 姿态变化经 {@link CommandWheelNetwork} 同步给客户端。
 */
public final class PlayerTenShadowsStanceData {

    public enum Stance {
        ASSIST,
        GUARD
    }

    /**
     * Only GUARD is ever stored; ASSIST is shown by the key being absent.
     */
    private static final Map<UUID, Stance> STANCE = new ConcurrentHashMap<>();

    private static final String CLIENT_TAG = "jujutsukaisenzone_ten_shadows_stance_guard";

    private PlayerTenShadowsStanceData() {}

    /** 未设置时默认「协助态」。 */
    public static Stance get(Player player) {
        if (player == null) {
            return Stance.ASSIST;
        }
        if (player.m_9236_().f_46443_) {
            return player.getPersistentData().m_128471_(CLIENT_TAG) ? Stance.GUARD : Stance.ASSIST;
        }
        return STANCE.getOrDefault(player.m_20148_(), Stance.ASSIST);
    }

    public static boolean isGuard(Player player) {
        return get(player) == Stance.GUARD;
    }

    public static boolean isAssist(Player player) {
        return get(player) == Stance.ASSIST;
    }

    /** 客户端同步接收端——写 NBT 标记。 */
    public static void applyClientSnapshot(Player player, boolean guard) {
        if (player == null) {
            return;
        }
        player.getPersistentData().m_128379_(CLIENT_TAG, guard);
    }

    /** 在协助/守卫之间切换，返回切换后的姿态。 */
    public static Stance toggle(ServerPlayer player) {
        // Flips from the current value: GUARD becomes ASSIST, and anything else becomes GUARD.
        Stance next = isGuard(player) ? Stance.ASSIST : Stance.GUARD;
        set(player, next);
        return next;
    }

    public static void set(ServerPlayer player, Stance stance) {
        // A null stance is treated as ASSIST, and a sync is sent even when the stance was already
        // ASSIST.
        if (stance == null || stance == Stance.ASSIST) {
            STANCE.remove(player.m_20148_());
            CommandWheelNetwork.sendStanceSync(player, false);
        } else {
            STANCE.put(player.m_20148_(), Stance.GUARD);
            CommandWheelNetwork.sendStanceSync(player, true);
        }
    }

    public static void clear(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // Because only GUARD is stored, containsKey tells whether the client has to be told about
        // the reset.
        boolean wasGuard = STANCE.containsKey(player.m_20148_());
        STANCE.remove(player.m_20148_());
        if (wasGuard) {
            CommandWheelNetwork.sendStanceSync(player, false);
        }
    }

    public static void onLogout(ServerPlayer player) {
        // Drops the entry without sending a sync packet.
        STANCE.remove(player.m_20148_());
    }
}
