/*
 * Keeps short truces between curse users and curse spirits. tryRoll rolls at most once per pair
 * per cooldown, and isActive, which FactionStance consults, reports whether that pair's truce is
 * still running. Both maps are keyed by an order-independent pair of UUIDs and hold game times.
 */
package com.caldanor.jujutsukaisenzone.faction;

import com.caldanor.jujutsukaisenzone.player.PlayerFactionData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

/**
 * 诅咒师与咒灵之间的临时合作：锁定对方时掷一次，成功则一段时间内互不攻击。
 * 只存在服务端内存中，不写存档。
 */
public final class FactionTempCoop {

    /** 每次判定成功的概率。 */
    private static final double CHANCE = 0.25D;
    /** 合作持续 30 秒。 */
    private static final long DURATION_TICKS = 600L;
    /** 同一对实体 60 秒内只判定一次，换目标时不会反复重掷。 */
    private static final long REROLL_TICKS = 1200L;

    /**
     * Pair key mapped to the game time at which the truce ends.
     */
    private static final Map<String, Long> COOP_UNTIL = new ConcurrentHashMap<>();
    /**
     * Pair key mapped to the game time before which no new roll is made.
     */
    private static final Map<String, Long> NEXT_ROLL = new ConcurrentHashMap<>();

    private FactionTempCoop() {
    }

    /** 返回本次是否结成合作。 */
    public static boolean tryRoll(LivingEntity attacker, LivingEntity target) {
        if (!canCooperate(JjkzFactions.resolve(attacker), JjkzFactions.resolve(target))) {
            return false;
        }
        long now = attacker.m_9236_().m_46467_();
        // Expired entries are pruned only here, so isActive still compares against the current
        // time itself.
        NEXT_ROLL.values().removeIf(t -> t <= now);
        COOP_UNTIL.values().removeIf(t -> t <= now);
        String key = pairKey(attacker, target);
        if (NEXT_ROLL.getOrDefault(key, Long.MIN_VALUE) > now) {
            return false;
        }
        // Set before the chance check, so a failed roll also starts the cooldown; at now 1000 the
        // next roll is allowed at 2200, and a won truce lasts until 1600.
        NEXT_ROLL.put(key, now + REROLL_TICKS);
        if (attacker.m_217043_().m_188500_() >= CHANCE) {
            return false;
        }
        COOP_UNTIL.put(key, now + DURATION_TICKS);
        return true;
    }

    public static boolean isActive(LivingEntity a, LivingEntity b) {
        Long until = COOP_UNTIL.get(pairKey(a, b));
        // No faction is checked, so any pair with an unexpired entry counts as cooperating.
        return until != null && until > a.m_9236_().m_46467_();
    }

    private static boolean canCooperate(String a, String b) {
        return (PlayerFactionData.FACTION_CURSE_USER.equals(a) && PlayerFactionData.FACTION_CURSE_SPIRIT.equals(b))
                || (PlayerFactionData.FACTION_CURSE_SPIRIT.equals(a) && PlayerFactionData.FACTION_CURSE_USER.equals(b));
    }

    /** 与顺序无关的一对实体键。 */
    private static String pairKey(LivingEntity a, LivingEntity b) {
        String x = a.m_20148_().toString();
        String y = b.m_20148_().toString();
        return x.compareTo(y) < 0 ? x + "|" + y : y + "|" + x;
    }
}
