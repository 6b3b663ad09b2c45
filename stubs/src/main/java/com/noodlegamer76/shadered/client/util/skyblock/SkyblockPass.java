// Stand-in for com.noodlegamer76.shadered.client.util.skyblock.SkyblockPass: only the members this mod calls.
package com.noodlegamer76.shadered.client.util.skyblock;

import net.minecraft.client.renderer.ShaderInstance;

public enum SkyblockPass {
    NORMAL;

    /** The pass's shader; no shaders are loaded here, so there is none. */
    public ShaderInstance getShader() {
        return null;
    }
}
