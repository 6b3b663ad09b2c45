// Stand-in for Minecraft's HeightProvider: only the members this mod calls.
package net.minecraft.world.level.levelgen.heightproviders;

import com.mojang.serialization.Codec;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.WorldGenerationContext;

/** A height to sample; the stand-in knows one kind, a constant y (read from a plain integer). */
public abstract class HeightProvider {
    public static final Codec<HeightProvider> f_161970_ = Codec.INT.xmap(Constant::new, provider -> ((Constant) provider).y);

    public abstract int m_213859_(RandomSource random, WorldGenerationContext context);

    private static final class Constant extends HeightProvider {
        private final int y;

        Constant(int y) { this.y = y; }

        @Override
        public int m_213859_(RandomSource random, WorldGenerationContext context) { return y; }
    }
}
