/*
 * Keeps every shikigami mode in one static map keyed by mode id. Modes are registered once, and
 * callers look them up by id, by whichever mode is active for a player, or by iterating all of
 * them. The runtime uses findActive for player casts and all() for its field fallback.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

/**
 * <p>全局式神模式注册表。所有可用式神模式通过本注册表按模式 ID 注册与统一查询。</p>
 */
public final class ShikigamiModeRegistry {

    private static final Map<String, ShikigamiMode> MODES = new ConcurrentHashMap<>();

    private ShikigamiModeRegistry() {}

    public static void register(ShikigamiMode mode) {
        // Rejects null modes and null or blank ids before touching the map.
        if (mode == null || mode.modeId() == null || mode.modeId().isBlank())
            throw new IllegalArgumentException("ShikigamiMode 无效");
        // putIfAbsent checks and inserts atomically. On a duplicate id, the first mode stays
        // registered and the exception is thrown.
        ShikigamiMode prev = MODES.putIfAbsent(mode.modeId(), mode);
        if (prev != null)
            throw new IllegalStateException("重复注册式神模式：" + mode.modeId());
    }

    public static Optional<ShikigamiMode> get(String modeId) {
        if (modeId == null || modeId.isBlank()) return Optional.empty();
        return Optional.ofNullable(MODES.get(modeId));
    }

    /** 找到第一个对该玩家激活的模式，未激活则返回空。 */
    public static Optional<ShikigamiMode> findActive(Player player) {
        if (player == null) return Optional.empty();
        // ConcurrentHashMap iteration order is unspecified. When several modes are active for one
        // player, which one is returned is not set by registration order.
        for (ShikigamiMode mode : MODES.values()) {
            if (mode.isActive(player)) return Optional.of(mode);
        }
        return Optional.empty();
    }

    /**
     * Returns the live map view, not a copy, so later registrations show up in it.
     */
    public static Collection<ShikigamiMode> all() {
        return MODES.values();
    }
}
