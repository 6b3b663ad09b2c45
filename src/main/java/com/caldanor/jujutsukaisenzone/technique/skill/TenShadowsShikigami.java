/*
 * Lists the ten shikigami, each with an index from 0 to 9, a GLFW number key, a lowercase string
 * id, a display name and an entity type. byId and byIndex scan values() in order and return null
 * when nothing matches. spawnCount gives a count per entry, and placeholderType swaps in
 * mod-registered types for two entries.
 */
package com.caldanor.jujutsukaisenzone.technique.skill;

import com.caldanor.jujutsukaisenzone.registry.ModEntities;

import net.minecraft.world.entity.EntityType;
import org.lwjgl.glfw.GLFW;

public enum TenShadowsShikigami {
    /**
     * Indexes 0 to 8 go with keys 1 to 9 and index 9 with key 0, following the order of the number
     * row.
     */
    DIVINE_DOGS(0, GLFW.GLFW_KEY_1, "divine_dogs", "玉犬", EntityType.f_20499_),
    NUE(1, GLFW.GLFW_KEY_2, "nue", "鵺", EntityType.f_20509_),
    TOAD(2, GLFW.GLFW_KEY_3, "toad", "蝦蟇", EntityType.f_217012_),
    GREAT_SERPENT(3, GLFW.GLFW_KEY_4, "great_serpent", "大蛇", EntityType.f_20554_),
    MAX_ELEPHANT(4, GLFW.GLFW_KEY_5, "max_elephant", "满象", EntityType.f_20518_),
    RABBIT_ESCAPE(5, GLFW.GLFW_KEY_6, "rabbit_escape", "脱兔", EntityType.f_20517_),
    ROUND_DEER(6, GLFW.GLFW_KEY_7, "round_deer", "圆鹿", EntityType.f_147035_),
    PIERCING_OX(7, GLFW.GLFW_KEY_8, "piercing_ox", "贯牛", EntityType.f_20456_),
    TIGER_FUNERAL(8, GLFW.GLFW_KEY_9, "tiger_funeral", "虎葬", EntityType.f_20514_),
    MAHORAGA(9, GLFW.GLFW_KEY_0, "mahoraga", "魔虚罗", EntityType.f_217015_);

    private final int index;
    private final int glfwKey;
    private final String id;
    private final String displayName;
    /**
     * Two entries' stored values are bypassed by placeholderType below.
     */
    private final EntityType<?> placeholderType;

    TenShadowsShikigami(int index, int glfwKey, String id, String displayName, EntityType<?> placeholderType) {
        this.index = index;
        this.glfwKey = glfwKey;
        this.id = id;
        this.displayName = displayName;
        this.placeholderType = placeholderType;
    }

    public int index() {
        return index;
    }

    public int glfwKey() {
        return glfwKey;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public EntityType<?> placeholderType() {
        // DIVINE_DOGS and MAHORAGA return registered mod entities instead of the stored type;
        // get() runs on each call, so the lookup happens at call time, not when the enum loads.
        if (this == DIVINE_DOGS) {
            return ModEntities.JADE_DOG.get();
        }
        if (this == MAHORAGA) {
            return ModEntities.MAHORAGA.get();
        }
        return placeholderType;
    }

    public static TenShadowsShikigami byId(String id) {
        // Null or empty input returns null without scanning; matching otherwise is exact and
        // case-sensitive through String.equals.
        if (id == null || id.isEmpty()) {
            return null;
        }
        for (TenShadowsShikigami shikigami : values()) {
            if (shikigami.id.equals(id)) {
                return shikigami;
            }
        }
        return null;
    }

    /**
     * Any index outside 0 to 9 returns null, so callers have to check the result.
     */
    public static TenShadowsShikigami byIndex(int index) {
        for (TenShadowsShikigami shikigami : values()) {
            if (shikigami.index == index) {
                return shikigami;
            }
        }
        return null;
    }

    public int spawnCount() {
        // Only two entries differ from 1: DIVINE_DOGS gives 2 and RABBIT_ESCAPE gives 8.
        return switch (this) {
            case DIVINE_DOGS -> 2;
            case RABBIT_ESCAPE -> 8;
            default -> 1;
        };
    }
}
