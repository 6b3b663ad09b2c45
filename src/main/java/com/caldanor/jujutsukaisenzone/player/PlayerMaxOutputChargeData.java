/*
 * Stores a max-output charge as slot, start tick and technique id tags in the player's persistent
 * data. beginCharge writes all three together and clear removes all three together.
 */
package com.caldanor.jujutsukaisenzone.player;

import net.minecraft.world.entity.player.Player;

public final class PlayerMaxOutputChargeData {
    public static final String TAG_CHARGE_SLOT = "jujutsukaisenzone_max_output_charge_slot";
    public static final String TAG_CHARGE_START_TICK = "jujutsukaisenzone_max_output_charge_start_tick";
    public static final String TAG_CHARGE_TECHNIQUE_ID = "jujutsukaisenzone_max_output_charge_technique_id";

    private PlayerMaxOutputChargeData() {
    }

    public static int getChargingSlot(Player player) {
        // Missing or negative slots read as 0, and isCharging treats 0 as no charge. Callers must
        // therefore pass a slot above 0 to beginCharge for the charge to register.
        return Math.max(0, player.getPersistentData().m_128451_(TAG_CHARGE_SLOT));
    }

    public static long getChargeStartGameTick(Player player) {
        return player.getPersistentData().m_128454_(TAG_CHARGE_START_TICK);
    }

    public static boolean isCharging(Player player) {
        return getChargingSlot(player) > 0;
    }

    public static void beginCharge(Player player, int slot, long startGameTick, String techniqueId) {
        player.getPersistentData().m_128405_(TAG_CHARGE_SLOT, slot);
        player.getPersistentData().m_128356_(TAG_CHARGE_START_TICK, startGameTick);
        // A null technique id is written as an empty string.
        player.getPersistentData().m_128359_(TAG_CHARGE_TECHNIQUE_ID, techniqueId == null ? "" : techniqueId);
    }

    public static String getChargeTechniqueId(Player player) {
        return player.getPersistentData().m_128461_(TAG_CHARGE_TECHNIQUE_ID);
    }

    public static void clear(Player player) {
        player.getPersistentData().m_128473_(TAG_CHARGE_SLOT);
        player.getPersistentData().m_128473_(TAG_CHARGE_START_TICK);
        player.getPersistentData().m_128473_(TAG_CHARGE_TECHNIQUE_ID);
    }
}
