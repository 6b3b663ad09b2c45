// Stand-in for Minecraft's StructurePlaceSettings: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

public class StructurePlaceSettings {
    private Rotation rotation = Rotation.NONE;
    private Mirror mirror = Mirror.NONE;
    private boolean ignoreEntities;
    final List<StructureProcessor> processors = new ArrayList<>();

    public StructurePlaceSettings m_74379_(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public StructurePlaceSettings m_74377_(Mirror mirror) {
        this.mirror = mirror;
        return this;
    }

    public StructurePlaceSettings m_74392_(boolean ignoreEntities) {
        this.ignoreEntities = ignoreEntities;
        return this;
    }

    public StructurePlaceSettings m_74383_(StructureProcessor processor) {
        processors.add(processor);
        return this;
    }
}
