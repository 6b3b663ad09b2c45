// Stand-in for com.lowdragmc.photon.client.fx.FXHelper: only the members this mod calls.
package com.lowdragmc.photon.client.fx;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class FXHelper {
    private static final Map<ResourceLocation, FX> CACHE = new HashMap<>();

    /** The effect in assets/<namespace>/fx/<path>.fx on the classpath, or null when there is none. */
    public static FX getFX(ResourceLocation fxLocation) {
        FX cached = CACHE.get(fxLocation);
        if (cached != null) {
            return cached;
        }
        String file = "assets/" + fxLocation.m_135827_() + "/fx/" + fxLocation.m_135815_() + ".fx";
        if (FXHelper.class.getClassLoader().getResource(file) == null) {
            return null;
        }
        FX fx = new FX(fxLocation);
        CACHE.put(fxLocation, fx);
        return fx;
    }
}
