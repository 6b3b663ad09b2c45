// Stand-in for net.minecraftforge.client.settings.KeyConflictContext: only the members this mod calls.
package net.minecraftforge.client.settings;

/** Where a key mapping is active: IN_GAME when no screen is open. */
public enum KeyConflictContext {
    UNIVERSAL,
    GUI,
    IN_GAME
}
