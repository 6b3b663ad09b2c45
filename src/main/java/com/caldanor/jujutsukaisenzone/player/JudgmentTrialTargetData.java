/*
 * Keeps a per-caster tally of trials against each target, held in the caster's persistent data
 * under one root tag and keyed by the target UUID string, and turns that tally into a capped
 * guilty bonus. Null target UUIDs read as zero and are never written.
 */
package com.caldanor.jujutsukaisenzone.player;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class JudgmentTrialTargetData {
    private static final String TAG_ROOT = "jujutsukaisenzone_judgment_trial_target_counts";
    public static final int MAX_GUILTY_BONUS_PERCENT = 20;
    public static final double GUILTY_BONUS_PER_TRIAL_PERCENT = 1.5;

    private JudgmentTrialTargetData() {
    }

    public static int getTrialCount(ServerPlayer caster, UUID targetUuid) {
        if (targetUuid == null) {
            return 0;
        }
        CompoundTag data = caster.getPersistentData();
        CompoundTag root = data.m_128469_(TAG_ROOT);
        // Math.max clamps any negative stored value to zero.
        return Math.max(0, root.m_128451_(targetUuid.toString()));
    }

    public static double getGuiltyBonusPercent(ServerPlayer caster, UUID targetUuid) {
        // Each trial adds 1.5 percent up to 20: 10 trials give 15, while 14 trials give 21, which
        // is capped to 20.
        return Math.min(MAX_GUILTY_BONUS_PERCENT, getTrialCount(caster, targetUuid) * GUILTY_BONUS_PER_TRIAL_PERCENT);
    }

    public static void incrementTrialCount(ServerPlayer caster, UUID targetUuid) {
        if (targetUuid == null) {
            return;
        }
        CompoundTag data = caster.getPersistentData();
        CompoundTag root = data.m_128469_(TAG_ROOT);
        String key = targetUuid.toString();
        // The new value is the clamped current count plus one, so a negative stored count restarts
        // at 1.
        root.m_128405_(key, getTrialCount(caster, targetUuid) + 1);
        data.m_128365_(TAG_ROOT, root);
    }

    public static void clearTrialCount(ServerPlayer caster, UUID targetUuid) {
        if (targetUuid == null) {
            return;
        }
        CompoundTag data = caster.getPersistentData();
        CompoundTag root = data.m_128469_(TAG_ROOT);
        String key = targetUuid.toString();
        // An absent key returns early, so nothing is written back under TAG_ROOT.
        if (!root.m_128441_(key)) {
            return;
        }
        root.m_128473_(key);
        data.m_128365_(TAG_ROOT, root);
    }
}
