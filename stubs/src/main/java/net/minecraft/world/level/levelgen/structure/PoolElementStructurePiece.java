// Stand-in for Minecraft's PoolElementStructurePiece: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

public class PoolElementStructurePiece extends StructurePiece {
    protected final StructurePoolElement f_72592_;

    public PoolElementStructurePiece(StructurePoolElement element, BoundingBox box) {
        super(box);
        this.f_72592_ = element;
    }

    public StructurePoolElement m_209918_() { return f_72592_; }
}
