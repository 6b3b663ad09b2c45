/*
 * Provides the single shared domain expansion backend on top of AbstractDomainExpansion. It
 * reports the type "domain_expansion" and adds no effect of its own to the base barrier behaviour.
 * It also lets static callers reach barrier gap repair through the one instance.
 */
package com.caldanor.jujutsukaisenzone.technique;

import com.caldanor.jujutsukaisenzone.technique.barrier.AbstractBarrierTechnique;
import com.caldanor.jujutsukaisenzone.technique.domain.AbstractDomainExpansion;

import net.minecraft.server.level.ServerPlayer;

/**
 * Domain Expansion backend following {@link AbstractDomainExpansion} base class.
 */
public final class DomainExpansionServerLogic extends AbstractDomainExpansion {

    private static final DomainExpansionServerLogic INSTANCE = new DomainExpansionServerLogic();

    public static DomainExpansionServerLogic getInstance() {
        return INSTANCE;
    }

    @Override
    public String getTechniqueType() {
        return "domain_expansion";
    }

    @Override
    protected void applyDomainSpecificEffect(ServerPlayer caster, AbstractBarrierTechnique.BarrierInstance barrier) {
        // No domain-specific effect.
    }

    // ─── Delegating static API ─────────────────────

    public static void staticRepairBarrierGaps(ServerPlayer player) {
        // Static wrapper so callers without the instance can reach repairBarrierGaps on INSTANCE.
        INSTANCE.repairBarrierGaps(player);
    }
}
