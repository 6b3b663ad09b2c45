/*
 * Runs the reverse-technique healing each server tick for a player. applyTick stops unless the
 * player is in battle mode, has learned the technique and can pay the per-tick cursed-energy cost.
 * Once paid, it heals up to the missing health and spawns particles, even on ticks where no
 * healing was needed.
 */
package com.caldanor.jujutsukaisenzone.technique;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;
import com.caldanor.jujutsukaisenzone.player.PlayerReverseTechniqueData;
import com.caldanor.jujutsukaisenzone.registry.ModAttributes;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.joml.Vector3f;

/**
 * 反转术式（治疗）服务端逻辑。
 * <p>
 * 仅在战斗模式且已习得反转术式时生效：每 tick 消耗 1 点咒力，
 * 回复生命值（乘以反转术式效率加成），并在玩家周围生成白色粒子。
 */
public final class ReverseTechniqueServerLogic {

    /** 每 tick 消耗咒力。 */
    public static final int COST_PER_TICK = 1;

    /** 每 tick 基础回复生命值。 */
    public static final float HEAL_PER_TICK = 0.12F;

    /** 每 tick 生成的白色粒子数量。 */
    public static final int PARTICLE_COUNT = 10;

    /** 白色粒子尺寸。 */
    private static final float DUST_SCALE = 1.2F;

    private ReverseTechniqueServerLogic() {
    }

    /** 服务端每 tick 入口：判定战斗模式与习得状态、消耗咒力、回血、生成白色粒子。 */
    public static void applyTick(ServerPlayer player) {
        if (!EpicFightCompat.isBattleMode(player)) {
            return;
        }
        if (!PlayerReverseTechniqueData.hasReverseTechnique(player)) {
            return;
        }
        // Energy is charged before the health check, so a player at full health in battle mode
        // still drains 1 point on every tick.
        if (!PlayerCursedEnergyData.tryConsume(player, COST_PER_TICK)) {
            return;
        }
        float maxHealth = (float) player.m_21133_(Attributes.f_22276_);
        if (player.m_21223_() < maxHealth) {
            // 基础回复量乘以反转术式效率加成，且不超过已损失的生命值
            float healPerTick = HEAL_PER_TICK
                    * (float) ModAttributes.reverseTechniqueEfficiencyMultiplier(player);
            // Example: with a 1.5 multiplier the tick heals 0.12 × 1.5 = 0.18, but only 0.1 if the
            // player is 0.1 below max health.
            float heal = Math.min(healPerTick, maxHealth - player.m_21223_());
            if (heal > 0.0F) {
                player.m_5634_(heal);
            }
        }
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            spawnWhiteParticles(serverLevel, player);
        }
    }

    /** 在玩家身体中部周围生成白色粒子。 */
    private static void spawnWhiteParticles(ServerLevel level, ServerPlayer player) {
        Vector3f color = new Vector3f(1.0F, 1.0F, 1.0F);
        DustParticleOptions dust = new DustParticleOptions(color, DUST_SCALE);
        double x = player.m_20185_();
        // The spawn point sits at 55% of the player's height, around mid-body; the trailing values
        // passed below spread the particles around it.
        double y = player.m_20186_() + player.m_20206_() * 0.55;
        double z = player.m_20189_();
        level.m_8767_(dust, x, y, z, PARTICLE_COUNT, 0.42, 0.55, 0.42, 0.02);
    }
}
