// Stand-in for Minecraft's StructurePlacement: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.placement;

public abstract class StructurePlacement {
    protected final int salt;

    protected StructurePlacement(int salt) { this.salt = salt; }
}
