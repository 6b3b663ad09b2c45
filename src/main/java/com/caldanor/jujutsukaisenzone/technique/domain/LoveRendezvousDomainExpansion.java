/*
 * Ties the rendezvous domain's lifetime to StarMarkRules. It activates the star-mark rendezvous
 * with the barrier's sphere center and radius when the domain effect applies. It deactivates the
 * rendezvous when the barrier closes, and on any maintenance tick where the player no longer has
 * the technique or has no active domain instance.
 */
package com.caldanor.jujutsukaisenzone.technique.domain;

import com.caldanor.jujutsukaisenzone.player.PlayerTechniqueData;
import com.caldanor.jujutsukaisenzone.technique.barrier.AbstractBarrierTechnique;
import com.caldanor.jujutsukaisenzone.technique.skill.StarMarkRules;

import java.util.Deque;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * 爱与幽会领域：展开时激活星标幽会规则，领域关闭或失效时解除。
 */
public final class LoveRendezvousDomainExpansion extends AbstractTechniqueDomain {

    /**
     * A single shared instance, reached only through getInstance, since the constructor is
     * private.
     */
    private static final LoveRendezvousDomainExpansion INSTANCE = new LoveRendezvousDomainExpansion();
    private static final String DOMAIN_NAME = "爱与幽会";

    public static LoveRendezvousDomainExpansion getInstance() {
        return INSTANCE;
    }

    private LoveRendezvousDomainExpansion() {
        setDomainName(DOMAIN_NAME);
    }

    @Override
    protected void applyDomainSpecificEffect(ServerPlayer player, AbstractBarrierTechnique.BarrierInstance instance) {
        StarMarkRules.activateRendezvousDomain(player, sphereCenter(instance), instance.getRadius());
    }

    @Override
    public void tickMaintain(ServerPlayer player) {
        // Base maintenance runs first, so the empty-queue check sees the state after it.
        super.tickMaintain(player);
        if (!hasLearnedTechnique(player)) {
            StarMarkRules.deactivateRendezvousDomain(player);
            return;
        }
        // An absent or empty queue means no barrier is active, so the rendezvous rules are turned
        // off even without a close event.
        Deque<AbstractBarrierTechnique.BarrierInstance> queue = ACTIVE_DOMAINS.get(player.m_20148_());
        if (queue == null || queue.isEmpty()) {
            StarMarkRules.deactivateRendezvousDomain(player);
        }
    }

    @Override
    protected void onBarrierClosed(ServerPlayer player, AbstractBarrierTechnique.BarrierInstance instance) {
        // Rendezvous rules are lifted before base close handling runs.
        StarMarkRules.deactivateRendezvousDomain(player);
        super.onBarrierClosed(player, instance);
    }

    private static net.minecraft.world.phys.Vec3 sphereCenter(AbstractBarrierTechnique.BarrierInstance instance) {
        net.minecraft.core.BlockPos center = instance.getCenter();
        // Shifts the block corner to its center, e.g. block (10, 64, -3) gives (10.5, 64.5, -2.5).
        return new net.minecraft.world.phys.Vec3(
                center.m_123341_() + 0.5,
                center.m_123342_() + 0.5,
                center.m_123343_() + 0.5);
    }

    @Override
    protected boolean hasLearnedTechnique(ServerPlayer player) {
        return PlayerTechniqueData.isLoveRendezvous(player);
    }

    @Override
    public String getTechniqueType() {
        // Identifier string that names this technique type.
        return "love_rendezvous_domain";
    }
}
