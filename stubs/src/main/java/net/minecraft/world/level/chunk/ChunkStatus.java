// Stand-in for Minecraft's ChunkStatus: only the members this mod calls.
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    public static final ChunkStatus f_62315_ = new ChunkStatus("structure_starts");
    public static final ChunkStatus f_62326_ = new ChunkStatus("full");
    public static final ChunkStatus FULL = f_62326_;

    private final String name;

    private ChunkStatus(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
