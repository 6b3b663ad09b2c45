// Stand-in for Minecraft's CommandBuildContext: only the members this mod calls.
// Handed to command registration (Forge's RegisterCommandsEvent carries it); this mod's commands
// don't read it.
package net.minecraft.commands;

public interface CommandBuildContext {
}
