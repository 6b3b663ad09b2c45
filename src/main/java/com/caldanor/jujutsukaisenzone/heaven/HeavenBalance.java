/*
 * Entry point to the balance system: bootstrap fills the adapter and counter registries,
 * findActive finds the SE mechanic of a given type an entity has, and the pressure methods add to
 * and read per-level threat pressure held in HeavenBalanceData.
 */
package com.caldanor.jujutsukaisenzone.heaven;

import com.caldanor.jujutsukaisenzone.gameplay.CursedSpiritGrade;
import com.caldanor.jujutsukaisenzone.heaven.adapter.HeavenAdapterRegistry;
import com.caldanor.jujutsukaisenzone.heaven.scale.ExternalMobPowerAdapter;
import com.caldanor.jujutsukaisenzone.heaven.threat.CurseCounterSeAdapter;
import com.caldanor.jujutsukaisenzone.heaven.threat.CurseSpiritHeavenSe;
import com.caldanor.jujutsukaisenzone.heaven.threat.HeavenBalanceData;
import com.caldanor.jujutsukaisenzone.heaven.threat.HeavenCounterRegistry;
import com.caldanor.jujutsukaisenzone.technique.se.SeMechanic;
import com.caldanor.jujutsukaisenzone.technique.se.SeMechanicRegistry;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * 全局平衡管理器入口。
 */
public final class HeavenBalance {
    private HeavenBalance() {}

    /**
     * Clearing the adapter registry first lets bootstrap run again without register throwing on
     * duplicate ids; validate runs only after both adapters are registered.
     */
    public static void bootstrap() {
        HeavenAdapterRegistry.bootstrap();
        HeavenCounterRegistry.bootstrap();
        HeavenAdapterRegistry.register(ExternalMobPowerAdapter.INSTANCE);
        HeavenAdapterRegistry.register(CurseCounterSeAdapter.INSTANCE);
        HeavenCounterRegistry.validate();
    }

    public static <T extends SeMechanic> Optional<T> findActive(LivingEntity entity, Class<T> type) {
        if (entity == null || type == null) return Optional.empty();
        // Players use their equipped mechanics; any other entity must pass isCurseSpirit.
        if (entity instanceof Player player) {
            return SeMechanicRegistry.findEquipped(player, type);
        }
        if (!CurseSpiritEntities.isCurseSpirit(entity)) return Optional.empty();
        CursedSpiritGrade grade = CurseSpiritEntities.gradeOrNull(entity);
        // The roll happens before eligibleIds is read, and is skipped for entities without a
        // grade.
        if (grade != null) CurseSpiritHeavenSe.ensureRolled(entity, grade);
        // Unlock state is read per ServerLevel, so on any other level the result is empty.
        if (entity.m_9236_() instanceof ServerLevel level) {
            for (String effectiveId : CurseSpiritHeavenSe.eligibleIds(entity)) {
                if (!HeavenCounterRegistry.isUnlocked(level, effectiveId)) continue;
                SeMechanic mechanic = SeMechanicRegistry.find(effectiveId).orElse(null);
                // An unknown id yields null, which isInstance rejects; the first unlocked id whose
                // mechanic matches type wins, in eligibleIds order.
                if (type.isInstance(mechanic)) return Optional.of(type.cast(mechanic));
            }
        }
        return Optional.empty();
    }

    public static void onCurseSpiritSevered(LivingEntity target) {
        if (!CurseSpiritEntities.isCurseSpirit(target)) return;
        if (target.m_9236_() instanceof ServerLevel level) {
            // Each severed curse spirit adds 4 to its level's dismemberment pressure.
            HeavenBalanceData.get(level).addPressure(level, "dismemberment", 4);
        }
    }

    public static int pressure(ServerLevel level, String threatId) {
        return level == null ? 0 : HeavenBalanceData.get(level).getPressure(level, threatId);
    }
}
