/*
 * Four barrier spawn grades, each with a display label and an RGB dust color. dustParticle builds
 * a new particle option from that color at one shared scale, and fromInput turns typed text into a
 * grade.
 */
package com.caldanor.jujutsukaisenzone.gameplay;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;

import org.joml.Vector3f;

public enum CurseSpiritSpawnGrade {
    GRADE_3("三级", new Vector3f(1.0f, 1.0f, 1.0f)),
    GRADE_2("二级", new Vector3f(0.72f, 0.2f, 1.0f)),
    GRADE_1("一级", new Vector3f(1.0f, 0.55f, 0.1f)),
    SPECIAL("特级", new Vector3f(1.0f, 0.15f, 0.15f));

    private static final float DUST_SCALE = 1.15f;

    private final String displayName;
    private final Vector3f color;

    CurseSpiritSpawnGrade(String displayName, Vector3f color) {
        this.displayName = displayName;
        this.color = color;
    }

    public String getDisplayName() {
        return displayName;
    }

    public DustParticleOptions dustParticle() {
        return new DustParticleOptions(color, DUST_SCALE);
    }

    @Nullable
    public static CurseSpiritSpawnGrade fromInput(@Nullable String raw) {
        // Null, empty and unmatched text all return null, so callers check a single result.
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        return switch (raw) {
            // Matching is exact and case-sensitive: "SPECIAL" or " 1" give null. The digit 0
            // selects SPECIAL.
            case "特级", "special", "0" -> SPECIAL;
            case "一级", "grade_1", "1" -> GRADE_1;
            case "二级", "grade_2", "2" -> GRADE_2;
            case "三级", "grade_3", "3" -> GRADE_3;
            default -> null;
        };
    }
}
