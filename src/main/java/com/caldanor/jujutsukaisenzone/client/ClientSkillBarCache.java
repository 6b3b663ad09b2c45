/*
 * A static map keyed by technique id, read per slot or as a whole. Arrays are copied on the way in
 * through put and on the way out through getAll, so arrays held by callers never alias cached
 * entries.
 */
package com.caldanor.jujutsukaisenzone.client;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 客户端技能栏配置缓存。
 * <p>
 * 以 techniqueId 为键缓存全量 9 格配置。
 */
public final class ClientSkillBarCache {
    private static final Map<String, String[]> CACHE = new HashMap<>();

    private ClientSkillBarCache() {
    }

    public static void put(String techniqueId, String[] skillIds) {
        // Arrays.copyOf fixes the length at nine: extra ids are dropped and missing ones are
        // padded with null.
        CACHE.put(techniqueId, Arrays.copyOf(skillIds, 9));
    }

    public static boolean has(String techniqueId) {
        return techniqueId != null && !techniqueId.isBlank() && CACHE.containsKey(techniqueId);
    }

    public static void clear() {
        CACHE.clear();
    }

    /** 返回指定正式格位（1~9）的技能 ID，空串表示未分配 */
    public static String getSkillId(String techniqueId, int slot) {
        // Slots are 1-based, so slot 1 reads index 0.
        if (techniqueId == null || techniqueId.isBlank() || slot < 1 || slot > 9) {
            return "";
        }
        String[] ids = CACHE.get(techniqueId);
        if (ids == null) {
            return "";
        }
        return ids[slot - 1];
    }

    public static String[] getAll(String techniqueId) {
        String[] ids = CACHE.get(techniqueId);
        // An unknown or null id gives a fresh array of nine empty strings.
        return ids != null ? Arrays.copyOf(ids, 9) : emptyConfig();
    }

    private static String[] emptyConfig() {
        String[] empty = new String[9];
        Arrays.fill(empty, "");
        return empty;
    }
}
