// Stand-in for Minecraft's LevelHeightAccessor: only the members this mod calls.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int m_141937_();

    int m_151558_();
}
