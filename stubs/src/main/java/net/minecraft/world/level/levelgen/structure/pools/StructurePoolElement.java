// Stand-in for Minecraft's StructurePoolElement: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.pools;

public abstract class StructurePoolElement {
}
