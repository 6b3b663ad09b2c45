/*
 * Keeps shikigami and shikigami-ability cooldowns as absolute expiry ticks in the player's
 * persistent data. Each is keyed by mode plus a slot or ability id. Callers pass the current tick
 * and the expiry tick; nothing here reads a clock. Remaining time is expiry minus now, floored at
 * 0, and "ready" means no time remains. A null player gives 0 remaining and turns writes and
 * clears into no-ops.
 */
package com.caldanor.jujutsukaisenzone.player;

import net.minecraft.world.entity.player.Player;

/**
 * 式神冷却，以到期 tick 存于玩家持久数据。
 * key 格式：jujutsukaisenzone_shikigami_cd_{modeId}_{slotId}。
 */
public final class PlayerShikigamiCooldownData {
    private static final String PREFIX = "jujutsukaisenzone_shikigami_cd_";
    private static final String ABILITY_PREFIX = "jujutsukaisenzone_shikigami_cd_ability_";

    private PlayerShikigamiCooldownData() {
    }

    public static String tagKey(String modeId, String shikigamiSlotId) {
        // For example, mode "ten" and slot "dog" give the prefix followed by "ten_dog".
        return PREFIX + modeId + "_" + shikigamiSlotId;
    }

    public static String abilityTagKey(String modeId, String abilityId) {
        // Ability keys use their own prefix so they are stored separately from slot cooldowns with
        // the same mode.
        return ABILITY_PREFIX + modeId + "_" + abilityId;
    }

    public static int getRemainingTicks(Player player, String modeId, String shikigamiSlotId, long now) {
        return remaining(player, tagKey(modeId, shikigamiSlotId), now);
    }

    public static int getAbilityRemainingTicks(Player player, String modeId, String abilityId, long now) {
        return remaining(player, abilityTagKey(modeId, abilityId), now);
    }

    public static boolean isReady(Player player, String modeId, String shikigamiSlotId, long now) {
        // A missing key also counts as ready.
        return getRemainingTicks(player, modeId, shikigamiSlotId, now) <= 0;
    }

    public static boolean isAbilityReady(Player player, String modeId, String abilityId, long now) {
        return getAbilityRemainingTicks(player, modeId, abilityId, now) <= 0;
    }

    public static void setCooldown(Player player, String modeId, String shikigamiSlotId, long expireTick) {
        putExpire(player, tagKey(modeId, shikigamiSlotId), expireTick);
    }

    public static void setAbilityCooldown(Player player, String modeId, String abilityId, long expireTick) {
        putExpire(player, abilityTagKey(modeId, abilityId), expireTick);
    }

    public static void clear(Player player, String modeId, String shikigamiSlotId) {
        if (player == null) {
            return;
        }
        player.getPersistentData().m_128473_(tagKey(modeId, shikigamiSlotId));
    }

    public static void clearAbility(Player player, String modeId, String abilityId) {
        if (player == null) {
            return;
        }
        player.getPersistentData().m_128473_(abilityTagKey(modeId, abilityId));
    }

    private static int remaining(Player player, String key, long now) {
        if (player == null) {
            return 0;
        }
        long expire = player.getPersistentData().m_128454_(key);
        // An expiry at or before now gives 0. For example, expiry 1200 at now 1000 gives 200
        // ticks, narrowed to int.
        return expire > now ? (int) (expire - now) : 0;
    }

    private static void putExpire(Player player, String key, long expireTick) {
        if (player == null) {
            return;
        }
        // Overwrites any earlier expiry, so a shorter cooldown can replace a longer one.
        player.getPersistentData().m_128356_(key, expireTick);
    }
}
