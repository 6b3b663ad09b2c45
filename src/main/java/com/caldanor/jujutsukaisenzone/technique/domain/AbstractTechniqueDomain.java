package com.caldanor.jujutsukaisenzone.technique.domain;

import net.minecraft.server.level.ServerPlayer;

/**
 * Domain expansion technique that requires the caster to learn a cursed technique.
 */
public abstract class AbstractTechniqueDomain extends AbstractDomainExpansion {
    /**
     * Also called directly by DomainExpansionRouter.getDomainForPlayer, without the canCast
     * checks.
     */
    protected abstract boolean hasLearnedTechnique(ServerPlayer player);

    @Override
    public boolean canCast(ServerPlayer player) {
        // The base checks run first, so the technique check is skipped when they already fail.
        return super.canCast(player) && hasLearnedTechnique(player);
    }

}
