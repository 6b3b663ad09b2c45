/*
 * Records how a talent was obtained; callers store the value by its enum name.
 */
package com.caldanor.jujutsukaisenzone.talent;

public enum InnateTalentSource {
    NONE,
    /** 先天获得 */
    INNATE,
    /** 后天习得 */
    ACQUIRED;

    /**
     * Null, blank or unrecognised names fall back to NONE instead of throwing, and the match with
     * valueOf is case-sensitive.
     */
    public static InnateTalentSource byName(String raw) {
        if (raw == null || raw.isBlank()) {
            return NONE;
        }
        try {
            return valueOf(raw);
        } catch (IllegalArgumentException ignored) {
            return NONE;
        }
    }
}
