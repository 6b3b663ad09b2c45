// Stand-in for com.lowdragmc.photon.client.fx.FXRuntime: only the members this mod calls.
package com.lowdragmc.photon.client.fx;

/** A running effect; it draws nothing and lives until destroyed. */
public class FXRuntime {
    public final FX fx;
    private boolean alive = true;

    public FXRuntime(FX fx) {
        this.fx = fx;
    }

    public boolean isAlive() {
        return alive;
    }

    public void destroy(boolean force) {
        alive = false;
    }
}
