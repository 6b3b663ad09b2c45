package com.caldanor.jujutsukaisenzone.client;

/**
 * Client: whether the local player is currently in their own active Shrine Domain.
 */
public final class ShrineDomainClientState {
    /**
     * Set from outside; nothing here clears it on logout.
     */
    private static boolean inOwnActiveShrineDomain;

    private ShrineDomainClientState() {
    }

    public static boolean isInOwnActiveShrineDomain() {
        return inOwnActiveShrineDomain;
    }

    public static void setInOwnActiveShrineDomain(boolean active) {
        inOwnActiveShrineDomain = active;
    }
}
