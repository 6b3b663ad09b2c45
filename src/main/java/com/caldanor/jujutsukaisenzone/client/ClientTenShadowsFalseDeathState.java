/*
 * Keeps a client-side set of entity UUIDs in the false-death state, updated by apply and queried
 * per entity. When an update concerns the local player, apply also starts or stops
 * TenShadowsFalseDeathCamera and records the start time that localVeilFade measures from. The set
 * comes from ConcurrentHashMap.newKeySet, so it tolerates concurrent access.
 */
package com.caldanor.jujutsukaisenzone.client;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/**
 * 十影伪死状态的客户端同步注册表。
 */
public final class ClientTenShadowsFalseDeathState {
    private static final Set<UUID> FALSE_DEAD = ConcurrentHashMap.newKeySet();

    /**
     * Wall-clock time when the local player's state turned on; 0 means there is no timing to fade
     * from.
     */
    private static long localActivateMs;

    private ClientTenShadowsFalseDeathState() {
    }

    public static void apply(UUID entityId, boolean active) {
        if (entityId == null) {
            return;
        }

        if (active) {
            FALSE_DEAD.add(entityId);
        } else {
            FALSE_DEAD.remove(entityId);
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && entityId.equals(mc.f_91074_.m_20148_())) {
            if (active) {
                localActivateMs = System.currentTimeMillis();
                TenShadowsFalseDeathCamera.activateAt(mc.f_91074_);
            } else {
                localActivateMs = 0L;
                TenShadowsFalseDeathCamera.deactivate();
            }
        }
    }

    public static boolean isFalseDead(UUID entityId) {
        return entityId != null && FALSE_DEAD.contains(entityId);
    }

    public static boolean isFalseDead(Entity entity) {
        return entity != null && isFalseDead(entity.m_20148_());
    }

    public static boolean isLocalCameraActive() {
        return TenShadowsFalseDeathCamera.isActive();
    }

    /** 本地遮罩渐入进度 [0,1]，按 fadeMs 线性增长 */
    public static float localVeilFade(int fadeMs) {
        // Returns 0 when the camera is off. Returns 1 at once when the camera is on but there is
        // no start time or fadeMs is not positive.
        if (!isLocalCameraActive() || localActivateMs <= 0L || fadeMs <= 0) {
            return isLocalCameraActive() ? 1.0F : 0.0F;
        }
        // Linear: with fadeMs 500 and 200 ms elapsed, the result is 0.4.
        float t = (float) (System.currentTimeMillis() - localActivateMs) / (float) fadeMs;
        if (t >= 1.0F) {
            return 1.0F;
        }
        if (t <= 0.0F) {
            return 0.0F;
        }
        return t;
    }

    /**
     * Stops the local camera as well as emptying the set.
     */
    public static void clearAll() {
        FALSE_DEAD.clear();
        localActivateMs = 0L;
        TenShadowsFalseDeathCamera.deactivate();
    }
}
