/*
 * Stores each player's chosen domain expansion mode (NORMAL, INSTANT or OPEN), with each
 * non-normal mode gated by a skill unlock of the limitless or shrine technique. The server keeps
 * only non-NORMAL choices in an in-memory map keyed by UUID and sends every change through
 * CommandWheelNetwork. The client reads the enum name back from persistent data written by
 * applyClientSnapshot. Both reads and writes pass through sanitize, so a mode whose unlock is lost
 * reads as NORMAL even if the stored entry still holds it. toggle cycles through availableModes in
 * the order NORMAL, INSTANT, OPEN.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.network.CommandWheelNetwork;
import com.caldanor.jujutsukaisenzone.technique.development.SkillUnlockLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 领域展开模式数据：普通 / 瞬步 / 开
 * <p>
 * 按技能解锁项判定：
 * <ul>
 *   <li>瞬步：limitless → {@code limitless_instant_domain}；shrine → {@code shrine_instant_domain}</li>
 *   <li>开：limitless → {@code limitless_open_domain}</li>
 * </ul>
 * 持久化策略：仅存于 server-side 内存（{@code Map<UUID, Mode>}），玩家下线清除。
 */
public final class PlayerDomainModeData {

    /** 领域模式枚举 */
    public enum Mode {
        /** 普通领域 */
        NORMAL,
        /** 瞬步领域 */
        INSTANT,
        /** 开 */
        OPEN
    }

    /**
     * A missing key means NORMAL, so set removes the entry instead of storing NORMAL. The map is
     * not saved, and onLogout drops the player's entry.
     */
    private static final Map<UUID, Mode> MODE = new ConcurrentHashMap<>();

    /**
     * 客户端可见的领域展开模式 persistent data 键。
     * <p>
     * 值存为枚举名（{@code NORMAL / INSTANT / OPEN}）；读取时也接受旧的 "true" / "false"。
     */
    private static final String CLIENT_TAG = "jujutsukaisenzone_domain_mode";

    private PlayerDomainModeData() {
    }

    /**
     * 获取当前领域展开模式，客户端读 persistent data、服务端读 MODE map。
     * <p>
     * 玩家已不具备对应能力的模式直接降级为 NORMAL。
     */
    public static Mode get(Player player) {
        if (player == null) return Mode.NORMAL;
        Mode raw;
        // When the level's f_46443_ flag is set, the persistent-data mirror is read; otherwise the
        // server map is used.
        if (player.m_9236_().f_46443_) {
            String name = player.getPersistentData().m_128461_(CLIENT_TAG);
            raw = parseMode(name);
        } else {
            raw = MODE.getOrDefault(player.m_20148_(), Mode.NORMAL);
        }
        // Sanitizing on read leaves the stored entry untouched, so a map entry can stay INSTANT
        // while reads return NORMAL until set or clear is called.
        return sanitize(player, raw);
    }

    /** 是否处于「瞬步领域」开启状态 */
    public static boolean isInstant(Player player) {
        return get(player) == Mode.INSTANT;
    }

    /** 是否处于「开」开启状态 */
    public static boolean isOpen(Player player) {
        return get(player) == Mode.OPEN;
    }

    /**
     * 是否持有「瞬步领域」能力。
     * - limitless 持有 {@code limitless_instant_domain}
     * - shrine 持有 {@code shrine_instant_domain}
     */
    public static boolean canUseInstantMode(Player player) {
        if (player == null) return false;
        // Limitless is checked first, so a player for whom both isLimitless and isShrine are true
        // is judged only by the limitless unlock.
        if (PlayerTechniqueData.isLimitless(player)) {
            return SkillUnlockLogic.isSkillUnlockedById(player, "limitless", "limitless_instant_domain");
        }
        if (PlayerTechniqueData.isShrine(player)) {
            return SkillUnlockLogic.isSkillUnlockedById(player, "shrine", "shrine_instant_domain");
        }
        return false;
    }

    /** 是否持有「开」能力。仅 limitless 持有 {@code limitless_open_domain} */
    public static boolean canUseOpenMode(Player player) {
        // Only limitless can open this mode; a shrine player never gets OPEN.
        return player != null
                && PlayerTechniqueData.isLimitless(player)
                && SkillUnlockLogic.isSkillUnlockedById(player, "limitless", "limitless_open_domain");
    }

    /** 是否能开启领域展开模式轮盘（普通展开以外的任一替代模式） */
    public static boolean canUseDomainModeWheel(Player player) {
        return canUseInstantMode(player) || canUseOpenMode(player);
    }

    /** 当前玩家可用的全部模式（NORMAL 恒在；INSTANT / OPEN 按解锁追加） */
    public static List<Mode> availableModes(Player player) {
        // The order in which modes are added here is the order toggle cycles through.
        List<Mode> modes = new ArrayList<>(3);
        modes.add(Mode.NORMAL);
        if (canUseInstantMode(player)) modes.add(Mode.INSTANT);
        if (canUseOpenMode(player)) modes.add(Mode.OPEN);
        return modes;
    }

