// Stand-in for Minecraft's StructurePiece: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

public abstract class StructurePiece {
    protected BoundingBox f_73383_;

    protected StructurePiece(BoundingBox box) { this.f_73383_ = box; }

    public BoundingBox m_73547_() { return f_73383_; }
}
