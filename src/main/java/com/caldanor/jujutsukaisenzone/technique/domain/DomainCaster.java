/*
 * Gives domain code one interface over players and other living entities: identity, level,
 * position, liveness, battle mode, and reading and spending cursed energy. The two of factories
 * choose a record by the argument's static type. PlayerCaster sends energy calls to
 * PlayerCursedEnergyData and reads battle mode from EpicFightCompat. EntityCaster sends energy
 * calls to AiTechniqueStats and always reports battle mode. player() returns null for EntityCaster
 * and entity() returns null for PlayerCaster, so callers can branch on the caster kind.
 */
package com.caldanor.jujutsukaisenzone.technique.domain;

import com.caldanor.jujutsukaisenzone.compat.EpicFightCompat;
import com.caldanor.jujutsukaisenzone.entity.combat.AiTechniqueStats;
import com.caldanor.jujutsukaisenzone.player.PlayerCursedEnergyData;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Unified domain caster abstraction for players and AI entities.
 *
 * <p>Domain expansions need a small set of shared operations: identity, level/position,
 * alive check, battle-mode check, and cursed-energy spending. Wrapping {@link ServerPlayer}
 * and {@link LivingEntity} behind this interface lets both go through a single path.</p>
 *
 * <p>Backed by {@link PlayerCaster} (delegates to {@code PlayerCursedEnergyData})
 * and {@link EntityCaster} (delegates to {@link AiTechniqueStats}).</p>
 */
public interface DomainCaster {

    UUID uid();

    @Nullable
    ServerLevel level();

    ResourceKey<Level> dimension();

    Vec3 position();

    BlockPos blockPosition();

    /**
     * Both records compute this as the caster's m_146904_ value minus one.
     */
    int footBlockY();

    boolean alive();

    boolean inBattleMode();

    /**
     * Both records hand the whole check-and-spend to their energy store and return its boolean.
     */
    boolean consumeCursedEnergy(int amount);

    int currentCursedEnergy();

    /**
     * Both records return 0.0, so no reduction reaches callers through this interface.
     */
    double maintainCostReduction();

    @Nullable
    ServerPlayer player();

    @Nullable
    LivingEntity entity();

    /**
     * Null whenever level() is null, which for EntityCaster happens when the entity's level is not
     * a ServerLevel.
     */
    default @Nullable MinecraftServer server() {
        ServerLevel level = level();
        return level != null ? level.m_7654_() : null;
    }

    /**
     * Overloads are resolved at compile time, so a player held in a LivingEntity variable goes to
     * the other overload and becomes an EntityCaster.
     */
    static DomainCaster of(ServerPlayer player) {
        return new PlayerCaster(player);
    }

    static DomainCaster of(LivingEntity entity) {
        return new EntityCaster(entity);
    }

    record PlayerCaster(ServerPlayer serverPlayer) implements DomainCaster {
        @Override
        public UUID uid() {
            return serverPlayer.m_20148_();
        }

        @Override
        public ServerLevel level() {
            return serverPlayer.m_284548_();
        }

        @Override
        public ResourceKey<Level> dimension() {
            // Reads the key through m_284548_, while EntityCaster.dimension reads it through
            // m_9236_.
            return serverPlayer.m_284548_().m_46472_();
        }

        @Override
        public Vec3 position() {
            return serverPlayer.m_20182_();
        }

        @Override
        public BlockPos blockPosition() {
            return serverPlayer.m_20183_();
        }

        @Override
        public int footBlockY() {
            return serverPlayer.m_146904_() - 1;
        }

        @Override
        public boolean alive() {
            return serverPlayer.m_6084_();
        }

        @Override
        public boolean inBattleMode() {
            // Also requires m_6084_, so a player failing that check never counts as being in
            // battle mode, whatever EpicFightCompat reports.
            return serverPlayer.m_6084_() && EpicFightCompat.isBattleMode(serverPlayer);
        }

        @Override
        public boolean consumeCursedEnergy(int amount) {
            return PlayerCursedEnergyData.tryConsume(serverPlayer, amount);
        }

        @Override
        public int currentCursedEnergy() {
            return PlayerCursedEnergyData.getCurrent(serverPlayer);
        }

        @Override
        public double maintainCostReduction() {
            return 0.0D;
        }

        @Override
        public ServerPlayer player() {
            return serverPlayer;
        }

        @Override
        public @Nullable LivingEntity entity() {
            return null;
        }
    }

    record EntityCaster(LivingEntity entity) implements DomainCaster {
        @Override
        public UUID uid() {
            return entity.m_20148_();
        }

        @Override
        public @Nullable ServerLevel level() {
            // Returns null instead of casting when the entity's level is not a ServerLevel;
            // server() passes that null on.
            return entity.m_9236_() instanceof ServerLevel serverLevel ? serverLevel : null;
        }

        @Override
        public ResourceKey<Level> dimension() {
            return entity.m_9236_().m_46472_();
        }

        @Override
        public Vec3 position() {
            return entity.m_20182_();
        }

        @Override
        public BlockPos blockPosition() {
            return entity.m_20183_();
        }

        @Override
        public int footBlockY() {
            return entity.m_146904_() - 1;
        }

        @Override
        public boolean alive() {
            // Stricter than PlayerCaster.alive: m_213877_ must also be false, the same test
            // AiDomainCasterRegistry.tickAll uses to mark entries stale.
            return entity.m_6084_() && !entity.m_213877_();
        }

        @Override
        public boolean inBattleMode() {
            // AI casters are always treated as being in battle mode.
            return true;
        }

        @Override
        public boolean consumeCursedEnergy(int amount) {
            return AiTechniqueStats.tryConsume(entity, amount);
        }

        @Override
        public int currentCursedEnergy() {
            return AiTechniqueStats.cursedEnergyCurrent(entity);
        }

        @Override
        public double maintainCostReduction() {
            return 0.0D;
        }

        @Override
        public @Nullable ServerPlayer player() {
            return null;
        }
    }
}
