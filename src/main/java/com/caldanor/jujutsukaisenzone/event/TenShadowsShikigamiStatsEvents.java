/*
 * Connects the loaded shikigami stats to the server. A TenShadowsShikigamiStatsReloadListener is
 * registered whenever Forge collects reload listeners. Each non-player living entity that
 * TenShadowsShikigamiStatsApplier recognises has its stats reapplied when it joins a level. The
 * join handler runs at LOW priority, so it runs after the NORMAL and HIGH listeners.
 */
package com.caldanor.jujutsukaisenzone.event;

import com.caldanor.jujutsukaisenzone.technique.skill.tenshadows.TenShadowsShikigamiStatsApplier;
import com.caldanor.jujutsukaisenzone.technique.skill.tenshadows.TenShadowsShikigamiStatsReloadListener;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TenShadowsShikigamiStatsEvents {

    private TenShadowsShikigamiStatsEvents() {}

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new TenShadowsShikigamiStatsReloadListener());
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Skipped when the level's m_5776_() is true. Players are excluded before the stat-entity
        // check, even if they carry matching data.
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof LivingEntity living)) return;
        if (living instanceof Player) return;
        if (!TenShadowsShikigamiStatsApplier.isTenShadowsStatEntity(living)) return;

        TenShadowsShikigamiStatsApplier.reapplyFromEntity(living);
    }
}
