/*
 * Keeps the stack count and expiry tick for the crit-power SE mechanic in the player's persistent
 * data. onCrit adds a stack up to the mechanic's maximum and moves the expiry forward. getStacks
 * and onCrit drop expired stacks lazily, while tick clears them on the server and resyncs. Changes
 * that clear stacks with syncPower true, and every onCrit, call
 * PlayerCombatPowerData.syncToClient, because stacks feed the combat-power totals.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.technique.se.CritPowerStackSeMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.SeMechanicRegistry;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** 术式暴击 SE 的叠层：暴击 +1 并刷新持续期，到期清除。 */
public final class PlayerCritPowerStackData {
    private static final String TAG_STACKS = "jujutsukaisenzone_crit_power_stacks";
    private static final String TAG_UNTIL = "jujutsukaisenzone_crit_power_until";

    private PlayerCritPowerStackData() {}

    public static int getStacks(Player player) {
        // Expiry is checked before reading, so callers never see stacks that have expired between
        // ticks.
        expireIfNeeded(player);
        return Math.max(0, player.getPersistentData().m_128451_(TAG_STACKS));
    }

    /** 暴击命中后加一层并刷新持续期。 */
    public static int onCrit(ServerPlayer player) {
        Optional<CritPowerStackSeMechanic> mechanic =
                SeMechanicRegistry.findEquipped(player, CritPowerStackSeMechanic.class);
        if (mechanic.isEmpty()) {
            // Without the mechanic equipped, leftover stacks are wiped instead of added to.
            clear(player, true);
            return 0;
        }
        CritPowerStackSeMechanic m = mechanic.get();
        expireIfNeeded(player);
        // A missing or negative count is treated as 0, and the result is capped; e.g. 5 stacks
        // with a maximum of 5 stay at 5, but the duration is still refreshed.
        int next = Math.min(m.maxStacks(),
                Math.max(0, player.getPersistentData().m_128451_(TAG_STACKS)) + 1);
        // The duration is at least 1 tick.
        long until = player.m_9236_().m_46467_() + Math.max(1, m.durationTicks());
        player.getPersistentData().m_128405_(TAG_STACKS, next);
        player.getPersistentData().m_128356_(TAG_UNTIL, until);
        PlayerCombatPowerData.syncToClient(player);
        return next;
    }

    public static void clear(Player player, boolean syncPower) {
        // The resync runs only when a tag was actually removed.
        boolean had = player.getPersistentData().m_128441_(TAG_STACKS)
                || player.getPersistentData().m_128441_(TAG_UNTIL);
        player.getPersistentData().m_128473_(TAG_STACKS);
        player.getPersistentData().m_128473_(TAG_UNTIL);
        if (syncPower && had && player instanceof ServerPlayer serverPlayer) {
            PlayerCombatPowerData.syncToClient(serverPlayer);
        }
    }

    public static void clearIfNoMechanic(ServerPlayer player) {
        if (SeMechanicRegistry.findEquipped(player, CritPowerStackSeMechanic.class).isEmpty()) {
            clear(player, true);
        }
    }

    public static void tick(ServerPlayer player) {
        if (!player.getPersistentData().m_128441_(TAG_UNTIL)) {
            return;
        }
        long until = player.getPersistentData().m_128454_(TAG_UNTIL);
        if (until > player.m_9236_().m_46467_()) {
            return;
        }
        clear(player, true);
    }

    /**
     * Unlike tick, this removes the stacks without a power resync.
     */
    private static boolean expireIfNeeded(Player player) {
        if (!player.getPersistentData().m_128441_(TAG_UNTIL)) {
            return false;
        }
        long until = player.getPersistentData().m_128454_(TAG_UNTIL);
        if (until > player.m_9236_().m_46467_()) {
            return false;
        }
        player.getPersistentData().m_128473_(TAG_STACKS);
        player.getPersistentData().m_128473_(TAG_UNTIL);
        return true;
    }
}
