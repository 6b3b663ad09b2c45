package com.caldanor.jujutsukaisenzone.technique.development;

/**
 * SP-node catalogue. Rolling is done by {@link SpNodeRoller#rollOne} over
 * {@link SpNodeFamily} categories; this registry currently holds nothing.
 */
public final class SpNodeRegistry {
    /**
     * Holds only static members; the private constructor blocks instantiation.
     */
    private SpNodeRegistry() {
    }

    /** Currently a no-op. */
    public static void bootstrap() {
        // Intentionally empty.
    }
}
