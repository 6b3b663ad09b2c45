// Stand-in for Minecraft's EntityDataSerializer: only the members this mod calls.
// The kind of value a synced entity field holds.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
