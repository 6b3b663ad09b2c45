/*
 * Maps a technique id to a character id, then the character id to a mimicry skin profile, using
 * two fixed immutable maps. resolveFromTechnique chains the two lookups, and a miss at either step
 * becomes null or an empty Optional.
 */
package com.caldanor.jujutsukaisenzone.player.mimicry;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * 术式主 id 到模仿形象外观的映射（内置默认）。
 */
public final class MimicryCharacterRegistry {

    public static final String CHARACTER_GOJO = "gojo";
    public static final String CHARACTER_SUKUNA = "sukuna";

    /**
     * Holds a skin texture plus a flag for the slim model; both built-in profiles use false.
     */
    public record MimicryProfile(ResourceLocation skinTexture, boolean slim) {
    }

    /**
     * Map.of builds immutable maps with no null keys or values, so get on an unlisted id returns
     * null.
     */
    private static final Map<String, MimicryProfile> BY_CHARACTER_ID = Map.of(
            CHARACTER_GOJO, profile("textures/entity/mimicry/gojo.png", false),
            CHARACTER_SUKUNA, profile("textures/entity/mimicry/sukuna.png", false)
    );

    /** 术式主 id → 形象 id。 */
    private static final Map<String, String> TECHNIQUE_TO_CHARACTER = Map.of(
            "limitless", CHARACTER_GOJO,
            "shrine", CHARACTER_SUKUNA
    );

    private MimicryCharacterRegistry() {
    }

    public static Optional<MimicryProfile> resolveFromTechnique(String techniqueId) {
        String characterId = resolveCharacterId(techniqueId);
        if (characterId == null) {
            return Optional.empty();
        }
        return getProfile(characterId);
    }

    public static String resolveCharacterId(String techniqueId) {
        // Null, blank and the literal "none" all mean no technique. For example, "limitless"
        // resolves to "gojo", and any unlisted id resolves to null.
        if (techniqueId == null || techniqueId.isBlank() || "none".equals(techniqueId)) {
            return null;
        }
        return TECHNIQUE_TO_CHARACTER.get(techniqueId);
    }

    public static Optional<MimicryProfile> getProfile(String characterId) {
        if (characterId == null || characterId.isBlank()) {
            return Optional.empty();
        }
        MimicryProfile profile = BY_CHARACTER_ID.get(characterId);
        return Optional.ofNullable(profile);
    }

    private static MimicryProfile profile(String path, boolean slim) {
        return new MimicryProfile(
                ResourceLocation.fromNamespaceAndPath("jujutsukaisenzone", path),
                slim
        );
    }
}
