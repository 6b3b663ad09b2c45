// Stand-in for Minecraft's SinglePoolElement: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.datafixers.util.Either;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public class SinglePoolElement extends StructurePoolElement {
    protected final Either<ResourceLocation, StructureTemplate> f_210411_;

    /**
     * Unlike the game's, this takes no processors or projection.
     */
    public SinglePoolElement(Either<ResourceLocation, StructureTemplate> template) { this.f_210411_ = template; }
}
