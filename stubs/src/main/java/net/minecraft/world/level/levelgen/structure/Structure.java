// Stand-in for Minecraft's Structure: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.WorldgenRandom;

public abstract class Structure {
    protected final StructureSettings f_226555_;

    protected Structure(StructureSettings settings) { this.f_226555_ = settings; }

    /** The settings field of a structure's codec, read from "terrain_adaptation". */
    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> m_226567_(RecordCodecBuilder.Instance<S> instance) {
        // Only terrain_adaptation is read, and it is required here; the game's settings also hold
        // biomes, spawn overrides and a step, and default terrain_adaptation to none.
        Codec<StructureSettings> settings = Codec.STRING.xmap(
                name -> new StructureSettings(TerrainAdjustment.valueOf(name.toUpperCase(Locale.ROOT))),
                value -> value.f_226883_().name().toLowerCase(Locale.ROOT));
        return settings.fieldOf("terrain_adaptation").forGetter(structure -> structure.f_226555_);
    }

    public TerrainAdjustment m_226620_() { return f_226555_.f_226883_(); }

    public abstract Optional<GenerationStub> m_214086_(GenerationContext context);

    public abstract StructureType<?> m_213658_();

    public record StructureSettings(TerrainAdjustment f_226883_) {}

    public record GenerationContext(RegistryAccess f_226621_, ChunkGenerator f_226622_, WorldgenRandom f_226626_,
                                    long f_226627_, ChunkPos f_226628_, LevelHeightAccessor f_226629_) {}

    public record GenerationStub(BlockPos f_226675_) {}
}
