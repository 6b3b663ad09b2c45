// Stand-in for net.minecraft.world.entity.NeutralMob: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

public interface NeutralMob {
    UUID m_6120_();
}
