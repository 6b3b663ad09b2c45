// Stand-in for com.lowdragmc.photon.client.fx.FXEffect: only the members this mod calls.
package com.lowdragmc.photon.client.fx;

import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/** Placement settings shared by Photon effects. */
public abstract class FXEffect {
    protected final FX fx;
    protected final Level level;
    /**
     * Offset, rotation, scale, delay and forced death are only stored in this stub. In Photon they
     * place, time and end the running effect.
     */
    protected final Vector3f offset = new Vector3f();
    protected final Vector3f rotation = new Vector3f();
    protected final Vector3f scale = new Vector3f(1, 1, 1);
    protected int delay;
    protected boolean forcedDeath;
    protected boolean allowMulti;
    protected FXRuntime runtime;

    protected FXEffect(FX fx, Level level) {
        this.fx = fx;
        this.level = level;
    }

    public FX getFx() {
        return fx;
    }

    public FXRuntime getRuntime() {
        return runtime;
    }

    public void setOffset(double x, double y, double z) {
        offset.set((float) x, (float) y, (float) z);
    }

    public void setRotation(double x, double y, double z) {
        rotation.set((float) x, (float) y, (float) z);
    }

    public void setScale(double x, double y, double z) {
        scale.set((float) x, (float) y, (float) z);
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setForcedDeath(boolean forcedDeath) {
        this.forcedDeath = forcedDeath;
    }

    public void setAllowMulti(boolean allowMulti) {
        this.allowMulti = allowMulti;
    }

    public abstract void start();
}
