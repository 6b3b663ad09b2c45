// Stand-in for Minecraft's StructureTemplateManager: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Structure templates by id, read from data/<namespace>/structures/*.nbt; the mod ships none, so none is found. */
public class StructureTemplateManager {
    public Optional<StructureTemplate> m_230407_(ResourceLocation id) { return Optional.empty(); }
}
