// Stand-in for com.noodlegamer76.shadered.client.util.RenderCube: only the members this mod calls.
package com.noodlegamer76.shadered.client.util;

import com.noodlegamer76.shadered.client.util.skyblock.SkyblockBatchData;

import java.util.List;

import net.minecraft.client.renderer.ShaderInstance;

public class RenderCube {
    /** Draws the queued sky blocks; rendering does nothing here. */
    public static void renderSkyBlocks(List<SkyblockBatchData.Entry> blocks, boolean renderOrigin, ShaderInstance shader) {
    }
}
