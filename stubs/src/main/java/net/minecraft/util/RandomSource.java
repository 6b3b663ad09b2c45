// Stand-in for Minecraft's RandomSource: only the members this mod calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    /** create: a random source seeded from the clock. */
    static RandomSource m_216327_() {
        return new Simple(System.nanoTime());
    }

    default boolean m_188499_() {
        return nextBoolean();
    }

    default double m_188500_() {
        return nextDouble();
    }

    default float m_188501_() {
        return nextFloat();
    }

    default int m_188503_(int bound) {
        return nextInt(bound);
    }

    default double m_188583_() {
        return nextGaussian();
    }

    /** The plain source create() hands out: java.util.Random behind the interface. */
    final class Simple extends Random implements RandomSource {
        public Simple(long seed) {
            super(seed);
        }
    }
}
