/*
 * Mounts photon entity effects on client entities by numeric id and removes them again. When mount
 * runs before the client has a level or the entity, the request joins PENDING_MOUNTS instead of
 * being dropped. The end phase of each client tick retries every queued entry, mounting those
 * whose entity now resolves and discarding those that stay missing for MAX_MOUNT_RETRIES ticks.
 * remove works on the per-entity list that photon keeps in EntityEffect.CACHE, destroying matching
 * runtimes and dropping the list once it is empty.
 */
package com.caldanor.jujutsukaisenzone.client.photon;

import com.caldanor.jujutsukaisenzone.photon.OwnerOnlyPhotonFxParams;
import com.lowdragmc.photon.client.fx.EntityEffect;
import com.lowdragmc.photon.client.fx.FX;
import com.lowdragmc.photon.client.fx.FXHelper;
import com.lowdragmc.photon.client.fx.FXRuntime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/** Client-side mounting and removal of photon {@link EntityEffect}s; mounts wait until the entity is loaded. */
@Mod.EventBusSubscriber(modid = "jujutsukaisenzone", value = Dist.CLIENT)
public final class OwnerOnlyPhotonFxClient {
    /**
     * A queued mount is discarded after this many ticks of missing its entity, which is about one
     * second at 20 ticks per second.
     */
    private static final int MAX_MOUNT_RETRIES = 20;
    /**
     * Only queuePending adds to this queue and only onClientTickEnd removes from it, so entries
     * are retried in the order they were requested. Identical requests are not merged, so each one
     * mounts separately.
     */
    private static final List<PendingMount> PENDING_MOUNTS = new ArrayList<>();

    private OwnerOnlyPhotonFxClient() {}

    /**
     * Mounts at once when both the level and the entity are available; otherwise the request is
     * queued so a mount that arrives before the entity exists on the client is not lost.
     */
    public static void mount(int entityId, ResourceLocation fxId, OwnerOnlyPhotonFxParams params) {
        Minecraft minecraft = Minecraft.m_91087_();
        Level level = minecraft.f_91073_;
        if (level == null) {
            queuePending(entityId, fxId, params);
            return;
        }
        Entity entity = level.m_6815_(entityId);
        if (entity == null) {
            queuePending(entityId, fxId, params);
            return;
        }
        applyMount(level, entity, fxId, params);
    }

    /**
     * A null fxId removes every effect on the entity; otherwise only effects whose FX location
     * equals fxId are removed. A missing level, entity or cache entry returns without doing
     * anything, and mounts still queued for this entity are left untouched.
     */
    public static void remove(int entityId, boolean force, @Nullable ResourceLocation fxId) {
        Minecraft minecraft = Minecraft.m_91087_();
        Level level = minecraft.f_91073_;
        if (level == null) {
            return;
        }
        Entity entity = level.m_6815_(entityId);
        if (entity == null) {
            return;
        }
        List<EntityEffect> effects = (List)EntityEffect.CACHE.get(entity);
        if (effects == null) {
            return;
        }
        Iterator<EntityEffect> iterator = effects.iterator();
        while (iterator.hasNext()) {
            EntityEffect effect = iterator.next();
            if (fxId != null && !fxId.equals(effect.getFx().getFxLocation())) {
                continue;
            }
            // Removing through the iterator keeps the loop valid. The effect leaves the cache even
            // when its runtime is already gone, and only a live runtime is destroyed, with force
            // passed through.
            iterator.remove();
            FXRuntime runtime = effect.getRuntime();
            if (runtime != null && runtime.isAlive()) {
                runtime.destroy(force);
            }
        }
        // Drops the empty list so the cache keeps no entry for this entity.
        if (effects.isEmpty()) {
            EntityEffect.CACHE.remove(entity);
        }
    }

    @SubscribeEvent
    public static void onClientTickEnd(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || PENDING_MOUNTS.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        Level level = minecraft.f_91073_;
        // Ticks without a level return before the loop, so they do not count towards the retry
        // limit.
        if (level == null) {
            return;
        }
        Iterator<PendingMount> iterator = PENDING_MOUNTS.iterator();
        while (iterator.hasNext()) {
            PendingMount pending = iterator.next();
            Entity entity = level.m_6815_(pending.entityId);
            if (entity == null) {
                // Example: an entity still missing on its 20th counted tick brings retries to 20,
                // which is at least 20, so the entry is removed.
                pending.retries++;
                if (pending.retries >= MAX_MOUNT_RETRIES) {
                    iterator.remove();
                }
                continue;
            }
            applyMount(level, entity, pending.fxId, pending.params);
            // The entry is removed after applyMount even if the FX id fails to resolve there, so a
            // bad id is tried only once.
            iterator.remove();
        }
    }

    /**
     * An FX id that photon cannot resolve mounts nothing. Every setting is copied from params
     * before start, so the effect begins with its final offset, rotation, scale and delay.
     */
    private static void applyMount(Level level, Entity entity, ResourceLocation fxId, OwnerOnlyPhotonFxParams params) {
        FX fx = FXHelper.getFX(fxId);
        if (fx == null) {
            return;
        }
        EntityEffect.AutoRotate autoRotate = autoRotateFromOrdinal(params.autoRotateOrdinal());
        EntityEffect effect = new EntityEffect(fx, level, entity, autoRotate);
        effect.setOffset(params.offset().f_82479_, params.offset().f_82480_, params.offset().f_82481_);
        effect.setRotation(params.rotation().f_82479_, params.rotation().f_82480_, params.rotation().f_82481_);
        effect.setScale(params.scale().f_82479_, params.scale().f_82480_, params.scale().f_82481_);
        effect.setDelay(params.delay());
        effect.setForcedDeath(params.forcedDeath());
        effect.setAllowMulti(params.allowMulti());
        effect.start();
    }

    /**
     * Turns a numeric rotate mode back into photon's enum. Out-of-range values such as -1 or
     * values.length fall back to NONE instead of throwing.
     */
    private static EntityEffect.AutoRotate autoRotateFromOrdinal(int ordinal) {
        EntityEffect.AutoRotate[] values = EntityEffect.AutoRotate.values();
        if (ordinal < 0 || ordinal >= values.length) {
            return EntityEffect.AutoRotate.NONE;
        }
        return values[ordinal];
    }

    private static void queuePending(int entityId, ResourceLocation fxId, OwnerOnlyPhotonFxParams params) {
        PENDING_MOUNTS.add(new PendingMount(entityId, fxId, params));
    }

    /**
     * A queued mount request; retries is its only mutable field and is advanced only by the tick
     * handler.
     */
    private static final class PendingMount {
        private final int entityId;
        private final ResourceLocation fxId;
        private final OwnerOnlyPhotonFxParams params;
        private int retries;

        private PendingMount(int entityId, ResourceLocation fxId, OwnerOnlyPhotonFxParams params) {
            this.entityId = entityId;
            this.fxId = fxId;
            this.params = params;
        }
    }
}