    /**
     * 客户端镜像同步入口。仅写 persistent data，不触发服务端副作用。
     */
    public static void applyClientSnapshot(Player player, Mode mode) {
        if (player == null) return;
        // The client sanitizes against its own view of the unlocks before storing the enum name.
        player.getPersistentData().m_128359_(CLIENT_TAG, sanitize(player, mode).name());
    }

    /** 兼容旧的 boolean 调用入口，等价于 applyClientSnapshot(player, INSTANT / NORMAL) */
    @Deprecated
    public static void applyClientSnapshot(Player player, boolean instant) {
        applyClientSnapshot(player, instant ? Mode.INSTANT : Mode.NORMAL);
    }

    /**
     * 切换到下一个可用模式（循环），返回切换后的模式。
     * 未解锁的替代模式自动跳过。
     */
    public static Mode toggle(ServerPlayer player) {
        List<Mode> available = availableModes(player);
        // With only NORMAL available, the player is forced to NORMAL, which removes any stale
        // entry and sends a sync.
        if (available.size() <= 1) {
            set(player, Mode.NORMAL);
            return Mode.NORMAL;
        }
        Mode current = get(player);
        int idx = available.indexOf(current);
        if (idx < 0) idx = 0;
        // The index wraps around. For example, with [NORMAL, INSTANT, OPEN] and current OPEN at
        // index 2, (2 + 1) % 3 = 0 selects NORMAL. An index of -1 is treated as 0, so the result
        // would be INSTANT.
        Mode next = available.get((idx + 1) % available.size());
        set(player, next);
        return next;
    }

    /**
     * 显式设置模式并同步到客户端；不可用的模式降级为 NORMAL。
     * NORMAL 等价于「移除」——server Map 不留条目。
     */
    public static void set(ServerPlayer player, Mode mode) {
        if (player == null) return;
        Mode resolved = sanitize(player, mode == null ? Mode.NORMAL : mode);
        // A NORMAL sync is sent even when no entry existed, unlike clear.
        if (resolved == Mode.NORMAL) {
            MODE.remove(player.m_20148_());
            CommandWheelNetwork.sendDomainModeSync(player, Mode.NORMAL);
            return;
        }
        MODE.put(player.m_20148_(), resolved);
        CommandWheelNetwork.sendDomainModeSync(player, resolved);
    }

    /** 清除模式；原先有条目时同步 NORMAL 到客户端 */
    public static void clear(ServerPlayer player) {
        if (player == null) return;
        boolean had = MODE.containsKey(player.m_20148_());
        MODE.remove(player.m_20148_());
        // Unlike set, clear sends a sync only when an entry was actually removed.
        if (had) {
            CommandWheelNetwork.sendDomainModeSync(player, Mode.NORMAL);
        }
    }

    /** 新术式既非 limitless 也非 shrine 时清除模式 */
    public static void clearIfTechniqueChanged(ServerPlayer player, String newTechniqueId) {
        // 切到 limitless / shrine 时保留状态，由 sanitize 按解锁情况决定实际模式
        if ("limitless".equals(newTechniqueId) || "shrine".equals(newTechniqueId)) {
            // Switching to limitless or shrine keeps the stored mode; sanitize later downgrades it
            // if the new technique lacks the unlock.
            return;
        }
        clear(player);
    }

    /** 玩家下线清除 server-side Map */
    public static void onLogout(ServerPlayer player) {
        if (player == null) return;
        // Logout removes the entry without sending a sync.
        MODE.remove(player.m_20148_());
    }

    /**
     * 返回模式对应的 lang key。
     */
    public static String langKey(Mode mode) {
        return switch (mode == null ? Mode.NORMAL : mode) {
            case INSTANT -> "command_wheel.jujutsukaisenzone.domain_mode_instant";
            case OPEN -> "command_wheel.jujutsukaisenzone.domain_mode_open";
            default -> "command_wheel.jujutsukaisenzone.domain_mode_normal";
        };
    }

    /** 玩家不具备所请求模式的能力时降级为 NORMAL；null 视为 NORMAL */
    private static Mode sanitize(Player player, Mode mode) {
        // Mode requests are re-checked against the current unlocks.
        if (mode == Mode.INSTANT && !canUseInstantMode(player)) return Mode.NORMAL;
        if (mode == Mode.OPEN && !canUseOpenMode(player)) return Mode.NORMAL;
        return mode == null ? Mode.NORMAL : mode;
    }

    private static Mode parseMode(String name) {
        // Null or empty strings map to NORMAL. "true" and "false" match in any case, but enum
        // names must match exactly, so "instant" or any unknown text falls back to NORMAL.
        if (name == null || name.isEmpty()) return Mode.NORMAL;
        // 兼容旧 boolean 存档
        if ("true".equalsIgnoreCase(name)) return Mode.INSTANT;
        if ("false".equalsIgnoreCase(name)) return Mode.NORMAL;
        try {
            return Mode.valueOf(name);
        } catch (IllegalArgumentException ignored) {
            return Mode.NORMAL;
        }
    }
}
