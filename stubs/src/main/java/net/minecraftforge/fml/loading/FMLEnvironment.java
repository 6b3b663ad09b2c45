// Stand-in for net.minecraftforge.fml.loading.FMLEnvironment: only the members this mod calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The host runs a client with an integrated server. */
    public static final Dist dist = Dist.CLIENT;
}
