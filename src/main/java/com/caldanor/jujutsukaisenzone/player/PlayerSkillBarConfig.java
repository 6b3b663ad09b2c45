/*
 * Stores which skill ID sits in each of nine hotbar slots, per player and per technique, as string
 * entries in the player's persistent data. Each key is built from a shared prefix, the technique
 * ID and the slot number. Reads return an empty string for missing or blank input, and writes
 * ignore slots outside the range. fillDefaults and sanitizeSlots consult SkillUnlockLogic to seed
 * or correct slots. copyAllFrom carries every prefixed key over to a new player instance.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;
import com.caldanor.jujutsukaisenzone.technique.skillset.TechniqueSkill;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public final class PlayerSkillBarConfig {

    private static final String KEY_PREFIX = "jujutsukaisenzone_skillbar_";
    private static final String SLOT_KEY_SUFFIX = "_slot_";

    private PlayerSkillBarConfig() {
    }

    /**
     * Returns "" when the technique ID is null or blank, or when the key holds no entry of the
     * expected type. The slot is not range-checked here, so any int just forms a key that is
     * normally absent.
     */
    public static String getSkillId(Player player, String techniqueId, int slot) {
        if (techniqueId == null || techniqueId.isBlank()) return "";
        String key = slotKey(techniqueId, slot);
        CompoundTag data = player.getPersistentData();
        return data.m_128425_(key, 8) ? data.m_128461_(key) : "";
    }

    public static void setSkillId(Player player, String techniqueId, int slot, String skillId) {
        if (techniqueId == null || techniqueId.isBlank()) return;
        // Slots outside 1..9 are dropped without notice. A null skill ID is stored as "", which
        // getSkillId then reports the same way as an unset slot.
        if (slot < 1 || slot > 9) return;
        player.getPersistentData().m_128359_(slotKey(techniqueId, slot), skillId == null ? "" : skillId);
    }

    public static Map<Integer, String> getAllSlots(Player player, String techniqueId) {
        Map<Integer, String> result = new LinkedHashMap<>();
        for (int i = 1; i <= 9; i++) {
            result.put(i, getSkillId(player, techniqueId, i));
        }
        return result;
    }

    /** 把已解锁技能按其默认槽位填入空位。 */
    public static void fillDefaults(Player player, String techniqueId, List<TechniqueSkill> skills) {
        // Unlocked skills that share a default slot overwrite each other, so the last one in list
        // order wins. For example, if skills A and B both default to slot 3, slot 3 gets B.
        Map<Integer, String> filled = new LinkedHashMap<>();
        for (TechniqueSkill skill : skills) {
            if (!SkillUnlockLogic.isSkillUnlocked(player, techniqueId, skill.skillId(), skill)) {
                continue;
            }
            int slot = skill.defaultSlot();
            if (slot >= 1 && slot <= 9) {
                filled.put(slot, skill.skillId());
            }
        }
        CompoundTag tag = player.getPersistentData();
        for (int i = 1; i <= 9; i++) {
            String key = slotKey(techniqueId, i);
            // Only unset or empty slots are filled, so a slot that already holds a non-empty ID
            // keeps it.
            if (!tag.m_128425_(key, 8) || tag.m_128461_(key).isEmpty()) {
                String defaultSkill = filled.getOrDefault(i, "");
                if (!defaultSkill.isEmpty()) {
                    tag.m_128359_(key, defaultSkill);
                }
            }
        }
    }

    /** 按解锁规则清理各技能栏槽位（保留槽位结构）。 */
    public static void sanitizeSlots(Player player, String techniqueId) {
        if (techniqueId == null || techniqueId.isBlank()) return;
        for (int i = 1; i <= 9; i++) {
            String current = getSkillId(player, techniqueId, i);
            String sanitized = SkillUnlockLogic.sanitizeSkillBarSlot(player, techniqueId, current);
            // Writes back only when the sanitized value differs, leaving unchanged slots untouched
            // in the data.
            if (!current.equals(sanitized)) {
                setSkillId(player, techniqueId, i, sanitized);
            }
        }
    }

    public static void clear(Player player, String techniqueId) {
        for (int i = 1; i <= 9; i++) {
            // Removes all nine slot keys for this technique. Because techniqueId is not checked, a
            // null ID yields keys containing "null".
            player.getPersistentData().m_128473_(slotKey(techniqueId, i));
        }
    }

    public static void copyAllFrom(Player newPlayer, Player originalPlayer) {
        CompoundTag oldData = originalPlayer.getPersistentData();
        CompoundTag newData = newPlayer.getPersistentData();
        // Copies every key with the skill-bar prefix, so the bars for all techniques move together
        // in one pass.
        for (String key : oldData.m_128431_()) {
            if (key.startsWith(KEY_PREFIX)) {
                newData.m_128365_(key, oldData.m_128423_(key));
            }
        }
    }

    private static String slotKey(String techniqueId, int slot) {
        // For example, technique "foo" and slot 3 give "jujutsukaisenzone_skillbar_foo_slot_3".
        return KEY_PREFIX + techniqueId + SLOT_KEY_SUFFIX + slot;
    }
}
