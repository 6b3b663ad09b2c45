// Stand-in for yesman.epicfight.world.capabilities.entitypatch.Factions: only the members this mod calls.
package yesman.epicfight.world.capabilities.entitypatch;

public enum Factions {
    NEUTRAL
}
