/*
 * Tracks a player's current health in the JjkzPlayerDataStorage entry on the server and mirrors it
 * into a float tag in the player's persistent data. Each server method records the value in the
 * entry, sets healthInitialized, calls m_77762_ on the storage and rewrites the tag. restoreToMax
 * and scaleHealthAfterMaxChange also set the entity's health first. getCurrent reads the entry for
 * a ServerPlayer and the tag for any other Player.
 */
package com.caldanor.jujutsukaisenzone.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

public final class PlayerHealthData {

    private static final String TAG_CURRENT = "jujutsukaisenzone_health_current";

    private PlayerHealthData() {
    }

    public static float getMax(Player player) {
        return player.m_21233_();
    }

    public static double getBonus(Player player) {
        return CursedGradeBonuses.getEffectiveHealthBonus(player);
    }

    public static float getCurrent(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            return getServerData(serverPlayer).healthCurrent;
        }
        return player.getPersistentData().m_128457_(TAG_CURRENT);
    }

    public static void restoreToMax(ServerPlayer player) {
        float max = player.m_21233_();
        player.m_21153_(max);
        var data = getServerData(player);
        data.healthInitialized = true;
        data.healthCurrent = max;
        markDirty(player);
        cacheForClient(player, max);
    }

    /**
     * Keeps the same fraction of health after the maximum changes. Example: oldMax 20, oldHealth
     * 10 and newMax 40 give a ratio of 0.5 and newHealth 20. If the maximum is unchanged within
     * 0.001, health is only capped at it. If oldMax was near zero, the ratio is 1, so health
     * becomes the full new maximum.
     */
    public static void scaleHealthAfterMaxChange(ServerPlayer player, float oldMax, float oldHealth) {
        float newMax = player.m_21233_();
        // A non-positive new maximum leaves the entity, the entry and the tag untouched.
        if (newMax <= 0.0F) {
            return;
        }
        float newHealth;
        if (Math.abs(newMax - oldMax) <= 0.001F) {
            newHealth = Math.min(oldHealth, newMax);
        } else {
            float ratio = oldMax > 0.001F ? oldHealth / oldMax : 1.0F;
            newHealth = Mth.m_14036_(newMax * ratio, 0.0F, newMax);
        }
        // The entity is set only when it differs from the target by more than 0.001, so float
        // noise does not trigger a set.
        if (Math.abs(player.m_21223_() - newHealth) > 0.001F) {
            player.m_21153_(newHealth);
        }
        var data = getServerData(player);
        data.healthInitialized = true;
        data.healthCurrent = newHealth;
        markDirty(player);
        cacheForClient(player, newHealth);
    }

    public static void syncFromEntity(ServerPlayer player) {
        float entityHealth = player.m_21223_();
        var data = getServerData(player);
        // The first sync adopts the entity's health unconditionally, so the entry starts from the
        // live value.
        if (!data.healthInitialized) {
            data.healthInitialized = true;
            data.healthCurrent = entityHealth;
            markDirty(player);
            cacheForClient(player, entityHealth);
            return;
        }
        // After that, the storage is marked and the tag rewritten only when the change exceeds
        // 0.001.
        if (Math.abs(data.healthCurrent - entityHealth) > 0.001F) {
            data.healthCurrent = entityHealth;
            markDirty(player);
            cacheForClient(player, entityHealth);
        }
    }

    private static com.caldanor.jujutsukaisenzone.player.JjkzPlayerDataStorage.PlayerDataEntry getServerData(ServerPlayer player) {
        return JjkzPlayerDataStorage.get(player).getOrCreate(player);
    }

    private static void markDirty(ServerPlayer player) {
        JjkzPlayerDataStorage.get(player).m_77762_();
    }

    /**
     * The tag written here is what getCurrent reads for players that are not ServerPlayer.
     */
    private static void cacheForClient(Player player, float current) {
        player.getPersistentData().m_128350_(TAG_CURRENT, current);
    }
}
