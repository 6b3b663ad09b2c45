/*
 * Sends domain operations to a fixed, ordered list of domain singletons built once in a static
 * block. Queries return true as soon as any domain answers true. Tick, repair, rule-update, reset,
 * close and restore calls go to every domain in list order. getDomainForPlayer picks the first
 * technique domain the player has learned and falls back to DomainExpansionServerLogic, so list
 * order decides which domain wins when a player has learned several.
 */
package com.caldanor.jujutsukaisenzone.technique.domain;

import com.caldanor.jujutsukaisenzone.technique.DomainExpansionServerLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class DomainExpansionRouter {
    private DomainExpansionRouter() {
    }

    /**
     * Order matters because lookup loops stop at the first match. A domain not added here receives
     * none of the calls routed through this class.
     */
    private static final List<AbstractDomainExpansion> ALL_DOMAINS = new ArrayList<>();

    static {
        // Added first and also returned as the fallback of getDomainForPlayer; it wins earlier
        // only if it is itself an AbstractTechniqueDomain the player has learned.
        ALL_DOMAINS.add(DomainExpansionServerLogic.getInstance());
        ALL_DOMAINS.add(LimitlessDomainExpansion.getInstance());
        ALL_DOMAINS.add(ShrineDomainExpansion.getInstance());
        ALL_DOMAINS.add(JudgmentDomainExpansion.getInstance());
        ALL_DOMAINS.add(LoveRendezvousDomainExpansion.getInstance());
    }

    public static AbstractDomainExpansion getDomainForPlayer(ServerPlayer player) {
        for (AbstractDomainExpansion domain : ALL_DOMAINS) {
            // Only AbstractTechniqueDomain instances are considered. For example, a player who has
            // learned both Shrine and Judgment gets Shrine, because Shrine is added first.
            if (domain instanceof AbstractTechniqueDomain technique && technique.hasLearnedTechnique(player)) {
                return domain;
            }
        }
        return DomainExpansionServerLogic.getInstance();
    }

    public static boolean hasActiveDomain(ServerPlayer player) {
        for (AbstractDomainExpansion domain : ALL_DOMAINS) {
            if (domain.hasActiveDomain(player)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same short-circuit as the player overload but keyed by UUID, so non-player casters can be
     * checked; AiDomainCasterRegistry uses this form.
     */
    public static boolean hasActiveDomain(java.util.UUID casterUuid) {
        for (AbstractDomainExpansion domain : ALL_DOMAINS) {
            if (domain.hasActiveDomain(casterUuid)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPositionInAnyDomain(ServerLevel level, BlockPos pos) {
        for (AbstractDomainExpansion domain : ALL_DOMAINS) {
            if (domain.isPositionInBarrier(level, pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One domain blocking spawns at the position is enough to return true.
     */
    public static boolean isPositionBlockingMobSpawn(ServerLevel level, BlockPos pos) {
        for (AbstractDomainExpansion domain : ALL_DOMAINS) {
            if (domain.isPositionBlockingMobSpawn(level, pos)) {
                return true;
            }
        }
        return false;
    }

    public static void tickMaintainAll(ServerPlayer player) {
        for (AbstractDomainExpansion domain : ALL_DOMAINS) {
            domain.tickMaintain(player);
        }
    }

    /**
     * Tick a {@link DomainCaster} through every registered domain.
     */
    public static void tickMaintainAll(DomainCaster caster) {
        // Every domain receives the caster, not only the one holding its active domain; each
        // domain decides for itself whether it has anything to maintain.
        for (AbstractDomainExpansion domain : ALL_DOMAINS) {
            domain.tickMaintain(caster);
        }
    }

    /**
     * Gives the same result as hasActiveDomain(caster.uid()).
     */
    public static boolean hasAnyActiveDomain(DomainCaster caster) {
        for (AbstractDomainExpansion domain : ALL_DOMAINS) {
            if (domain.hasActiveDomain(caster.uid())) {
                return true;
            }
        }
        return false;
    }

    public static void repairBarrierGapsAll(ServerPlayer player) {
        for (AbstractDomainExpansion domain : ALL_DOMAINS) {
            domain.repairBarrierGaps(player);
        }
    }

    public static void updateBarrierRulesAll(ServerPlayer player) {
        for (AbstractDomainExpansion domain : ALL_DOMAINS) {
            domain.updateBarrierRules(player);
        }
    }

    /**
     * Applied to every domain, with no filter by player or caster.
     */
    public static void resetAllSessionState() {
        for (AbstractDomainExpansion domain : ALL_DOMAINS) {
            domain.resetSessionState();
        }
    }

    public static void closeAllForPlayer(ServerPlayer player) {
        for (AbstractDomainExpansion domain : ALL_DOMAINS) {
            domain.closeAllForPlayer(player);
        }
    }

    public static void restoreAllWorldAll(MinecraftServer server) {
        for (AbstractDomainExpansion domain : ALL_DOMAINS) {
            domain.restoreAllWorld(server);
        }
    }
}
