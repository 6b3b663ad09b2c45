// Stand-in for com.noodlegamer76.shadered.client.util.skyblock.SkyblockBatchData: only the members this mod calls.
package com.noodlegamer76.shadered.client.util.skyblock;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

import org.joml.Matrix4f;

/** Sky blocks queued for drawing this frame, per pass. */
public class SkyblockBatchData {
    public record Entry(BlockPos pos, Matrix4f pose, boolean renderOrigin, float alpha) {
    }

    private final Map<SkyblockPass, List<Entry>> entries = new EnumMap<>(SkyblockPass.class);

    public void add(SkyblockPass pass, BlockPos pos, Matrix4f pose, boolean renderOrigin, float alpha) {
        entries.computeIfAbsent(pass, p -> new ArrayList<>()).add(new Entry(pos, new Matrix4f(pose), renderOrigin, alpha));
    }

    public List<Entry> get(SkyblockPass pass) {
        return entries.getOrDefault(pass, List.of());
    }

    public void clear() {
        entries.clear();
    }
}
