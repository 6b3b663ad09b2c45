package com.caldanor.jujutsukaisenzone.api.mimicry;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Identifies a moment where an action code path signals that the mimicking player should play a
 * character voice line drawn from the active character's {@link MimicryVoiceLines#register registered bindings}.
 *
 * <p>Known events are listed in {@link MimicryVoiceLineEvents}. Equality is based on the underlying
 * {@link ResourceLocation}, so two events with the same namespace and path are the same key.</p>
 */
public final class MimicryVoiceLineEvent {

    private final ResourceLocation id;

    /**
     * Null ids are rejected here, so equals and hashCode can read the id without a null check.
     */
    private MimicryVoiceLineEvent(ResourceLocation id) {
        this.id = Objects.requireNonNull(id, "id");
    }

    /** Creates a new event identified by {@code namespace:path}. */
    public static MimicryVoiceLineEvent of(ResourceLocation id) {
        return new MimicryVoiceLineEvent(id);
    }

    /** Creates a new event identified by a {@code namespace:path} string split. */
    public static MimicryVoiceLineEvent of(String namespace, String path) {
        return of(ResourceLocation.fromNamespaceAndPath(namespace, path));
    }

    /** The {@code namespace:path} identifier identifying this event. */
    public ResourceLocation id() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        // Events created separately with the same namespace and path are equal, so they reach the
        // same bindings in a map.
        return other instanceof MimicryVoiceLineEvent that && this.id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "MimicryVoiceLineEvent[" + id + "]";
    }
}
