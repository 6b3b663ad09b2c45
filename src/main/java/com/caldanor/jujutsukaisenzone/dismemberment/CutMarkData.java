/*
 * Stores cut-mark stack counts per body part in one compound kept under a single key in the
 * entity's persistent data. set and decayAll delete a part's entry once it reaches zero, and
 * delete the whole compound once it is empty, so hasAny is true only while some part holds
 * positive stacks.
 */
package com.caldanor.jujutsukaisenzone.dismemberment;

import com.caldanor.jujutsukaisenzone.technique.skill.RatioBodyPart;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;

/**
 * Per-non-torso-part stored cut-mark stacks, kept in the entity's persistent data. Torso is never
 * tracked here. Values are clamped to zero or more on read.
 */
final class CutMarkData {
    private static final String ROOT = "jujutsukaisenzone_cut_marks";

    private CutMarkData() {}

    static int get(LivingEntity target, RatioBodyPart part) {
        if (target == null || part == null || part == RatioBodyPart.TORSO) return 0;
        CompoundTag root = rootOrNull(target);
        if (root == null) return 0;
        // Clamping keeps a negative stored value from reaching callers; a part with no entry reads
        // as 0.
        return Math.max(0, root.m_128451_(part.name()));
    }

    static void set(LivingEntity target, RatioBodyPart part, int stacks) {
        if (target == null || part == null || part == RatioBodyPart.TORSO) return;
        CompoundTag data = target.getPersistentData();
        // When the compound is absent, a fresh one is built here. It only joins the entity's data
        // at the write-back below, so that step cannot be skipped.
        CompoundTag root = data.m_128425_(ROOT, Tag.TAG_COMPOUND) ? data.m_128469_(ROOT) : new CompoundTag();
        int value = Math.max(0, stacks);
        // A zero or negative request deletes the part's key instead of storing 0. For example,
        // set(.., -3) removes the entry.
        if (value <= 0) {
            root.m_128473_(part.name());
        } else {
            root.m_128405_(part.name(), value);
        }
        // Dropping the empty compound keeps hasAny false once the last part is cleared.
        if (root.m_128456_()) {
            data.m_128473_(ROOT);
        } else {
            data.m_128365_(ROOT, root);
        }
    }

    static boolean decayAll(LivingEntity target, int amount) {
        if (target == null || amount <= 0) return false;
        CompoundTag root = rootOrNull(target);
        if (root == null || root.m_128456_()) return false;
        boolean anyLeft = false;
        for (RatioBodyPart part : RatioBodyPart.values()) {
            // Iterates the enum rather than the compound's keys, so only keys named after
            // non-torso parts are touched.
            if (part == RatioBodyPart.TORSO || !root.m_128441_(part.name())) continue;
            // Example: 3 stacks decayed by 5 gives max(0, -2) = 0, so the key is removed. 7 stacks
            // decayed by 5 gives 2, which is kept.
            int next = Math.max(0, root.m_128451_(part.name()) - amount);
            if (next <= 0) {
                root.m_128473_(part.name());
            } else {
                root.m_128405_(part.name(), next);
                anyLeft = true;
            }
        }
        // If every entry decayed away, the root key is removed and false is returned.
        if (root.m_128456_()) {
            target.getPersistentData().m_128473_(ROOT);
            return false;
        }
        target.getPersistentData().m_128365_(ROOT, root);
        return anyLeft || !root.m_128456_();
    }

    static boolean hasAny(LivingEntity target) {
        CompoundTag root = rootOrNull(target);
        return root != null && !root.m_128456_();
    }

    private static CompoundTag rootOrNull(LivingEntity target) {
        CompoundTag data = target.getPersistentData();
        if (!data.m_128425_(ROOT, Tag.TAG_COMPOUND)) return null;
        return data.m_128469_(ROOT);
    }
}
