/*
 * Keeps a per-player on/off flag under one fixed key in the player's persistent data, read from
 * any player but written only through a server-side player.
 */
package com.caldanor.jujutsukaisenzone.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class PlayerSkillNoCooldownData {
    /**
     * Both methods use this key, so changing it separates reads from writes.
     */
    private static final String TAG = "jujutsukaisenzone_skill_no_cooldown";

    private PlayerSkillNoCooldownData() {}

    public static boolean isEnabled(Player player) {
        return player.getPersistentData().m_128471_(TAG);
    }

    public static void setEnabled(ServerPlayer player, boolean enabled) {
        player.getPersistentData().m_128379_(TAG, enabled);
    }
}
