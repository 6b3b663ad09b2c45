/*
 * Builds random SP node instances: rollOne takes its draws from the RandomSource passed in, in
 * this order: pool (off-axis or power, using SpNodeShelfRules.offAxisChance for the creation
 * tier), family within that pool, size, then the family's stat values. rollMany simply repeats
 * rollOne.
 */
package com.caldanor.jujutsukaisenzone.technique.development;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;

/**
 * Procedural SP-node rolling. Picks a power or off-axis family (off-axis odds grow
 * with the tier), then a size of 1 or 2 (35% for 2), and fills the family's stat
 * value from a size-dependent range. SP cost equals the size.
 */
public final class SpNodeRoller {
    private SpNodeRoller() {
    }

    /**
     * Returns count rolls in order. A zero or negative count gives an empty list, and the Math.max
     * guard keeps the capacity argument from going negative.
     */
    public static List<SpNodeInstance> rollMany(RandomSource random, int count, int createdTier) {
        List<SpNodeInstance> result = new ArrayList<>(Math.max(0, count));
        for (int i = 0; i < count; i++) {
            result.add(rollOne(random, createdTier));
        }
        return result;
    }

    public static SpNodeInstance rollOne(RandomSource random, int createdTier) {
        // The off-axis pool is chosen when the draw is below offAxisChance(createdTier): tier 3
        // gives 0.10 + 0.04 * 3 = 0.22, and tier 8 or above is held at 0.40.
        boolean offAxis = random.m_188500_() < SpNodeShelfRules.offAxisChance(createdTier);
        SpNodeFamily family = offAxis ? pickOffAxis(random) : pickPower(random);
        // Size 2 when the draw falls below 0.35; the SP cost always equals the size.
        boolean large = random.m_188501_() < 0.35f;
        int size = large ? 2 : 1;
        int spCost = size;
        int physical = 0;
        int technique = 0;
        int attributeValue = 0;
        // Only the fields belonging to the family are filled and the rest stay zero; a family with
        // no case here keeps all three at zero. Large nodes use a higher range, such as 9–12
        // against 4–6 for power, while BALANCED fills both stats with smaller values.
        switch (family) {
            case PHYSICAL_POWER -> physical = large ? rand(random, 9, 12) : rand(random, 4, 6);
            case TECHNIQUE_POWER -> technique = large ? rand(random, 9, 12) : rand(random, 4, 6);
            case BALANCED -> {
                if (large) {
                    physical = rand(random, 4, 5);
                    technique = rand(random, 4, 5);
                } else {
                    physical = rand(random, 2, 3);
                    technique = rand(random, 2, 3);
                }
            }
            case BREAK_POTENCY -> attributeValue = large ? rand(random, 18, 25) : rand(random, 8, 12);
            case PHYSICAL_RESISTANCE, TECHNIQUE_RESISTANCE,
                 PHYSICAL_PENETRATION, TECHNIQUE_PENETRATION ->
                    attributeValue = large ? rand(random, 7, 10) : rand(random, 3, 5);
            case REVERSE_EFFICIENCY, DOMAIN_CHARGE ->
                    attributeValue = large ? rand(random, 12, 18) : rand(random, 5, 8);
            case CRIT_CHANCE -> attributeValue = large ? rand(random, 4, 6) : rand(random, 2, 3);
            default -> {
            }
        }
        return SpNodeInstance.create(family, size, spCost, physical, technique, attributeValue, createdTier);
    }

    private static SpNodeFamily pickPower(RandomSource random) {
        // 40% physical stat, 40% technique stat, 20% balanced.
        float roll = random.m_188501_();
        if (roll < 0.4f) {
            return SpNodeFamily.PHYSICAL_POWER;
        }
        if (roll < 0.8f) {
            return SpNodeFamily.TECHNIQUE_POWER;
        }
        return SpNodeFamily.BALANCED;
    }

    /**
     * The thresholds are cumulative, so the band widths are 0.28 for break potency, 0.12 for each
     * resistance, 0.10 each for both penetrations, reverse efficiency and domain charge, and the
     * remaining 0.08 for crit chance.
     */
    private static SpNodeFamily pickOffAxis(RandomSource random) {
        float roll = random.m_188501_();
        if (roll < 0.28f) {
            return SpNodeFamily.BREAK_POTENCY;
        }
        if (roll < 0.40f) {
            return SpNodeFamily.PHYSICAL_RESISTANCE;
        }
        if (roll < 0.52f) {
            return SpNodeFamily.TECHNIQUE_RESISTANCE;
        }
        if (roll < 0.62f) {
            return SpNodeFamily.PHYSICAL_PENETRATION;
        }
        if (roll < 0.72f) {
            return SpNodeFamily.TECHNIQUE_PENETRATION;
        }
        if (roll < 0.82f) {
            return SpNodeFamily.REVERSE_EFFICIENCY;
        }
        if (roll < 0.92f) {
            return SpNodeFamily.DOMAIN_CHARGE;
        }
        return SpNodeFamily.CRIT_CHANCE;
    }

    /**
     * Adds an offset to the minimum using a span of max - min + 1, so rand(r, 4, 6) passes 3. When
     * max is not above min, it returns min without drawing from the source.
     */
    private static int rand(RandomSource random, int minInclusive, int maxInclusive) {
        if (maxInclusive <= minInclusive) {
            return minInclusive;
        }
        return minInclusive + random.m_188503_(maxInclusive - minInclusive + 1);
    }
}
