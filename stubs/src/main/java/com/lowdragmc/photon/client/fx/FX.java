// Stand-in for com.lowdragmc.photon.client.fx.FX: only the members this mod calls.
package com.lowdragmc.photon.client.fx;

import net.minecraft.resources.ResourceLocation;

/** A loaded effect project, known by where it was loaded from. */
public class FX {
    private final ResourceLocation fxLocation;

    public FX(ResourceLocation fxLocation) {
        this.fxLocation = fxLocation;
    }

    public ResourceLocation getFxLocation() {
        return fxLocation;
    }
}
