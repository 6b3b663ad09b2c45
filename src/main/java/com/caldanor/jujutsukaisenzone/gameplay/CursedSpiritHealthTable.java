package com.caldanor.jujutsukaisenzone.gameplay;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.jetbrains.annotations.Nullable;

/**
 * Max health bands per grade.
 * <p>
 * {@link #GRADE_4} is the weakest; {@link #SPECIAL} is the strongest (matches {@link CursedSpiritGrade#rank()} ordering).
 * Roll distribution is uniform within the band; higher grades use higher min and max.
 */
public final class CursedSpiritHealthTable {
    /**
     * The constructor rejects a band whose min is not above zero or whose max is below its min, so
     * these values are checked when the class loads.
     */
    public static final Band GRADE_4 = new Band(300, 800);

    /** 三级 = 2000–8000. */
    public static final Band GRADE_3 = new Band(2_000, 8_000);

    /** 二级 = 20000–80000. */
    public static final Band GRADE_2 = new Band(20_000, 80_000);

    /** 一级 = 80000–150000. */
    public static final Band GRADE_1 = new Band(80_000, 150_000);

    /**
     * SPECIAL has the widest band, a tenfold spread from 200000 to 2000000.
     */
    public static final Band SPECIAL = new Band(200_000, 2_000_000);

    private CursedSpiritHealthTable() {
    }

    public static Band band(CursedSpiritGrade grade) {
        return switch (grade) {
            case GRADE_4 -> GRADE_4;
            case GRADE_3 -> GRADE_3;
            case GRADE_2 -> GRADE_2;
            case GRADE_1 -> GRADE_1;
            case SPECIAL -> SPECIAL;
        };
    }

    public static Band band(CurseSpiritSpawnGrade spawnGrade) {
        // A spawn grade resolves through the grade of the same name, so both overloads return the
        // same Band instance.
        return band(CursedSpiritGrade.fromSpawnGrade(spawnGrade));
    }

    @Nullable
    public static Band bandForRank(int rank) {
        CursedSpiritGrade grade = CursedSpiritGrade.fromRank(rank);
        return grade == null ? null : band(grade);
    }

    /**
     * Rolls a max HP value in {@link #band(CursedSpiritGrade)} and applies it to the mob.
     *
     * @return true if applied
     */
    public static boolean applyMaxHealth(LivingEntity entity, CursedSpiritGrade grade, RandomSource random) {
        return applyMaxHealth(entity, band(grade).roll(random));
    }

    /** Sets max HP and current HP to full; returns false if the entity has no max health attribute. */
    public static boolean applyMaxHealth(LivingEntity entity, double maxHealth) {
        // With no such attribute instance, nothing on the entity changes.
        AttributeInstance attr = entity.m_21051_(Attributes.f_22276_);
        if (attr == null) {
            return false;
        }
        // Any value below 1, including zero or a negative value, is raised to 1.
        double clamped = Math.max(1.0, maxHealth);
        attr.m_22100_(clamped);
        // Current health is set to the same clamped value, so the mob starts full.
        entity.m_21153_((float) clamped);
        return true;
    }

    public record Band(double min, double max) {
        public Band {
            // A band where min equals max is allowed, and every roll then returns min.
            if (min <= 0.0 || max < min) {
                throw new IllegalArgumentException("invalid health band: " + min + ".." + max);
            }
        }

        public double typical() {
            // For example, GRADE_4 gives (300 + 800) / 2 = 550.
            return (min + max) * 0.5;
        }

        /** Uniform random in {@code [min, max)}. */
        public double roll(RandomSource random) {
            if (max <= min) {
                return min;
            }
            // The random double is in [0, 1), so the result never reaches max. contains(), by
            // contrast, accepts max.
            return Mth.m_14139_(random.m_188500_(), min, max);
        }

        /** Linear lerp along the band; {@code t} is clamped to {@code 0..1}. */
        public double lerp(double t) {
            return Mth.m_14139_(Mth.m_14008_(t, 0.0, 1.0), min, max);
        }

        public double clamp(double value) {
            return Mth.m_14008_(value, min, max);
        }

        public boolean contains(double value) {
            return value >= min && value <= max;
        }
    }
}
