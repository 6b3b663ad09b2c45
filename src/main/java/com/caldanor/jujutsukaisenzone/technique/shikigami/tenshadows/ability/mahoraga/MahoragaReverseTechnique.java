/*
 * Heals a friendly-owned Mahoraga by 10 health once every 20 ticks on the server, and shows a few
 * particles only when the heal actually raised its health. Calling tick every tick is what lets
 * the modulo gate fire on schedule.
 */
package com.caldanor.jujutsukaisenzone.technique.shikigami.tenshadows.ability.mahoraga;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;

/** 魔虚罗反转术式：每 1 秒恢复 10 点生命。 */
public final class MahoragaReverseTechnique {

    private static final int INTERVAL = 20;
    private static final float HEAL = 10.0F;

    private MahoragaReverseTechnique() {
    }

    public static void tick(Mob mahoraga) {
        if (!MahoragaSupport.isMahoraga(mahoraga) || mahoraga.m_9236_().f_46443_) {
            return;
        }
        // Runs only when the mob's tick counter is a multiple of 20 (0, 20, 40…), so at 20 ticks
        // per second it heals once per second.
        if (mahoraga.f_19797_ % INTERVAL != 0) {
            return;
        }
        if (mahoraga.m_21223_() >= mahoraga.m_21233_()) {
            return;
        }
        float before = mahoraga.m_21223_();
        mahoraga.m_5634_(HEAL);
        // Comparing with the pre-heal value means no particles appear when heal changed nothing.
        if (mahoraga.m_21223_() > before && mahoraga.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123810_,
                    mahoraga.m_20185_(), mahoraga.m_20186_() + 1.5,
                    mahoraga.m_20189_(), 4, 0.3, 0.4, 0.3, 0.02);
        }
    }
}
