// Stand-in for Minecraft's Heightmap: only the members this mod calls.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;

import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG(state -> !state.m_60795_()),
        WORLD_SURFACE(state -> !state.m_60795_()),
        OCEAN_FLOOR_WG(BlockState::m_280555_),
        OCEAN_FLOOR(BlockState::m_280555_),
        MOTION_BLOCKING(state -> state.m_280555_() || !state.m_60819_().m_76178_()),
        MOTION_BLOCKING_NO_LEAVES(state -> (state.m_280555_() || !state.m_60819_().m_76178_()) && !(state.m_60734_() instanceof LeavesBlock));

        /**
         * Writes lowercase names where the game writes upper-case ones, and an unknown name throws
         * here instead of failing the decode.
         */
        public static final Codec<Types> f_64274_ = Codec.STRING.xmap(name -> valueOf(name.toUpperCase(Locale.ROOT)),
                type -> type.name().toLowerCase(Locale.ROOT));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) { this.isOpaque = isOpaque; }

        public Predicate<BlockState> m_64299_() { return isOpaque; }
    }
}
