// Stand-in for yesman.epicfight.api.client.camera.EpicFightCameraAPI: only the members this mod calls.
package yesman.epicfight.api.client.camera;

import net.minecraft.world.entity.LivingEntity;

/** The local player's Epic Fight camera: whether it is locked on, and on which entity. */
public class EpicFightCameraAPI {
    private static final EpicFightCameraAPI INSTANCE = new EpicFightCameraAPI();

    private LivingEntity focusingEntity;

    public static EpicFightCameraAPI getInstance() {
        return INSTANCE;
    }

    public boolean isLockingOnTarget() {
        return focusingEntity != null;
    }

    public LivingEntity getFocusingEntity() {
        return focusingEntity;
    }

    /** Locks on the entity; null releases the lock. */
    public void setFocusingEntity(LivingEntity entity) {
        this.focusingEntity = entity;
    }
}
