package com.caldanor.jujutsukaisenzone.api.mimicry;

/**
 * Known mimicry voice-line events.
 */
public final class MimicryVoiceLineEvents {
    /**
     * Each constant is compared by its id, so an equal event built elsewhere with the same
     * namespace and path plays the same bindings.
     */
    private MimicryVoiceLineEvents() {}

    /** A Shrine Kai slash. */
    public static final MimicryVoiceLineEvent SHRINE_KAI_SLASH =
            MimicryVoiceLineEvent.of("jujutsukaisenzone", "shrine_kai_slash");

    /** A Shrine Fuga launch. */
    public static final MimicryVoiceLineEvent SHRINE_FUGA_LAUNCH =
            MimicryVoiceLineEvent.of("jujutsukaisenzone", "shrine_fuga_launch");

    /** The end of a Shrine Fuga blast. */
    public static final MimicryVoiceLineEvent SHRINE_FUGA_BOOM_END =
            MimicryVoiceLineEvent.of("jujutsukaisenzone", "shrine_fuga_boom_end");
}
