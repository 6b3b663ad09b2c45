/*
 * Tracks the judgment domain's cooldown through three persistent-data tags: a cooldown deadline,
 * the time the domain last closed, and a pending flag. prepareCast runs when casting starts and
 * sets the flag. applyCooldownOnDomainClosed runs when the domain closes, reads the flag to pick a
 * 200- or 400-tick cooldown, then clears it. isOnCooldown and notifyCooldownBlocked compare the
 * stored deadline with the level's current time. The no-cooldown rule turns off the check and
 * skips writing a new deadline.
 */
package com.caldanor.jujutsukaisenzone.player;

import com.caldanor.jujutsukaisenzone.gameplay.ModRules;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** 领域「诛伏赐死」冷却与施放档位决策（常规 10s；若刚关领域再开则 20s）。 */
public final class PlayerJudgmentDomainData {
    private static final String TAG_COOLDOWN_UNTIL = "jujutsukaisenzone_judgment_domain_cd_until";
    private static final String TAG_LAST_CLOSED = "jujutsukaisenzone_judgment_domain_last_closed";
    /** prepare 时写入：本次启动是否已满足「连续开领域 → 满 CD」条件 */
    private static final String TAG_PENDING_DOUBLED = "jujutsukaisenzone_judgment_domain_pending_doubled_cd";

    /** 领域关闭后于 {@link #RAPID_RECAST_WINDOW_TICKS} 内再开领域，使用满冷却 */
    private static final int BASE_COOLDOWN_TICKS = 200;
    private static final int DOUBLED_COOLDOWN_TICKS = 400;
    private static final int RAPID_RECAST_WINDOW_TICKS = 600;

    private PlayerJudgmentDomainData() {
    }

    public static boolean isOnCooldown(ServerPlayer player) {
        // The no-cooldown rule overrides any stored deadline, but does not erase it.
        if (ModRules.SkillNoCooldown.isEnabled()) {
            return false;
        }
        long now = player.m_9236_().m_46467_();
        long until = player.getPersistentData().m_128454_(TAG_COOLDOWN_UNTIL);
        return until > now;
    }

    public static void notifyCooldownBlocked(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        long until = player.getPersistentData().m_128454_(TAG_COOLDOWN_UNTIL);
        if (until <= now) {
            return;
        }
        // Ticks are converted at 20 per second; for example, 130 ticks remaining shows as 6.5
        // seconds.
        double remainSeconds = (until - now) / 20.0;
        player.m_213846_(Component.m_237113_("「诛伏赐死」冷却中："
                + String.format("%.1f", remainSeconds) + " 秒"));
    }

    /** 开始读条时决定本次是否为「满 CD」。 */
    public static void prepareCast(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        long lastClosed = player.getPersistentData().m_128454_(TAG_LAST_CLOSED);
        // A stored 0 is treated as never closed, so that cast is not doubled. For example, a close
        // at tick 1000 and a cast at 1600 gives a gap of 600, which is inside the window and
        // doubled; a cast at 1601 is not doubled.
        boolean doubled = lastClosed > 0L && now - lastClosed <= RAPID_RECAST_WINDOW_TICKS;
        player.getPersistentData().m_128379_(TAG_PENDING_DOUBLED, doubled);
    }

    /** 清除 prepare 状态。 */
    public static void clearPendingCast(ServerPlayer player) {
        player.getPersistentData().m_128473_(TAG_PENDING_DOUBLED);
    }

    /** 领域实际关闭时调用：记录关闭时刻并写入技能冷却。 */
    public static void applyCooldownOnDomainClosed(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        // The close time is written even under the no-cooldown rule, so a later prepareCast can
        // still detect a rapid recast.
        player.getPersistentData().m_128356_(TAG_LAST_CLOSED, now);
        if (ModRules.SkillNoCooldown.isEnabled()) {
            clearPendingCast(player);
            return;
        }
        // If prepareCast was never called, the flag is absent and the base cooldown is used.
        int cooldownTicks = player.getPersistentData().m_128471_(TAG_PENDING_DOUBLED)
                ? DOUBLED_COOLDOWN_TICKS : BASE_COOLDOWN_TICKS;
        player.getPersistentData().m_128356_(TAG_COOLDOWN_UNTIL, now + cooldownTicks);
        clearPendingCast(player);
    }
}
