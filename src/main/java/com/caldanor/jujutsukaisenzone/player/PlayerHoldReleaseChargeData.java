/*
 * Keeps a player's hold-and-release charge as four flat tags in the player's persistent data: the
 * slot, the skill id, a charge entity UUID and the start tick. beginCharge writes all four and
 * clear removes all four. isCharging checks only the UUID tag, so a charge counts as active
 * exactly while that tag is present.
 */
package com.caldanor.jujutsukaisenzone.player;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class PlayerHoldReleaseChargeData {
    public static final String TAG_ENTITY_UUID = "jujutsukaisenzone_hold_release_entity_uuid";
    public static final String TAG_CHARGE_START_TICK = "jujutsukaisenzone_hold_release_charge_start_tick";
    public static final String TAG_SLOT = "jujutsukaisenzone_hold_release_slot";
    public static final String TAG_SKILL_ID = "jujutsukaisenzone_hold_release_skill_id";

    private PlayerHoldReleaseChargeData() {
    }

    public static boolean isCharging(Player player) {
        return player.getPersistentData().m_128403_(TAG_ENTITY_UUID);
    }

    public static UUID getChargeEntityUuid(Player player) {
        return player.getPersistentData().m_128342_(TAG_ENTITY_UUID);
    }

    public static long getChargeStartGameTick(Player player) {
        return player.getPersistentData().m_128454_(TAG_CHARGE_START_TICK);
    }

    public static int getChargingSlot(Player player) {
        // Clamped so that a missing or negative stored slot reads as 0.
        return Math.max(0, player.getPersistentData().m_128451_(TAG_SLOT));
    }

    public static String getChargingSkillId(Player player) {
        return player.getPersistentData().m_128461_(TAG_SKILL_ID);
    }

    public static void beginCharge(Player player, int slot, String skillId, UUID entityUuid, long startGameTick) {
        player.getPersistentData().m_128405_(TAG_SLOT, slot);
        // A null skill id is stored as an empty string, so a string tag is still written.
        player.getPersistentData().m_128359_(TAG_SKILL_ID, skillId == null ? "" : skillId);
        player.getPersistentData().m_128362_(TAG_ENTITY_UUID, entityUuid);
        player.getPersistentData().m_128356_(TAG_CHARGE_START_TICK, startGameTick);
    }

    public static void clear(Player player) {
        // Removing the UUID tag is what makes isCharging report false.
        player.getPersistentData().m_128473_(TAG_ENTITY_UUID);
        player.getPersistentData().m_128473_(TAG_CHARGE_START_TICK);
        player.getPersistentData().m_128473_(TAG_SLOT);
        player.getPersistentData().m_128473_(TAG_SKILL_ID);
    }
}
