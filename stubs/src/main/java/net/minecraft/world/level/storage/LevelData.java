// Stand-in for Minecraft's LevelData: only the members this mod calls.
package net.minecraft.world.level.storage;

public class LevelData {
    private boolean hardcore;

    public boolean m_5466_() { return hardcore; }
}
