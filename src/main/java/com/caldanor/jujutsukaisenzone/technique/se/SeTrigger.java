package com.caldanor.jujutsukaisenzone.technique.se;

/**
 * When an SE effect fires.
 *
 * <p>An SE declared {@link #ON_MARTIAL_CRIT} must have a mechanic implementing
 * {@link MartialCritSeMechanic}, and only such SEs may; this is checked at startup by
 * {@link SeMechanicRegistry#validatePairedWithEffects()}.
 */
public enum SeTrigger {

    /** Fires on a martial critical hit. */
    ON_MARTIAL_CRIT,

    /** Passive effect. */
    PASSIVE
}
