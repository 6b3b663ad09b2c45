/*
 * Tracks whether shikigami mode is on for each player. The server keeps it in ACTIVE and the
 * client keeps a persistent-data boolean written by applyClientSnapshot; isShikigamiMode chooses
 * between them on m_9236_().f_46443_. Turning the mode off through set also dismisses summons
 * through TenShadowsSummonLogic and drops the ritual draft. clear, clearIfTechniqueChanged and
 * onLogout are the teardown paths.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.network.ModNetwork;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsRitualLogic;
import com.caldanor.jujutsukaisenzone.technique.skill.TenShadowsSummonLogic;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 十影技「式神模式」是否开启——服务端内存态（随玩家退出丢失），同步给本体客户端。
 */
public final class PlayerTenShadowsModeData {

    /**
     * Holds only TRUE values; set(false) and the teardown paths remove the key, so an absent key
     * means the mode is off.
     */
    private static final Map<UUID, Boolean> ACTIVE = new ConcurrentHashMap<>();

    private static final String CLIENT_TAG = "jujutsukaisenzone_ten_shadows_shikigami_mode";

    private PlayerTenShadowsModeData() {}

    public static boolean isShikigamiMode(Player player) {
        if (player == null) {
            return false;
        }
        if (player.m_9236_().f_46443_) {
            return player.getPersistentData().m_128471_(CLIENT_TAG);
        }
        return Boolean.TRUE.equals(ACTIVE.get(player.m_20148_()));
    }

    /** 客户端同步接收端。 */
    public static void applyClientSnapshot(Player player, boolean active) {
        if (player == null) {
            return;
        }
        player.getPersistentData().m_128379_(CLIENT_TAG, active);
    }

    public static boolean toggle(ServerPlayer player) {
        boolean next = !isShikigamiMode(player);
        set(player, next);
        return next;
    }

    public static void set(ServerPlayer player, boolean active) {
        if (active) {
            ACTIVE.put(player.m_20148_(), Boolean.TRUE);
        } else {
            ACTIVE.remove(player.m_20148_());
            TenShadowsSummonLogic.dismissAll(player, false);
            TenShadowsRitualLogic.clearDraft(player.m_20148_());
        }
        ModNetwork.sendTenShadowsModeSync(player, active);
    }

    public static void clear(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // Checked before removal so the off packet goes out only when the mode was on, while
        // summons are dismissed either way.
        boolean wasActive = ACTIVE.containsKey(player.m_20148_());
        ACTIVE.remove(player.m_20148_());
        TenShadowsSummonLogic.dismissAll(player, false);
        if (wasActive) {
            ModNetwork.sendTenShadowsModeSync(player, false);
        }
    }

    public static void clearIfTechniqueChanged(ServerPlayer player, String newTechniqueId) {
        // Any id other than ten_shadows, including null, ends the mode and also resets the stance.
        if (!"ten_shadows".equals(newTechniqueId)) {
            clear(player);
            PlayerTenShadowsStanceData.clear(player);
        }
    }

    public static void onLogout(ServerPlayer player) {
        // Sends no sync packet, and also drops this player's summon roster.
        ACTIVE.remove(player.m_20148_());
        TenShadowsSummonLogic.dismissAll(player, false);
        PlayerTenShadowsRosterData.clearAll(player);
    }
}
