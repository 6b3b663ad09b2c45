// Stand-in for Minecraft's VoxelShape: only the members this mod calls.
package net.minecraft.world.phys.shapes;

/** A shape reduced to what the mod asks of it: whether it is empty. */
public class VoxelShape {
    private final boolean empty;

    VoxelShape(boolean empty) { this.empty = empty; }

    public boolean m_83281_() { return empty; }
    public boolean isEmpty() { return m_83281_(); }
}
